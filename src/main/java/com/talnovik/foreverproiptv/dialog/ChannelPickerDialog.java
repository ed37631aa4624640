/*
 * Shows a searchable list of channels in a dialog and reports the tapped one to a listener.
 * setItems must run before the dialog is created: it keeps the caller's list as the displayed list
 * and makes a separate copy as the full set. Each search text change or submit clears the
 * displayed list and refills it from that copy. The adapter reads the displayed list by position.
 * A tap hands the position within the filtered list, and the channel, to the listener and then
 * closes the dialog.
 */
package com.talnovik.foreverproiptv.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talnovik.foreverproiptv.data.model.Channel;
import com.supermedia.foreverproiptvpro.R;

import java.util.ArrayList;
import java.util.List;

public class ChannelPickerDialog extends DialogFragment {
    private ItemSelectListener listener;
    private RecyclerView itemList;
    private List<Channel> items;
    /**
     * Full copy of the channels given to setItems; filtering only reads it, so every search starts
     * from the complete set.
     */
    private List<Channel> allItems;
    private ItemAdapter adapter;
    private AlertDialog dialog;
    private SearchView searchView;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View rootView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fragment_item_picker, null, false);

        searchView = rootView.findViewById(R.id.search_view);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // An empty or whitespace-only query restores every channel in the original order.
                if(query.trim().length() == 0) {
                    items.clear();
                    for(Channel channel : allItems) {
                        items.add(channel);
                    }
                } else {
                    items.clear();
                    for(Channel channel : allItems) {
                        // Case-insensitive substring match on trimmed text, e.g. query " News"
                        // becomes "news" and matches a channel named "BBC News 24".
                        if(channel.name.trim().toLowerCase().contains(query.trim().toLowerCase())) {
                            items.add(channel);
                        }
                    }
                }
                // A full refresh is used because the filter can remove and re-add rows anywhere in
                // the list.
                adapter.notifyDataSetChanged();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Same filtering as on submit, so the list narrows while the user types.
                if(query.trim().length() == 0) {
                    items.clear();
                    for(Channel channel : allItems) {
                        items.add(channel);
                    }
                } else {
                    items.clear();
                    for(Channel channel : allItems) {
                        if(channel.name.trim().toLowerCase().contains(query.trim().toLowerCase())) {
                            items.add(channel);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
                return true;
            }
        });

        itemList = rootView.findViewById(R.id.rv_items);
        adapter = new ItemAdapter();

        itemList.setLayoutManager(new LinearLayoutManager(getContext()));
        itemList.setAdapter(adapter);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext()).setView(rootView);
        builder.setTitle(R.string.txt_channels_list);

        dialog = builder.create();


        return dialog;
    }

    /**
     * The caller's list becomes the displayed list and is cleared and refilled by every search, so
     * the caller sees it change; allItems is a new list and keeps the complete set.
     */
    public void setItems(List<Channel> items) {
        this.items = items;
        this.allItems = new ArrayList<Channel>();
        allItems.addAll(items);
    }

    public void setListener (ItemSelectListener listener) {
        this.listener = listener;
    }

    private class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private LinearLayout holder;
        private TextView nameText;
        /**
         * Index in the currently filtered list, captured at bind time so a click knows which row
         * it belongs to.
         */
        private int position;

        public ItemHolder (View itemView) {
            super(itemView);
            holder = itemView.findViewById(R.id.holder);
            nameText = itemView.findViewById(R.id.txt_name);
            holder.setOnClickListener(this);
        }

        public void bind (int position) {
            this.position = position;
            nameText.setText(items.get(position).name);

        }

        @Override
        public void onClick(View v) {
            // Ignores taps when the filter left no rows.
            if(items.size() == 0) {
                return;
            }

            // The position passed is within the filtered list, so it differs from the channel's
            // index in the list given to setItems whenever a search is active.
            listener.onItemSelected(position, items.get(position));
            dialog.dismiss();
        }
    }

    class ItemAdapter extends RecyclerView.Adapter<ItemHolder> {
        @Override
        public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            return new ItemHolder(inflater.inflate(R.layout.list_item_item_list_fragment, parent, false));
        }

        @Override
        public void onBindViewHolder(ItemHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            // Reads the list set by setItems, so setItems must be called before the list is shown.
            return items.size();
        }


    }

    public interface ItemSelectListener {
        void onItemSelected (int position, Object item);
    }

}
