/*
 * Starts ExoPlayerActivity for one category and reads its private player field by reflection to
 * see which stream is loaded. The tests check D-pad zapping within the category, playback
 * surviving a stop and restart, and the toast shown for an empty or failed channel load. The
 * controller is kept static so a test can drive the lifecycle of the activity it opened.
 */
package com.talnovik.foreverproiptv.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlayer;
import com.supermedia.foreverproiptvpro.R;
import com.talnovik.foreverproiptv.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class ExoPlayerActivityTest extends AppTestBase {

    private static ActivityController<ExoPlayerActivity> controller;

    private static ExoPlayerActivity open(int category) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExoPlayerActivity.class);
        controller = Robolectric.buildActivity(ExoPlayerActivity.class, intent.putExtra("CATEGORY_ID", category));
        return controller.setup().get();
    }

    private static ExoPlayer player(ExoPlayerActivity a) {
        // Reflection depends on the field being named "player"; renaming the field breaks every
        // assertion that uses this helper.
        return ReflectionHelpers.getField(a, "player");
    }

    private static String playing(ExoPlayerActivity a) {
        return player(a).getCurrentMediaItem().localConfiguration.uri.toString();
    }

    private static boolean key(ExoPlayerActivity a, int code) {
        // Calls onKeyUp directly and returns its result, which is true only when the activity
        // handled the key.
        return a.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    @Test
    public void playsTheCategoryChannelsAndZapsWithDpad() throws Exception {
        // Format 2 makes the stream URLs end in .m3u8.
        prefs().edit().putInt("SP_STREAM_FORMAT", 2).commit();
        ExoPlayerActivity a = open(7);
        waitFor(() -> player(a).isPlaying());

        // Stream URLs are the server URL with "/api" replaced by "/live/", followed by the stream
        // id and extension, for example 5036.m3u8.
        String live = prefs().getString("SP_SERVER_URL", "").replace("/api", "/live/");
        assertEquals(live + "5036.m3u8", playing(a));
        // The overlay shows the channel's number padded to four digits, followed by two spaces and
        // the channel name.
        assertEquals("0001  beIN Sports 1", ((TextView) a.findViewById(R.id.txt_channel_name)).getText().toString());
        assertTrue(key(a, KeyEvent.KEYCODE_DPAD_UP));
        assertTrue(key(a, KeyEvent.KEYCODE_DPAD_UP));
        assertEquals(live + "5050.m3u8", playing(a));
        // Up moves from 5036 through 5043 to 5050. A third press returns false and stays on 5050,
        // so the list does not wrap past its end.
        assertFalse(key(a, KeyEvent.KEYCODE_DPAD_UP));
        assertTrue(key(a, KeyEvent.KEYCODE_DPAD_DOWN));
        assertEquals(live + "5043.m3u8", playing(a));
        assertTrue(player(a).isPlaying());
        key(a, KeyEvent.KEYCODE_DPAD_DOWN);
        // Down stops at 5036 in the same way, without wrapping to the end of the list.
        assertFalse(key(a, KeyEvent.KEYCODE_DPAD_DOWN));
        assertEquals(live + "5036.m3u8", playing(a));

        key(a, KeyEvent.KEYCODE_DPAD_UP);
        controller.pause().stop();
        assertFalse(player(a).isPlaying());
        // After stopping and restarting, playback resumes on 5043, the channel chosen before the
        // stop.
        controller.restart().start().resume();
        assertTrue(player(a).isPlaying());
        assertEquals(live + "5043.m3u8", playing(a));
    }

    @Test
    public void failedOrEmptyLoadSaysSo() throws Exception {
        // Category 999 yields no channels, so a toast appears and no media item is loaded.
        ExoPlayerActivity empty = open(999);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Failed to load channels, please try again", ShadowToast.getTextOfLatestToast());
        assertNull(player(empty).getCurrentMediaItem());

        ShadowToast.reset();
        // Rewriting "/api" to "/none" makes the request fail, and the failure shows the same toast
        // as the empty case.
        prefs().edit().putString("SP_SERVER_URL", prefs().getString("SP_SERVER_URL", "").replace("/api", "/none")).commit();
        ExoPlayerActivity failed = open(7);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Failed to load channels, please try again", ShadowToast.getTextOfLatestToast());
        assertNull(player(failed).getCurrentMediaItem());
    }
}
