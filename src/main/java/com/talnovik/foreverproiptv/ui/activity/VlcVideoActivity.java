/*
 * Plays one stream in a full-screen LibVLC player. onCreate builds a LibVLC instance that carries
 * the user agent saved in SettingsActivity, binds a MediaPlayer to the layout's SurfaceView and
 * starts the media parsed from MOVIE_URL. onDestroy undoes these steps in reverse order.
 */
package com.talnovik.foreverproiptv.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.talnovik.foreverproiptv.AppSettings;
import com.talnovik.foreverproiptv.data.model.Movie;
import com.supermedia.foreverproiptvpro.R;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

import java.util.ArrayList;

/**
 * Plays MOVIE_URL through LibVLC under its VIDEO_TITLE.
 */
public class VlcVideoActivity extends AppCompatActivity {

    private LibVLC vlc;
    private MediaPlayer mediaPlayer;

    /**
     * Plays a movie or an episode here, with the extras LiveActivity sends.
     */
    static Intent intentFor(Context context, Movie movie) {
        Intent intent = new Intent(context, VlcVideoActivity.class);
        intent.putExtra("MOVIE_ID", movie.id);
        intent.putExtra("VIDEO_TITLE", movie.title);
        intent.putExtra("POSTER_URL", movie.icon);
        intent.putExtra("MOVIE_URL", movie.url);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vlc_video);

        ((TextView) findViewById(R.id.txt_title)).setText(getIntent().getStringExtra("VIDEO_TITLE"));

        // An empty option list runs LibVLC with its default settings.
        vlc = new LibVLC(this, new ArrayList<String>());
        String userAgent = AppSettings.getPreferences(this).getString("SP_USER_AGENT", "");
        // The saved string serves as both the application name and the HTTP user agent; it is
        // empty when none was ever saved.
        vlc.setUserAgent(userAgent, userAgent);
        mediaPlayer = new MediaPlayer(vlc);
        mediaPlayer.getVLCVout().setVideoView((SurfaceView) findViewById(R.id.surface_view));
        // Views must be attached to the video output before play, or the video has no surface to
        // draw on.
        mediaPlayer.getVLCVout().attachViews(null);

        Media media = new Media(vlc, Uri.parse(getIntent().getStringExtra("MOVIE_URL")));
        mediaPlayer.setMedia(media);
        // The player keeps its own reference to the media once it is set, so the local handle can
        // be released before playback starts.
        media.release();
        mediaPlayer.play();
    }

    @Override
    protected void onDestroy() {
        // Playback is stopped before the views are detached, and the player is released before the
        // LibVLC instance it was created from.
        super.onDestroy();
        mediaPlayer.stop();
        mediaPlayer.getVLCVout().detachViews();
        mediaPlayer.release();
        vlc.release();
    }
}
