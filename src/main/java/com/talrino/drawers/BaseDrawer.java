package com.talrino.drawers;

import android.graphics.Rect;

import com.talrino.util.FlagMap;
import com.talrino.util.Pair;
import com.talrino.util.PropertyList;

/**
 * Drives a target drawer with the values and delays of a {@link Sequencer}.
 */
public class BaseDrawer extends FlagMap
{

    /**
     * Supplies the values and delays.
     */
    Sequencer sequencer;

    /**
     * Creates a drawer with a default sequencer.
     *
     * @param target The target drawer.
     */
    public BaseDrawer(StyledDrawer target)
    {
        this(target, new Sequencer());
    }

    /**
     * Stores the target under key 0 and starts in mode 0.
     *
     * @param target    The target drawer.
     * @param sequencer The sequencer.
     */
    public BaseDrawer(StyledDrawer target, Sequencer sequencer)
    {
        // Key 0 holds the target and key 3 the mode. Mode 0 means idle.
        put((byte) 0, target);
        this.sequencer = sequencer;
        putValue((byte) 3, (byte) 0);
    }

    /**
     * Returns the value of key 2.
     *
     * @return The value or {@code null}.
     */
    public final Integer getId()
    {
        return (Integer) getAs((byte) 2, Integer.class);
    }

    /** Plays the sequence over and over (clears flag 65536). */
    public final BaseDrawer loop()
    {
        setFlagValue(65536, false);
        return this;
    }

    /**
     * Returns the target drawer.
     *
     * @return The target drawer.
     */
    public final StyledDrawer getTarget()
    {
        return (StyledDrawer) getAs((byte) 0, StyledDrawer.class);
    }

    /**
     * Returns the sequencer.
     *
     * @return The sequencer.
     */
    public final Sequencer getSequencer()
    {
        return sequencer;
    }

    /**
     * Returns the mode: 0 idle, 1 waiting, 2 drawn.
     *
     * @return The mode.
     */
    private Byte getMode()
    {
        return (Byte) getAs((byte) 3, Byte.class);
    }

    /**
     * Sets the mode.
     *
     * @param val The mode.
     * @return This BaseDrawer instance reference to chain.
     */
    private BaseDrawer setMode(byte val)
    {
        putValue((byte) 3, val);
        return this;
    }

    /**
     * Runs one step (1) or discards the drawing (2).
     *
     * @param action   1 to step, 2 to discard.
     * @param queue    The animation queue.
     * @param forcible {@code true} to ignore flag 131072 when idle.
     * @return The delay until the next step, or a negative value.
     */
    public final int process(byte action, AnimationQueue queue, boolean forcible)
    {
        // -1 is returned when there is no target, and when a discard finds the drawer idle.
        int delay = -1;
        var target = (StyledDrawer) getAs((byte) 0, StyledDrawer.class);
        if (target == null)
            return delay;

        if (action == 1)
        {
            byte mode = getMode();
            // restartDelay is the pause between the end of one pass and the next.
            delay = sequencer.restartDelay;
            if (mode == 2)
            {
                // Without an iterator the exhaustion check is skipped and the current state is
                // drawn again.
                boolean noIterator = sequencer.iterator == null;
                if (!noIterator && sequencer.next() == null)
                {
                    // Flag 65536 makes the sequence play once. It is discarded and -2 is returned,
                    // so no further step follows.
                    if (isFlagSet(65536))
                    {
                        process((byte) 2, queue, forcible);
                        delay = -2;
                        return delay;
                    }

                    // With a positive restart pause, the drawing is discarded now and mode 1 is
                    // entered. On the next call the mode 1 branch rewinds to the first value.
                    if (delay > 0)
                    {
                        process((byte) 2, queue, forcible);
                        setMode((byte) 1);

                        return delay;
                    }

                    // With no pause the sequence restarts at once, and the first value is drawn in
                    // this same call.
                    sequencer.restart();
                }

            } else if (mode == 0)
            {
                if (!forcible)
                {
                    // Flag 131072 holds an idle drawer until a forcible call; 0 is returned
                    // meanwhile.
                    if (isFlagSet(131072))
                        return 0;
                }

                // An initialDelay of 0 falls back to restartDelay. Example: restartDelay 100 and
                // initialDelay 0 wait 100 before the first value.
                delay = sequencer.initialDelay == 0 ? sequencer.restartDelay : sequencer.initialDelay;
                if (delay > 0)
                {
                    setMode((byte) 1);
                    return delay;
                }
                sequencer.restart();

            } else if (mode == 1)
            {
                sequencer.restart();
            }

            delay = drawValue((byte) 1, getTarget(), sequencer);
            // A non-positive result from drawValue, such as -1 when nothing was applied, becomes
            // the regular step delay.
            if (delay <= 0)
                delay = sequencer.stepDelay;
            setMode((byte) 2);

        } else if (action == 2)
        {
            // Discarding an idle drawer does nothing, so repeated discards are harmless.
            if (getMode() == 0)
                return delay;

            drawValue(action, target, sequencer);
            // The discard value is applied before rewinding, so the target never keeps a stale
            // step value.
            sequencer.rewind();
            setMode((byte) 0);
        }
        return delay;
    }

    /**
     * Applies the sequencer value to the target, followed by the entries of the list under key 4.
     *
     * @param action   1 to apply the current value, 2 to apply the discard value.
     * @param target   The target drawer.
     * @param source   The sequencer.
     * @return The step delay, or -1 when nothing was applied.
     */
    public int drawValue(byte action, StyledDrawer target, Sequencer source)
    {
        // Key 4 holds pairs of a key and an inner pair. The inner value is applied on a step, and
        // the inner alternate value on discard.
        var transform = (PropertyList) getOr((byte) 4, null);
        int result;
        // A paramKey of 0 applies nothing, including the key 4 entries, and returns -1.
        if (source.paramKey == 0 || source == null)
        {
            result = -1;
        } else
        {
            target.setParam(source.paramKey, action == 2 ? source.discardValue : source.currentValue);

            // each entry maps a key to a pair of values; a null value removes the key
            if (transform != null)
            {
                for (Pair each : (Iterable<Pair>) transform)
                {
                    Object val;
                    if (action == 2)
                        val = ((Pair) each.key).key;
                    else
                        val = ((Pair) each.key).value;
                    if (val == null)
                    {
                        target.removeValue(each.value);
                    } else
                    {
                        target.setParam((byte) each.value, val);
                    }
                }
            }

            result = source == null ? 0 : source.stepDelay;
        }
        return result;

    }

    /**
     * Discards the current drawing.
     *
     * @param bounds The bounds.
     * @param queue  The animation queue.
     */
    public void draw(Rect bounds, AnimationQueue queue)
    {
        process((byte) 2, queue, false);
    }
}
