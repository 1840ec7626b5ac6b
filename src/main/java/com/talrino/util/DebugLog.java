/*
 * Debug logging built on static state: init stores a LogSink and the debug bits, and all output
 * reaches that sink through log(Object, CharSequence), which writes nothing while the sink is
 * null. Timers keep a stack of start times per thread, pushed by startTimer and popped by
 * logElapsed. Instances are PropertyLists that map a boxed class name to value-to-field-name
 * entries. getLogger fills them by reflection and formatNumber reads them to print constants by
 * name. track keeps messages per object hash code and purges entries whose object has been
 * collected.
 */
package com.talrino.util;

import com.talrino.JbakKeyboare.App;
import com.talrino.drawers.StyledDrawer;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.List;

public final class DebugLog extends PropertyList
{
   /**
    * Null until init supplies a sink; while null, every logging method returns without writing.
    */
   private static LogSink logSink;
   private static String tag = "DBG";
   public static String nullText = "null";
   public static String cleanText = "Clean";

   private static PropertyList cache;
   private static FlagMap timers;
   private static LongSortedMap tracked;

   /**
    * When non-null, only fields whose names start with it are registered, and displayName strips
    * it unless prefixFlag is set.
    */
   private String namePrefix;

   /**
    * The static block below assigns these in order: enabledFlag 1, errorFlag 2, prefixFlag 4,
    * timingFlag 8, verboseFlag 16. It also consumes 32 and 64 without naming them, so init(9,
    * sink) turns on enabledFlag and timingFlag.
    */
   public static final int enabledFlag;
   private static int errorFlag;
   private static int prefixFlag;
   public static final int timingFlag;
   public static final int verboseFlag;

   static {
      App.isDebug();
   }
   private static FlagSet flags = new FlagSet();
   private static DebugLog instance = new DebugLog();

   static {
      enabledFlag = FlagSet.reset();
      errorFlag = FlagSet.nextFlag();
      prefixFlag = FlagSet.nextFlag();
      timingFlag = FlagSet.nextFlag();
      verboseFlag = FlagSet.nextFlag();
      FlagSet.nextFlag();
      FlagSet.nextFlag();
   }

   private static String speedTag = "Speed";

   public static boolean isLogging() {
      return logSink != null;
   }

   /**
    * Drops the package; for a nested class it returns the part after the last '$' unless that
    * starts with a digit. For example, "a.b.Outer$Inner" gives "Inner" but "a.b.Outer$1" gives
    * "Outer$1", and a name without a dot is returned whole.
    */
   static String simpleName(Class c) {
      String fullName = c.getName();
      int dot = fullName.lastIndexOf('.');
      int dollar = fullName.lastIndexOf('$');  //inner class like $A
      if (dot > 0 && dollar > dot) {
         String innerName = fullName.substring(dollar + 1);
         if (innerName.length() > 0 && !Character.isDigit(innerName.charAt(0)))
            return innerName;
      }
      return dot < 0 ? fullName : fullName.substring(dot + 1);
   }

   public static String identityString(Object target) {
      return target == null ? nullText : className(target) + "@" + Integer.toHexString(System.identityHashCode(target));
   }

   public static String className(Object target) {
      return target == null ? "null" : simpleName(target.getClass());
   }

   private static String tagOf(Object target) {
      String text = target instanceof StyledDrawer
              ? ((StyledDrawer)target).getText() : null;
      return text != null ? text : className(target);
   }

   /**
    * Pushes the current time on the calling thread's stack, so nested pairs close innermost first;
    * records nothing and returns false unless a sink is set and timingFlag is on.
    */
   public static boolean startTimer() {
      if (logSink != null && flags.isSet(timingFlag)) {
         if (timers == null)
            timers = new TimerMap(new NaturalSortedMap());

         NestedCursor times = (NestedCursor)timers.getOrCreate(Thread.currentThread().getId());
         times.add(Long.valueOf(System.currentTimeMillis()));
         return true;
      }
      return false;
   }

   public static boolean endTimerAndLog(Object target, String msg) {
      DebugLog.logElapsed(target, msg);
      return startTimer();
   }

   /**
    * Pops this thread's latest start time and returns 0 when timing is off or no start time is
    * found. Example: started at 1000 ms and called at 1250 ms for a target tagged "Panel" with
    * section "draw", it writes "Panel draw:250ms" and returns 250.
    */
   public static long logElapsed(Object target, String sectionName) {
      if (logSink == null || !flags.isSet(timingFlag) || timers == null)
         return 0L;
      NestedCursor timer = (NestedCursor)timers.getOrCreate(Thread.currentThread().getId());
      Long startTime = (Long)timer.removeLast();
      if (startTime == null)
         return 0L;
      long elapsed = System.currentTimeMillis() - startTime.longValue();
      log((Object)speedTag, (CharSequence)TextBuilder.ofText(DebugLog.tagOf(target)).appendChar(' ')
              .appendIfNotEmpty(sectionName).appendChar(':').appendLong(elapsed)
              .appendText("ms").build());
      return elapsed;
   }

   /**
    * With errorFlag set the exception is thrown; otherwise its stack trace is logged and the
    * caller continues. A null message is replaced by a fixed text.
    */
   public static void fail(CharSequence msg) {
      if (msg == null)
         msg = TextBuilder.create().appendText(DebugLog.tag).appendChar(':').appendText("DBG verbose error").toString();
      RuntimeException e = new IllegalStateException(msg.toString());
      if (flags.isSet(errorFlag))
         throw e;
      logImpl(tag, e, null);
   }

   public static void logError(Throwable error) {
      logImpl(tag, error, null);
   }

   public static boolean log(Object target, CharSequence text) {
      if (logSink == null)
         return false;
      logSink.write(target instanceof CharSequence ? target.toString() : tagOf(target), text.toString());
      return true;
   }

   /**
    * Replaces all debug bits with debugLevel rather than adding to them; a null sink silences
    * output while the flags stay in effect for getLogger and track.
    */
   public static void init(int debugLevel, LogSink logSink) {
      DebugLog.logSink = logSink;
      flags.setBits(debugLevel);
   }

   public static String dumpMap(PropertyList map, DebugLog logger) {
      return dumpMapEntries(map, logger);
   }

   /**
    * Writes "{...}" with comma-separated entries, passing Number values through formatNumber so
    * registered constants appear by name; a null logger is looked up for the map's class.
    */
   public static String dumpMapEntries(PropertyList map, DebugLog logger) {
      StringBuilder sb = new StringBuilder();
      sb.append('{');
      if (logger == null)
         logger = getLogger(map.getClass(), null, map);
      for (Pair p : (Iterable<Pair>)map) {
         if (sb.length() > 1)
            sb.append(',');

         if (p.value instanceof Number) {
            sb.append(entryText(logger.formatNumber((Number)p.value), p.key));
         }
         else {
            sb.append(entryText(p.value, p.key));
         }
      }
      return sb.append('}').toString();
   }

   /**
    * Two String arguments resolve to this overload rather than log(Object, CharSequence), and
    * logImpl wraps msg in a new Exception, so the line carries a full stack trace. To log plain
    * text, cast the first argument to Object.
    */
   public static final void log(String tag, String msg) {
      DebugLog.logImpl(tag, null, msg);
   }

   public static void log(String msg) {
      log(tag, (CharSequence)msg);
   }

   public static String valueToString(Object value) {
      return toText(value, null);
   }

   /**
    * Also chosen over log(Object, CharSequence) whenever the second argument is typed String. With
    * the +2 in logInternal it skips four frames (buildTrace, logInternal, this method and its
    * caller), so the line starts at the caller's caller.
    */
   public static void log(Object target, String sectionName) {
      DebugLog.logInternal(target, sectionName, 2);
   }

   public static void logCaller(Object target, String sectionName) {
      DebugLog.logInternal(target, sectionName, 1);
   }

   /**
    * Logs "section > frame,frame,frame": up to three stack frames, joined by commas. A negative
    * framesToSkip is passed through without the +2.
    */
   private static void logInternal(Object target, String sectionName, int framesToSkip) {
      if (logSink == null)
         return;
      // For non-negative framesToSkip the count passed is at least 2, so buildTrace omits the
      // exception header and the text holds only frame lines.
      TextBuilder trace = DebugLog.buildTrace(null, framesToSkip >= 0 ? framesToSkip + 2 : framesToSkip, 3);
      int matchPos;
      final String nl = TextBuilder.toText(Character.valueOf('\n'));
      String sep = TextBuilder.toText(Character.valueOf(','));
      // Each pass replaces the last line break at or before idx with a comma and steps idx back,
      // so "A\nB\nC" becomes "A,B,C".
      int idx = trace.length() - 1;
      // joins the trace lines with commas, searching the line breaks from the end
      do {
         // Rebuilt on every pass because the previous pass edited trace.
         Cursor nlDetector = new CursorReverser().reverse(Cursors.of(trace));
         nlDetector.seek(idx);
         String pattern = TextBuilder.toText(nl);
         found: {
            if (pattern.length() != 0) {
               char firstChar = pattern.charAt(0);
               Cursor patternCursor = null;
               while (nlDetector.hasNext()) {
                  if (((Character)nlDetector.next()).charValue() != firstChar)
                     continue;
                  if (patternCursor == null)
                     patternCursor = Cursors.of(nl.toString());
                  int textPos = nlDetector.position();
                  int textLength = trace.length();
                  patternCursor.rewind();
                  int cmp;
                  while (true) {
                     // If trace ends before the whole pattern has matched, cmp is -1 and the
                     // candidate is rejected.
                     if (textPos < textLength && patternCursor.hasNext()) {
                        cmp = TextBuilder.compareChars(((Character)patternCursor.next()).charValue(), trace.charAt(textPos));
                        if (cmp == 0) {
                           textPos++;
                           continue;
                        }
                     }
                     else
                        cmp = patternCursor.hasNext() ? -1 : 0;
                     break;
                  }
                  if (cmp == 0) {
                     idx = nlDetector.position();
                     break found;
                  }
               }
            }
            idx = -1;
         }
         // No line break is left, so the code prepends "section > " and writes the line, giving
         // for example "draw > A,B,C". The inserts at 0 run in reverse order to build that prefix.
         if (idx < 0) {
            trace.insertAt(0, ' ')
                    .insertAt(0, '>')
                    .insertAt(0, ' ')
                    .insertAt(0, sectionName);
            log(target, (CharSequence)trace.build());
            return;
         }
         trace.deleteRange((matchPos = idx), matchPos + nl.length());
         trace.insertAt(matchPos, sep);
         --idx;
      } while (true);
   }

   public static String entryText(Object key, Object value) {
      return DebugLog.valueToString(key) + "=" + DebugLog.valueToString(value);
   }

   public static DebugLog getLogger(Class target, String namePrefix) {
      return getLogger(target, namePrefix, null);
   }

   /**
    * With enabledFlag clear it returns the shared instance without any reflection. Otherwise the
    * first call per class and prefix registers fields, logs "adding ..." and caches the logger. If
    * that throws, the error is logged and the partly built logger, or null, is returned without
    * being cached.
    */
   public static DebugLog getLogger(Class target, String namePrefix, Object activity) {
      if (!flags.isSet(enabledFlag))
         return instance;
      DebugLog result = null;
      try {
         String prefix = namePrefix;
         if (prefix != null)
            prefix = target.getName() + ":" + namePrefix;
         else
            prefix = target.getName();
         result = cache == null ? null : (DebugLog)cache.getOr(prefix, null);
         if (result == null) {
            result = new DebugLog();
            result.namePrefix = namePrefix;
            log((Object)tag, (CharSequence)("adding " + target.getName() + " " + DebugLog.valueToString(namePrefix)));
            result.registerFields(target, activity);
            if (cache == null) {
               cache = new PropertyList();
            }
            cache.put(prefix, result);
         }
      }
      catch (Throwable e) {
         DebugLog.logError(e);
      }
      return result;
   }

   private void registerFields(Class type, Object obj) {
      for (Class cls : (Iterable<Class>)new HierarchyWalker(type).iterable()) {
         for (Field field : cls.getDeclaredFields()) {
            registerField(field, obj);
         }
      }
   }

   private boolean registerField(Field field, Object obj) {
      try {
         if (namePrefix != null && !field.getName().startsWith(namePrefix) ||
                 (!Modifier.isStatic(field.getModifiers()) && obj == null))
            return false;
         Object value;
         Class cls = field.getType();
         // Accepts int, short and byte fields, and fields whose declared type Number can be
         // assigned to (Number, Object, Serializable). Every other type is rejected, boxed Integer
         // included.
         if (!(cls.isAssignableFrom(Number.class) ||
                 cls == java.lang.Integer.TYPE ||
                 cls == Short.TYPE ||
                 cls == Byte.TYPE))
            return false;
         field.setAccessible(true);
         if (cls.isAssignableFrom(Number.class)) {
            value = field.get(obj);
         }
         else {
            Number val = 1;
            if (cls == Byte.TYPE)
               val = field.getByte(obj);
            else if (cls == Short.TYPE)
               val = field.getShort(obj);
            else if (cls == Integer.TYPE)
               val = field.getInt(obj);
            // Primitive values are boxed here, so an int field lands in the "Integer" group,
            // matching the class name displayName looks up from the boxed value.
            cls = val.getClass();
            value = val;
         }
         String vname = field.getName();
         String className = simpleName(cls);
         PropertyList group = (PropertyList)(getOr(className, null));
         if (group == null) {
            group = new FlagMap();
            putValue(className, group);
         }
         // The first field registered for a value keeps it; later fields with the same value are
         // ignored yet still return true.
         if (group.findEntry(value) == null)
            group.addEntry(value, vname);
         return true;
      }
      catch (Throwable t) {
         DebugLog.logError(t);
         return false;
      }
   }

   /**
    * Looks up the value under its boxed class name, the two levels registerField fills, and falls
    * back to name. Unless prefixFlag is set the prefix is then cut, so "KEY_SHIFT" with prefix
    * "KEY_" shows as "SHIFT".
    */
   private String displayName(Object value, String name) {
      String cached = (String)TreeIterator.getPath(this, value.toString(), new Object[]{simpleName(value.getClass()), value});
      if (cached != null)
         name = cached;
      return (!flags.isSet(prefixFlag) && namePrefix != null && name.startsWith(namePrefix)) ?
              name.substring(namePrefix.length()) : name;
   }

   public final String formatNumber(Number value) {
      return displayName(value, DebugLog.toText(value, null));
   }

   public static final void logError(String tag, Throwable t) {
      logImpl(tag, t, null);
   }

   public static final String stackTraceOf(Throwable t) {
      return DebugLog.buildTrace(t, 0, 0).toString();
   }

   /**
    * A null throwable becomes a new Exception tracing the current call. A linesToSkip of zero or
    * less keeps the header line, and a limit of zero or less means no frame limit. Causes are
    * appended recursively with the remaining counts.
    */
   private static TextBuilder buildTrace(Throwable t, int linesToSkip, int limit) {
      if (t == null)
         t = new Exception();
      boolean limited = limit > 0;
      TextBuilder sb = TextBuilder.create();
      if (linesToSkip <= 0)
         sb.appendText(t.toString());
      StackTraceElement[] trace = t.getStackTrace();

      for (StackTraceElement e : trace) {
         if (linesToSkip > 0) {
            --linesToSkip;
            continue;
         }
         sb.appendCharIfAny('\n').appendText(e.toString());
         if (limited && --limit <= 0)
            break;
      }
      Throwable cause = t.getCause();
      // The 8192 check is made before a cause is appended, so it stops the chain once the text is
      // long, but the result can exceed that size.
      return cause != null && sb.length() < 8192
              ? sb.appendNewline().appendText("caused by")
              .appendNewline().appendText(DebugLog.buildTrace(cause, linesToSkip, limit))
              : sb;
   }

   private static void logImpl(String tag, Throwable t, String msg) {
      if (logSink == null)
         return;
      if (t == null)
         t = new Exception(msg);
      DebugLog.log((Object)tag, (CharSequence)DebugLog.stackTraceOf(t));
   }

   /**
    * Needs only enabledFlag, not a sink. Before inserting, it removes tokens whose object has been
    * collected, scanning from the end so removals don't shift indices still to visit. Objects with
    * equal hash codes share one key.
    */
   public static void track(Object caller, String message) {
      if (!flags.isSet(enabledFlag))
         return;
      if (tracked == null) {
         tracked = new LongSortedMap();
      }
      else {
         final SortedPairMap map = tracked;
         map.view = map.view == null
                 ? new PairSecondCursor(map) : map.view;
         Cursor mapCursor = map.view;
         for (int i = mapCursor.size() - 1; i >= 0; i--) {
            if (mapCursor.seek(i)) {
               MessageToken e = (MessageToken)mapCursor.get(i);
               if (e != null) {
                  if (e.getReferent(false) == null)
                     mapCursor.remove();
               }
            }
         }
      }
      tracked.put(Long.valueOf(caller.hashCode()),
              new MessageToken(message, caller), true);
   }

   public static boolean reportTracked(Object target, String message) {
      if (tracked == null || target == null)
         return false;
      LongSortedMap map = tracked;
      long hash = target.hashCode();
      LongKey probe = map.probeKey;
      probe.value = hash;
      Pair entry = (Pair)map.lookup(probe);
      if (entry == null)
         return false;
      DebugLog.log(((MessageToken)entry.key).value, (CharSequence)message);
      DebugLog.log(((MessageToken)entry.key).value, (CharSequence)target.toString());
      return true;
   }

   public static TextBuilder unregister(Object obj, TextBuilder dst) {
      try {
         Cursors.ofArray(obj.getClass().getDeclaredFields());
         MessageToken.unregister(obj);
      }
      catch (Throwable e) {
         DebugLog.logError(e);
         if (dst != null) {
            dst.appendText(DebugLog.stackTraceOf(e));
         }
      }
      return dst;
   }

   public static TextBuilder unregisterAll(Object... objects) {
      for (Object obj : objects) {
         if (obj == null)
            continue;
         DebugLog.unregister(obj, null);
      }
      return null;
   }

   /**
    * Null gives nullText. A FlagSet lists its set bits from 1 through 1 << 30, named by the logger
    * or in hex, and bit 31 is never visited. Lists recurse without a logger, arrays of any element
    * type are boxed for Arrays.toString, and Integers beyond ±1000 print as hex, e.g. 4096 gives
    * "0x1000".
    */
   public static String toText(Object obj, DebugLog logger) {
      if (obj == null) {
         return nullText;
      }
      else if (obj instanceof FlagSet) {
         TextBuilder tb = TextBuilder.create().appendChar('[');
         int flag = 0;
         while ((flag = FlagSet.nextFlagValue(flag)) > 0) {
            if (! ((FlagSet)obj).isSet(flag))
               continue;

            tb.appendCharIfAny(',');

            if (logger != null)
               tb.appendText(logger.displayName(Integer.valueOf(flag), Integer.toHexString(flag)));
            else
               tb.appendHex(flag, false);
         }
         tb.appendChar(']');
         return tb.toString();
      }
      else if (obj instanceof List) {
         TextBuilder tb = TextBuilder.create().appendChar('[');
         for (Object e : (List)obj) {
            if (tb.length() > 1)
               tb.appendChar(',');
            tb.appendSpaced(toText(e, null), tb.length() > 1);
         }
         return tb.appendChar(']').toString();
      }
      else if (obj.getClass().isArray()) {
         Object[] items = new Object[Array.getLength(obj)];
         for (int i = 0; i < items.length; i++)
            items[i] = Array.get(obj, i);
         return Arrays.toString(items);
      }
      else if (obj instanceof Integer || int.class.isInstance(obj)) {
         if ((Integer)obj > 1000 || (Integer)obj < -1000)
            return "0x" + Integer.toHexString((Integer)obj);
      }
      return obj.toString();
   }
}
