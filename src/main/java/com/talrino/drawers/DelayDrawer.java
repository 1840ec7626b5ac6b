package com.talrino.drawers;

/**
 * Advances the current index of a {@link CircularTraversal} on each step with a fixed delay.
 */
public final class DelayDrawer extends BaseDrawer
{

    /**
     * The delay returned for each step.
     */
    private int delay = 300;

    /**
     * Creates the drawer.
     *
     * @param def The target drawer.
     */
    public DelayDrawer(CircularTraversal def)
    {
        super(def);
    }

    /**
     * Sets the delay.
     *
     * @param duration The delay.
     * @return This instance.
     */
    public final DelayDrawer setDelay(int duration)
    {
        delay = duration;
        return this;
    }

    /**
     * Moves to the next index, wrapping to 0, or resets it on discard.
     *
     * @param order_id 1 to step, 2 to discard.
     * @param queue    The target drawer.
     * @param sequencer The sequencer.
     * @return The delay.
     */
    @Override
    public final int drawValue(byte order_id, StyledDrawer queue, Sequencer sequencer)
    {
        // The target must be a CircularTraversal.
        var engine = (CircularTraversal) queue;

        if (order_id == 1)
            engine.current = engine.current < engine.limit - 1 ? engine.current + 1 : 0;
        else if (order_id == 2)
            engine.current = 0;

        // The same fixed delay is returned for steps and discards; the sequencer's delays are not
        // used here.
        return delay;
    }
}
