// Stand-in for Layer's Atlas UI library (com.layer.atlas), which is not served: the swipe listener
// type of the message list.
package com.layer.atlas.util.views;

/**
 * Holds the listener told when a list item is swiped away.
 */
public final class SwipeableItem {
    private SwipeableItem() {
    }

    public interface OnSwipeListener<T> {
        /**
         * @param direction ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
         */
        void onSwipe(T item, int direction);
    }
}
