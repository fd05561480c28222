/*
 * Extends ContainerDrawable with a state set for each child, kept in a StateCache constant state.
 * A StateCache built from another shares its stateSets array. indexOfState finds the first child
 * whose rule matches a state, and stateFromAttributes turns XML attributes into the rules stored
 * by addState. Subclasses decide in onStateChange what to do with a new state, and mutate detaches
 * the cache once.
 */
package app.drawable;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.StateSet;

/**
 * Drawable container whose children are matched against state sets.
 */
abstract class StateDrawableContainer extends ContainerDrawable {
    /** Constant state holding the state set of each child. */
    private StateCache cache;

    /**
     * Ensures mutate calls mutateCache only once per drawable.
     */
    private boolean mutated;

    /**
     * With a null cache nothing is set here, and cache stays null until setConstantState is given
     * a StateCache.
     */
    StateDrawableContainer(StateCache cache) {
        if (cache != null) {
            setConstantState(cache);
        }
    }

    @Override
    protected abstract boolean onStateChange(int[] stateSet);

    /**
     * Re-runs the subclass's state handling with the current state after the theme is applied.
     */
    @Override
    public void applyTheme(Resources.Theme theme) {
        super.applyTheme(theme);
        onStateChange(getState());
    }

    @Override
    void setConstantState(ContainerState state) {
        super.setConstantState(state);

        if (state instanceof StateCache) {
            cache = (StateCache) state;
        }
    }

    /**
     * Constant state that keeps a state set for each child drawable.
     */
    static abstract class StateCache extends ContainerState {
        int[][] stateSets;

        /**
         * A copy made from orig shares the same stateSets array object rather than getting a new
         * one.
         */
        StateCache(StateCache orig, StateDrawableContainer owner, Resources res) {
            super(orig, owner, res);

            if (orig != null) {
                stateSets = orig.stateSets;
            } else {
                stateSets = new int[getCapacity()][];
            }
        }

        /**
         * Checks children in order and returns the first whose rule matches, or -1 if none does. A
         * rule matches when all its positive ids are in stateSet and all its negated ids are
         * absent; for example, {a, -b} matches {a} but not {a, b}.
         */
        int indexOfState(int[] stateSet) {
            final int[][] stateSets = this.stateSets;
            final int count = getChildCount();
            for (int i = 0; i < count; i++) {
                final int[] rule = stateSets[i];
                if (StateSet.stateSetMatches(rule, stateSet)) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public void resize(int count, int capacity) {
            super.resize(count, capacity);

            // Entries past count stay null in the new array.
            final int[][] newStateSets = new int[capacity][];
            System.arraycopy(stateSets, 0, newStateSets, 0, count);
            stateSets = newStateSets;
        }

        /**
         * addChild gives the position, and the rule is stored at the same index, so stateSets
         * stays parallel to the children.
         */
        int addState(int[] stateSet, Drawable dr) {
            final int pos = addChild(dr);
            stateSets[pos] = stateSet;
            return pos;
        }

        @Override
        abstract void mutateCache();
    }

    int[] stateFromAttributes(AttributeSet attrs) {
        final int count = attrs.getAttributeCount();
        final int[] states = new int[count];

        int n = 0;
        for (int i = 0; i < count; i++) {
            final int attr = attrs.getAttributeNameResource(i);
            // skip "id" and "drawable", they're not related to stateset
            if (attr == 0 || attr == android.R.attr.id || attr == android.R.attr.drawable) {
                continue;
            }

            // A true attribute adds its id and a false one adds the negated id. For example, a
            // true state_pressed and a false state_enabled give {state_pressed, -state_enabled}.
            // trimStateSet then cuts the array to the n entries that were filled.
            states[n++] = attrs.getAttributeBooleanValue(i, false) ? attr : -attr;
        }
        return StateSet.trimStateSet(states, n);
    }

    @Override
    public Drawable mutate() {
        // The shared cache is detached only when the superclass returns this object.
        if (!mutated && super.mutate() == this) {
            cache.mutateCache();
            mutated = true;
        }
        return this;
    }
}
