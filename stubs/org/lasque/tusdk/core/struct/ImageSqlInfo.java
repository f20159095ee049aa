package org.lasque.tusdk.core.struct;

import android.net.Uri;

/**
 * Stand-in for the TuSDK album record of a picture: here just the Uri it was picked from.
 */
public class ImageSqlInfo {

    public final Uri uri;

    public ImageSqlInfo(Uri uri) {
        this.uri = uri;
    }
}
