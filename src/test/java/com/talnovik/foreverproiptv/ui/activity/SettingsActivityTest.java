/*
 * Robolectric tests that drive SettingsActivity through its buttons and dialogs, then check what
 * ends up in the preferences returned by prefs() and in the latest toast. Each test seeds
 * preferences, launches a fresh activity, clicks, and reads the stored values back. The first test
 * also shows that MasterActivity acts on the saved player choice. Dialog lookup and password entry
 * come from MasterActivityTest.
 */
package com.talnovik.foreverproiptv.ui.activity;

import static com.talnovik.foreverproiptv.ui.activity.MasterActivityTest.dialog;
import static com.talnovik.foreverproiptv.ui.activity.MasterActivityTest.enterPassword;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.supermedia.foreverproiptvpro.R;
import com.talnovik.foreverproiptv.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SettingsActivityTest extends AppTestBase {

    private SettingsActivity launch() {
        // setup() takes the activity through create, start and resume, so views are inflated and
        // click listeners are set before any findViewById call.
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    @Test
    public void playerDialogSavesThePlayerTheHomeScreenOpens() {
        // A stored 1 must show as the VLC button; switching to Exo must store 2.
        prefs().edit().putInt("SP_APPLICATION_PLAYER", 1).putBoolean("SP_CATEGORIES_READY", true).commit();
        SettingsActivity activity = launch();
        activity.findViewById(R.id.btn_player).performClick();
        Dialog dialog = dialog(activity, "player_fragment");
        RadioGroup group = dialog.findViewById(R.id.rbtng_player);
        assertEquals(R.id.rbtn_vlc, group.getCheckedRadioButtonId());
        group.check(R.id.rbtn_exo);
        dialog.findViewById(R.id.btn_ok).performClick();
        idle();

        assertEquals(2, prefs().getInt("SP_APPLICATION_PLAYER", 0));
        MasterActivity home = Robolectric.buildActivity(MasterActivity.class).setup().get();
        home.findViewById(R.id.item_live_tv).performClick();
        // The live TV tile must open ExoPlayerActivity, so MasterActivity reads the same key that
        // the player dialog wrote.
        assertEquals(ExoPlayerActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void passwordChangeChecksTheOldOneThenSavesTheNewOne() {
        prefs().edit().putString("SP_VAR_PACKAGES_LOCK_PASSWORD", "abcd").commit();
        SettingsActivity activity = launch();
        activity.findViewById(R.id.btn_change_password).performClick();
        // "abce" differs from the stored "abcd" only in its last character, yet it must give the
        // wrong-password toast and leave no password_fragment dialog open.
        enterPassword(activity, "abce");
        assertEquals(activity.getString(R.string.txt_wrong_password), ShadowToast.getTextOfLatestToast());
        assertNull(dialog(activity, "password_fragment"));

        activity.findViewById(R.id.btn_change_password).performClick();
        // The correct old password leads to a second prompt, and what is typed there becomes the
        // new password.
        enterPassword(activity, "abcd");
        enterPassword(activity, "wxyz");
        assertEquals(activity.getString(R.string.txt_saved), ShadowToast.getTextOfLatestToast());
        assertEquals("wxyz", prefs().getString("SP_VAR_PACKAGES_LOCK_PASSWORD", ""));
    }

    @Test
    public void saveButtonStoresServerAddressAndUserAgent() {
        String url = prefs().getString("SP_SERVER_URL", null);
        SettingsActivity activity = launch();
        EditText server = activity.findViewById(R.id.edit_server_url);
        // The field must start out showing the stored server URL.
        assertEquals(url, server.getText().toString());
        // Surrounding spaces are typed on purpose, so the save has to trim them.
        server.setText(" http://10.0.0.2:8080/api ");
        ((EditText) activity.findViewById(R.id.edit_user_agent)).setText("MyBox/1.0");
        activity.findViewById(R.id.btn_save).performClick();

        assertEquals("http://10.0.0.2:8080/api", prefs().getString("SP_SERVER_URL", null));
        assertEquals("MyBox/1.0", prefs().getString("SP_USER_AGENT", null));
        assertEquals(activity.getString(R.string.txt_saved), ShadowToast.getTextOfLatestToast());
        // A fresh launch must load the saved user agent back into its field.
        assertEquals("MyBox/1.0", ((EditText) launch().findViewById(R.id.edit_user_agent)).getText().toString());
    }
}
