package com.talrino.drawers;

/**
 * Draws the traversal states in circular order, starting at the current state.
 * NOTE that this class realies on <code>DrawState.extraFlags</code> to store the current traversal state
 */
public abstract class CircularTraversal extends StyledDrawer {
    /**
     * The exclusive upper bound of the traversal states
     */
    int limit = 0;
    /**
     * The state at which traversal starts
     */
    protected int current = 0;

    public final CircularTraversal setLimit(int val) {
        limit = val;
        return this;
    }

    public final boolean isAt(int transition) {
        return current == transition;
    }

    /**
     * Invokes the superclass - for the traverser to be able to invoke {@code super.drawState()} on a possible subtype of {@code StyledDrawer}
     */
    public final boolean traverse(DrawState state) {
        // Calls StyledDrawer's drawState once, bypassing the circular order of this class.
        return super.drawState(state);
    }

    /**
     * Invokes {@code super.drawState()}
     *
     * @param state this should be created in {@code drawState()}
     */
    protected final void visit(DrawState state) {
        // Same single call as traverse, with its result discarded.
        super.drawState(state);
    }

    /**
     * Decides whether the given traversal state is to be drawn.
     * <p>
     * <em>Note</em> that the traversalState parameter can be accessed using the <code>extraFlags</code> property of the DrawState object.
     */
    protected abstract boolean matches(DrawState state, int traverseState);

    /**
     * Traverses the states from the current one up to the limit, then from 0 up to the current one
     */
    @Override
    protected boolean drawState(DrawState state) {
        // With limit 4 and current 2 the order is 2, 3, 0, 1. If current is at or past limit, only
        // 0 to current - 1 are visited. With limit 0 and current 0 nothing is drawn.
        state.extraFlags = current;
        while (state.extraFlags < limit) {
            if (matches(state, state.extraFlags)) {
                super.drawState(state);
            }
            ++state.extraFlags;
        }
        state.extraFlags = 0;
        while (state.extraFlags < current) {
            if (matches(state, state.extraFlags)) {
                super.drawState(state);
            }
            ++state.extraFlags;
        }
        // Returns true whatever the individual draws return.
        return true;
    }


}
