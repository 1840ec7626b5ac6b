/*
 * Int bit sets plus a global allocator for single-bit flag constants, which classes claim in
 * static initializers, so their values depend on call order. Each change through setBits, enable,
 * clearFlag or setFlag calls onChanged with the previous bits, for subclasses to react. The int
 * constructor sets bits without that call.
 */
package com.talrino.util;

public class FlagSet
{
   public static int reset() { return lastFlag = 1; }
   /**
    * One shifting will produce value of 1 (not 0)
    * Any number of shifting will produce 0 after max value
    */
   public static int nextFlag() {
      return lastFlag = nextFlagValue(lastFlag);
   }
   /**
    * 0 gives 1, 1 << 30 gives 0, and anything else doubles, e.g. 8 gives 16; bit 31 is never
    * handed out.
    */
   public static int nextFlagValue(int flag) {
      return flag == 0 ? 1 : flag == maxFlag ? 0 : flag << 1;
   }
   public static int current() { return lastFlag; }

   /**
    * Restarts the counter at flag: shiftAndGet(4) returns 8, and the next nextFlag returns 16.
    */
   public static int shiftAndGet(int flag) {
      lastFlag = flag;
      return FlagSet.nextFlag();
   }
   
   private static int lastFlag = 1;
   private static int maxFlag = 1 << 30;

   int bits;

   public final FlagSet setFlags(boolean value, Integer... list) {
      for (Integer key : list) {
         setFlag(key.intValue(), value);
      }
      return this;
   }

   public final FlagSet enable(int key) {
      setBits(this.bits | key);
      return this;
   }

   public final boolean isSet(int key) {
      return FlagSet.hasBits(this.bits, key);
   }

   public final boolean allSet(int... list) {
      for (int key : list) {
         if (!isSet(key)) {
            return false;
         }
      }
      return true;
   }

   public final boolean anySet(int... list) {
      for (int key : list) {
         if (isSet(key)) {
            return true;
         }
      }
      return false;
   }

   /**
    * Returns whether the bits changed; onChanged runs either way.
    */
   public final boolean clearFlag(int key) {
      int before = this.bits;
      setBits(FlagSet.clearBits(before, key));
      return before != this.bits;
   }

   public final FlagSet setFlag(int key, boolean value) {
      if (value) {
         return enable(key);
      } else {
         clearFlag(key);
         return this;
      }
   }

   public void onChanged(int oldValue) {}

   public final int getBits() {
      return this.bits;
   }

   public final FlagSet setBits(int value) {
      update(value, false);
      return this;
   }

   private FlagSet update(int value, boolean initialize) {
      final int oldValue = this.bits;
      this.bits = value;
      if (initialize) return this;
      onChanged(oldValue);
      return this;
   }

   public FlagSet() {}
   public FlagSet(int value) {
      update(value, true);
   }

   /**
    * True when any bit of the combination is present, e.g. hasBits(5, 6) holds through bit 4.
    */
   public static final boolean hasBits(int original, int valueCombination) {
      return 0 < (original & valueCombination);
   }

   /**
    * Adds value only when none of its bits is present: (1, 6) gives 7, while (2, 6) stays 2.
    */
   public final static int setIfMissing(int original, int value) {
      return 0 < (original & value)
            ? original
            : original + value;
   }

   public final static int clearBits(int original, int valueCombination) {
      return 0 < (original & valueCombination)
            ? original ^ valueCombination
            : original;
   }

   @Override
   public String toString() { return DebugLog.valueToString(this); }
}
