/*
 * Lets the user edit the server URL and the player's user agent, both read from and saved to the
 * AppSettings preferences, and opens the player and password dialogs. All three buttons route
 * through the single onClick, which switches on the clicked view's id. Changing the password
 * chains two PasswordDialog instances: showPasswordDialog(1) opens the first, and its listener
 * calls showPasswordDialog(2) once the old password is accepted.
 */
package com.talnovik.foreverproiptv.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.talnovik.foreverproiptv.AppSettings;
import com.talnovik.foreverproiptv.dialog.PasswordDialog;
import com.talnovik.foreverproiptv.dialog.PlayerDialog;
import com.supermedia.foreverproiptvpro.R;

/**
 * The player (PlayerDialog), the lock password change (PasswordDialog mode 1, then 2), the server
 * address (SP_SERVER_URL) and the player's user agent (SP_USER_AGENT).
 */
public class SettingsActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText serverUrlInput;
    private EditText userAgentInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init receives the base context before any of the preference reads further down in this
        // method.
        AppSettings.init(getBaseContext());
        setContentView(R.layout.activity_settings);

        serverUrlInput = findViewById(R.id.edit_server_url);
        userAgentInput = findViewById(R.id.edit_user_agent);
        // With nothing saved yet, the server field shows the built-in R.string.server_url and the
        // user agent field stays empty, which is the same empty default VlcVideoActivity reads.
        serverUrlInput.setText(AppSettings.getPreferences(this).getString("SP_SERVER_URL", getString(R.string.server_url)));
        userAgentInput.setText(AppSettings.getPreferences(this).getString("SP_USER_AGENT", ""));

        findViewById(R.id.btn_player).setOnClickListener(this);
        findViewById(R.id.btn_change_password).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks on any view other than the three registered buttons match no case and do nothing.
        switch (v.getId()) {
            case R.id.btn_player:
                PlayerDialog playerDialog = new PlayerDialog();
                playerDialog.setListener(new PlayerDialog.PlayerListener() {
                    @Override
                    public void onPlayerSelected(int player) {
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                playerDialog.show(getSupportFragmentManager(), "player_fragment");
                break;

            case R.id.btn_change_password:
                showPasswordDialog(1);
                break;

            case R.id.btn_save:
                // The server URL is trimmed, but the user agent is stored exactly as typed, so
                // surrounding spaces reach the player; apply writes to disk in the background
                // while the toast shows at once.
                AppSettings.getPreferences(this).edit()
                        .putString("SP_SERVER_URL", serverUrlInput.getText().toString().trim())
                        .putString("SP_USER_AGENT", userAgentInput.getText().toString())
                        .apply();
                Toast.makeText(this, R.string.txt_saved, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Mode 1 checks the old password and, when it is right, opens mode 2, which saves the new one.
     */
    private void showPasswordDialog(final int mode) {
        PasswordDialog dialog = new PasswordDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("MODE", mode);
        dialog.setArguments(bundle);

        dialog.setResultListener(new PasswordDialog.ResultListener() {
            @Override
            public void onResult(boolean valid) {
                // In mode 1, a valid result opens a new mode-2 dialog with its own listener, and
                // an invalid one only shows the wrong-password toast. Any other mode, which from
                // here is only 2, toasts "saved" when valid and the enter-a-valid-password text
                // when not.
                if (mode == 1 && valid) {
                    showPasswordDialog(2);
                } else if (mode == 1) {
                    Toast.makeText(SettingsActivity.this, R.string.txt_wrong_password, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(SettingsActivity.this, valid ? R.string.txt_saved : R.string.txt_enter_valid_password, Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Both steps use the tag "password_fragment", and the mode-2 dialog is shown from inside
        // the mode-1 listener.
        dialog.show(getSupportFragmentManager(), "password_fragment");
    }
}
