/*
 * Gives word suggestions from a plain-text dictionary in which each line holds a word and an
 * integer frequency. loadDictionary finds the file for a language, makes sure an index file is
 * beside it and opens a line reader. setInput takes the query's first one or two lowercased
 * letters, looks up a byte range in the index and seeks the reader there. Each nextSuggestion call
 * then turns one line of that range into a pooled, lowercased Suggestion and clears ready once the
 * range or file is used up.
 */
package com.talrino.dict;

import android.content.Context;

import com.talrino.JbakKeyboare.KeyboardUtils;
import com.talrino.util.FloatPool;

import java.io.File;
import java.nio.CharBuffer;

public final class DictionaryLookup extends SuggestionSource {
   private BufferedLineReader reader;
   private DictionaryIndex indexFile;
   private SearchTarget target = new SearchTarget();
   private String query;
   private int score = 1;
   private DictionaryFileFinder finder;

   {
      this.setFlags(true, new Integer[]{Integer.valueOf(2)});
   }

   public DictionaryLookup() {
      this.finder = new DictionaryFileFinder();
   }

   /**
    * Returns null instead of throwing on bad bounds; callers turn null into "no suggestion for
    * this line".
    */
   private static CharSequence safeSubSequence(CharBuffer buffer, int start, int end) {
      CharSequence sequence = null;

      try {
         sequence = buffer.toString().subSequence(start, end);
      } catch (Throwable e) {
         e.printStackTrace();
      }

      return sequence;
   }

   /**
    * A null result does not always mean the end: a rejected or unparsable line also gives null
    * while the source stays ready.
    */
   public final Suggestion nextSuggestion() {
      Suggestion suggestion = null;
      // target.end is the range end from setInput; reading stops once a line starts at or beyond
      // it.
      if(this.reader.advance() && (this.target == null || this.reader.getPosition() < (long)this.target.end)) {
         CharBuffer line = this.reader.readLine();
         if(this.query != null) {
            this.score = android.support.v4.app.f.a(this.query, line);
            // A score of 1000 for this query and line ends the call with null.
            if(this.score == 1000) {
               return null;
            }
         }

         int wordEnd = indexOfSpace(line, true);
         if(wordEnd < 0) {
            suggestion = null;
         } else {
            CharSequence frequencyText = safeSubSequence(line, indexOfSpace(line, false), line.limit());
            if(frequencyText == null) {
               suggestion = null;
            } else {
               // A non-numeric frequency field makes parseInt throw out of this method.
               int frequency = Integer.parseInt(frequencyText.toString());
               suggestion = FloatPool.obtain(Suggestion.class);
               CharSequence word = safeSubSequence(line, 0, wordEnd - 1);
               if(word == null) {
                  suggestion = null;
               } else {
                  suggestion.word = word.toString();
                  suggestion.frequency = frequency;
               }
            }
         }

         if(suggestion == null || suggestion.word == null) {
            suggestion = null;
         } else {
            // When query is null, score keeps its earlier value, which starts at 1.
            suggestion.word = suggestion.word.toLowerCase();
            suggestion.score = this.score;
         }
      } else {
         this.setReady(false);
      }

      return suggestion;
   }

   /**
    * Returns true only when a file was found, its index is usable and the reader opened. reader
    * and indexFile are cleared first, so a failed load leaves setInput refusing input. A
    * checkStatus of 0 gives false, a negative status rebuilds the index and a positive one opens
    * the existing index.
    */
   public final boolean loadDictionary(String language, String directory, Context context) {
      boolean loaded = false;
      String dictionaryPath = this.finder.findDictionary(language, KeyboardUtils.listFilesWithSuffix(new File(directory), new String[]{".dic"}));

      String indexPath = dictionaryPath + ".index";
      this.reader = null;
      this.indexFile = null;
      if(dictionaryPath != null) {
         this.indexFile = new DictionaryIndex();
         int status;
         if((status = this.indexFile.checkStatus(indexPath, dictionaryPath)) != 0) {
            // a negative status means the index has to be rebuilt
            if(status < 0) {
               if(!this.indexFile.build(dictionaryPath)) {
                  this.indexFile = null;
                  return loaded;
               }
            }

            this.indexFile.open(indexPath);

            try {
               this.reader = new BufferedLineReader();
               if(!this.reader.open(dictionaryPath, "r")) {
                  this.reader = null;
               }
            } catch (Throwable e) {
               this.reader = null;
            }

            if(this.reader != null) {
               loaded = true;
            }
         }
      }

      return loaded;
   }

   public final boolean setInput(Object input) {
      boolean ready = false;
      // Needs a loaded dictionary and a non-empty String. A one-letter query sets second to 0, so
      // any second letter matches.
      if(this.reader != null && this.indexFile != null && input instanceof String && ((String)input).length() > 0) {
         this.query = (String)input;
         this.target.first = Character.toLowerCase(this.query.charAt(0));
         this.target.second = this.query.length() > 1?Character.toLowerCase(this.query.charAt(1)):0;
         DictionaryIndex index = this.indexFile;
         SearchTarget searchTarget = this.target;
         int capacity = index.buffer.capacity();
         searchTarget.start = -1;
         searchTarget.end = -1;
         // index entries start after an 18-byte header: two chars followed by 4 bytes of data
         int position = DictionaryIndex.HEADER;
         int matches = 0;

         boolean found;
         while(true) {
            // Running off the end of the index finds what matched so far.
            if(position >= capacity) {
               found = matches > 0;
               break;
            }

            boolean stop = false;
            index.buffer.position(position);
            char firstChar = index.buffer.getChar();
            char secondChar = index.buffer.getChar();
            stop = false;
            // With two letters, the first entry that matches both is searched and ends the loop.
            // With one letter, entries sharing it are searched in turn, up to four (matches 0 to
            // 3). A non-matching entry after any match also stops the scan.
            if(firstChar == searchTarget.first) {
               if(searchTarget.second == 0) {
                  if(matches <= 3) {
                     index.search(searchTarget);
                     ++matches;
                     stop = false;
                  } else {
                     stop = true;
                  }
               } else if(secondChar == searchTarget.second) {
                  index.search(searchTarget);
                  stop = true;
               }
            } else {
               stop = matches > 0;
            }

            if(stop) {
               found = true;
               break;
            }

            position = index.buffer.position() + 4;
         }

         // target.start and end were reset to -1 above and are left by the index searches; the
         // reader seeks to start and nextSuggestion reads up to end.
         if(found) {
            this.reader.seek(this.target.start);
            this.setReady(true);
            ready = true;
         }
      }

      return ready;
   }
}
