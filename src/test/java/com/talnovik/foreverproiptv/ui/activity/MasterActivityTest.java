/*
 * Launches MasterActivity from the package's launch intent and checks the first-run category
 * download, the tiles that open player or LiveActivity screens, and the language, stream-format
 * and category-lock dialogs. It also covers the menu rows and the status area's clock, connection
 * and day/night icons. launchReady sets SP_CATEGORIES_READY first so tests skip the first-run
 * load. click returns the intent a view's click started, dialog finds a DialogFragment's dialog by
 * tag, and enterPassword fills and confirms the password dialog. Results are read back from the
 * shared preferences and from toasts.
 */
package com.talnovik.foreverproiptv.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.supermedia.foreverproiptvpro.R;
import com.talnovik.foreverproiptv.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiManager;

import java.time.Duration;
import java.util.Calendar;
import java.util.Set;

public class MasterActivityTest extends AppTestBase {

    private MasterActivity launch() {
        // Uses the launcher intent, so the activity starts as it does from the home screen.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.supermedia.foreverproiptvpro");
        return Robolectric.buildActivity(MasterActivity.class, intent).setup().get();
    }

    private MasterActivity launchReady() {
        // The ready flag stands in for a completed first download, so tile clicks go straight to
        // their targets.
        prefs().edit().putBoolean("SP_CATEGORIES_READY", true).commit();
        return launch();
    }

    static Intent click(MasterActivity activity, int id) {
        activity.findViewById(id).performClick();
        // The intent is removed from the shadow's queue. Null means the click started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    static Dialog dialog(FragmentActivity activity, String tag) {
        // idle runs pending main-looper work first so fragment transactions have committed. The
        // method returns null when no fragment has the tag, and tests use that to assert a dialog
        // did not open.
        idle();
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment == null ? null : fragment.getDialog();
    }

    static void enterPassword(FragmentActivity activity, String password) {
        // The password dialog is cast to an AppCompat AlertDialog. The positive button confirms,
        // and the closing idle lets the toast or follow-up dialog appear.
        AlertDialog dialog = (AlertDialog) dialog(activity, "password_fragment");
        ((EditText) dialog.findViewById(R.id.txt_password)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void firstStartLoadsCategoriesThenChannelsAndRemembersIt() throws Exception {
        MasterActivity activity = launch();

        // After the activity stores the ready flag, the message box is hidden and the clock shows
        // text.
        waitFor(() -> prefs().getBoolean("SP_CATEGORIES_READY", false));
        assertEquals(View.GONE, activity.findViewById(R.id.message_box).getVisibility());
        assertTrue(((android.widget.TextView) activity.findViewById(R.id.txt_clock)).getText().length() > 0);
    }

    @Test
    public void failedFirstLoadIsNotRememberedAndLiveTvLoadsAgain() throws Exception {
        String url = prefs().getString("SP_SERVER_URL", null);
        // Replacing "/api" with "/missing" makes the first load fail. The box is hidden
        // afterwards, but the flag stays false.
        prefs().edit().putString("SP_SERVER_URL", url.replace("/api", "/missing")).commit();
        MasterActivity activity = launch();
        View box = activity.findViewById(R.id.message_box);
        waitFor(() -> box.getVisibility() == View.GONE);
        assertFalse(prefs().getBoolean("SP_CATEGORIES_READY", false));

        prefs().edit().putString("SP_SERVER_URL", url).commit();
        // After the failed load the first Live TV tap shows the message box again. A second tap
        // while loading only shows a toast and starts nothing.
        activity.findViewById(R.id.item_live_tv).performClick();
        assertEquals(View.VISIBLE, box.getVisibility());
        activity.findViewById(R.id.item_live_tv).performClick();
        assertEquals("Downloading the IPTV Packages, please wait...", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        waitFor(() -> prefs().getBoolean("SP_CATEGORIES_READY", false));
        // Once the flag is set, the same tile opens PlayerActivity.
        assertEquals(PlayerActivity.class.getName(), click(activity, R.id.item_live_tv).getComponent().getClassName());
    }

    @Test
    public void liveTilesOpenTheChosenPlayerOnTheirCategory() {
        MasterActivity activity = launchReady();
        int[] tiles = {R.id.item_live_tv, R.id.item_news, R.id.item_live_persian, R.id.item_live_bein_sport,
                R.id.item_live_osn, R.id.item_live_mbc, R.id.item_live_netflix};
        // categories is parallel to tiles: each tile must send the CATEGORY_ID at the same index,
        // and the plain live tile sends -1.
        int[] categories = {-1, 16, 64, 7, 10, 2, 11};
        for (int player = 1; player <= 3; player++) {
            prefs().edit().putInt("SP_APPLICATION_PLAYER", player).commit();
            for (int i = 0; i < tiles.length; i++) {
                Intent intent = click(activity, tiles[i]);
                // Player 2 chooses ExoPlayerActivity. Players 1 and 3 both open PlayerActivity,
                // where PlayerActivityTest shows 3 handing the stream to another app.
                assertEquals((player == 2 ? ExoPlayerActivity.class : PlayerActivity.class).getName(), intent.getComponent().getClassName());
                assertEquals(categories[i], intent.getIntExtra("CATEGORY_ID", -1));
            }
        }
    }

    @Test
    public void contentTilesOpenLiveActivityInTheirMode() {
        MasterActivity activity = launchReady();
        int[] tiles = {R.id.item_movies, R.id.item_series, R.id.item_kids, R.id.item_holy_quran};
        // These mode values match the ones LiveActivityTest opens for each screen.
        int[] modes = {2, 3, 7, 5};
        for (int i = 0; i < tiles.length; i++) {
            Intent intent = click(activity, tiles[i]);
            assertEquals(LiveActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(modes[i], intent.getIntExtra("ACTIVITY_MODE", -1));
        }
    }

    @Test
    public void languageRowSavesTheLanguageAndTheNextStartShowsIt() {
        MasterActivity activity = launchReady();
        click(activity, R.id.item_language);
        Dialog dialog = dialog(activity, "language_fragment");
        ((RadioGroup) dialog.findViewById(R.id.rbtng_language)).check(R.id.rbtn_french);
        dialog.findViewById(R.id.btn_ok).performClick();
        idle();
        // French is stored as language 3, and the confirmation toast is already in French.
        assertEquals(3, prefs().getInt("SP_APPLICATION_LANGUAGE", 0));
        assertEquals("Redémarrez l'application pour appliquer les modifications", ShadowToast.getTextOfLatestToast());

        // a new process starts in the device's language
        RuntimeEnvironment.setQualifiers("en");
        // The en qualifier is set, yet the tile text is French, so the saved language is applied
        // by the app on start and not taken from the device locale.
        View tile = ((FrameLayout) launch().findViewById(R.id.item_live_tv)).getChildAt(0);
        assertEquals("TV en direct", ((TextView) tile).getText().toString());
    }

    @Test
    public void streamFormatRowSavesTheCheckedFormat() {
        MasterActivity activity = launchReady();
        click(activity, R.id.item_stream_format);
        Dialog dialog = dialog(activity, "stream_fragment");
        RadioGroup group = dialog.findViewById(R.id.rbtng_stream_format);
        // TS is checked by default. Choosing HLS stores 2, and PlayerActivityTest shows format 2
        // playing .m3u8 streams.
        assertEquals(R.id.rbtn_ts, group.getCheckedRadioButtonId());
        group.check(R.id.rbtn_hls);
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals(2, prefs().getInt("SP_STREAM_FORMAT", 1));
    }

    @Test
    public void categoriesFilterSetsThenChecksThePasswordAndLocksCategories() throws Exception {
        MasterActivity activity = launchReady();
        click(activity, R.id.item_categories_filter);
        // A three-character password is refused, nothing is stored, and the lock list does not
        // open.
        enterPassword(activity, "abc");
        assertEquals(activity.getString(R.string.txt_enter_valid_password), ShadowToast.getTextOfLatestToast());
        assertEquals("", prefs().getString("SP_VAR_PACKAGES_LOCK_PASSWORD", ""));
        assertNull(dialog(activity, "lock_packages"));

        click(activity, R.id.item_categories_filter);
        // With no password stored, the first accepted entry is saved as the password and the lock
        // list opens.
        enterPassword(activity, "abcd");
        assertEquals("abcd", prefs().getString("SP_VAR_PACKAGES_LOCK_PASSWORD", ""));
        dialog(activity, "lock_packages").dismiss();

        click(activity, R.id.item_categories_filter);
        // A wrong password shows a toast and keeps the lock list closed.
        enterPassword(activity, "abce");
        assertEquals("Wrong Password", ShadowToast.getTextOfLatestToast());
        assertNull(dialog(activity, "lock_packages"));

        click(activity, R.id.item_categories_filter);
        enterPassword(activity, "abcd");
        RecyclerView list = dialog(activity, "lock_packages").findViewById(R.id.rv_categories);
        waitFor(() -> list.getAdapter().getItemCount() == 9);
        // measure(0, 0) passes UNSPECIFIED specs, and the fixed layout then binds holders,
        // including position 2.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        View row = list.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("beIN Sport", ((TextView) row.findViewById(R.id.txt_package_name)).getText().toString());
        // Each click toggles the row's category id: the first adds "7", and the second removes it
        // and leaves an empty set rather than null.
        row.findViewById(R.id.holder).performClick();
        assertEquals(Set.of("7"), prefs().getStringSet("SP_VAR_LOCKED_PACKAGES_SET", null));
        row.findViewById(R.id.holder).performClick();
        assertEquals(Set.of(), prefs().getStringSet("SP_VAR_LOCKED_PACKAGES_SET", null));
    }

    @Test
    public void menuRowsOpenSettingsAndAboutAndExitCloses() {
        MasterActivity activity = launchReady();
        assertEquals(SettingsActivity.class.getName(), click(activity, R.id.item_settings).getComponent().getClassName());
        assertEquals(AboutActivity.class.getName(), click(activity, R.id.item_about).getComponent().getClassName());
        click(activity, R.id.item_exit);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void clockConnectionAndNightIconsFollowTimeAndSignal() {
        // The device is put on connected Wi-Fi with 25% signal strength.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        ShadowWifiManager.setSignalLevelInPercent(0.25f);
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(ShadowSystem.currentTimeMillis());
        // Adding (35 - h) % 24 hours from hour h lands on 11:xx. For example, from 20:xx it adds
        // 15 hours, and from 11:xx it adds 0. Because h is 0 to 23, the value before % is always
        // positive.
        ShadowSystemClock.advanceBy(Duration.ofHours((35 - now.get(Calendar.HOUR_OF_DAY)) % 24)); // to 11:xx
        MasterActivity activity = launchReady();
        ImageView connection = activity.findViewById(R.id.img_connection), night = activity.findViewById(R.id.img_day_time);
        TextView clock = activity.findViewById(R.id.txt_clock);
        assertTrue(clock.getText().toString().startsWith("11:"));
        assertEquals(R.drawable.ic_wifi_level1, shadowOf(connection.getDrawable()).getCreatedFromResId());
        // At 11:xx with 25% signal the icons are Wi-Fi level 1 and the sun.
        assertEquals(R.drawable.ic_baseline_wb_sunny_24, shadowOf(night.getDrawable()).getCreatedFromResId());

        ShadowWifiManager.setSignalLevelInPercent(0.75f);
        // Two more hours reach 13:xx, shown as "1:", a 12-hour clock. With 75% signal, idle lets
        // the refresh show Wi-Fi level 2 and the night icon.
        ShadowSystemClock.advanceBy(Duration.ofHours(2));
        idle();
        assertTrue(clock.getText().toString().startsWith("1:"));
        assertEquals(R.drawable.ic_wifi_level2, shadowOf(connection.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_baseline_nights_stay_24, shadowOf(night.getDrawable()).getCreatedFromResId());
    }
}
