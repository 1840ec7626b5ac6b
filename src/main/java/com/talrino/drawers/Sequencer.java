package com.talrino.drawers;

import android.graphics.PointF;

import com.talrino.util.CompositeCursor;
import com.talrino.util.Cursor;
import com.talrino.util.DebugLog;
import com.talrino.util.FlagSet;
import com.talrino.util.IdentityCursor;
import com.talrino.util.Cursors;
import com.talrino.util.LinearSeriesCursor;
import com.talrino.util.TextBuilder;
import com.talrino.util.WrapperCursor;

/**
 * Manages a sequence of values for a drawer, controlling iteration, advancement and step delays.
 */
public class Sequencer
{
    /**
     * Delay returned after each drawn step.
     */
    public int stepDelay=100;

    
    /**
     * Delay used before the sequence starts again and after it ends.
     */
    public int restartDelay = 0;
    
    /**
     * Initial delay; when zero, {@link #restartDelay} is used instead.
     */
    public int initialDelay = 0;
    
    /**
     * The most recently yielded value from the sequence.
     */
    public Object currentValue;
    
    /**
     * The value applied when the drawing is discarded.
     */
    public Object discardValue;
    
    /**
     * The parameter key that receives the sequence values; zero disables it.
     */
    byte paramKey = 0;

    /**
     * The cursor that supplies the values.
     */
    Cursor iterator;

    /**
     * Constructs a new Sequencer with explicit delays.
     *
     * @param restartDelay The start delay ({@link #restartDelay}).
     * @param stepDelay The step delay ({@link #stepDelay}).
     * @param initialDelay The initial delay ({@link #initialDelay}).
     */
    public Sequencer(int restartDelay, int stepDelay, int initialDelay)
    {
        setDelays(restartDelay, stepDelay, initialDelay);
    }
    
    /**
     * Constructs a Sequencer with a start delay of 100 and no other delays.
     */
    public Sequencer()
    {
        // The step delay is 0, but BaseDrawer.process falls back to stepDelay when drawValue
        // returns a non-positive delay, so steps follow each other at delay 0.
        this(100, 0, 0);
    }
    
    /**
     * Constructs a Sequencer with a step delay of 100 and no other delays.
     *
     * @param mode Unused.
     */
    public Sequencer(byte mode)
    {
        this(0, 100, 0);
    }

    /**
     * Sets the value cursor and applies the random, mirrored and cycling modifiers when their flags are set.
     *
     * @param it The source cursor to iterate over.
     * @return This Sequencer instance for chaining.
     */
    public final Sequencer setIterator(Cursor it)
    {
        iterator = it;
        if(FlagSet.hasBits(0, 4))
            iterator = iterator.random();
        if(FlagSet.hasBits(0, 2))
            iterator = iterator.mirrored();

        if(FlagSet.hasBits(0, 1))
            iterator = iterator.cycling();
        return this;
    }

    /**
     * Sets the parameter key that receives the values and the value used on discard.
     *
     * @param id The target parameter key.
     * @param source The value applied on discard.
     * @return This Sequencer instance for chaining.
     */
    public final Sequencer setSource(byte id, Object source)
    {
        discardValue = source;
        paramKey = id;
        return this;
    }

    /**
     * Appends a range of numbers or points to the current chain.
     *
     * @param a The starting value.
     * @param b The ending value.
     * @param iterations The number of interpolated elements to generate.
     * @return This Sequencer instance for chaining.
     */
    public final Sequencer appendRange(Object a, Object b, int iterations)
    {
        Cursor c2 = null;
        if(a instanceof Number)
        {
            // Any Number start is taken as numeric, so b must then also be a Number. A Number
            // start never reaches the PointF branch.
            c2 = new LinearSeriesCursor((Number) a, (Number) b, iterations);
        }
        if(a instanceof PointF && b instanceof PointF)
        {
            c2= Cursors.pointSeries((PointF)a,(PointF)b,iterations);
        }
        // Pairs of any other types append nothing and leave the sequence as it was.
        if(c2!=null)
            appendIterator(c2);
        return this;
    }

    /**
     * Appends a cursor to the composite cursor of the sequence, creating it if needed.
     *
     * @param cursor The cursor to append.
     * @return This Sequencer instance for chaining.
     */
    public final Sequencer appendIterator(Cursor cursor)
    {
        // The fresh composite goes through setIterator, so it may end up wrapped by modifiers.
        // That is why appending goes through lastCursor.
        if(iterator==null)
            setIterator(new CompositeCursor());
        // Values reach the sequence only when the innermost cursor is a composite. A plain cursor
        // set through setIterator makes every append a no-op.
        if(lastCursor() instanceof CompositeCursor)
            ((CompositeCursor) lastCursor()).append(cursor);
        return this;
    }

    /**
     * Returns the innermost cursor when the iterator is wrapped, otherwise the iterator itself.
     *
     * @return The innermost cursor or {@code null}.
     */
    private Cursor lastCursor()
    {
        Cursor result;
        // An identity wrapper is peeled first, then every nested WrapperCursor, down to the cursor
        // that actually holds the data.
        if(iterator instanceof IdentityCursor){
            result = ((IdentityCursor) iterator).wrapped(); 
            while(result instanceof WrapperCursor){
                result = ((WrapperCursor)result).wrapped();
            }
        }
        else
            result = iterator == null ? null : iterator;
        return result;
    }

    /**
     * Replaces the iterator with its mirrored form.
     *
     * @return This Sequencer instance for chaining.
     */
    public final Sequencer mirror()
    {
        if(iterator!=null)
            iterator = iterator.mirrored();
        return this;
    }

    /**
     * Replaces the iterator with its cycling form.
     *
     * @return This Sequencer instance for chaining.
     */
    public final Sequencer cycle()
    {
        if(iterator!=null)
            iterator=iterator.cycling();
        return this;
    }

    /**
     * Sets the delays.
     *
     * @param restartDelay The start delay ({@link #restartDelay}).
     * @param stepDelay The step delay ({@link #stepDelay}).
     * @param initialDelay The initial delay ({@link #initialDelay}).
     * @return This Sequencer instance for chaining.
     */
    public final Sequencer setDelays(int restartDelay, int stepDelay, int initialDelay)
    {
        this.stepDelay = stepDelay;
        this.restartDelay = restartDelay;
        this.initialDelay = initialDelay;
        return this;
    }

    
    /**
     * Evaluates whether there is no iterator or it holds no items.
     *
     * @return True if there is nothing to iterate.
     */
    public final boolean isExhausted()
    {
        return iterator == null || iterator.isEmpty();
    }

    /**
     * Seeks to the first element and stores it as the current value.
     *
     * @return True if the seek succeeded.
     */
    public final boolean restart()
    {
        // This restarts at the first element instead of moving on. It returns false when there is
        // no iterator or the seek fails, and currentValue is then left unchanged.
        if (iterator != null && iterator.seek(0)) 
        {
            currentValue = iterator.current();
            return true;
        }
        return false;
    }
    
    /**
     * Fetches the next value.
     *
     * @return The next item or {@code null} if there is none.
     */
    public Object next()
    {
        // A null result means the end of the sequence. BaseDrawer treats a null element held in
        // the cursor the same way.
        currentValue = (iterator != null && iterator.hasNext()) ? iterator.next() : null;
        return currentValue;
    }

    /**
     * Rewinds the iterator.
     */
    public final void rewind()
    {
        // The cursor is kept, so the same values can be replayed after restart.
        if (iterator != null)
            iterator.rewind();
    }

    /**
     * Describes the iterator and the delays.
     *
     * @return String overview.
     */
    @Override
    public String toString()
    {
        return TextBuilder.create().appendObject(this)
                .appendWrapped('(', DebugLog.valueToString(iterator), ')')
                .appendText("Times:")
                .appendLong(restartDelay).appendChar(',').appendLong(stepDelay).appendChar(',').appendLong(initialDelay)
                .build();
    }
}
