/*
 * Asks for the package lock password in one of four modes read from the MODE argument, which must
 * be present before the dialog is created. Modes 0 and 1 compare the trimmed input with the stored
 * password. Modes 2 and 3 store the trimmed input as the new password. The mode also picks the
 * title and hint text. Pressing OK passes the result of that check or save to the result listener,
 * which must be set beforehand.
 */
package com.talnovik.foreverproiptv.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.talnovik.foreverproiptv.AppSettings;
import com.supermedia.foreverproiptvpro.R;

public class PasswordDialog extends DialogFragment {
    /**
     * Replaced by the MODE argument in onCreateDialog; values outside 0 to 3 make validate return
     * false.
     */
    private int mode = 0;
    private EditText passwordInput;
    private TextView hintText;
    private ResultListener listener;


    /**
     * Needs at least 4 characters after trimming. The text is stored trimmed, as checkPassword compares it.
     */
    private boolean savePassword() {

        // Input such as "  ab  " trims to length 2, so nothing is stored and false is returned
        // without a message.
        if(passwordInput.getText().toString().trim().length() >= 4) {

            AppSettings.getPreferences(getContext()).edit().putString("SP_VAR_PACKAGES_LOCK_PASSWORD", passwordInput.getText().toString().trim()).apply();
            return true;
        } else {
            return false;
        }
    }

    // modes 0 and 1 verify the current password, modes 2 and 3 store a new one
    private boolean validate() {
        switch (mode) {
            case 0:
            case 1:
                return checkPassword();
            case 2:
            case 3:
                return savePassword();
            default:
                return false;
        }
    }

    private boolean checkPassword() {
        // Only too-short input shows a toast; a wrong password of valid length returns false
        // silently.
        if(passwordInput.getText().toString().trim().length() < 4) {
            Toast.makeText(getContext(), R.string.txt_enter_valid_password, Toast.LENGTH_SHORT).show();
            return false;
        } else if(!passwordInput.getText().toString().trim().equals(AppSettings.getPreferences(getContext()).getString("SP_VAR_PACKAGES_LOCK_PASSWORD", "1234"))) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getArguments() must not be null here, so the dialog has to be created with a Bundle
        // holding MODE.
        mode = getArguments().getInt("MODE");

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.fragment_password, null);

        passwordInput = rootView.findViewById(R.id.txt_password);
        hintText = rootView.findViewById(R.id.txt_hint);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(rootView).setPositiveButton(R.string.txt_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The check or save runs only when OK is pressed, and its outcome goes straight to
                // the listener.
                listener.onResult(validate());
            }
        });
        // Modes 1 and 2 share a title and differ only in the hint; any other mode leaves the title
        // unset and the hint from the layout.
        switch (mode) {
            case 0:
                builder.setTitle(R.string.txt_enter_password);
                hintText.setText(R.string.txt_enter_lock_password);
                break;
            case 1:
                builder.setTitle(R.string.txt_change_password);
                hintText.setText(R.string.txt_enter_old_lock_password);
                break;
            case 2:
                builder.setTitle(R.string.txt_change_password);
                hintText.setText(R.string.txt_enter_new_lock_password);
                break;
            case 3:
                builder.setTitle(R.string.txt_enter_password);
                hintText.setText(R.string.txt_add_packages_lock_password);
                break;
        }
        return builder.create();
    }

    public void setResultListener(ResultListener listener) {
        this.listener = listener;
    }


    public interface ResultListener {
        void onResult(boolean valid);
    }
}
