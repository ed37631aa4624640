/*
 * Exercises the app's dialogs by showing each one on a freshly built SettingsActivity and then
 * clicking or typing into its views. Listener callbacks are appended to calls in the order they
 * fire, so a test can assert both which callbacks fired and in what order. The password helper
 * removes the one result it produces, leaving calls empty for the next step.
 */
package com.talnovik.foreverproiptv.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.supermedia.foreverproiptvpro.R;
import com.talnovik.foreverproiptv.AppTestBase;
import com.talnovik.foreverproiptv.data.model.Channel;
import com.talnovik.foreverproiptv.ui.activity.SettingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class DialogsTest extends AppTestBase {
    private final List<String> calls = new ArrayList<>();

    /**
     * A new activity is built for each dialog. idle runs the pending fragment transaction so that
     * getDialog returns the shown dialog rather than null.
     */
    private Dialog show(DialogFragment fragment) {
        fragment.show(Robolectric.buildActivity(SettingsActivity.class).setup().get().getSupportFragmentManager(), "t");
        idle();
        return fragment.getDialog();
    }

    /**
     * View holders exist only after a layout pass, so measuring the list and laying it out over a
     * 1000-pixel square lets the row at the given position be found.
     */
    private static View row(RecyclerView list, int position) {
        idle();
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void channelPickerFiltersAsTypedAndHandsOverThePick() {
        ChannelPickerDialog picker = new ChannelPickerDialog();
        List<Channel> channels = new ArrayList<>();
        // Padding and mixed case in the names test how the filter matches the typed query.
        for (String name : new String[]{" BBC One ", "bbc two", "CNN"}) {
            channels.add(new Channel(channels.size(), name, "", 16, "", 0, false));
        }
        picker.setItems(channels);
        picker.setListener((position, item) -> calls.add(position + " " + ((Channel) item).id));
        Dialog dialog = show(picker);
        SearchView search = dialog.findViewById(R.id.search_view);
        RecyclerView list = dialog.findViewById(R.id.rv_items);
        // "BBC " matches both " BBC One " and "bbc two", so matching ignores case; a lone space
        // shows all 3 channels.
        search.setQuery("BBC ", false);
        assertEquals(2, list.getAdapter().getItemCount());
        search.setQuery(" ", false);
        assertEquals(3, list.getAdapter().getItemCount());
        search.setQuery("Two", false);
        // After "Two", the only row left is at position 0, and the listener receives that filtered
        // position together with the channel's own id 1.
        row(list, 0).findViewById(R.id.holder).performClick();
        assertEquals(List.of("0 1"), calls);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void languageFollowsTheDeviceAndPlayerShowsExoUntilSavedAndCancelSavesNothing() {
        // With a French device locale, the language dialog preselects French; with no saved
        // player, the player dialog preselects Exo.
        RuntimeEnvironment.setQualifiers("fr");
        LanguageDialog language = new LanguageDialog();
        language.setListener(new LanguageDialog.LanguageListener() {
            public void onLanguageSelected(int code) { }
            public void onCancel() { calls.add("language"); }
        });
        Dialog dialog = show(language);
        assertEquals(R.id.rbtn_french, ((RadioGroup) dialog.findViewById(R.id.rbtng_language)).getCheckedRadioButtonId());
        dialog.findViewById(R.id.btn_cancel).performClick();
        PlayerDialog player = new PlayerDialog();
        player.setListener(new PlayerDialog.PlayerListener() {
            public void onPlayerSelected(int code) { }
            public void onCancel() { calls.add("player"); }
        });
        dialog = show(player);
        assertEquals(R.id.rbtn_exo, ((RadioGroup) dialog.findViewById(R.id.rbtng_player)).getCheckedRadioButtonId());
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertEquals(List.of("language", "player"), calls);
        // After both dialogs are cancelled, the only saved key is the SP_SERVER_URL written by
        // AppTestBase, so neither opening nor cancelling writes a preference.
        assertEquals(Set.of("SP_SERVER_URL"), prefs().getAll().keySet());
    }

    /**
     * Enters the given text, presses the positive button and returns the single result the
     * listener recorded; remove(0) throws if the listener never fired.
     */
    private boolean password(int mode, String text) {
        PasswordDialog dialog = new PasswordDialog();
        Bundle args = new Bundle();
        args.putInt("MODE", mode);
        dialog.setArguments(args);
        dialog.setResultListener(valid -> calls.add(valid + ""));
        AlertDialog shown = (AlertDialog) show(dialog);
        ((EditText) shown.findViewById(R.id.txt_password)).setText(text);
        shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return Boolean.parseBoolean(calls.remove(0));
    }

    @Test
    public void passwordNeedsFourCharactersAfterTrimmingAndMustMatch() {
        // With "abcd" stored: mode 0 rejects " ab " with the enter-a-valid-password toast; mode 1
        // accepts " abcd " after trimming; mode 2 rejects "  ab  " and leaves "abcd" stored; mode
        // 3 accepts " plum9 ", after which mode 0 accepts "plum9".
        prefs().edit().putString("SP_VAR_PACKAGES_LOCK_PASSWORD", "abcd").commit();
        assertFalse(password(0, " ab "));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.txt_enter_valid_password),
                ShadowToast.getTextOfLatestToast());
        assertTrue(password(1, " abcd "));
        assertFalse(password(2, "  ab  "));
        assertEquals("abcd", prefs().getString("SP_VAR_PACKAGES_LOCK_PASSWORD", ""));
        assertTrue(password(3, " plum9 "));
        assertTrue(password(0, "plum9"));
    }

    @Test
    public void lockPackagesShowsSavedLocksAndOkTellsTheListener() throws Exception {
        // One category, "64", is saved as locked before the dialog opens.
        prefs().edit().putStringSet("SP_VAR_LOCKED_PACKAGES_SET", Set.of("64")).commit();
        LockPackagesDialog lock = new LockPackagesDialog();
        lock.setDismissListener(() -> calls.add("dismiss"));
        AlertDialog dialog = (AlertDialog) show(lock);
        RecyclerView list = dialog.findViewById(R.id.rv_categories);
        // The 9 rows come from the server, so the test waits for them before checking any boxes.
        waitFor(() -> list.getAdapter().getItemCount() == 9);
        for (int i = 0; i < 3; i++) {
            // Of the first three rows, only position 1 comes up checked, matching the single saved
            // entry.
            assertEquals(i == 1, ((CheckBox) row(list, i).findViewById(R.id.cbx_locked)).isChecked());
        }
        // Opening the dialog leaves the saved set unchanged.
        assertEquals(Set.of("64"), prefs().getStringSet("SP_VAR_LOCKED_PACKAGES_SET", null));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // OK calls the dismiss listener exactly once.
        assertEquals(List.of("dismiss"), calls);
    }
}
