/*
 * Receives each line DebugLog writes, as a tag and its text.
 */
package com.talrino.util;

public interface LogSink
{
   void write(String tag, String text);
}
