/*
 * findMovie downloads a whole movie list and scans it for the id. If the id is missing from a
 * specific category, it tries once more with -1 before it reports an error. showMovie fills the
 * views and gives the play button the movie that was found.
 */
package com.talnovik.foreverproiptv.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.talnovik.foreverproiptv.AppSettings;
import com.talnovik.foreverproiptv.data.ChannelRepository;
import com.talnovik.foreverproiptv.data.model.Movie;
import com.supermedia.foreverproiptvpro.R;

import java.util.List;

/**
 * The movie MOVIE_ID, looked up in MOVIE_CATEGORY_ID (then in all movies, -1), with a button that
 * plays it in VlcVideoActivity.
 */
public class MovieDetailsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppSettings.init(getBaseContext());
        setContentView(R.layout.activity_movie_details);

        // A missing MOVIE_ID defaults to 0, which is then searched for like any id.
        findMovie(getIntent().getIntExtra("MOVIE_CATEGORY_ID", -1), getIntent().getIntExtra("MOVIE_ID", 0));
    }

    private void findMovie(final int categoryId, final int movieId) {
        ChannelRepository.getInstance().getMovies(categoryId, new ChannelRepository.MoviesCallback() {
            @Override
            public void onSuccess(List<Movie> movies) {
                // Linear scan; the first movie with the id wins.
                for (Movie movie : movies) {
                    if (movie.id == movieId) {
                        showMovie(movie);
                        return;
                    }
                }
                // For example, category 12 without movie 345 triggers one more request with -1. A
                // miss there ends in the error, so there are at most two requests.
                if (categoryId != -1) {
                    findMovie(-1, movieId);
                } else {
                    // Routed through onError, so not-found and network failures show the same
                    // alert.
                    onError(new Exception("Movie " + movieId + " not found"));
                }
            }

            @Override
            public void onError(Exception e) {
                // Appending "" turns a null message into the text "null" rather than failing.
                AppSettings.showAlert(MovieDetailsActivity.this, getString(R.string.txt_error), e.getMessage() + "");
            }
        });
    }

    private void showMovie(final Movie movie) {
        ((TextView) findViewById(R.id.txt_title)).setText(movie.title);
        ((TextView) findViewById(R.id.txt_details)).setText(movie.genre + "  " + movie.releaseDate + "  "
                + movie.duration + "  ★ " + movie.rating + "\n\n" + movie.description);
        // An empty or missing icon skips Glide, so the poster view keeps its layout image.
        if (movie.icon != null && movie.icon.length() > 0) {
            Glide.with(this).load(movie.icon).into((ImageView) findViewById(R.id.img_poster));
        }

        findViewById(R.id.btn_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the movie captured in showMovie, not one looked up again.
                startActivity(VlcVideoActivity.intentFor(MovieDetailsActivity.this, movie));
            }
        });
    }
}
