/*
 * Shows a dialog where the user picks one of two stream formats, kept as an int under
 * SP_STREAM_FORMAT: 1 for the ts radio button and 2 for the hls one. onCreateDialog reads the
 * stored value to preselect a button and routes both buttons to onClick. OK saves the checked
 * choice and calls onFormatSelected, Cancel calls onCancel, and both then dismiss the dialog. The
 * listener is used without a null check, so setListener must be called before either button can be
 * pressed.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.talnovik.foreverproiptv.AppSettings;
import com.supermedia.foreverproiptvpro.R;

public class StreamFormatDialog extends DialogFragment implements View.OnClickListener {

    private RadioGroup formatGroup;
    private Button okButton;
    private Button cancelButton;

    private StreamFormatListener listener;
    /**
     * Matches the fallback used when the preference is read; onCreateDialog replaces it with the
     * stored value.
     */
    private int streamFormat = 1;


    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because AlertDialog.Builder.setView supplies the container.
        View v = inflater.inflate(R.layout.fragment_stream_format, null);
        formatGroup = v.findViewById(R.id.rbtng_stream_format);
        okButton = v.findViewById(R.id.btn_ok);
        cancelButton = v.findViewById(R.id.btn_cancel);

        streamFormat = AppSettings.getPreferences(requireContext()).getInt("SP_STREAM_FORMAT", 1);
        // A stored value other than 1 or 2 leaves no button checked.
        switch (streamFormat) {
            case 1:
                formatGroup.check(R.id.rbtn_ts);
                break;

            case 2:
                formatGroup.check(R.id.rbtn_hls);
                break;
        }

        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        return new AlertDialog.Builder(requireContext()).setView(v).create();

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                listener.onCancel();
                break;

            case R.id.btn_ok:
                int format = 0;
                // If no button is checked, neither case matches, so nothing is written and the
                // stored format stays as it was.
                switch (formatGroup.getCheckedRadioButtonId()) {
                    case R.id.rbtn_hls:
                        format = 2;
                        AppSettings.getPreferences(requireContext()).edit().putInt("SP_STREAM_FORMAT", format).apply();
                        break;

                    case R.id.rbtn_ts:
                        format = 1;
                        AppSettings.getPreferences(requireContext()).edit().putInt("SP_STREAM_FORMAT", format).apply();
                        break;

                }
                listener.onFormatSelected(0);
                break;

            default:
                // Clicks from any other view return here without dismissing.
                return;
        }

        dismiss();
    }

    public void setListener(StreamFormatListener listener) {
        this.listener = listener;
    }

    public interface StreamFormatListener {
        void onFormatSelected(int format);

        void onCancel();
    }

}
