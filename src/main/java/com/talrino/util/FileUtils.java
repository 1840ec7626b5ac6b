/*
 * File helpers: recursive delete, whole-file text read and write in the platform default charset,
 * and replacement of characters not allowed in file names. readText and writeText swallow every
 * error and report it only as null or false.
 */
package com.talrino.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public final class FileUtils
{
   // characters that are replaced in file names
   private static ComparatorSeq invalidChars = ComparatorSeq.ofCharacters("\"*/:<>?\\|");

   /**
    * Depth-first; returns false at the first child that can't be deleted, leaving the remaining
    * children in place.
    */
   public static boolean deleteRecursive(File file) {
      if (file.isDirectory()) {
         for (File child : file.listFiles())
            if (child.isDirectory()
                    ? deleteRecursive(child) == false
                    : child.delete() == false)
               return false;
         file.delete();
         return true;
      }
      return file.delete();
   }

   public static String readText(File file) {
      String base = null;
      try {
         FileInputStream fin = new FileInputStream(file);
         byte[] buffer = new byte[(int)file.length()];
         fin.read(buffer);
         fin.close();
         base = new String(buffer);
      } catch (Throwable e) {}
      return base;
   }

   public static boolean writeText(String str, File file) {
      try {
         // The old file is removed before opening, so a failure after this point leaves its
         // previous contents gone.
         file.delete();
         FileOutputStream fos = new FileOutputStream(file);
         fos.write(str.getBytes());
         fos.close();
         return true;
      } catch (Throwable e) {}
      return false;
   }

   public static final String sanitizeFileName(String value) {
      return replaceChars(value, '_');
   }

   /**
    * The copy is made only at the first hit, so a string without such characters comes back as the
    * same instance; with '_', "a:b?" gives "a_b_".
    */
   public static String replaceChars(String value, char replacement) {
      TextBuilder sb = null;
      for (int p = value.length() - 1; p >= 0; p--) {
         ComparatorSeq chars = invalidChars;
         Character ch = value.charAt(p);
         // binary search of the character among the sorted invalid characters
         int high = chars.size() - 1;
         int low = 0;
         boolean found = false;
         while (low <= high) {
            // Because + binds tighter than >>>, this is (low + high) >>> 1, and the unsigned shift
            // stays correct even if the sum overflows.
            int mid = low + high >>> 1;
            // The search needs invalidChars in ascending order, which the literal above already
            // has.
            int cmp = ((Character) chars.valueAt(chars.key, mid)).compareTo(ch);
            if (cmp < 0)
               low = mid + 1;
            else if (cmp > 0)
               high = mid - 1;
            else {
               found = true;
               break;
            }
         }
         if (found) {
            if (sb == null)
               sb = TextBuilder.ofText(value);
            sb.buffer.setCharAt(p, replacement);
         }
      }
      return sb == null ? value : sb.build();
   }
}
