package com.talrino.util;

/** A key with an associated value.
 * <br>
 * compareTo compares this.value with the given object.
 * */

 public class Pair<F, S>  extends Wrapper<S>  implements Comparable{
     static {
         new ValueAscComparator();
         new ValueDescComparator();
     }
     /** The value of the variable. */
     public F value;
     /** Convert a Pair's value or a plain object to double, Double.MIN_VALUE if it is not a number */
     static double toDouble(Object wrapper){
         if(wrapper instanceof Pair)
             wrapper = ((Pair)wrapper).value;
         // Double.MIN_VALUE is the smallest positive double, not a negative one. Non-numbers
         // therefore sort above 0 and negatives, but below 0.5.
         return (wrapper instanceof Number) ?
                 ((Number)wrapper).doubleValue()
                 : Double.MIN_VALUE;
     }
     public Pair() {
     }

     /** Creates a new instance of the class with the given <b>key </b> and value.
      * @param value the value associated with the key */
     public Pair(F value, S key) {
         set(value,key);
     }

     /**Initialize values for key and associated value to the current Pair.
      * @param key the key
      * @param value the value
      * @return this instance */
     public final Pair<F, S> set(F value, S key) {
         this.value = value;
         this.key = key;
         return this;
     }

     /** Evaluates if the key or a value equals ref Object.
      * @param isValue if true compare this.value with obj otherwise this.key with obj. */
     final boolean matches(boolean isValue, Object obj) {
         Object test= isValue ? value: key;
         // The identity test comes first, so two nulls match.
         return obj == test ||
                 (test != null && test.equals(obj));
     }

    @Override
    public boolean equals(Object obj) {
         boolean result = true;
         if (this != obj)
             result = (obj instanceof Pair)
                         && matches(true, ((Pair) obj).value)
                         && matches(false, ((Pair) obj).key);
         return result;
    }

    @Override
    public String toString() {
        TextBuilder sb = new TextBuilder();
        sb.appendChar('[');
        sb.appendEntry(value,key);
        sb.appendChar(']');

        return sb.toString();
    }

    @Override
    public int compareTo(Object obj) {
        int d=0;
        Object value = this.value;
        // Compares this value with obj itself, not with obj's value. Null sorts first, and unequal
        // non-Comparable values are ordered by toString, ignoring case.
        return value == null  ?
                (obj == null) ?  0 :-1
        : obj == null ? 1
        : (value instanceof Comparable) ? ((Comparable<Object>)value).compareTo(obj)
        : ((d =  value == obj || value.equals(obj) ? 0 : -1) != 0) ?
                value.toString().compareToIgnoreCase(obj.toString())
                : d;
    }

}
