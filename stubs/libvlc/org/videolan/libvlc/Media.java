// Stand-in for LibVLC's Media: it keeps the address it is given; having no demuxer, it knows no tracks.
package org.videolan.libvlc;

import android.net.Uri;

public class Media {
    private final Uri uri;

    public Media(LibVLC libVLC, Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public void setHWDecoderEnabled(boolean enabled, boolean force) {
    }

    public int getTrackCount() {
        return 0;
    }

    public Track getTrack(int index) {
        throw new IndexOutOfBoundsException("no track " + index);
    }

    public void release() {
    }

    public static class Track {
        public int type;
    }

    public static class VideoTrack extends Track {
        public String originalCodec = "";
    }
}
