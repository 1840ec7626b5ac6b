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
     * @param target The target drawer.
     */
    public DelayDrawer(CircularTraversal target)
    {
        super(target);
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
     * @param action    1 to step, 2 to discard.
     * @param target    The target drawer.
     * @param sequencer The sequencer.
     * @return The delay.
     */
    @Override
    public final int drawValue(byte action, StyledDrawer target, Sequencer sequencer)
    {
        // The target must be a CircularTraversal.
        var traversal = (CircularTraversal) target;

        if (action == 1)
            traversal.current = traversal.current < traversal.limit - 1 ? traversal.current + 1 : 0;
        else if (action == 2)
            traversal.current = 0;

        // The same fixed delay is returned for steps and discards; the sequencer's delays are not
        // used here.
        return delay;
    }
}
