/*
 * Lets the user choose the playback engine and stores the choice as a code under
 * SP_APPLICATION_PLAYER. Codes are 1 VLC, 2 Exo and 3 external, and 0 means nothing is saved yet.
 * OK stores the checked option and notifies the listener; Cancel only notifies it. Both then
 * dismiss. setListener must be called before either button is pressed.
 */
package com.talnovik.foreverproiptv.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import androidx.fragment.app.DialogFragment;

import com.talnovik.foreverproiptv.AppSettings;
import com.supermedia.foreverproiptvpro.R;

public class PlayerDialog extends DialogFragment implements View.OnClickListener {
    private RadioGroup playerGroup;
    private Button cancelButton, okButton;
    private PlayerListener listener;
    /**
     * The initial 2 is always replaced by the stored code in onCreateDialog.
     */
    private int player = 2;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.fragment_player, null);

        playerGroup = rootView.findViewById(R.id.rbtng_player);
        okButton = rootView.findViewById(R.id.btn_ok);
        cancelButton = rootView.findViewById(R.id.btn_cancel);

        player = AppSettings.getPreferences(getContext()).getInt("SP_APPLICATION_PLAYER", 0);
        // With nothing saved, Exo is preselected, the same as a stored 2.
        if(player == 0) {
            playerGroup.check(R.id.rbtn_exo);
        }
        // A stored value other than 0 to 3 leaves no button checked.
        switch (player) {
            case 2:
                playerGroup.check(R.id.rbtn_exo);
                break;
            case 1:
                playerGroup.check(R.id.rbtn_vlc);
                break;
            case 3:
                playerGroup.check(R.id.rbtn_external);
                break;
        }

        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(rootView);
        return builder.create();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                listener.onCancel();
                break;
            case R.id.btn_ok:

                // If no button is checked, nothing is saved, but the listener is still notified.
                switch (playerGroup.getCheckedRadioButtonId()) {
                    case R.id.rbtn_exo:
                        AppSettings.getPreferences(getContext()).edit().putInt("SP_APPLICATION_PLAYER", 2).apply();
                        break;
                    case R.id.rbtn_vlc:
                        AppSettings.getPreferences(getContext()).edit().putInt("SP_APPLICATION_PLAYER", 1).apply();
                        break;
                    case R.id.rbtn_external:
                        AppSettings.getPreferences(getContext()).edit().putInt("SP_APPLICATION_PLAYER", 3).apply();
                        break;

                }

                // The argument is always 0; the chosen code exists only in preferences.
                listener.onPlayerSelected(0);
                break;
            // Clicks from any other view return without dismissing.
            default:
                return;
        }
        dismiss();
    }

    public void setListener (PlayerListener listener) {
        this.listener = listener;
    }

    public interface PlayerListener {
        void onPlayerSelected(int player);
        void onCancel();
    }
}
