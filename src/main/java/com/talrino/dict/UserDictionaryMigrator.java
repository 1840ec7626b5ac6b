/*
 * Runs UserDictionaryStore.migrate in the background, stops the store probing the provider on
 * later opens, and sets ready to the outcome: true for provider writes, false for the local
 * database.
 */
package com.talrino.dict;

import com.talrino.JbakKeyboare.BackgroundTask;

final class UserDictionaryMigrator extends BackgroundTask {
   private UserDictionaryStore owner;
   private boolean migrated = false;

   UserDictionaryMigrator(UserDictionaryStore store) {
      super();
      this.owner = store;
   }

   public final void doWork() {
      this.migrated = this.owner.migrate();
      this.owner.useProvider = Boolean.valueOf(false);
      this.owner.ready = Boolean.valueOf(this.migrated);
   }
}
