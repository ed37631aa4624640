// Stand-in for ExoPlayer, which the registries here don't serve: it keeps the media item it is given and
// says it is playing once prepared and played; no picture or sound comes out.
package com.google.android.exoplayer2;

import android.content.Context;
import android.view.SurfaceView;

public class ExoPlayer {
    private MediaItem mediaItem;
    private boolean prepared;
    private boolean playing;

    private ExoPlayer() {
    }

    public void setVideoSurfaceView(SurfaceView surfaceView) {
    }

    public void setMediaItem(MediaItem mediaItem) {
        this.mediaItem = mediaItem;
        prepared = false;
        playing = false;
    }

    public MediaItem getCurrentMediaItem() {
        return mediaItem;
    }

    public void prepare() {
        prepared = mediaItem != null;
    }

    public void play() {
        playing = prepared;
    }

    public void stop() {
        prepared = false;
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void release() {
        playing = false;
        mediaItem = null;
    }

    public static final class Builder {
        public Builder(Context context) {
        }

        public ExoPlayer build() {
            return new ExoPlayer();
        }
    }
}
