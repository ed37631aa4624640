/*
 * Passes the listener's view width and height to PlayerActivity.setVideoSize; it runs at once from
 * onPreDraw and is not posted.
 */
package com.talnovik.foreverproiptv.ui.activity;

class VideoSizeRunnable implements Runnable {

    final VideoSizeOnPreDrawListener listener;

    VideoSizeRunnable(VideoSizeOnPreDrawListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.activity.setVideoSize(
                listener.view.getWidth(), listener.view.getHeight()
        );
    }
}
