/*
 * Plays live TV channels with LibVLC under an overlay menu of categories and channels, with an
 * info bar, EPG list, clock and status icons. onCreate builds the views, clock and player and
 * holds a screen wake lock. onStart restores saved positions, then either fetches categories and
 * the chosen category's channels or resumes the channels already loaded; onStop saves positions
 * and stops playback. Swipes, D-pad keys, list clicks and the picker dialog all play through
 * playChannelAt or playChannel, sharing channels, channelPos and categoryPos. Menu visibility
 * picks the video surface and how keys behave, and player preference 3 sends streams to another
 * app instead.
 */
package com.talnovik.foreverproiptv.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.talnovik.foreverproiptv.AppSettings;
import com.talnovik.foreverproiptv.ApiClient;
import com.talnovik.foreverproiptv.Application;
import com.talnovik.foreverproiptv.ClockTicker;
import com.talnovik.foreverproiptv.data.ChannelRepository;
import com.talnovik.foreverproiptv.data.FavoritesStore;
import com.talnovik.foreverproiptv.data.model.Category;
import com.talnovik.foreverproiptv.data.model.Channel;
import com.talnovik.foreverproiptv.data.model.FavoriteItem;
import com.talnovik.foreverproiptv.dialog.ChannelPickerDialog;
import com.supermedia.foreverproiptvpro.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

/**
 * One click listener serves both video surfaces and the coloured action buttons, while the
 * category and channel rows use the listeners in their own view holders below.
 */
public class PlayerActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView channelNameText;

    private LinearLayout menuLayout;

    private LinearLayout blueActionButton;
    private LinearLayout redActionButton;
    private LinearLayout greenActionButton;
    private LinearLayout yellowActionButton;

    private RecyclerView categoryRecycler;
    private LinearLayoutManager categoryLayoutManager;
    private CategoryAdapter categoryAdapter;
    private List<Category> categories;

    private RecyclerView channelRecycler;
    private LinearLayoutManager channelLayoutManager;
    private ChannelAdapter channelAdapter;
    private List<Channel> channels;
    private ProgressBar progressBar;

    /**
     * True after a channel row click and false after a category row click; ChannelViewHolder.bind
     * paints the playing channel red only while it is true.
     */
    private boolean channelFocused = true;

    /**
     * categoryId is the server id of the shown category, while categoryPos is its index in
     * categories, where index 0 is the favorites entry once loaded; channelPos indexes channels
     * and marks the playing channel. These and channelId are written to preferences in
     * savePlaybackState.
     */
    private int categoryId;
    private int channelId;
    private int categoryPos;
    private int channelPos;

    /**
     * Row views currently painted as selected, kept so the next click can repaint them plain
     * without rebinding; toggleMenu looks them up 100 ms after opening, and they stay null if that
     * row was not laid out.
     */
    private View selectedCategoryView;
    private View selectedChannelView;

    /**
     * Set by the row focus listeners to the last focused row; the yellow key and button toggle the
     * favorite at focusedChannelPos, and DPAD_DOWN compares both with the top fully visible rows.
     */
    private int focusedCategoryPos;
    private int focusedChannelPos;

    private TextView expireDateText;

    private FrameLayout infoBar;
    private ImageView channelLogo;
    private TextView infoBarChannelNameText;
    private TextView infoBarChannelNumText;
    private ImageView timeIcon;
    private ImageView infoBarTimeIcon;

    private TextView resolutionText;
    private TextView h264Text;
    private TextView h265Text;

    private PowerManager.WakeLock wakeLock;

    private SurfaceView playerSurface;
    private SurfaceView miniSurface;

    /**
     * Created in initVlc; releasePlayer takes a non-null vlc as the sign that both exist.
     */
    private LibVLC vlc = null;
    private MediaPlayer mediaPlayer = null;

    /**
     * A java.util.Timer cannot schedule again after cancel, so showInfoBarBriefly replaces it with
     * a new Timer each time it restarts the hide countdown.
     */
    private Timer hideTimer = new Timer();
    private TimerTask hideTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppSettings.init(getBaseContext());
        setContentView(R.layout.activity_player);

        initViews();

        setupClock();

        // initVlc must run before setupPlayerListeners, which sets the event listener on
        // mediaPlayer, and before toggleMenu, which attaches video output to it.
        initVlc();
        setupPlayerListeners();

        // The CATEGORY_ID extra also decides, in restorePlaybackState and loadCategories, whether
        // the saved category is used. CHANNEL_POS is the picked channel's list position.
        categoryId = getIntent().getIntExtra("CATEGORY_ID", 0);
        channelPos = getIntent().getIntExtra("CHANNEL_POS", 0);

        // Used only by the left/right and rewind/fast-forward keys to change the volume.
        audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

        // Flips the menu from its layout state and routes video to the matching surface; channels
        // is still empty here, so the playChannelAt it calls stops at its bounds check.
        toggleMenu();

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // SCREEN_DIM_WAKE_LOCK keeps the screen on, possibly dimmed; acquire has no timeout, so
        // the release in onDestroy is what ends it, and it is held for the whole life of the
        // activity.
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "FPRO:Player");
        wakeLock.acquire();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Frees the player and the LibVLC instance before the wake lock is released.
        releasePlayer();
        wakeLock.release();
    }

    /**
     * Looks up the views, wires clicks and adapters, and creates the empty categories and channels
     * lists that later loads fill in place; the adapters keep reading these same list objects.
     */
    private void initViews() {
        channelNameText = findViewById(R.id.txt_channel_name);
        expireDateText = findViewById(R.id.txt_expire_date);

        menuLayout = findViewById(R.id.player_menu);

        playerSurface = findViewById(R.id.player_surface_view);
        // The touch listener returns true on ACTION_UP only for swipes, which keeps a swipe from
        // also reaching the click listener below and toggling the menu; taps return false and stay
        // clicks.
        setupTouchSwipe();
        playerSurface.setOnClickListener(this);
        miniSurface = findViewById(R.id.player_surface_view_mini);
        progressBar = findViewById(R.id.pbar_player);

        blueActionButton = findViewById(R.id.oval_blue_action);
        blueActionButton.setOnClickListener(this);

        redActionButton = findViewById(R.id.oval_red_action);
        redActionButton.setOnClickListener(this);

        yellowActionButton = findViewById(R.id.oval_yellow_action);
        yellowActionButton.setOnClickListener(this);

        greenActionButton = findViewById(R.id.oval_green_action);
        greenActionButton.setOnClickListener(this);

        categoryRecycler = findViewById(R.id.rv_categories);
        channelRecycler = findViewById(R.id.rv_channels);

        categoryLayoutManager = new LinearLayoutManager(this);
        categoryRecycler.setLayoutManager(categoryLayoutManager);

        channelLayoutManager = new LinearLayoutManager(this);
        channelRecycler.setLayoutManager(channelLayoutManager);

        categories = new ArrayList<>();
        channels = new ArrayList<>();

        categoryAdapter = new CategoryAdapter();
        channelAdapter = new ChannelAdapter();

        categoryRecycler.setAdapter(categoryAdapter);
        channelRecycler.setAdapter(channelAdapter);

        // With no stored expiry date the empty default leaves only the label.
        expireDateText.setText("Expires on: " + AppSettings.getPreferences(this)
                .getString("SP_VAR_SUBSCRIPTION_EXPIRE_DATE", ""));

        infoBar = findViewById(R.id.info_bar);
        channelLogo = findViewById(R.id.img_info_bar_channel_image);
        infoBarTimeIcon = findViewById(R.id.img_info_bar_day_time);
        infoBarChannelNumText = findViewById(R.id.txt_info_bar_channel_num);
        infoBarChannelNameText = findViewById(R.id.txt_info_bar_channel_name);

        resolutionText = findViewById(R.id.txt_resolution);
        h264Text = findViewById(R.id.txt_h264);
        h265Text = findViewById(R.id.txt_h265);

        miniSurface.setOnClickListener(this);

        timeIcon = findViewById(R.id.img_day_time);
        wifiIcon = findViewById(R.id.img_connection);
        // The first icon comes from the connection type: Wi-Fi shows Wi-Fi and any other type shows
        // ethernet. Each clock tick may later replace it based on signal strength.
        if (AppSettings.getNetworkType(this) == ConnectivityManager.TYPE_WIFI) {
            wifiIcon.setImageResource(R.drawable.ic_baseline_wifi_24);
        } else {
            wifiIcon.setImageResource(R.drawable.ic_baseline_settings_ethernet_24);
        }

        // Must be set up before any playChannelAt, because the EPG adapter reads epgEntries.
        epgEntries = new ArrayList<>();
        epgAdapter = new EpgAdapter();
        epgRecycler = findViewById(R.id.rv_epg);
        epgRecycler.setLayoutManager(new LinearLayoutManager(this));
        epgRecycler.setAdapter(epgAdapter);
    }

    /**
     * Locked ids are stored as strings, so the int id is turned into its decimal text before
     * comparing; a missing preference yields an empty set, and nothing counts as locked.
     */
    private boolean isPackageLocked(int packageId) {
        Set<String> locked_packages =
                AppSettings.getPreferences(this).getStringSet("SP_VAR_LOCKED_PACKAGES_SET", new HashSet<>());

        for (String locked_package_id : locked_packages) {
            if (locked_package_id.equals("" + packageId)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Categories load first, then the channels of the chosen category. An error in either shows a
     * toast and leaves the lists as they were.
     */
    private void loadCategories() {
        ChannelRepository
                .getInstance()
                .getCategories(new ChannelRepository.CategoriesCallback() {
                    @Override
                    public void onError(Exception error) {
                        Toast.makeText(PlayerActivity.this, "Failed to load channels, please try again", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(List<Category> categoryList) {
                        // Insertion sort by sortOrder: each unlocked category goes before the
                        // first entry whose sortOrder is strictly greater, so ties keep the
                        // server's order. Example: with orders 2 and 5 loaded, a 3 goes to index 1
                        // giving 2, 3, 5, and a second 5 goes to the end after the first.
                        for (Category category : categoryList) {
                            if (!isPackageLocked(category.id)) {
                                int pos = categories.size();

                                for (int i = 0; i < categories.size(); i++) {
                                    if (category.sortOrder < categories.get(i).sortOrder) {
                                        pos = i;
                                        break;
                                    }
                                }

                                categories.add(pos, category);
                            }
                        }

                        // add favorites category
                        categories.add(0, new Category(-5, getResources().getString(R.string.txt_favorites), "", 0, 0, 0, null));
                        // Without a CATEGORY_ID extra the restored categoryPos picks the category,
                        // and restorePlaybackState turns a saved 0 into 1, so the favorites entry
                        // at index 0 is not picked this way. With the extra, categoryPos is looked
                        // up from the id and keeps its restored value if no category matches.
                        if (categories.size() > 0 && !getIntent().hasExtra("CATEGORY_ID")) {
                            categoryId = categories.get(categoryPos).id;

                            Log.i("CURRENT_CATEGORY", "has no extra cid: " + categoryId);
                            Log.i("CURRENT_CATEGORY", "has no extra cpos: " + categoryPos);
                        } else {
                            Log.i("CURRENT_CATEGORY", "has extra cid: " + categoryId);
                            Log.i("CURRENT_CATEGORY", "has extra cpos: " + categoryPos);

                            for (int i = 0; i < categories.size(); i++) {
                                if (categories.get(i).id == categoryId) {
                                    categoryPos = i;
                                    break;
                                }
                            }
                        }

                        // Rebinding paints the row at the settled categoryPos as selected.
                        categoryAdapter.notifyDataSetChanged();

                        // On this path onStart found channels empty, so addAll below fills an
                        // empty list; the request uses the categoryId settled above.
                        ChannelRepository
                                .getInstance()
                                .getChannels(categoryId, new ChannelRepository.ChannelsCallback() {
                                    @Override
                                    public void onError(Exception error) {
                                        Toast.makeText(PlayerActivity.this, "Failed to load channels, please try again", Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onSuccess(List<Channel> channelList) {
                                        channels.addAll(channelList);
                                        channelAdapter.notifyDataSetChanged();

                                        if (channels.size() > 0) {
                                            // A restored position past the end of this
                                            // category's list starts at its first channel.
                                            if (channelPos >= channels.size()) {
                                                channelPos = 0;
                                            }

                                            // With preference 3 no channel starts here, so no
                                            // external app opens on load; other values play
                                            // channelPos in VLC and show its name and the info
                                            // bar.
                                            int player =
                                                    AppSettings.getPreferences(PlayerActivity.this)
                                                            .getInt("SP_APPLICATION_PLAYER", 1);

                                            if (player != 3) {
                                                playChannelAt(channelPos);
                                                channelNameText.setText(channels.get(channelPos).name);
                                                showInfoBarBriefly();
                                            }
                                        } else {
                                            Toast.makeText(PlayerActivity.this, "Failed to load channels, please try again", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                    }
                }, false);
    }

    /**
     * Swaps the channel list for a category picked in the menu without starting playback; id -5 is
     * the favorites entry added in loadCategories. The old list stays on screen until the answer
     * arrives, and a failed favorites request leaves it as it was.
     */
    private void loadChannelsOfCategory(int categoryId) {
        channelLayoutManager.scrollToPositionWithOffset(0, 0);

        if (categoryId == -5) {
            // Favorites of type 1 are the channel favorites that toggleFavorite and
            // toggleItemFavorite store; each becomes a Channel built from the favorite's id,
            // title, icon and url.
            ChannelRepository
                    .getInstance()
                    .getFavorites(1, new ChannelRepository.FavoritesCallback() {
                        @Override
                        public void onError(Exception error) {
                        }

                        @Override
                        public void onSuccess(List<FavoriteItem> favorites) {
                            List<Channel> channelsOfFavorites = new ArrayList<>();
                            for (FavoriteItem fav : favorites) {
                                channelsOfFavorites.add(
                                        new Channel(
                                                fav.id, fav.title,
                                                fav.icon, -1,
                                                fav.url, 0,
                                                true));
                            }

                            channels.clear();
                            channels.addAll(channelsOfFavorites);
                            channelAdapter.notifyDataSetChanged();

                            if (channels.size() == 0) {
                                Toast.makeText(PlayerActivity.this,
                                        "Failed to load channels, please try again",
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        } else {
            ChannelRepository
                    .getInstance()
                    .getChannels(categoryId, new ChannelRepository.ChannelsCallback() {
                        @Override
                        public void onError(Exception error) {
                            Toast.makeText(PlayerActivity.this, "Failed to load channels, please try again", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess(List<Channel> channelList) {
                            channels.clear();
                            channels.addAll(channelList);
                            channelAdapter.notifyDataSetChanged();

                            if (channels.size() == 0) {
                                Toast.makeText(PlayerActivity.this,
                                        "Failed to load channels, please try again",
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }
    }

    /**
     * Reads the saved ids and positions for onStart, all defaulting to 0 except categoryPos.
     * Turning a saved categoryPos of 0 into 1 also resets channelPos, since that saved index
     * pointed into the favorites list and not into the category now chosen.
     */
    private void restorePlaybackState() {
        channelId = AppSettings.getPreferences(this).getInt("SP_PLAYER_CHANNEL_ID", 0);
        channelPos = AppSettings.getPreferences(this).getInt("SP_PLAYER_CHANNEL_POS", 0);
        categoryPos = AppSettings.getPreferences(this).getInt("SP_PLAYER_CATEGORY_POS", 1);
        // category pos is 1 to avoid selecting favorite category
        if (categoryPos == 0) {
            categoryPos = 1;
            channelPos = 0;
        }

        if (!getIntent().hasExtra("CATEGORY_ID")) {
            categoryId = AppSettings.getPreferences(this).getInt("SP_PLAYER_CATEGORY_ID", 0);
        }

        // A channel picked in LiveActivity plays first; later starts come back to the saved one.
        if (getIntent().hasExtra("CHANNEL_POS")) {
            channelPos = getIntent().getIntExtra("CHANNEL_POS", 0);
            getIntent().removeExtra("CHANNEL_POS");
        }
    }

    /**
     * Plays the channel at an index of channels and records it in channelPos even when the index
     * is out of range, in which case it only stops playback. Stopping comes first, so the old
     * stream ends before VLC or the external app starts the new one. For VLC it loads the EPG,
     * fills the info bar and starts the stream; the number is 1-based and zero-padded, so position
     * 6 shows "0007".
     */
    private void playChannelAt(int position) {
        channelPos = position;

        // stop previous channel's playback
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }

        if (channels.size() == 0 || position >= channels.size()) {
            return;
        }

        Channel channel = channels.get(position);

        int player = AppSettings.getPreferences(this).getInt("SP_APPLICATION_PLAYER", 1);
        if (player == 3) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(channel.getStreamUrl()), "video/*");

            startActivity(intent);
        } else {
            loadEpg(channel.id);

            infoBarChannelNameText.setText("" + channel.name);
            infoBarChannelNumText.setText(String.format("%04d", position + 1));
            // A null or blank logo leaves the previous channel's image in place; otherwise the old
            // image is cleared first so it does not show while Glide loads the new one.
            if (channel.logo != null) {
                if (channel.logo.trim().length() > 0) {
                    channelLogo.setImageResource(0);
                    Glide.with(Application.getContext())
                            .load(channel.logo)
                            .into(channelLogo);
                }
            }

            // Hardware decoding is enabled without being forced. The player keeps its own
            // reference after setMedia, so the local Media is released at once.
            Media media = new Media(vlc, Uri.parse(channel.getStreamUrl()));
            media.setHWDecoderEnabled(true, false);

            mediaPlayer.setMedia(media);
            media.release();

            mediaPlayer.play();
        }
    }

    /**
     * Plays a Channel object that need not belong to channels, as the picker dialog supplies.
     * channelPos is left alone, so swipes and arrow keys go on from the previous list position,
     * and the info bar number shows "0000". Unlike playChannelAt, the external player path does
     * not stop VLC first.
     */
    private void playChannel(Channel channel) {
        int player = AppSettings.getPreferences(this).getInt("SP_APPLICATION_PLAYER", 1);
        if (player == 3) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(channel.getStreamUrl()), "video/*");
            startActivity(intent);
        } else {
            // stop playback of previous channel
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }

            loadEpg(channel.id);

            infoBarChannelNameText.setText("" + channel.name);
            infoBarChannelNumText.setText(String.format("%04d", 0));
            if (channel.logo != null) {
                if (channel.logo.trim().length() > 0) {
                    channelLogo.setImageResource(0);
                    Glide.with(Application.getContext()).load(channel.logo).into(channelLogo);
                }
            }

            Media media = new Media(vlc, Uri.parse(channel.getStreamUrl()));
            media.setHWDecoderEnabled(true, false);

            mediaPlayer.setMedia(media);
            media.release();

            mediaPlayer.play();
        }
    }

    /**
     * mediaPlayer is released before the LibVLC instance it was created from.
     */
    private void releasePlayer() {
        if (vlc != null) {
            mediaPlayer.release();
            vlc.release();
        }
    }

    /**
     * Called from onStop; restorePlaybackState reads these keys back on the next onStart.
     */
    private void savePlaybackState() {
        AppSettings.getPreferences(this).edit().putInt("SP_PLAYER_CATEGORY_ID", categoryId).apply();
        AppSettings.getPreferences(this).edit().putInt("SP_PLAYER_CHANNEL_ID", channelId).apply();
        AppSettings.getPreferences(this).edit().putInt("SP_PLAYER_CHANNEL_POS", channelPos).apply();
        AppSettings.getPreferences(this).edit().putInt("SP_PLAYER_CATEGORY_POS", categoryPos).apply();
    }

    private AudioManager audioManager;

    /**
     * Detaches any views first so the vout can be pointed at the given surface. Each new video
     * layout updates the resolution label: 1920 by 1080 shows "1920 * 1080", and a zero width
     * shows "-- * --".
     */
    private void attachVideoOutput(SurfaceView surfaceView) {
        IVLCVout vlcVout = mediaPlayer.getVLCVout();

        if (vlcVout.areViewsAttached()) {
            vlcVout.detachViews();
        }

        vlcVout.setVideoView(surfaceView);
        vlcVout.attachViews(new IVLCVout.OnNewVideoLayoutListener() {
            @Override
            public void onNewVideoLayout(IVLCVout vout, int width, int height,
                                         int visibleWidth, int visibleHeight,
                                         int sarNum, int sarDen) {
                resolutionText.setText(width == 0 ? "-- * --" : (width + " * " + height));
            }
        });
    }

    /**
     * Sizes the VLC window to the view and sets scale 0 with the view's own aspect ratio, so the
     * picture fills the view; a 1280 by 720 view gives "1280:720". Called from VideoSizeRunnable
     * once the view has been measured.
     */
    final void setVideoSize(int width, int height) {
        mediaPlayer.getVLCVout().setWindowSize(width, height);

        mediaPlayer.setScale(0);
        mediaPlayer.setAspectRatio(width + ":" + height);
    }

    /**
     * Defers sizing until the view's next draw, when its width and height are known; the listener
     * removes itself after one run.
     */
    private void scheduleVideoSizeUpdate(View view) {
        view.getViewTreeObserver().addOnPreDrawListener(
                new VideoSizeOnPreDrawListener(this, view)
        );
    }

    /**
     * X positions of the last ACTION_DOWN and ACTION_UP on the full-screen surface, compared to
     * detect swipes.
     */
    private float touchDownX;
    private float touchUpX;

    private void setupTouchSwipe() {
        playerSurface.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    touchDownX = motionEvent.getX();
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    touchUpX = motionEvent.getX();
                    // A move of 100 px or more to the right plays the next channel, and 100 px or
                    // more to the left plays the previous one; down at 300 and up at 450 is +150,
                    // a next-channel swipe. While the menu is open, or at either end of the list,
                    // the swipe is consumed with no change.
                    if (touchUpX - touchDownX >= 100) {
                        if (menuLayout.getVisibility() == View.VISIBLE) {
                            return true;
                        }

                        if (channelPos + 1 < channels.size()) {
                            channelPos = channelPos + 1;
                            playChannelAt(channelPos);
                            showInfoBarBriefly();
                            return true;
                        } else {
                            return true;
                        }
                    } else if (touchUpX - touchDownX <= -100) {
                        if (menuLayout.getVisibility() == View.VISIBLE) {
                            return true;
                        }

                        if (channelPos != 0) {
                            channelPos = channelPos - 1;
                            playChannelAt(channelPos);
                            showInfoBarBriefly();
                            return true;
                        } else {
                            return true;
                        }
                    }
                }
                return false;
            }
        });
    }

    /**
     * Shows the activation code, two dates and the MAC address in an alert; missing preferences
     * become empty strings in the %s slots.
     */
    private void showAccountInfo() {
        String code =
                AppSettings.getPreferences(this).getString("SP_VAR_ACTIVATION_CODE", "");
        String expireDate =
                AppSettings.getPreferences(this).getString("SP_VAR_SUBSCRIPTION_EXPIRE_DATE", "");
        String activationDate =
                AppSettings.getPreferences(this).getString("SP_VAR_SUBSCRIPTION_EXPIRE_DATE", "");

        String detailsTemplate =
                "Code                 : %s\nStart Date         : %s\nExpire Date       : %s\nMac Address   : %s";

        String details
                = String.format(
                detailsTemplate,
                code, activationDate, expireDate, AppSettings.macAddress(this));

        AppSettings.showAlert(
                PlayerActivity.this,
                getResources().getString(R.string.txt_account_info),
                details
        );
    }

    /**
     * Hides the progress bar, then either closes the menu and moves video to the full-screen
     * surface, or opens it with video in the mini surface. Either way playback restarts at
     * channelPos on the newly attached surface, and the surface is resized on its next draw.
     */
    private void toggleMenu() {
        progressBar.setVisibility(View.GONE);

        if (menuLayout.getVisibility() == View.VISIBLE) {
            menuLayout.setVisibility(View.GONE);

            miniSurface.setVisibility(View.GONE);
            playerSurface.setVisibility(View.VISIBLE);

            attachVideoOutput(playerSurface);
            scheduleVideoSizeUpdate(playerSurface);

            playChannelAt(channelPos);
        } else {
            menuLayout.setVisibility(View.VISIBLE);

            playerSurface.setVisibility(View.GONE);
            miniSurface.setVisibility(View.VISIBLE);

            attachVideoOutput(miniSurface);
            scheduleVideoSizeUpdate(miniSurface);

            playChannelAt(channelPos);

            // The scroll target is the selected index plus the visible row span minus one. Rows 0
            // to 7 visible and categoryPos 10 give 10 + 7 - 1 = 16, so scrolling down to show 16
            // leaves row 10 near the top.
            int firstVisiblePosition = categoryLayoutManager.findFirstVisibleItemPosition();
            int lastVisiblePosition = categoryLayoutManager.findLastVisibleItemPosition();
            int scrollTo =
                    categoryPos + (lastVisiblePosition - firstVisiblePosition) - 1;
            categoryRecycler.scrollToPosition(scrollTo);

            firstVisiblePosition = channelLayoutManager.findFirstVisibleItemPosition();
            lastVisiblePosition = channelLayoutManager.findLastVisibleItemPosition();
            scrollTo =
                    channelPos + (lastVisiblePosition - firstVisiblePosition) - 1;
            channelRecycler.scrollToPosition(scrollTo);

            // Row views exist only after the scroll's layout pass, so they are looked up 100 ms
            // later; findViewByPosition returns null for a row that is not laid out.
            new Handler().postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            selectedCategoryView = categoryLayoutManager.findViewByPosition(categoryPos);
                            selectedChannelView = channelLayoutManager.findViewByPosition(channelPos);
                        }
                    }, 100);
        }
    }

    /**
     * Shows the info bar for 5 seconds counted from the latest call, since each call cancels the
     * pending hide; while the menu is open nothing is shown.
     */
    private void showInfoBarBriefly() {
        if (menuLayout.getVisibility() == View.VISIBLE) {
            return;
        }

        infoBar.setVisibility(View.VISIBLE);

        hideTimer.cancel();
        hideTimer = new Timer();
        hideTask = new InfoBarHideTask();
        hideTimer.schedule(hideTask, 1000 * 5);
    }

    /**
     * Replaced by loadEpg for every channel; the EPG adapter and view holders always read the
     * current list.
     */
    private List<EpgEntry> epgEntries;
    private EpgAdapter epgAdapter;
    private RecyclerView epgRecycler;
    private LinearLayout epgContainer;

    /**
     * Binds one EPG row from the current epgEntries list, with the title, start and end text as
     * the server sent them.
     */
    private class EpgViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private TextView startView;
        private TextView endView;

        public EpgViewHolder(@NonNull View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.txt_title);
            startView = itemView.findViewById(R.id.txt_start);
            endView = itemView.findViewById(R.id.txt_end);
        }

        private void bindEntry(int position) {
            EpgEntry entry = epgEntries.get(position);
            titleView.setText(entry.title);

            startView.setText(entry.startTime);
            endView.setText(entry.endTime);
        }
    }

    /**
     * Reads epgEntries directly, and loadEpg puts a new list there before refreshing.
     */
    private class EpgAdapter extends RecyclerView.Adapter<EpgViewHolder> {

        @NonNull
        @Override
        public EpgViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View itemView =
                    inflater.inflate(R.layout.epg_list_item, parent, false);
            return new EpgViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull EpgViewHolder holder, int position) {
            holder.bindEntry(position);
        }

        @Override
        public int getItemCount() {
            return epgEntries.size();
        }
    }

    /**
     * Fetches the channels for id -1 and shows them in ChannelPickerDialog only once they arrive;
     * a failed request shows nothing. The callback's channels parameter hides the field, so the
     * activity's list is left untouched.
     */
    private void showChannelPicker() {
        final ChannelPickerDialog dialog = new ChannelPickerDialog();
        dialog.setListener(new ChannelPickerDialog.ItemSelectListener() {
            @Override
            public void onItemSelected(int pos, Object item) {
                // Toggling the menu restarts the stream at channelPos, and playChannel then
                // replaces it with the picked channel.
                toggleMenu();

                playChannel((Channel) item);
            }
        });

        ChannelRepository
                .getInstance()
                .getChannels(-1, new ChannelRepository.ChannelsCallback() {
                    @Override
                    public void onError(Exception error) {
                    }

                    @Override
                    public void onSuccess(List<Channel> channels) {
                        dialog.setItems(channels);
                        dialog.show(getSupportFragmentManager(), "channels_list");
                    }
                });
    }

    private ImageView wifiIcon;

    /**
     * Buffering events look for the first track of type 1, treated as video, and light the H264 or
     * H265 label from its codec string; any other codec returns and leaves both labels as they
     * were. Failures while reading tracks are only logged, and the Playing event hides the
     * progress bar.
     */
    private void setupPlayerListeners() {
        mediaPlayer.setEventListener(new MediaPlayer.EventListener() {
            @Override
            public void onEvent(MediaPlayer.Event event) {
                switch (event.type) {
                    case MediaPlayer.Event.Buffering:
                        try {
                            int trackCount = mediaPlayer.getMedia().getTrackCount();
                            for (int i = 0; i < trackCount; i++) {
                                Media.Track track = mediaPlayer.getMedia().getTrack(i);
                                if (track.type == 1) {
                                    if (((Media.VideoTrack) track).originalCodec.contains("H264")) {
                                        h264Text.setTextColor(
                                                getResources().getColor(R.color.colorAccent));
                                        h265Text.setTextColor(
                                                getResources().getColor(R.color.colorTextGray));
                                    } else if (((Media.VideoTrack) track).originalCodec.contains("H265")) {
                                        h264Text.setTextColor(
                                                getResources().getColor(R.color.colorTextGray));
                                        h265Text.setTextColor(
                                                getResources().getColor(R.color.colorAccent));
                                    } else {
                                        return;
                                    }

                                    break;
                                }
                            }
                        } catch (Exception e) {
                            Log.e("META", "" + e.getMessage());
                        }
                        break;
                    case MediaPlayer.Event.Playing:
                        progressBar.setVisibility(View.GONE);
                        break;
                }
            }
        });

        // Sizes video for the mini surface on its next draw; onStart calls this method again after
        // stopPlayback, which adds another one-shot size update.
        scheduleVideoSizeUpdate(miniSurface);
    }

    /**
     * Stops the stream, detaches video and drops the event listener; onStart restores the last two
     * before playing again.
     */
    private void stopPlayback() {
        mediaPlayer.stop();
        mediaPlayer.getVLCVout().detachViews();
        mediaPlayer.setEventListener(null);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.oval_blue_action:
                showChannelPicker();

                break;
            case R.id.oval_green_action:
                showAccountInfo();

                break;
            case R.id.oval_yellow_action:
                // A focused row left from a longer list has no channel in this one.
                if (focusedChannelPos < channels.size()) {
                    toggleFavorite(channels.get(focusedChannelPos));
                }

                break;
            case R.id.player_surface_view:
            case R.id.player_surface_view_mini:
                toggleMenu();

                break;
        }
    }

    /**
     * Keys that change the channel act only with the menu closed: up plays the next channel and
     * down the previous one, stopping at the ends. With the menu open, up and down return false so
     * the lists keep their default focus movement. Cases that do not return, such as the volume
     * and favorite keys, fall through to the default handling.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER
                || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            // With the menu open the key falls through, so the focused row receives it.
            if (menuLayout.getVisibility() != View.VISIBLE) {
                toggleMenu();

                return true;
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Back closes the menu for the built-in player; otherwise it falls through to the
            // default handling, which ends the activity.
            int player = AppSettings.getPreferences(this).getInt("SP_APPLICATION_PLAYER", 1);
            if (menuLayout.getVisibility() == View.VISIBLE && player != 3) {
                toggleMenu();

                return true;
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
            // Returning false lets the menu lists move focus on DPAD_UP, and at the last channel
            // there is nothing further to play.
            if (menuLayout.getVisibility() == View.VISIBLE || channelPos + 1 >= channels.size()) {
                return false;
            }

            channelPos++;

            playChannelAt(channelPos);
            showInfoBarBriefly();

            return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
            if (menuLayout.getVisibility() == View.VISIBLE || channelPos == 0) {
                // keep the focused rows aligned to the top of the lists
                int topChannelPos = channelLayoutManager.findFirstCompletelyVisibleItemPosition();
                if (focusedChannelPos == topChannelPos) {
                    channelLayoutManager.scrollToPositionWithOffset(topChannelPos, 0);
                }

                int topCategoryPos = categoryLayoutManager.findFirstCompletelyVisibleItemPosition();
                if (focusedCategoryPos == topCategoryPos) {
                    categoryLayoutManager.scrollToPositionWithOffset(topCategoryPos, 0);
                }

                return false;
            }

            channelPos--;

            playChannelAt(channelPos);
            showInfoBarBriefly();

            return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_REWIND
                || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
            try {
                if (menuLayout.getVisibility() != View.VISIBLE) {
                    // Flags 5 combine FLAG_SHOW_UI and FLAG_PLAY_SOUND, so the system volume panel
                    // shows and a sound plays; any error is ignored.
                    audioManager.adjustVolume(AudioManager.ADJUST_LOWER, 5);
                }
            } catch (Exception e) {
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD
                || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
            try {
                if (menuLayout.getVisibility() != View.VISIBLE) {
                    audioManager.adjustVolume(AudioManager.ADJUST_RAISE, 5);
                }
            } catch (Exception e) {
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_PROG_YELLOW
                || event.getKeyCode() == KeyEvent.KEYCODE_F3
                || event.getKeyCode() == KeyEvent.KEYCODE_F) {
            if (focusedChannelPos < channels.size()) {
                toggleFavorite(channels.get(focusedChannelPos));
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_TV_INPUT_HDMI_2
                || event.getKeyCode() == KeyEvent.KEYCODE_PROG_GREEN
                || event.getKeyCode() == 5088
                || event.getKeyCode() == KeyEvent.KEYCODE_I) {
            showAccountInfo();

            return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_PROG_BLUE
                || event.getKeyCode() == KeyEvent.KEYCODE_F4
                || event.getKeyCode() == KeyEvent.KEYCODE_S) {
            showChannelPicker();

            return true;
        } else if (menuLayout.getVisibility() == View.VISIBLE
                && event.getKeyCode() == KeyEvent.KEYCODE_1) {
            showChannelPicker();

            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Adds the channel to favorites with type 1 if it is not stored, else removes it, and toasts
     * which happened; the stored url is channel.link, not getStreamUrl.
     */
    private void toggleFavorite(Channel channel) {
        FavoritesStore store = new FavoritesStore(PlayerActivity.this);
        if (!store.isFavorite(channel.id, 1)) {
            FavoriteItem favoriteItem = new FavoriteItem();
            favoriteItem.id = channel.id;
            favoriteItem.title = channel.name;
            favoriteItem.icon = channel.logo;
            favoriteItem.type = 1;
            favoriteItem.url = channel.link;

            store.addFavorite(favoriteItem);

            Toast.makeText(PlayerActivity.this,
                    "Channel has been added to the favorites list",
                    Toast.LENGTH_SHORT).show();
        } else {
            store.removeFavorite(channel.id, 1);

            Toast.makeText(PlayerActivity.this,
                    "Channel has been removed from the favorites list",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A TimerTask runs on the timer's own thread, so hiding the bar is posted to the UI thread.
     */
    private class InfoBarHideTask extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    infoBar.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Row for one category; position is set in bind, and the focus listener copies it to
     * focusedCategoryPos.
     */
    class CategoryViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        private LinearLayout itemHolder;
        private ImageView imageView;
        private TextView nameView;
        private TextView numberView;

        private int position;

        public CategoryViewHolder(View view) {
            super(view);

            itemHolder = view.findViewById(R.id.item_holder);
            imageView = view.findViewById(R.id.img_category_image);
            nameView = view.findViewById(R.id.txt_category_name);
            numberView = view.findViewById(R.id.txt_category_number);

            itemHolder.setOnClickListener(this);
            itemHolder.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        focusedCategoryPos = position;
                    }
                }
            });
        }

        private void bind(int position) {
            this.position = position;

            // Numbers are 1-based with two digits, so the favorites entry at index 0 shows "01".
            numberView.setText(String.format("%02d", position + 1));

            Category category = categories.get(position);
            nameView.setText("" + category.name);

            // Null or empty image URLs load the placeholder drawable instead.
            if (category.image == null || category.image.length() == 0) {
                Glide.with(PlayerActivity.this)
                        .load(R.drawable.placeholder)
                        .into(imageView);
            } else {
                Glide.with(PlayerActivity.this)
                        .load(category.image)
                        .into(imageView);
            }

            // Paints each bound row from categoryPos, so recycled views do not keep an old
            // highlight.
            if (categoryPos == position) {
                itemView.setBackgroundColor(Color.parseColor("#B2F44336"));
            } else {
                itemView.setBackgroundColor(Color.TRANSPARENT);
            }
        }

        /**
         * Loads the category's channels, then marks it selected by repainting the old and new row
         * views directly; clearing channelFocused keeps the new list from painting a red row at a
         * channelPos taken from another category.
         */
        @Override
        public void onClick(View v) {
            channelFocused = false;

            Log.i("CATEGORY_ID", "" + categories.get(this.position).id);

            loadChannelsOfCategory(categories.get(this.position).id);

            categoryPos = this.position;
            if (selectedCategoryView != null) {
                selectedCategoryView.setBackgroundColor(Color.TRANSPARENT);
            }

            selectedCategoryView = itemView;
            selectedCategoryView.setBackgroundColor(Color.parseColor("#B2F44336"));
        }
    }

    class CategoryAdapter extends RecyclerView.Adapter<CategoryViewHolder> {
        @Override
        public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE
            );
            View view = inflater.inflate(
                    R.layout.list_item_categories_player_activity,
                    parent, false
            );
            return new CategoryViewHolder(view);
        }

        @Override
        public void onBindViewHolder(CategoryViewHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }
    }

    /**
     * Row for one channel: focus turns its text black and losing focus turns it white, which also
     * clears the playing channel's red until the next bind; a long press opens a one-item menu
     * that toggles the row's favorite.
     */
    class ChannelViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener,
            PopupMenu.OnMenuItemClickListener {
        private int position;

        private LinearLayout itemHolder;
        private TextView numberView;
        private TextView nameView;

        private PopupMenu popupMenu;

        public ChannelViewHolder(View view) {
            super(view);

            itemHolder = view.findViewById(R.id.item_holder);
            numberView = view.findViewById(R.id.txt_channel_number);
            nameView = view.findViewById(R.id.txt_channel_name);

            itemHolder.setOnClickListener(this);
            itemHolder.setOnLongClickListener(this);
            itemHolder.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    int color = hasFocus ? Color.BLACK : Color.WHITE;

                    if (hasFocus) {
                        focusedChannelPos = position;
                    }

                    numberView.setTextColor(color);
                    nameView.setTextColor(color);
                }
            });

            // The popup is built once per view holder and anchored to its row, so it acts on
            // whatever position the holder was last bound to.
            popupMenu = new PopupMenu(PlayerActivity.this, view);
            popupMenu.getMenu().add(R.string.txt_add_favorite);
            popupMenu.setOnMenuItemClickListener(this);
        }

        private void bind(int position) {
            this.position = position;

            // Numbers are 1-based with four digits, like the info bar, so index 0 shows "0001".
            numberView.setText(String.format("%04d", position + 1));

            Channel channel = channels.get(position);

            nameView.setText(channel.name);

            if (channelFocused) {
                nameView.setTextColor(position == channelPos ? Color.RED : Color.WHITE);
            } else {
                nameView.setTextColor(Color.WHITE);
            }
        }

        /**
         * Same add-or-remove as toggleFavorite, but for the channel at this row's bound position.
         */
        public void toggleItemFavorite() {
            FavoritesStore store = new FavoritesStore(PlayerActivity.this);
            Channel channel = channels.get(position);

            if (!store.isFavorite(channel.id, 1)) {
                FavoriteItem favoriteItem = new FavoriteItem();
                favoriteItem.id = channel.id;
                favoriteItem.title = channel.name;
                favoriteItem.icon = channel.logo;
                favoriteItem.type = 1;
                favoriteItem.url = channel.link;

                store.addFavorite(favoriteItem);

                Toast.makeText(PlayerActivity.this,
                        "Channel has been added to the favorites list",
                        Toast.LENGTH_SHORT).show();
            } else {
                store.removeFavorite(channel.id, 1);

                Toast.makeText(PlayerActivity.this,
                        "Channel has been removed from the favorites list",
                        Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Clicking the channel already playing toggles the menu; any other row starts playing,
         * updates the name label and moves the red mark from the previous row to this one.
         */
        @Override
        public void onClick(View view) {
            channelFocused = true;

            if (channelPos == position) {
                toggleMenu();

                return;
            }

            playChannelAt(position);
            showInfoBarBriefly();

            Channel channel = channels.get(position);
            channelNameText.setText("" + channel.name);

            if (selectedChannelView != null) {
                TextView channelNameInSelectedChannelView =
                        selectedChannelView.findViewById(R.id.txt_channel_name);
                channelNameInSelectedChannelView.setTextColor(Color.WHITE);
            }

            selectedChannelView = itemView;
            nameView.setTextColor(Color.RED);
        }

        @Override
        public boolean onLongClick(View v) {
            popupMenu.show();

            return true;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            toggleItemFavorite();
            popupMenu.dismiss();

            return true;
        }
    }

    class ChannelAdapter extends RecyclerView.Adapter<ChannelViewHolder> {

        @Override
        public ChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE
            );
            View view = inflater.inflate(
                    R.layout.list_item_channels_player_activity,
                    parent, false
            );
            return new ChannelViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ChannelViewHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            return channels.size();
        }
    }

    /**
     * Sends an EPG request for one channel with the device time zone id and fills a fresh list
     * from the "all" array of the reply. An entry missing title, start or end is skipped, a reply
     * without "all" hides epgContainer when it is set, and a failed request adds nothing.
     */
    private void loadEpg(int channelId) {
        TimeZone tz = TimeZone.getDefault();

        // Each request fills its own list, so an answer that comes after the next channel's request
        // lands in a list that is no longer shown.
        final List<EpgEntry> entries = new ArrayList<>();
        epgEntries = entries;

        JSONObject request = new JSONObject();
        try {
            request.put("mode", "epg");
            request.put("channel_id", channelId);
            request.put("timezone", "" + tz.getID());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient
                .getInstance()
                .request(request, new ApiClient.ResponseCallback() {
                    @Override
                    public void onError(VolleyError error) {
                    }

                    @Override
                    public void onResponse(JSONObject response) {
                        JSONArray epgListInJSONArray = null;

                        Log.e("EPG", response.toString() + "RES");

                        try {
                            epgListInJSONArray = response.getJSONArray("all");
                        } catch (JSONException e) {
                            if (epgContainer != null) {
                                epgContainer.setVisibility(View.GONE);
                            }

                            Log.e("EPG Error", "" + e.getMessage());
                        }

                        if (epgListInJSONArray != null) {
                            for (int i = 0; i < epgListInJSONArray.length(); i++) {
                                EpgEntry epgEntry = new EpgEntry();
                                try {
                                    JSONObject entryObject = epgListInJSONArray.getJSONObject(i);

                                    epgEntry.title = entryObject.getString("title");
                                    entryObject.getString("description");
                                    epgEntry.startTime = entryObject.getString("start");
                                    epgEntry.endTime = entryObject.getString("end");

                                    entries.add(epgEntry);
                                } catch (JSONException e) {
                                    e.printStackTrace();

                                    Log.e("EPG Error", "" + e.getMessage());
                                }
                            }
                        }

                        Log.e("EPG List", epgEntries.size() + "RES");
                        epgAdapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * One EPG row, with its title and its start and end times kept as the strings the server sent.
     */
    private class EpgEntry {
        public String title;
        public String startTime;
        public String endTime;
    }

    /**
     * Sets the date line once, as dd/MM/yyyy in the default locale, then lets ClockTicker update
     * the clocks, the Wi-Fi icon and the day/night icons on each time change.
     */
    private void setupClock() {
        String dateStringWithFormat =
                new SimpleDateFormat(
                        "dd/MM/yyyy",
                        Locale.getDefault())
                        .format(new Date());

        TextView date = findViewById(R.id.txt_info_bar_date);
        date.setText(dateStringWithFormat);

        final TextView infoBarClockText = findViewById(R.id.txt_info_bar_clock);
        final TextView clockText = findViewById(R.id.txt_clock);

        ClockTicker ticker = new ClockTicker(this);
        ticker.start(new ClockTicker.TimeListener() {
            @Override
            public void onTick(Time time) {
            }

            @Override
            public void onTimeChanged(Time time) {
                // "h:mm" is 12-hour without AM/PM, so 14:05 shows "2:05".
                clockText.setText(
                        DateFormat.format("h:mm",
                                time.toMillis(true)).toString());
                infoBarClockText.setText(
                        DateFormat.format("h:mm",
                                time.toMillis(true)).toString());

                // Level 4 or more shows full Wi-Fi, 3 the second icon and 1 or 2 the first; any
                // other value keeps the current icon, such as the ethernet one set in initViews.
                int strength = AppSettings.getWifiSignalLevel(PlayerActivity.this);
                if (strength >= 4) {
                    wifiIcon.setImageResource(R.drawable.ic_baseline_wifi_24);
                } else if (strength == 3) {
                    wifiIcon.setImageResource(R.drawable.ic_wifi_level2);
                } else if (strength >= 1 && strength < 3) {
                    wifiIcon.setImageResource(R.drawable.ic_wifi_level1);
                }

                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(time.toMillis(true));
                // Hours after 12, that is from 13:00, switch both time icons to the night icon,
                // and other hours back to the day icon.
                if (calendar.get(Calendar.HOUR_OF_DAY) > 12) {
                    timeIcon.setImageResource(R.drawable.ic_baseline_nights_stay_24);
                    infoBarTimeIcon.setImageResource(R.drawable.ic_baseline_nights_stay_24);
                } else {
                    timeIcon.setImageResource(R.drawable.ic_baseline_wb_sunny_24);
                    infoBarTimeIcon.setImageResource(R.drawable.ic_baseline_wb_sunny_24);
                }
            }
        });
    }

    /**
     * Creates LibVLC with verbose logging and the android-display video output, then the media
     * player bound to it. The stored user agent, empty if unset, is passed as both the application
     * name and the HTTP user agent.
     */
    private void initVlc() {
        ArrayList<String> options = new ArrayList<>();
        options.add("-vvv");
        options.add("--vout=android-display");

        vlc = new LibVLC(this, options);
        vlc.setUserAgent(
                AppSettings.getPreferences(this).getString("SP_USER_AGENT", ""),
                AppSettings.getPreferences(this).getString("SP_USER_AGENT", ""));

        mediaPlayer = new MediaPlayer(vlc);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs before either branch, so the saved or extra positions are in place. An empty
        // channels list means nothing is loaded yet, so everything is fetched again.
        restorePlaybackState();

        int player = AppSettings.getPreferences(this).getInt("SP_APPLICATION_PLAYER", 1);

        if (channels.size() == 0) {
            loadCategories();
        } else {
            // stopPlayback detached the video and its listener: they come back before playing.
            setupPlayerListeners();
            attachVideoOutput(menuLayout.getVisibility() == View.VISIBLE ? miniSurface : playerSurface);
            // Under preference 3, coming back to this activity does not start the external player
            // again.
            if (player != 3) {
                playChannelAt(channelPos);
                showInfoBarBriefly();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Positions are saved before stopping, so the next onStart resumes the same channel.
        savePlaybackState();
        stopPlayback();
    }
}
