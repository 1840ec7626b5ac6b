/*
 * Handles any uncaught exception in the app. It prints the stack trace, and in debug builds also
 * writes it to save_crash.txt in the app's files directory. It then reports the error through
 * DictionaryDownloader and hands control to the app's previous default handler.
 */
package com.talrino.JbakKeyboare;

import com.talrino.util.DebugLog;
import com.talrino.util.FileUtils;

import java.io.File;

final class CrashHandler
    implements Thread.UncaughtExceptionHandler
{

    CrashHandler(App app)
    {
        this.app = app;
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable throwable)
    {
        throwable.printStackTrace();
        if(App.isDebug())
        {
            String s = DebugLog.stackTraceOf(throwable);
            File file = new File(app.getFilesDir(), "save_crash.txt");
            FileUtils.writeText(s, file);
        }
        DictionaryDownloader.getInstance();
        DictionaryDownloader.reportError(throwable);
        app.defaultHandler.uncaughtException(thread, throwable);
    }

    private App app;
}
