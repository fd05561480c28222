/*
 * Keeps a drawable's children in a growable array inside a ConstantState, so drawables built from
 * one state can share one child list. A ContainerDrawable only holds the state it is given through
 * setConstantState. The state owns the array and the count of used slots, and addChild grows the
 * array in steps of ten when it is full.
 */
package app.drawable;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * Base of drawables that hold child drawables in a shared constant state.
 */
abstract class ContainerDrawable extends Drawable {
    private ContainerState state;

    void setConstantState(ContainerState state) {
        this.state = state;
    }

    /**
     * The children of a container, kept in an array that grows as children are added.
     */
    abstract static class ContainerState extends ConstantState {
        private Drawable[] children;
        private int childCount;

        /** Copies orig's children, or starts empty when orig is null. */
        ContainerState(ContainerState orig, ContainerDrawable owner, Resources res) {
            if (orig != null) {
                // The array clone is shallow, so both states point at the same child Drawable
                // objects.
                children = orig.children.clone();
                childCount = orig.childCount;
            } else {
                children = new Drawable[10];
            }
        }

        int getCapacity() {
            return children.length;
        }

        int getChildCount() {
            return childCount;
        }

        /** Keeps the first count children in an array of the given capacity. */
        public void resize(int count, int capacity) {
            Drawable[] newChildren = new Drawable[capacity];
            // childCount is left unchanged here, and count must not exceed the old or the new
            // length or arraycopy throws.
            System.arraycopy(children, 0, newChildren, 0, count);
            children = newChildren;
        }

        /** Returns the child's index. */
        int addChild(Drawable dr) {
            if (childCount == children.length) {
                // Example: with the default 10 slots, adding the eleventh child grows the array to
                // 20 and stores the child at index 10.
                resize(childCount, childCount + 10);
            }
            children[childCount] = dr;
            return childCount++;
        }

        abstract void mutateCache();
    }
}
