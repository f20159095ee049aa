/*
 * Infers whether the soft keyboard is shown from changes in this layout's height, and reports each
 * state through one listener as an int. onSizeChanged keeps the largest height seen so far as the
 * full height, plus a flag saying whether SHOW has been reported, so each show and each hide is
 * reported once.
 */
package com.caldatec.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Root layout of a resizing input window that tells when the soft keyboard opens or closes. The
 * first size is the full height; shrinking below it means the keyboard is shown, growing back to
 * it afterwards means the keyboard is hidden.
 */
public class KeyboardLinearLayout extends LinearLayout {

    /** The keyboard has just been shown. */
    public static final int KEYBOARD_STATE_SHOW = -1;
    /** The keyboard has been hidden after being shown. */
    public static final int KEYBOARD_STATE_HIDE = -2;
    /** The layout got its first size. */
    public static final int KEYBOARD_STATE_INIT = -3;

    private OnKeyBoardChangeListener mListener;
    private int mFullHeight;
    private boolean mKeyboardShown;

    public KeyboardLinearLayout(Context context) {
        super(context);
    }

    public KeyboardLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnKeyBoardChangeListener(OnKeyBoardChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A full height of 0 marks the first size; if that first size is itself 0, the next change
        // is again taken as the first.
        if (mFullHeight == 0) {
            mFullHeight = h;
            report(KEYBOARD_STATE_INIT);
            return;
        }
        if (h < mFullHeight) {
            // While the keyboard counts as shown, further shrinks report nothing more.
            if (!mKeyboardShown) {
                mKeyboardShown = true;
                report(KEYBOARD_STATE_SHOW);
            }
        } else {
            // A height equal to or above the full one becomes the new full height.
            mFullHeight = h;
            if (mKeyboardShown) {
                mKeyboardShown = false;
                report(KEYBOARD_STATE_HIDE);
            }
        }
    }

    private void report(int state) {
        // With no listener set, states are dropped rather than queued, so a listener set later
        // never hears INIT.
        if (mListener != null) {
            mListener.onKeyBoardStateChange(state);
        }
    }

    public interface OnKeyBoardChangeListener {
        /**
         * @param state KEYBOARD_STATE_SHOW (-1), KEYBOARD_STATE_HIDE (-2) or KEYBOARD_STATE_INIT (-3)
         */
        void onKeyBoardStateChange(int state);
    }
}
