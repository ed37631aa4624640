/*
 * Lists the categories from ChannelRepository with one checkbox each and keeps the ids of locked
 * categories as a string set under SP_VAR_LOCKED_PACKAGES_SET. The list starts empty and fills
 * when the repository callback delivers categories. Every checkbox change rewrites the stored set
 * immediately, so the OK button only notifies the dismiss listener. Ids are stored as decimal
 * strings, e.g. category id 12 becomes "12".
 */
package com.talnovik.foreverproiptv.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talnovik.foreverproiptv.AppSettings;
import com.talnovik.foreverproiptv.data.ChannelRepository;
import com.talnovik.foreverproiptv.data.model.Category;
import com.supermedia.foreverproiptvpro.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LockPackagesDialog extends DialogFragment {
    private RecyclerView packageList;
    private List<Category> packages;
    private PackageAdapter adapter;
    private DismissListener dismissListener;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.fragment_lock_packages, null);

        packageList = rootView.findViewById(R.id.rv_categories);
        // Starts empty so getItemCount returns 0 until the repository answers.
        packages = new ArrayList<>();
        packageList.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new PackageAdapter();
        packageList.setAdapter(adapter);

        ChannelRepository.getInstance().getCategories(new ChannelRepository.CategoriesCallback() {
            @Override
            public void onSuccess(List<Category> categories) {
                // Replaces the list reference with the repository's list, then redraws all rows.
                packages = categories;
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Exception ex) {

            }
        }, false);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Lock changes are already saved per toggle, so OK only calls the dismiss listener, which
        // must be set beforehand.
        builder.setView(rootView).setPositiveButton(R.string.txt_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dismissListener.onDismiss();
            }
        });

        builder.setTitle(R.string.txt_lock_packages);

        return builder.create();
    }

    public void setDismissListener(DismissListener listener) {
        this.dismissListener = listener;
    }

    private class PackageHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private LinearLayout holder;
        private TextView nameText;
        private CheckBox lockBox;
        /**
         * Row index set in bind; the checkbox listener uses it to look up the category id.
         */
        private int position;

        public PackageHolder(View itemView) {
            super(itemView);
            holder = itemView.findViewById(R.id.holder);
            nameText = itemView.findViewById(R.id.txt_package_name);
            lockBox = itemView.findViewById(R.id.cbx_locked);
            // This listener also fires when bind calls setChecked. It then writes back the state
            // that was just read from preferences, leaving the stored set unchanged.
            lockBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // copy: the set returned by SharedPreferences must not be modified in place
                    Set<String> lockedPackages = new HashSet<String>(AppSettings.getPreferences(getContext()).getStringSet("SP_VAR_LOCKED_PACKAGES_SET", new HashSet<String>()));
                    if(isChecked) {
                        lockedPackages.add(packages.get(position).id + "");
                    } else {
                        lockedPackages.remove(packages.get(position).id + "");
                    }
                    AppSettings.getPreferences(getContext()).edit().putStringSet("SP_VAR_LOCKED_PACKAGES_SET", lockedPackages).apply();
                }
            });
            holder.setOnClickListener(this);
        }

        /**
         * Linear scan of the stored set, comparing against the id converted to a string.
         */
        private boolean isPackageLocked(int packageId) {

            Set<String> lockedPackages = AppSettings.getPreferences(getContext()).getStringSet("SP_VAR_LOCKED_PACKAGES_SET", new HashSet<String>());
            for(String id : lockedPackages) {
                if(id.equals(packageId + "")) {
                    return true;
                }
            }
            return false;
        }

        public void bind (int position) {
            // Position is updated before setChecked, so the change listener that setChecked may
            // trigger uses this row's category, not the one the holder showed before.
            this.position = position;
            lockBox.setChecked(isPackageLocked(packages.get(position).id));
            nameText.setText(packages.get(position).name);


        }

        @Override
        public void onClick(View v) {
            if(v == holder) {
                // Tapping anywhere on the row toggles the checkbox, which triggers the change
                // listener and saves the new state.
                lockBox.setChecked(!lockBox.isChecked());
            }
        }
    }

    class PackageAdapter extends RecyclerView.Adapter<PackageHolder> {
        @Override
        public PackageHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.lock_packages_list_item, parent, false);

            return new PackageHolder(view);
        }

        @Override
        public void onBindViewHolder(PackageHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            return packages.size();
        }


    }

    public interface DismissListener {
        void onDismiss();
    }
}
