package io.rong.imlib.model;

import android.os.Parcelable;

/**
 * Stand-in for the RongCloud IM message body base class. Bodies are Parcelable so that the app can
 * put one in an Intent (ChatActivity hands a LocationMessage to the map screen).
 */
public abstract class MessageContent implements Parcelable {

    /**
     * This stub's base class has only describeContents; the library's MessageContent also has each
     * body encode itself to bytes (encode) for sending.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
