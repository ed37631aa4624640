// Stand-in for ExoPlayer's MediaItem: an address to play.
package com.google.android.exoplayer2;

import android.net.Uri;

public final class MediaItem {
    /**
     * Only the uri is kept here; ExoPlayer's LocalConfiguration also carries a MIME type and more.
     */
    public final LocalConfiguration localConfiguration;

    private MediaItem(Uri uri) {
        localConfiguration = new LocalConfiguration(uri);
    }

    public static MediaItem fromUri(String uri) {
        return new MediaItem(Uri.parse(uri));
    }

    public static final class LocalConfiguration {
        public final Uri uri;

        LocalConfiguration(Uri uri) {
            this.uri = uri;
        }
    }
}
