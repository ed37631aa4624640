// Stand-in for LibVLC's MediaPlayer: it keeps the media it is given, says it is playing after play() and
// sends the Playing event to its listener; no picture or sound comes out.
package org.videolan.libvlc;

import android.view.SurfaceView;

public class MediaPlayer {
    private Media media;
    private boolean playing;
    private EventListener listener;
    private final Vout vout = new Vout();

    public MediaPlayer(LibVLC libVLC) {
    }

    public void setMedia(Media media) {
        this.media = media;
    }

    public Media getMedia() {
        return media;
    }

    public void play() {
        if (media == null) {
            return;
        }
        playing = true;
        if (listener != null) {
            // The event is delivered at once, inside play() and on the caller's thread; LibVLC
            // delivers events asynchronously.
            listener.onEvent(new Event(Event.Playing));
        }
    }

    public void stop() {
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void release() {
        playing = false;
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    /**
     * Ignored here, whereas LibVLC applies the scale to the video output.
     */
    public void setScale(float scale) {
    }

    public void setAspectRatio(String aspect) {
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    public static class Event {
        public static final int Playing = 0x104;
        public static final int Buffering = 0x103;

        public final int type;

        public Event(int type) {
            this.type = type;
        }
    }

    private static class Vout implements IVLCVout {
        private SurfaceView view;
        private boolean attached;

        public void setVideoView(SurfaceView videoView) {
            view = videoView;
        }

        public void attachViews(OnNewVideoLayoutListener listener) {
            attached = view != null;
        }

        public void detachViews() {
            attached = false;
        }

        public boolean areViewsAttached() {
            return attached;
        }

        public void setWindowSize(int width, int height) {
        }
    }
}
