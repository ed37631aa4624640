/*
 * One-shot pre-draw listener: on the view's next draw it removes itself, then has PlayerActivity
 * size the VLC output and aspect ratio to the view's current width and height.
 */
package com.talnovik.foreverproiptv.ui.activity;

import android.view.View;
import android.view.ViewTreeObserver;

class VideoSizeOnPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    final PlayerActivity activity;
    final View view;

    VideoSizeOnPreDrawListener(PlayerActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public boolean onPreDraw() {
        view.getViewTreeObserver().removeOnPreDrawListener(this);

        new VideoSizeRunnable(this).run();

        return true;
    }
}
