/*
 * Picks a dictionary file for a language by its name. A name must contain two letters, "_v",
 * digits and later ".dic"; flag 2 is Pattern.CASE_INSENSITIVE.
 */
package com.talrino.dict;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DictionaryFileFinder {
   private Matcher matcher;
   private Pattern pattern = Pattern.compile("([A-Za-z]{2})_v(\\d+).*?\\.dic", 2);
   private String matchedPath;

   private boolean matchesName(String name) {
      boolean matches = false;

      try {
         this.matcher = this.pattern.matcher(name);
         matches = this.matcher.find();
      } catch (Exception e) {
         ;
      }

      return matches;
   }

   /**
    * Returns the absolute path of the last matching file in array order, or null when files is
    * null or nothing matches. The letters are compared with equals, which is case-sensitive, so
    * "EN_v1.dic" does not match "en".
    */
   public final String findDictionary(String language, File[] files) {
      this.matchedPath = null;
      if(files == null) {
         return this.matchedPath;
      } else {
         try {
            int length = files.length;

            for(int i = 0; i < length; ++i) {
               File file = files[i];
               if(this.matchesName(file.getName())) {
                  String fileLanguage = this.matcher.group(1);
                  if(fileLanguage != null && fileLanguage.equals(language)) {
                     try {
                        // The digits are parsed only as a check; a value too large for an int
                        // throws and that file is skipped.
                        Integer.decode(this.matcher.group(2)).intValue();
                        this.matchedPath = file.getAbsolutePath();
                     } catch (Exception e) {
                        ;
                     }
                  }
               }
            }
         } catch (Exception e) {
            e.printStackTrace();
         }

         return this.matchedPath;
      }
   }
}
