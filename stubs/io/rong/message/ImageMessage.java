package io.rong.message;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.model.MessageContent;

/**
 * Stand-in for the RongCloud IM image message body. The local Uri is the picture the sender
 * picked; the remote Uri is where the service keeps its copy (in this in-process service, a file
 * of the app's own storage that the receiver can open).
 */
public class ImageMessage extends MessageContent {

    private final Uri localUri;
    private final Uri remoteUri;

    /**
     * The library builds image bodies with a static obtain method rather than a public
     * constructor; this stub takes the two Uris directly, with no thumbnail.
     */
    public ImageMessage(Uri localUri, Uri remoteUri) {
        this.localUri = localUri;
        this.remoteUri = remoteUri;
    }

    public Uri getLocalUri() {
        return localUri;
    }

    public Uri getRemoteUri() {
        return remoteUri;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(localUri, flags);
        dest.writeParcelable(remoteUri, flags);
    }

    public static final Parcelable.Creator<ImageMessage> CREATOR = new Parcelable.Creator<ImageMessage>() {
        @Override
        public ImageMessage createFromParcel(Parcel in) {
            ClassLoader loader = Uri.class.getClassLoader();
            Uri local = in.readParcelable(loader);
            return new ImageMessage(local, (Uri) in.readParcelable(loader));
        }

        @Override
        public ImageMessage[] newArray(int size) {
            return new ImageMessage[size];
        }
    };
}
