/*
 * Exercises PlayerActivity and the LibVLC MediaPlayer it holds, asserting which stream URI plays
 * after launches, swipes, key presses, row clicks, favorite toggles, channel search, stop and
 * restart, and picks made in LiveActivity. open builds the activity for an intent and waits until
 * the channel list has rows. playing reads the media URI through the mediaPlayer field, and stream
 * builds the expected live URL from SP_SERVER_URL. key and swipe run pending main-looper work
 * after each event so its effects are visible to the next assertion.
 */
package com.talnovik.foreverproiptv.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.supermedia.foreverproiptvpro.R;
import com.talnovik.foreverproiptv.AppSettings;
import com.talnovik.foreverproiptv.AppTestBase;
import com.talnovik.foreverproiptv.data.FavoritesStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.videolan.libvlc.MediaPlayer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;
import java.util.TimeZone;

public class PlayerActivityTest extends AppTestBase {
    private final Context app = RuntimeEnvironment.getApplication();

    private Intent player(int category) {
        return new Intent(app, PlayerActivity.class).putExtra("CATEGORY_ID", category);
    }

    private static PlayerActivity open(Intent intent) throws Exception {
        PlayerActivity a = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        // Returning only once channels are listed means row lookups in tests do not race the
        // channel load.
        waitFor(() -> list(a.findViewById(R.id.rv_channels)).getItemCount() > 0);
        return a;
    }

    private static MediaPlayer vlc(PlayerActivity a) {
        return ReflectionHelpers.getField(a, "mediaPlayer");
    }

    private static String playing(PlayerActivity a) {
        // Null when no media has been set on the player, which the external-player test relies on.
        return vlc(a).getMedia() == null ? null : vlc(a).getMedia().getUri().toString();
    }

    private static String stream(int id, String ext) {
        // For example, a URL ending in "/api" with id 5036 and ".m3u8" becomes one ending in
        // "/live/5036.m3u8". The extension follows SP_STREAM_FORMAT, with ".ts" for the default
        // and ".m3u8" for format 2.
        return prefs().getString("SP_SERVER_URL", "").replace("/api", "/live/" + id + ext);
    }

    private static RecyclerView.Adapter<?> list(View recycler) {
        return ((RecyclerView) recycler).getAdapter();
    }

    /** Row pos of the recycler with the id in the screen, laid out tall enough for every row. */
    private static View row(View screen, int id, int pos) {
        RecyclerView r = screen.findViewById(id);
        r.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        r.layout(0, 0, 800, 4000);
        View v = r.findViewHolderForAdapterPosition(pos).itemView;
        // Returns the item_holder child when the row has one, so clicks and focus go to that view.
        return v.findViewById(R.id.item_holder) == null ? v : v.findViewById(R.id.item_holder);
    }

    private static View row(PlayerActivity a, int id, int pos) {
        // Searching from the decor view finds lists anywhere in the activity's window.
        return row(a.getWindow().getDecorView(), id, pos);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String info(PlayerActivity a, int id) {
        return text(a.findViewById(R.id.info_bar), id);
    }

    private static boolean key(PlayerActivity a, int code) {
        // The return value is whether onKeyUp consumed the key. Tests assert false to show a key
        // is ignored in the current state.
        boolean used = a.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
        idle();
        return used;
    }

    private static void swipe(View v, float dx) {
        // Sends a down and up pair at y=100, moving dx from x=300. A 150 px move changes channel,
        // and a positive dx moves forward. A 99 px move opens the menu instead, so the zap
        // distance lies between the two.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 300 + dx, 100, 0));
        idle();
    }

    private static int shown(PlayerActivity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    private static DialogFragment picker(PlayerActivity a) {
        // Null once the channel picker fragment is gone, which tests check after a pick or
        // dismiss.
        return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("channels_list");
    }

    private static void longPressFavorite(PlayerActivity a, int pos) {
        row(a, R.id.rv_channels, pos).performLongClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's first item is invoked through the listener held by the shadow, since the
        // popup cannot be tapped here.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(0));
    }

    @Test
    public void opensOnCategoryWithMenuChannelsAndBriefInfoBar() throws Exception {
        // Format 2 makes the first channel play as .m3u8, and the category id 64 is locked for
        // this launch.
        prefs().edit().putStringSet("SP_VAR_LOCKED_PACKAGES_SET", Set.of("64")).putInt("SP_STREAM_FORMAT", 2).commit();
        PlayerActivity a = open(player(7));

        assertEquals(stream(5036, ".m3u8"), playing(a));
        assertEquals(View.GONE, shown(a, R.id.player_menu));
        assertEquals(View.VISIBLE, shown(a, R.id.player_surface_view));
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list(a.findViewById(R.id.rv_categories)).getItemCount(); i++) {
            names.append(text(row(a, R.id.rv_categories, i), R.id.txt_category_name)).append(',');
        }
        assertEquals("Favorites,News,beIN Sport,Sports,OSN,MBC,Netflix,Kids,Documentary,", names.toString());
        assertEquals("0003 beIN Sports Max", text(row(a, R.id.rv_channels, 2), R.id.txt_channel_number)
                + " " + text(row(a, R.id.rv_channels, 2), R.id.txt_channel_name));
        assertEquals("0001", info(a, R.id.txt_info_bar_channel_num));
        assertEquals("beIN Sports 1", info(a, R.id.txt_info_bar_channel_name));
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()), info(a, R.id.txt_info_bar_date));
        assertFalse(info(a, R.id.txt_info_bar_clock).isEmpty());

        assertEquals(View.VISIBLE, shown(a, R.id.info_bar));
        // The info bar is hidden on a timer, so the test waits 5.3 s of real time and then idles
        // to run the hide.
        Thread.sleep(5300);
        idle();
        assertEquals(View.GONE, shown(a, R.id.info_bar));
    }

    @Test
    public void zapsBySwipeKeysAndRowAndHandlesTheMenu() throws Exception {
        PlayerActivity a = open(player(7));
        View surface = a.findViewById(R.id.player_surface_view);

        // Category 7 has three channels, 5036, 5043 and 5050. Forward swipes and DPAD_UP step
        // forward. At the last channel DPAD_UP is not consumed and a swipe keeps the same stream,
        // so the list does not wrap.
        swipe(surface, 150);
        assertEquals(stream(5043, ".ts"), playing(a));
        assertTrue(key(a, KeyEvent.KEYCODE_DPAD_UP));
        assertEquals(stream(5050, ".ts"), playing(a));
        assertFalse(key(a, KeyEvent.KEYCODE_DPAD_UP));
        swipe(surface, 150);
        assertEquals(stream(5050, ".ts"), playing(a));
        assertTrue(key(a, KeyEvent.KEYCODE_DPAD_DOWN));
        // Backwards works the same way: at the first channel DPAD_DOWN is not consumed and another
        // swipe leaves 5036 playing.
        swipe(surface, -150);
        assertEquals(stream(5036, ".ts"), playing(a));
        assertFalse(key(a, KeyEvent.KEYCODE_DPAD_DOWN));
        swipe(surface, -150);
        assertEquals(stream(5036, ".ts"), playing(a));

        // A 99 px swipe is short of a zap and opens the menu with the mini surface. While the menu
        // is open DPAD_UP is not consumed, and channels are chosen by row.
        swipe(surface, 99);
        assertEquals(View.VISIBLE, shown(a, R.id.player_menu));
        assertEquals(View.VISIBLE, shown(a, R.id.player_surface_view_mini));
        assertFalse(key(a, KeyEvent.KEYCODE_DPAD_UP));
        row(a, R.id.rv_channels, 2).performClick();
        idle();
        assertEquals(stream(5050, ".ts"), playing(a));
        assertEquals("beIN Sports Max", text(a.getWindow().getDecorView(), R.id.txt_channel_name));

        // Back closes the menu and DPAD_CENTER reopens it. Back with no menu open is not consumed.
        assertTrue(key(a, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, shown(a, R.id.player_menu));
        assertTrue(key(a, KeyEvent.KEYCODE_DPAD_CENTER));
        assertEquals(View.VISIBLE, shown(a, R.id.player_menu));
        assertTrue(key(a, KeyEvent.KEYCODE_BACK));
        assertFalse(key(a, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void favoritesToggleByButtonKeysAndRowMenuAndPlayFromFavorites() throws Exception {
        PlayerActivity a = open(player(7));
        FavoritesStore store = new FavoritesStore(app);

        // The yellow button, F, F3 and PROG_YELLOW each toggle the playing channel. After the add
        // and four more toggles the channel ends up a favorite again.
        a.findViewById(R.id.oval_yellow_action).performClick();
        assertTrue(store.isFavorite(106, 1));
        assertEquals("Channel has been added to the favorites list", ShadowToast.getTextOfLatestToast());
        key(a, KeyEvent.KEYCODE_F);
        assertFalse(store.isFavorite(106, 1));
        assertEquals("Channel has been removed from the favorites list", ShadowToast.getTextOfLatestToast());
        key(a, KeyEvent.KEYCODE_F3);
        key(a, KeyEvent.KEYCODE_PROG_YELLOW);
        key(a, KeyEvent.KEYCODE_F3);
        assertTrue(store.isFavorite(106, 1));

        // DPAD_CENTER opens the menu so the row popup can add the third channel.
        key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        longPressFavorite(a, 2);
        assertTrue(store.isFavorite(108, 1));
        row(a, R.id.rv_channels, 2).requestFocus();

        // Category row 0 lists favorites, which now holds the two saved channels.
        row(a, R.id.rv_categories, 0).performClick();
        idle();
        assertEquals(2, list(a.findViewById(R.id.rv_channels)).getItemCount());
        a.findViewById(R.id.oval_yellow_action).performClick();
        // After this yellow press both entries are still in the store.
        assertTrue(store.isFavorite(106, 1) && store.isFavorite(108, 1));
        assertEquals("beIN Sports Max", text(row(a, R.id.rv_channels, 1), R.id.txt_channel_name));
        row(a, R.id.rv_channels, 1).performClick();
        idle();
        assertEquals(stream(5050, ".ts"), playing(a));
    }

    @Test
    public void channelSearchFiltersAllChannelsAndPlaysThePick() throws Exception {
        PlayerActivity a = open(player(7));

        // The blue button opens the picker over all 22 channels, and "mbc" narrows it to 3.
        a.findViewById(R.id.oval_blue_action).performClick();
        waitFor(() -> picker(a) != null);
        idle();
        Dialog d = picker(a).getDialog();
        View screen = d.getWindow().getDecorView();
        assertEquals(22, list(d.findViewById(R.id.rv_items)).getItemCount());
        ((SearchView) d.findViewById(R.id.search_view)).setQuery("mbc", false);
        assertEquals(3, list(d.findViewById(R.id.rv_items)).getItemCount());
        assertEquals("MBC Drama", text(row(screen, R.id.rv_items, 1), R.id.txt_name));
        // Picking a row plays that channel, closes the dialog and removes the fragment.
        row(screen, R.id.rv_items, 1).performClick();
        idle();
        assertEquals(stream(5099, ".ts"), playing(a));
        assertFalse(d.isShowing());
        assertNull(picker(a));

        assertEquals(View.VISIBLE, shown(a, R.id.player_menu));
        // With the menu open, digit 1 opens the picker. After Back closes the menu, 1 is not
        // consumed, while S still opens the picker.
        assertTrue(key(a, KeyEvent.KEYCODE_1));
        waitFor(() -> picker(a) != null);
        picker(a).dismiss();
        idle();
        key(a, KeyEvent.KEYCODE_BACK);
        assertFalse(key(a, KeyEvent.KEYCODE_1));
        assertTrue(key(a, KeyEvent.KEYCODE_S));
        waitFor(() -> picker(a) != null);
    }

    @Test
    public void epgOfPlayingChannelInDeviceTimeZone() throws Exception {
        TimeZone saved = TimeZone.getDefault();
        // The default time zone is JVM-wide, so it is restored in finally to keep it from leaking
        // into other tests.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        try {
            PlayerActivity a = open(player(16));
            waitFor(() -> list(a.findViewById(R.id.rv_epg)).getItemCount() == 4);
            // Up, down, up, down ends on the starting channel. After a one-second pause the guide
            // is read again to check what it shows once the zaps settle.
            for (int code : new int[] {KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_DOWN,
                    KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_DOWN}) {
                a.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
            }
            Thread.sleep(1000);
            idle();
            assertEquals(4, list(a.findViewById(R.id.rv_epg)).getItemCount());
            View first = row(a, R.id.rv_epg, 0);
            // Start and end times are shown in the default zone set above.
            assertEquals("Evening Headlines 2026-12-17 03:00 2026-12-17 04:00", text(first, R.id.txt_title)
                    + " " + text(first, R.id.txt_start) + " " + text(first, R.id.txt_end));
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void accountInfoShowsCodeDatesAndMac() throws Exception {
        prefs().edit().putString("SP_VAR_ACTIVATION_CODE", "778899")
                .putString("SP_VAR_SUBSCRIPTION_EXPIRE_DATE", "2027-06-30").commit();
        PlayerActivity a = open(player(7));

        a.findViewById(R.id.oval_green_action).performClick();
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        String message = text(d.getWindow().getDecorView(), android.R.id.message);
        // Labels are padded with spaces to line up the colons, and the MAC line uses
        // AppSettings.macAddress.
        assertTrue(message.startsWith("Code                 : 778899\n"));
        assertTrue(message.contains("Expire Date       : 2027-06-30\nMac Address   : " + AppSettings.macAddress(a)));
        d.dismiss();
        assertTrue(key(a, KeyEvent.KEYCODE_I));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void savesOnStopAndComesBack() throws Exception {
        ActivityController<PlayerActivity> c = Robolectric.buildActivity(PlayerActivity.class, player(7)).setup();
        PlayerActivity a = c.get();
        waitFor(() -> playing(a) != null);
        key(a, KeyEvent.KEYCODE_DPAD_UP);

        // Stopping pauses VLC and saves the category id, the channel position (1 after DPAD_UP)
        // and the category position.
        c.pause().stop();
        assertFalse(vlc(a).isPlaying());
        assertEquals(7, prefs().getInt("SP_PLAYER_CATEGORY_ID", 0));
        assertEquals(1, prefs().getInt("SP_PLAYER_CHANNEL_POS", 0));
        assertEquals(3, prefs().getInt("SP_PLAYER_CATEGORY_POS", 0));
        // The restart resumes the same stream with its views attached. A fresh launch with no
        // CATEGORY_ID uses the saved preferences and plays the same channel.
        c.restart().start().resume();
        assertTrue(vlc(a).isPlaying());
        assertTrue(vlc(a).getVLCVout().areViewsAttached());
        assertEquals(stream(5043, ".ts"), playing(a));
        assertEquals(stream(5043, ".ts"), playing(open(new Intent(app, PlayerActivity.class))));
    }

    @Test
    public void channelPickedInLiveActivityPlaysFromCategoryFavoritesOrSearch() throws Exception {
        LiveActivity live = LiveActivityTest.open(0);
        LiveActivityTest.titles(live, R.id.rv_categories, 10);
        // The category at row 6 is opened, and its third channel is picked in LiveActivity.
        LiveActivityTest.row(live, R.id.rv_categories, 6).performClick();
        LiveActivityTest.titles(live, R.id.rv_channels, 3);
        LiveActivityTest.row(live, R.id.rv_channels, 2).performClick();
        ActivityController<PlayerActivity> picked = Robolectric.buildActivity(PlayerActivity.class,
                shadowOf(live).getNextStartedActivity()).setup();
        waitFor(() -> playing(picked.get()) != null);
        assertEquals(stream(5106, ".ts"), playing(picked.get()));
        key(picked.get(), KeyEvent.KEYCODE_DPAD_DOWN);
        // A full stop and restart cycle keeps the channel chosen by DPAD_DOWN.
        picked.pause().stop().restart().start().resume();
        assertEquals(stream(5099, ".ts"), playing(picked.get()));

        // The first two channels of that category are added to favorites through the row popup.
        longPressFavorite(picked.get(), 0);
        longPressFavorite(picked.get(), 1);
        // Back returns LiveActivity from channels to categories, where row 0 is the favorites list
        // that now holds the two channels.
        live.onBackPressed();
        LiveActivityTest.row(live, R.id.rv_categories, 0).performClick();
        LiveActivityTest.titles(live, R.id.rv_channels, 2);
        LiveActivityTest.row(live, R.id.rv_channels, 0).performClick();
        assertEquals(stream(5092, ".ts"), playing(open(shadowOf(live).getNextStartedActivity())));

        // A channel picked from LiveActivity search also plays in a new PlayerActivity.
        LiveActivityTest.type(live, "sports m");
        LiveActivityTest.titles(live, R.id.rv_channels, 1);
        LiveActivityTest.row(live, R.id.rv_channels, 0).performClick();
        assertEquals(stream(5050, ".ts"), playing(open(shadowOf(live).getNextStartedActivity())));
    }

    @Test
    public void restoredPositionPastTheCategoryEndPlaysItsFirstChannel() throws Exception {
        // The saved state names channel position 2 of category 7, but the intent opens category
        // 64. That position lies past category 64's end, so its first channel, 5022, plays.
        prefs().edit().putInt("SP_PLAYER_CATEGORY_ID", 7).putInt("SP_PLAYER_CATEGORY_POS", 3)
                .putInt("SP_PLAYER_CHANNEL_POS", 2).commit();
        assertEquals(stream(5022, ".ts"), playing(open(player(64))));
    }

    @Test
    public void externalPlayerGetsTheStreamAndVlcStaysIdle() throws Exception {
        // Player 3 sends streams to another app, and nothing is started at launch.
        prefs().edit().putInt("SP_APPLICATION_PLAYER", 3).commit();
        PlayerActivity a = open(player(7));
        assertNull(shadowOf(a).getNextStartedActivity());

        key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        // Queued intents are cleared so the next read returns the one sent by the row click.
        shadowOf(a).clearNextStartedActivities();
        row(a, R.id.rv_channels, 2).performClick();
        Intent sent = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        assertEquals(stream(5050, ".ts"), sent.getDataString());
        assertEquals("video/*", sent.getType());
        assertNull(playing(a));
    }
}
