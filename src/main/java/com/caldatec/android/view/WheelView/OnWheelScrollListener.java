/*
 * A turn is reported only once the finger has actually moved, so a tap without movement fires
 * neither callback.
 */
package com.caldatec.android.view.WheelView;

/**
 * Told when the user starts turning a wheel and when it has come to rest on an item.
 */
public interface OnWheelScrollListener {

    void onScrollingStarted(WheelView wheel);

    /** The wheel has settled; getNowItem() is the item now in the middle. */
    void onScrollingFinished(WheelView wheel);
}
