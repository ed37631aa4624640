package com.talnovik.foreverproiptv;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.format.Time;

/**
 * Tells its listener the time on the main thread: onTimeChanged at once and then at each new minute,
 * onTick every second. It stops once the activity it was made for is destroyed.
 */
public class ClockTicker {
    private final Context context;
    private final Handler handler;

    public ClockTicker(Context context) {
        this.context = context;
        handler = new Handler(context.getMainLooper());
    }

    public void start(final TimeListener listener) {
        new Runnable() {
            private long minute = -1;

            @Override
            public void run() {
                if (context instanceof Activity && ((Activity) context).isDestroyed()) {
                    return;
                }
                Time time = new Time();
                time.setToNow();
                long now = time.toMillis(true);
                if (now / 60000 != minute) {
                    minute = now / 60000;
                    listener.onTimeChanged(time);
                }
                listener.onTick(time);
                handler.postDelayed(this, 1000 - now % 1000);
            }
        }.run();
    }

    public interface TimeListener {
        void onTimeChanged(Time time);

        void onTick(Time time);
    }
}
