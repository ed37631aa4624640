/*
 * The episode list and adapter are set up empty. Then one series_info request for SERIES_ID goes
 * out, expecting a JSON object. ChannelRepository.parseSeries turns the answer into a Series, and
 * showSeries appends its episodes to the list that the adapter and holders read by position.
 * Network errors and parse errors end in the same alert.
 */
package com.talnovik.foreverproiptv.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.talnovik.foreverproiptv.ApiClient;
import com.talnovik.foreverproiptv.AppSettings;
import com.talnovik.foreverproiptv.data.ChannelRepository;
import com.talnovik.foreverproiptv.data.model.Movie;
import com.talnovik.foreverproiptv.data.model.Series;
import com.supermedia.foreverproiptvpro.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The series SERIES_ID with its episodes, asked from the server by id ({"mode":"series_info"}); an
 * episode plays in VlcVideoActivity.
 */
public class SeriesDetailsActivity extends AppCompatActivity {

    /**
     * Shared by the adapter for its count and by the holders for titles and clicks.
     */
    private final List<Movie> episodes = new ArrayList<>();
    private EpisodeAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppSettings.init(getBaseContext());
        setContentView(R.layout.activity_series_details);

        RecyclerView episodeList = findViewById(R.id.rv_episodes);
        episodeList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new EpisodeAdapter();
        // The adapter is attached before the request, so notifyDataSetChanged after the answer has
        // a list to refresh.
        episodeList.setAdapter(adapter);

        JSONObject request = new JSONObject();
        try {
            request.put("mode", "series_info");
            // A missing SERIES_ID sends 0.
            request.put("series_id", getIntent().getIntExtra("SERIES_ID", 0));
        } catch (JSONException e) {
            // The failure is only printed, and the request is still sent with whatever fields were
            // set.
            e.printStackTrace();
        }

        ApiClient.getInstance().request(request, new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // id and title must be at the top level of the answer, or the catch shows the
                    // parse error.
                    showSeries(ChannelRepository.parseSeries(response));
                } catch (JSONException e) {
                    showError(e.getMessage());
                }
            }

            @Override
            public void onError(VolleyError error) {
                showError(error.getMessage());
            }
        });
    }

    private void showSeries(Series series) {
        ((TextView) findViewById(R.id.txt_title)).setText(series.title);
        ((TextView) findViewById(R.id.txt_details)).setText(series.genre + "  " + series.releaseDate + "  ★ "
                + series.rating + "\n\n" + series.description);
        if (series.icon != null && series.icon.length() > 0) {
            Glide.with(this).load(series.icon).into((ImageView) findViewById(R.id.img_poster));
        }
        // Without episodes in the answer the list stays empty and no rows show.
        if (series.episodes != null) {
            // Appends; one answer arrives per activity, so rows are not doubled.
            episodes.addAll(series.episodes);
        }
        adapter.notifyDataSetChanged();
    }

    private void showError(String message) {
        // Appending "" shows "null" when there is no message.
        AppSettings.showAlert(this, getString(R.string.txt_error), message + "");
    }

    /**
     * Views are reused, so position is reset on each bind and a click opens the episode last bound
     * to this row.
     */
    class EpisodeHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView nameText;
        private int position;

        EpisodeHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.txt_name);
            // The listener sits on the child R.id.holder, not on itemView, so only that view
            // reacts.
            itemView.findViewById(R.id.holder).setOnClickListener(this);
        }

        void bind(int position) {
            this.position = position;
            // For example, position 0 titled "Pilot" shows "01  Pilot"; from position 99 on the
            // number grows to three digits.
            nameText.setText(String.format("%02d  %s", position + 1, episodes.get(position).title));
        }

        @Override
        public void onClick(View v) {
            // The episode's url is what VlcVideoActivity receives through intentFor.
            startActivity(VlcVideoActivity.intentFor(SeriesDetailsActivity.this, episodes.get(position)));
        }
    }

    class EpisodeAdapter extends RecyclerView.Adapter<EpisodeHolder> {
        @NonNull
        @Override
        public EpisodeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated with the parent for layout params but not attached; RecyclerView attaches
            // the row itself.
            return new EpisodeHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_item_list_fragment, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull EpisodeHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            // Read from the shared list, so rows added by showSeries appear after
            // notifyDataSetChanged.
            return episodes.size();
        }
    }
}
