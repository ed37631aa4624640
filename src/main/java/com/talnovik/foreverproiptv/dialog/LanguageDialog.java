/*
 * Lets the user pick one of four interface languages, applies it through AppSettings.setLocale and
 * stores it as a code under SP_APPLICATION_LANGUAGE. Codes are 1 Arabic, 2 English, 3 French, 4
 * Turkish, and 0 means nothing is saved yet. In that case the radio button matching the system
 * locale is preselected. OK saves the checked option, shows a restart notice and notifies the
 * listener; Cancel only notifies it. Both then dismiss. setListener must be called before either
 * button is pressed.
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
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.talnovik.foreverproiptv.AppSettings;
import com.supermedia.foreverproiptvpro.R;

import java.util.Locale;

public class LanguageDialog extends DialogFragment implements View.OnClickListener {
    private RadioGroup languageGroup;
    private Button cancelButton, okButton;
    private LanguageListener listener;
    /**
     * The initial 2 is always replaced by the stored code in onCreateDialog.
     */
    private int language = 2;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.fragment_language, null);

        languageGroup = rootView.findViewById(R.id.rbtng_language);
        okButton = rootView.findViewById(R.id.btn_ok);
        cancelButton = rootView.findViewById(R.id.btn_cancel);

        language = AppSettings.getPreferences(getContext()).getInt("SP_APPLICATION_LANGUAGE", 0);
        // no language saved yet: preselect the one matching the system locale
        if(language == 0) {
            String currentLanguage = Locale.getDefault().getLanguage();
            // Tests the system language code, e.g. "fr" for French; anything not matched falls
            // back to English.
            if(currentLanguage.contains("ar")) {
                languageGroup.check(R.id.rbtn_arabic);
            } else if(currentLanguage.contains("fr")) {
                languageGroup.check(R.id.rbtn_french);
            } else if(currentLanguage.contains("tr")) {
                languageGroup.check(R.id.rbtn_turkish);
            } else {
                languageGroup.check(R.id.rbtn_english);
            }
        }
        // There is no case 0, so the locale-based preselection above stays in place; a stored
        // value outside 1 to 4 checks no button.
        switch (language) {
            case 1:
                languageGroup.check(R.id.rbtn_arabic);
                break;
            case 2:
                languageGroup.check(R.id.rbtn_english);
                break;
            case 3:
                languageGroup.check(R.id.rbtn_french);
                break;
            case 4:
                languageGroup.check(R.id.rbtn_turkish);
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

                // If no button is checked, nothing is saved, but the restart notice and listener
                // call below still happen.
                switch (languageGroup.getCheckedRadioButtonId()) {
                    case R.id.rbtn_arabic:
                        AppSettings.setLocale(getContext(), "ar");
                        AppSettings.getPreferences(getContext()).edit().putInt("SP_APPLICATION_LANGUAGE", 1).apply();
                        break;
                    case R.id.rbtn_english:
                        AppSettings.setLocale(getContext(), "en");
                        AppSettings.getPreferences(getContext()).edit().putInt("SP_APPLICATION_LANGUAGE", 2).apply();
                        break;
                    case R.id.rbtn_french:
                        AppSettings.setLocale(getContext(), "fr");
                        AppSettings.getPreferences(getContext()).edit().putInt("SP_APPLICATION_LANGUAGE", 3).apply();
                        break;
                    case R.id.rbtn_turkish:
                        AppSettings.setLocale(getContext(), "tr");
                        AppSettings.getPreferences(getContext()).edit().putInt("SP_APPLICATION_LANGUAGE", 4).apply();
                        break;
                }
                Toast.makeText(getContext(), getResources().getText(R.string.txt_restart_application_apply_changes), Toast.LENGTH_LONG).show();
                // The argument is always 0; the chosen code exists only in preferences.
                listener.onLanguageSelected(0);
                break;
            // Clicks from any other view return here without dismissing the dialog.
            default:
                return;
        }
        dismiss();
    }

    public void setListener (LanguageListener listener) {
        this.listener = listener;
    }

    public interface LanguageListener {
        void onLanguageSelected(int language);
        void onCancel();
    }
}
