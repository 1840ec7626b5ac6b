/*
 * Migration destination that turns each local row, with the locale default added to it, into user
 * dictionary values through buildContentValues; a row without freq makes intValue throw.
 */
package com.talrino.dict;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.talrino.util.ProviderTable;

final class UserDictionaryTable extends ProviderTable {
   UserDictionaryTable(ContentResolver resolver, Uri uri) {
      super(resolver, uri);
   }

   public final ContentValues convertRow(ContentValues row) {
      String word = row.getAsString("word");
      int frequency = row.getAsInteger("freq").intValue();
      String locale = row.getAsString("locale");
      return UserDictionaryStore.buildContentValues(word, frequency, locale);
   }
}
