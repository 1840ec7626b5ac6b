/*
 * Gets suggestions from the platform spell checker through a SpellCheckerSession. loadDictionary
 * stores the language and asks the message registry for message 1, and onMessage creates the
 * session when that message arrives. setInput clears old results, requests up to 20 suggestions
 * and waits on this object for up to two seconds. The listener callbacks fill the list under the
 * same lock and call notify, which ends the wait early. nextSuggestion then hands the list out in
 * order.
 */
package com.talrino.dict;

import android.content.Context;
import android.os.Build;
import android.view.textservice.SentenceSuggestionsInfo;
import android.view.textservice.SpellCheckerSession;
import android.view.textservice.SuggestionsInfo;
import android.view.textservice.TextInfo;
import android.view.textservice.TextServicesManager;

import com.talrino.JbakKeyboare.App;
import com.talrino.util.DebugLog;
import com.talrino.util.FlagSet;
import com.talrino.util.FloatPool;
import com.talrino.util.MessageListener;

import java.util.Locale;

public final class SpellCheckerSuggester extends SuggestionSource implements SpellCheckerSession.SpellCheckerSessionListener, MessageListener {
   /**
    * A one-element array reused for every request.
    */
   private TextInfo[] textInfos = new TextInfo[]{null};
   private SpellCheckerSession session;
   private String query;
   private SuggestionList suggestions = new SuggestionList();
   /**
    * Index of the next suggestion to hand out; each request resets it to 0.
    */
   private int index = -1;
   private FlagSet attributeHolder = new FlagSet();
   private String locale;


   {
      DebugLog.getLogger(SuggestionsInfo.class, "RESULT_ATTR_");
      this.setFlags(true, new Integer[]{Integer.valueOf(2)});
   }

   /**
    * Past the end of the list it clears ready and returns null.
    */
   public final Suggestion nextSuggestion() {
      Suggestion next;
      if(this.index >= this.suggestions.size()) {
         this.setReady(false);
         next = null;
      } else {
         next = (Suggestion)this.suggestions.get(this.index++);
      }

      return next;
   }

   /**
    * Returns false below API 14, where TextServicesManager does not exist; true does not mean the
    * session exists yet.
    */
   public final boolean loadDictionary(String language, String path, Context context) {
      boolean supported = true;
      if(Build.VERSION.SDK_INT < 14) {
         supported = false;
      } else {
         this.session = null;
         this.locale = language;
         // the session is created later in onMessage
         MessageListener.registry.sendTo(1, this);
      }

      return supported;
   }

   /**
    * wait releases this object's lock so the callbacks on another thread can add results. If none
    * arrive within 2000 ms the list stays empty and ready is false. Returns false with no session
    * or for non-String input.
    */
   public final synchronized boolean setInput(Object input) {
      try {
         boolean ready = false;
         if(this.session != null && input instanceof String) {
            this.query = (String)input;
            this.requestSuggestions();
            this.wait(2000L);
            if(!this.suggestions.isEmpty()) {
               ready = true;
            }

            this.setReady(ready);
            ready = this.isReady();
         }

         return ready;
      } catch (Throwable e) {
         throw sneakyThrow(e);
      }
   }

   private synchronized void requestSuggestions() {
      this.suggestions.clear();
      this.index = 0;
      // No request is sent to a disconnected session, so the caller waits the full timeout and
      // finds no results.
      if(this.session.isSessionDisconnected()) {
         DebugLog.log((Object)DictConstants.TAG, "Session disconnected!");
      } else {
         this.textInfos[0] = new TextInfo(this.query, 0, 1);
         // Asks for at most 20 suggestions, with sequentialWords false.
         this.session.getSuggestions(this.textInfos, 20, false);
      }
   }

   /**
    * Frequency is count - i, which keeps the checker's order: with five suggestions the first gets
    * 5 and the last 1. A score of 1000 is lowered to 10 here. The callers ignore the return value.
    */
   private boolean addSuggestions(SuggestionsInfo info) {
      boolean added = false;
      int count = info.getSuggestionsCount();
      if(count != 0) {
         this.attributeHolder.setBits(info.getSuggestionsAttributes());

         for(int i = 0; i < count; ++i) {
            String text = info.getSuggestionAt(i);
            Suggestion suggestion = FloatPool.obtain(Suggestion.class).update(info.getSuggestionAt(i), count - i, android.support.v4.app.f.a(this.query, text));
            if(suggestion.score == 1000) {
               suggestion.score = 10;
            }

            this.suggestions.addSuggestion(suggestion);
            DebugLog.log((Object)DictConstants.TAG, "Suggesst:" + suggestion.toString());
         }

         added = true;
      }

      return added;
   }

   public final synchronized void onGetSuggestions(SuggestionsInfo[] infos) {
      int length = infos.length;

      for(int i = 0; i < length; ++i) {
         this.addSuggestions(infos[i]);
      }

      this.notify();
   }

   /**
    * Adds the results for each word of each sentence, then wakes setInput.
    */
   public final synchronized void onGetSentenceSuggestions(SentenceSuggestionsInfo[] infos) {
      int length = infos.length;

      for(int i = 0; i < length; ++i) {
         SentenceSuggestionsInfo info = infos[i];
         int count = info.getSuggestionsCount();

         for(int j = 0; j < count; ++j) {
            this.addSuggestions(info.getSuggestionsInfoAt(j));
         }
      }

      this.notify();
   }

   /**
    * The whole stored language string becomes the Locale's language. A failure is logged and
    * leaves session null, so later setInput calls return false.
    */
   public final void onMessage(int message) {
      if(message == 1) {
         try {
            TextServicesManager manager = (TextServicesManager)App.getContext().getSystemService(Context.TEXT_SERVICES_MANAGER_SERVICE);
            if(manager != null) {
               this.session = manager.newSpellCheckerSession(null, new Locale(this.locale), this, true);
            }
         } catch (Throwable e) {
            DebugLog.logError(DictConstants.TAG, e);
         }
      }

   }

   // rethrows any throwable (such as the InterruptedException of wait) unchecked
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T)thrown;
   }
}
