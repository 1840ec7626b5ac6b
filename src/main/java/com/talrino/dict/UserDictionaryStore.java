/*
 * Keeps learned words either in the system user dictionary provider or in a local SQLite database
 * with one table per name given to setLocale. open probes the provider: if it answers and no local
 * file exists, the provider is used directly. Otherwise the database is opened and, when the
 * provider is available, a background migration copies every table into it. ready is true for the
 * provider, false for the local database and null while undecided or migrating; in that last case
 * addWord and setLocale do nothing. setLocale must select a table before addWord.
 */
package com.talrino.dict;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.provider.UserDictionary;

import com.talrino.JbakKeyboare.Language;
import com.talrino.util.BulkCopy;
import com.talrino.util.CursorRows;
import com.talrino.util.SqlQuery;
import com.talrino.util.TableBuilder;
import com.talrino.util.WeakValue;

import java.io.File;
import java.util.Iterator;
import java.util.Vector;

public final class UserDictionaryStore extends WeakValue {
   private SQLiteDatabase database;
   private String currentTable;
   private Vector tables;
   private static Uri userDictUri = UserDictionary.Words.CONTENT_URI;
   public static String databaseName = "user_vocab.cdb";
   Boolean ready = null;
   /**
    * Whether open probes the provider; the migrator clears it.
    */
   Boolean useProvider;

   public UserDictionaryStore(Context context) {
      super(context);
      this.useProvider = Boolean.valueOf(true);
   }

   /**
    * Collects table names from sqlite_master, skipping the first row returned. On an error it
    * returns the names gathered so far.
    */
   private static Vector listTables(SQLiteDatabase db) {
      Vector names = new Vector();

      try {
         Cursor cursor = db.rawQuery("select name from sqlite_master where type = \'table\'", (String[])null);
         if(cursor.moveToFirst()) {
            do {
               if(cursor.getPosition() > 0) {
                  names.add(cursor.getString(0));
               }
            } while(cursor.moveToNext());
         }

         cursor.close();
      } catch (Throwable e) {
         ;
      }

      return names;
   }

   /**
    * Returns true when a mode is chosen at once. It returns false while a migration runs (ready
    * null) and when anything throws.
    */
   public final boolean open(String path) {
      boolean opened = false;

      try {
         boolean providerAvailable = false;
         if(this.useProvider.booleanValue()) {
            Cursor cursor = (new SqlQuery()).probe(((Context)this.getValue()).getContentResolver(), userDictUri);
            if(cursor != null) {
               cursor.close();
               providerAvailable = true;
            }
         }

         File file = new File(path);
         if(providerAvailable && !file.exists() && this.getValue() != null) {
            this.ready = Boolean.valueOf(true);
            opened = this.ready.booleanValue();
         } else {
            this.database = SQLiteDatabase.openOrCreateDatabase(file, (SQLiteDatabase.CursorFactory)null);
            this.tables = listTables(this.database);
            this.ready = Boolean.valueOf(false);
            if(providerAvailable) {
               // move the local words into the system user dictionary in the background
               (new UserDictionaryMigrator(this)).start();
               this.ready = null;
            }

            opened = this.ready != null;
         }
      } catch (Throwable e) {
         e.printStackTrace();
      }

      return opened;
   }

   /**
    * Linear search of the cached names; tables must already be listed.
    */
   private boolean hasTable(String name) {
      Iterator iterator = this.tables.iterator();

      boolean found;
      do {
         if(!iterator.hasNext()) {
            found = false;
            return found;
         }
      } while(!((String)iterator.next()).equals(name));

      found = true;
      return found;
   }

   /**
    * Adds a word column (primary key) and a freq column, then caches the name; on failure it
    * returns false and leaves the cache unchanged.
    */
   private boolean createTable(String name) {
      boolean created = false;

      try {
         (new TableBuilder(name)).addColumn("word", "TEXT", "PRIMARY KEY").addColumn("freq", "tinyint").create(this.database);
         this.tables.add(name);
         created = true;
      } catch (Throwable e) {
         ;
      }

      return created;
   }

   /**
    * In provider mode, rows with the lowercased or the original spelling are deleted in any locale
    * before the lowercased word is inserted. In local mode, insert returns -1 on failure, for
    * example when the word already exists as primary key, and the row's frequency is then updated.
    */
   public final void addWord(Suggestion suggestion) {
      String word = suggestion.word;
      String table = this.currentTable;
      int frequency = suggestion.frequency;
      if(this.ready != null) {
         if(this.ready.booleanValue()) {
            if(this.getValue() != null) {
               Context context = (Context)this.getValue();
               (new SqlQuery()).where().match("word", word.toLowerCase()).or().match("word", word).delete(context.getContentResolver(), userDictUri);
               ContentValues values = buildContentValues(word.toLowerCase(), frequency, Language.toLocaleTag(table));
               context.getContentResolver().insert(userDictUri, values);
            }
         } else if(this.hasTable(table) || this.createTable(table)) {
            ContentValues values = new ContentValues(2);
            values.put("word", word.toLowerCase());
            values.put("freq", Integer.valueOf(frequency));
            if(this.database.insert(table, (String)null, values) < 0L) {
                this.database.update(table, values, "word=?", new String[]{word.toLowerCase()});
            }
         }
      }

   }

   /**
    * Returns false while ready is null, or in local mode without a database. In local mode it
    * creates a missing table but ignores whether that worked.
    */
   public final boolean setLocale(String table) {
      boolean selected = false;
      if(this.ready != null) {
         if(this.ready.booleanValue()) {
            this.currentTable = table;
            selected = true;
         } else if(this.database != null) {
            if(this.tables == null) {
               this.tables = listTables(this.database);
            }

            if(!this.hasTable(table)) {
               this.createTable(table);
            }

            this.currentTable = table;
            selected = true;
         }
      }

      return selected;
   }

   /**
    * Builds a row for UserDictionary.Words; the shortcut column exists only from API 16, so it is
    * set only there.
    */
   public static ContentValues buildContentValues(String word, int frequency, String locale) {
      ContentValues values = new ContentValues();
      values.put("word", word);
      values.put("frequency", Integer.valueOf(frequency));
      values.put("locale", locale);
      if(Build.VERSION.SDK_INT >= 16) {
         values.put("shortcut", (String)null);
      }

      return values;
   }

   /**
    * Copies each local table into the provider, setting that table's locale as the destination
    * default before adding its rows and running the copy. It stops at the first copy that fails,
    * which returns false and keeps the database. It also gives false with no context, no tables or
    * no readable table.
    */
   public final boolean migrate() {
      boolean copied = false;
      if(this.getValue() != null) {
         BulkCopy copy = new BulkCopy();
         String[] columns = new String[]{"word", "freq"};
         Integer[] columnTypes = new Integer[]{Integer.valueOf(3), Integer.valueOf(1)};
         UserDictionaryTable destination = new UserDictionaryTable(((Context)this.getValue()).getContentResolver(), userDictUri);
         copy.add(destination);
         Iterator iterator = this.tables.iterator();

         while(iterator.hasNext()) {
            String table = (String)iterator.next();
            destination.setDefault("locale", Language.toLocaleTag(table));
            Cursor cursor = (new SqlQuery(table)).queryDatabase(this.database);
            if(cursor != null) {
               CursorRows rows = new CursorRows(cursor, columns, columnTypes);
               copy.add(rows);
               copied = copy.run();
               if(!copied) {
                  break;
               }
            }
         }

         if(copied) {
            try {
               String path = this.database.getPath();
               this.database.close();
               // After a full copy, the result is whether the database file could be deleted; if it
               // could not, the database is opened again, since the local database stays in use. If
               // closing, deleting or opening throws, success is still reported.
               copied = (new File(path)).delete();
               if(!copied) {
                  this.database = SQLiteDatabase.openOrCreateDatabase(path, (SQLiteDatabase.CursorFactory)null);
               }
            } catch (Throwable e) {
               e.printStackTrace();
               copied = true;
            }
         }
      }

      return copied;
   }
}
