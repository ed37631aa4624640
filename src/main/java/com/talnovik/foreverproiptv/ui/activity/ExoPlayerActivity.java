/*
 * The channel list loads once in onCreate. From then on one ExoPlayer walks through it.
 * playChannelAt records channelPos, shows the number and name, and replaces the media item. onStop
 * stops the player, onStart replays channelPos, and onDestroy releases it. On a first launch the
 * list usually arrives after onStart, so the success callback starts playback. For the favorites
 * id -5 the list arrives inside onCreate, and onStart then restarts channel 0.
 */
package com.talnovik.foreverproiptv.ui.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.talnovik.foreverproiptv.AppSettings;
import com.talnovik.foreverproiptv.data.ChannelRepository;
import com.talnovik.foreverproiptv.data.model.Channel;
import com.supermedia.foreverproiptvpro.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the channels of CATEGORY_ID (all channels without it) with ExoPlayer, from the first; D-pad
 * up goes to the next channel and down to the previous one.
 */
public class ExoPlayerActivity extends AppCompatActivity {

    private ExoPlayer player;
    private TextView channelNameText;
    private final List<Channel> channels = new ArrayList<>();
    private int channelPos = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved language is applied before the layout inflates, so its strings use it.
        AppSettings.init(getBaseContext());
        setContentView(R.layout.activity_exo_player);

        channelNameText = findViewById(R.id.txt_channel_name);
        player = new ExoPlayer.Builder(this).build();
        player.setVideoSurfaceView(findViewById(R.id.surface_view));

        // Without CATEGORY_ID, -1 asks for all channels.
        ChannelRepository.getInstance().getChannels(getIntent().getIntExtra("CATEGORY_ID", -1), new ChannelRepository.ChannelsCallback() {
            @Override
            public void onSuccess(List<Channel> channelList) {
                channels.addAll(channelList);
                if (channels.size() > 0) {
                    playChannelAt(0);
                } else {
                    // An empty list shows the same toast as a failed request.
                    onError(null);
                }
            }

            @Override
            public void onError(Exception e) {
                Toast.makeText(ExoPlayerActivity.this, "Failed to load channels, please try again", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void playChannelAt(int position) {
        channelPos = position;
        Channel channel = channels.get(position);
        // For example, position 0 named "News" shows "0001  News".
        channelNameText.setText(String.format("%04d  %s", position + 1, channel.name));

        // The stream format is read on every switch, so a format change applies to the next
        // channel played.
        player.setMediaItem(MediaItem.fromUri(channel.getStreamUrl()));
        player.prepare();
        player.play();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Up moves forward only while a next channel exists, and down moves back only above 0. At
        // either end the key falls through to default handling, with no wrap-around.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && channelPos + 1 < channels.size()) {
            playChannelAt(channelPos + 1);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && channelPos > 0) {
            playChannelAt(channelPos - 1);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Guards the first start, when the list may still be loading.
        if (channels.size() > 0) {
            playChannelAt(channelPos);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // stop halts playback but keeps the player for onStart. release in onDestroy frees it, and
        // it is not used after that.
        player.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        player.release();
    }
}
