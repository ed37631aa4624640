/*
 * Acts as the home screen: a grid of tiles that open player or browsing screens, and a menu row
 * that opens dialogs, settings or the about screen, or finishes the activity. onCreate initialises
 * AppSettings, makes this activity the click listener for every item, and starts a clock. While
 * the SP_CATEGORIES_READY preference is false, it downloads categories and then channels through
 * ChannelRepository. That preference and the loadingCategories flag together decide whether the
 * live-TV tile starts a download, opens a player or shows a wait toast. Player tiles pick
 * ExoPlayerActivity or PlayerActivity from the stored SP_APPLICATION_PLAYER value, and clock
 * callbacks refresh the signal and day/night icons.
 */
package com.talnovik.foreverproiptv.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.talnovik.foreverproiptv.AppSettings;
import com.talnovik.foreverproiptv.ClockTicker;
import com.talnovik.foreverproiptv.data.ChannelRepository;
import com.talnovik.foreverproiptv.data.model.Category;
import com.talnovik.foreverproiptv.data.model.Channel;
import com.talnovik.foreverproiptv.dialog.LanguageDialog;
import com.talnovik.foreverproiptv.dialog.LockPackagesDialog;
import com.talnovik.foreverproiptv.dialog.PasswordDialog;
import com.talnovik.foreverproiptv.dialog.StreamFormatDialog;
import com.supermedia.foreverproiptvpro.R;

import java.util.Calendar;
import java.util.List;

public class MasterActivity extends AppCompatActivity implements View.OnClickListener {

    private FrameLayout liveTvItem;
    private FrameLayout moviesItem;
    private FrameLayout seriesItem;
    private FrameLayout newsItem;
    private FrameLayout kidsItem;
    private FrameLayout holyQuranItem;
    private FrameLayout livePersianItem;
    private FrameLayout beinSportItem;
    private FrameLayout osnItem;
    private FrameLayout mbcItem;
    private FrameLayout netflixItem;

    private LinearLayout languageItem;
    private LinearLayout settingsItem;
    private LinearLayout streamFormatItem;
    private LinearLayout categoriesFilterItem;
    private LinearLayout aboutItem;
    private LinearLayout exitItem;

    private ImageView dayTimeIcon;
    private ImageView connectionIcon;
    private LinearLayout messageBox;

    /**
     * Shared by the six menu items only; the tiles get no focus listener here, so this code never
     * recolors their titles.
     */
    private View.OnFocusChangeListener focusListener;

    /**
     * True from the start of loadCategories until either of its callbacks runs. It is never
     * persisted, so a recreated activity starts at false.
     */
    private boolean loadingCategories = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before the view setup and preference reads below, which all go through AppSettings.
        AppSettings.init(getBaseContext());
        setContentView(R.layout.activity_master);
        initViews();
        setupClock();
        // The flag is only written after a successful download, so once set it skips the fetch on
        // every later launch. A failed fetch leaves it false, and the live-TV tile then retries.
        if (!AppSettings.getPreferences(this).getBoolean("SP_CATEGORIES_READY", false)) {
            loadCategories();
        }
    }

    /**
     * Binds every tile and menu item to this activity's onClick and sets the starting connection
     * icon. setupClock, which runs afterward, relies on connectionIcon being bound here first.
     */
    private void initViews() {
        liveTvItem = findViewById(R.id.item_live_tv);
        moviesItem = findViewById(R.id.item_movies);
        seriesItem = findViewById(R.id.item_series);
        newsItem = findViewById(R.id.item_news);
        kidsItem = findViewById(R.id.item_kids);
        holyQuranItem = findViewById(R.id.item_holy_quran);
        livePersianItem = findViewById(R.id.item_live_persian);
        beinSportItem = findViewById(R.id.item_live_bein_sport);
        osnItem = findViewById(R.id.item_live_osn);
        mbcItem = findViewById(R.id.item_live_mbc);
        netflixItem = findViewById(R.id.item_live_netflix);

        languageItem = findViewById(R.id.item_language);
        settingsItem = findViewById(R.id.item_settings);
        streamFormatItem = findViewById(R.id.item_stream_format);
        categoriesFilterItem = findViewById(R.id.item_categories_filter);
        aboutItem = findViewById(R.id.item_about);
        exitItem = findViewById(R.id.item_exit);

        dayTimeIcon = findViewById(R.id.img_day_time);
        connectionIcon = findViewById(R.id.img_connection);
        messageBox = findViewById(R.id.message_box);


        liveTvItem.setOnClickListener(this);
        moviesItem.setOnClickListener(this);
        seriesItem.setOnClickListener(this);
        newsItem.setOnClickListener(this);
        kidsItem.setOnClickListener(this);
        holyQuranItem.setOnClickListener(this);
        livePersianItem.setOnClickListener(this);
        beinSportItem.setOnClickListener(this);
        osnItem.setOnClickListener(this);
        mbcItem.setOnClickListener(this);
        netflixItem.setOnClickListener(this);

        languageItem.setOnClickListener(this);
        settingsItem.setOnClickListener(this);
        streamFormatItem.setOnClickListener(this);
        categoriesFilterItem.setOnClickListener(this);
        aboutItem.setOnClickListener(this);
        exitItem.setOnClickListener(this);


        // findViewWithTag matches the view itself or any descendant tagged title. Focused items
        // get white text and unfocused ones #191919; an item without such a view is left
        // untouched.
        focusListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                View v = view.findViewWithTag("title");
                if (v != null) {
                    TextView titleView = (TextView) v;
                    if (hasFocus) {
                        titleView.setTextColor(Color.WHITE);
                    } else {
                        titleView.setTextColor(Color.parseColor("#191919"));
                    }
                }
            }
        };

        languageItem.setOnFocusChangeListener(focusListener);
        settingsItem.setOnFocusChangeListener(focusListener);
        streamFormatItem.setOnFocusChangeListener(focusListener);
        categoriesFilterItem.setOnFocusChangeListener(focusListener);
        aboutItem.setOnFocusChangeListener(focusListener);
        exitItem.setOnFocusChangeListener(focusListener);

        // The initial icon depends on the network type only: Wi-Fi shows the full Wi-Fi glyph, and
        // any other type shows the ethernet glyph. The clock callback may replace it later.
        if (AppSettings.getNetworkType(this) == ConnectivityManager.TYPE_WIFI) {
            connectionIcon.setImageResource(R.drawable.ic_baseline_wifi_24);
        } else {
            connectionIcon.setImageResource(R.drawable.ic_baseline_settings_ethernet_24);
        }
    }

    private void setupClock() {
        final TextView clockText = findViewById(R.id.txt_clock);
        // Each onTimeChanged call formats the time in 12-hour form without AM/PM, so 14:05 is
        // shown as 2:05. It then refreshes the two status icons.
        new ClockTicker(this).start(new ClockTicker.TimeListener() {
            @Override
            public void onTimeChanged(Time time) {
                clockText.setText(DateFormat.format("h:mm", time.toMillis(true)).toString());
                int signalStrength = AppSettings.getWifiSignalLevel(MasterActivity.this);

                // Signal levels map as follows: 4 or more gives the full icon, 3 the second level
                // and 1 or 2 the first. A level of 0 or below matches no branch and keeps whatever
                // icon is showing, such as the ethernet one from initViews.
                if (signalStrength >= 4) {
                    connectionIcon.setImageResource(R.drawable.ic_baseline_wifi_24);
                } else if (signalStrength == 3) {
                    connectionIcon.setImageResource(R.drawable.ic_wifi_level2);
                } else if (signalStrength < 3 && signalStrength >= 1) {
                    connectionIcon.setImageResource(R.drawable.ic_wifi_level1);
                }

                // toMillis(true) feeds a Calendar so the hour comes out on the 24-hour scale used
                // by the test below.
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(time.toMillis(true));
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                // Hours 13 to 23 count as night, so 12:xx does not. Other hours show the day
                // icon again.
                if (hour > 12) {
                    dayTimeIcon.setImageResource(R.drawable.ic_baseline_nights_stay_24);
                } else {
                    dayTimeIcon.setImageResource(R.drawable.ic_baseline_wb_sunny_24);
                }
            }

            // Nothing is done per tick; all updates happen in onTimeChanged.
            @Override
            public void onTick(Time time) {

            }
        });
    }

    /**
     * Shows the message box and marks loading, then requests categories. Channels are requested
     * only when that succeeds, and SP_CATEGORIES_READY is stored only when both succeed. Either
     * error clears the flag and hides the box without storing anything, so a later live-TV click
     * calls this again.
     */
    private void loadCategories() {
        messageBox.setVisibility(View.VISIBLE);
        loadingCategories = true;
        ChannelRepository.getInstance().getCategories(new ChannelRepository.CategoriesCallback() {
            @Override
            public void onSuccess(List<Category> categories) {
                // Nested inside the categories callback so the channel request never starts unless
                // categories arrived. The returned lists themselves are not used here.
                ChannelRepository.getInstance().getChannels(0, new ChannelRepository.ChannelsCallback() {
                    @Override
                    public void onSuccess(List<Channel> channels) {
                        // Persisting the flag makes both onCreate and the live-TV tile skip
                        // further downloads.
                        AppSettings.getPreferences(MasterActivity.this).edit().putBoolean("SP_CATEGORIES_READY", true).apply();
                        loadingCategories = false;
                        messageBox.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Exception e) {
                        loadingCategories = false;
                        messageBox.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                loadingCategories = false;
                messageBox.setVisibility(View.GONE);
            }
        }, false);
    }

    @Override
    public void onClick(View v) {
        // Cases that break fall through to the single startActivity at the end. Cases that return
        // have either started their own activity or had nothing to start.
        Intent intent = null;
        int player = 0;
        switch (v.getId()) {
            case R.id.item_live_tv:
                // There are three outcomes: not ready and idle starts a download, ready opens the
                // player, and not ready while a download runs shows the toast. The second test
                // only runs when the first has failed, so its !loadingCategories half can only
                // hold together with ready being true. For example, on first launch with the
                // download in progress the click gives the toast, and the same click after success
                // opens the player.
                if (!AppSettings.getPreferences(this).getBoolean("SP_CATEGORIES_READY", false) && !loadingCategories) {
                    loadCategories();
                } else if (AppSettings.getPreferences(this).getBoolean("SP_CATEGORIES_READY", false) || !loadingCategories) {
                    // A stored player of 2 opens ExoPlayerActivity, while 1 and 3 both open
                    // PlayerActivity. The fallback of 1 applies when nothing was stored.
                    player = AppSettings.getPreferences(this).getInt("SP_APPLICATION_PLAYER", 1);
                    switch (player) {
                        case 2:
                            intent = new Intent(this, ExoPlayerActivity.class);
                            break;

                        case 1:
                        case 3:
                            intent = new Intent(this, PlayerActivity.class);
                            break;
                    }
                    startActivity(intent);
                } else {
                    Toast.makeText(this, "Downloading the IPTV Packages, please wait...", Toast.LENGTH_SHORT).show();
                }
                return;

            case R.id.item_movies:
                // The browsing tiles all open LiveActivity and differ only by the ACTIVITY_MODE
                // extra: 2 here, 3 for series, 7 for kids and 5 for holyQuranItem.
                intent = new Intent(this, LiveActivity.class);
                intent.putExtra("ACTIVITY_MODE", 2);
                break;

            case R.id.item_series:
                intent = new Intent(this, LiveActivity.class);
                intent.putExtra("ACTIVITY_MODE", 3);
                break;


            case R.id.item_news:
                // Uses the same player choice as the live-TV tile, but the activity also gets a
                // CATEGORY_ID extra, here 16. The tiles below repeat this pattern with ids 64, 7,
                // 10, 2 and 11, and none of them checks SP_CATEGORIES_READY first.
                player = AppSettings.getPreferences(this).getInt("SP_APPLICATION_PLAYER", 1);
                switch (player) {
                    case 2:
                        intent = new Intent(this, ExoPlayerActivity.class);
                        break;

                    case 1:
                    case 3:
                        intent = new Intent(this, PlayerActivity.class);
                        break;
                }
                intent.putExtra("CATEGORY_ID", 16);
                startActivity(intent);
                return;

            case R.id.item_kids:
                intent = new Intent(this, LiveActivity.class);
                intent.putExtra("ACTIVITY_MODE", 7);
                break;

            case R.id.item_holy_quran:
                intent = new Intent(this, LiveActivity.class);
                intent.putExtra("ACTIVITY_MODE", 5);
                break;

            case R.id.item_live_persian:
                player = AppSettings.getPreferences(this).getInt("SP_APPLICATION_PLAYER", 1);
                switch (player) {
                    case 2:
                        intent = new Intent(this, ExoPlayerActivity.class);
                        break;

                    case 1:
                    case 3:
                        intent = new Intent(this, PlayerActivity.class);
                        break;
                }
                intent.putExtra("CATEGORY_ID", 64);
                startActivity(intent);
                return;

            case R.id.item_live_bein_sport:
                player = AppSettings.getPreferences(this).getInt("SP_APPLICATION_PLAYER", 1);
                switch (player) {
                    case 2:
                        intent = new Intent(this, ExoPlayerActivity.class);
                        break;

                    case 1:
                    case 3:
                        intent = new Intent(this, PlayerActivity.class);
                        break;
                }
                intent.putExtra("CATEGORY_ID", 7);
                startActivity(intent);
                return;

            case R.id.item_live_osn:
                player = AppSettings.getPreferences(this).getInt("SP_APPLICATION_PLAYER", 1);
                switch (player) {
                    case 2:
                        intent = new Intent(this, ExoPlayerActivity.class);
                        break;

                    case 1:
                    case 3:
                        intent = new Intent(this, PlayerActivity.class);
                        break;
                }
                intent.putExtra("CATEGORY_ID", 10);
                startActivity(intent);
                return;

            case R.id.item_live_mbc:
                player = AppSettings.getPreferences(this).getInt("SP_APPLICATION_PLAYER", 1);
                switch (player) {
                    case 2:
                        intent = new Intent(this, ExoPlayerActivity.class);
                        break;

                    case 1:
                    case 3:
                        intent = new Intent(this, PlayerActivity.class);
                        break;
                }
                intent.putExtra("CATEGORY_ID", 2);
                startActivity(intent);
                return;

            case R.id.item_live_netflix:
                player = AppSettings.getPreferences(this).getInt("SP_APPLICATION_PLAYER", 1);
                switch (player) {
                    case 2:
                        intent = new Intent(this, ExoPlayerActivity.class);
                        break;

                    case 1:
                    case 3:
                        intent = new Intent(this, PlayerActivity.class);
                        break;
                }
                intent.putExtra("CATEGORY_ID", 11);
                startActivity(intent);
                return;

            // Menu items that open dialogs return directly, because the dialogs show themselves
            // instead of starting an activity.
            case R.id.item_language:
                showLanguageDialog();
                return;

            case R.id.item_settings:
                intent = new Intent(this, SettingsActivity.class);
                break;

            case R.id.item_stream_format:
                showStreamFormatDialog();
                return;

            // The categories filter can only be reached through the password check in
            // showPasswordDialog.
            case R.id.item_categories_filter:
                showPasswordDialog();
                return;

            case R.id.item_about:
                openAbout();
                return;

            case R.id.item_exit:
                finish();
                return;

            default:
                return;
        }
        // Reached only by the movies, series, kids, holyQuranItem and settings cases, each of
        // which sets intent before breaking.
        startActivity(intent);
    }

    private void openAbout() {
        Intent intent = new Intent(MasterActivity.this, AboutActivity.class);
        startActivity(intent);
    }

    /**
     * Both callbacks are empty, so this screen takes no action on the dialog's outcome.
     */
    private void showLanguageDialog() {
        final LanguageDialog dialog = new LanguageDialog();
        dialog.setListener(new LanguageDialog.LanguageListener() {
            @Override
            public void onLanguageSelected(int language) {

            }

            @Override
            public void onCancel() {

            }
        });

        dialog.show(getSupportFragmentManager(), "language_fragment");
    }

    /**
     * Picks the PasswordDialog MODE from whether a lock password is stored: 3 when the stored
     * string is empty or absent, 0 otherwise. In both modes a verified result opens
     * LockPackagesDialog, whose dismiss callback does nothing here.
     */
    private void showPasswordDialog() {

        // No lock password stored yet
        if (AppSettings.getPreferences(MasterActivity.this).getString("SP_VAR_PACKAGES_LOCK_PASSWORD", "").length() == 0) {
            PasswordDialog dialog = new PasswordDialog();
            Bundle bundle = new Bundle();
            bundle.putInt("MODE", 3);
            dialog.setArguments(bundle);

            dialog.setResultListener(new PasswordDialog.ResultListener() {
                @Override
                public void onResult(boolean verified) {
                    if (verified) {
                        LockPackagesDialog lockDialog = new LockPackagesDialog();
                        lockDialog.setDismissListener(new LockPackagesDialog.DismissListener() {
                            @Override
                            public void onDismiss() {

                            }
                        });
                        lockDialog.show(getSupportFragmentManager(), "lock_packages");
                    } else {
                        // A failure in the no-password mode shows a short toast from a string
                        // resource.
                        Toast.makeText(MasterActivity.this, R.string.txt_enter_valid_password, Toast.LENGTH_SHORT).show();
                    }
                }
            });

            dialog.show(getSupportFragmentManager(), "password_fragment");
        } else {
            PasswordDialog dialog = new PasswordDialog();
            Bundle bundle = new Bundle();
            bundle.putInt("MODE", 0);
            dialog.setArguments(bundle);

            dialog.setResultListener(new PasswordDialog.ResultListener() {
                @Override
                public void onResult(boolean verified) {
                    if (verified) {
                        LockPackagesDialog lockDialog = new LockPackagesDialog();
                        lockDialog.setDismissListener(new LockPackagesDialog.DismissListener() {
                            @Override
                            public void onDismiss() {

                            }
                        });
                        lockDialog.show(getSupportFragmentManager(), "lock_packages");
                    } else {
                        // A failure with a stored password shows a long toast with fixed text
                        // instead.
                        Toast.makeText(getApplicationContext(), "Wrong Password", Toast.LENGTH_LONG).show();
                    }
                }
            });
            dialog.show(getSupportFragmentManager(), "password_fragment");
        }
    }

    /**
     * StreamFormatDialog saves the chosen format to preferences itself, so the empty callbacks
     * lose nothing. A listener must still be set, because the dialog calls it without a null
     * check.
     */
    private void showStreamFormatDialog() {
        final StreamFormatDialog dialog = new StreamFormatDialog();
        dialog.setListener(new StreamFormatDialog.StreamFormatListener() {
            @Override
            public void onFormatSelected(int format) {

            }

            @Override
            public void onCancel() {

            }
        });

        dialog.show(getSupportFragmentManager(), "stream_fragment");
    }


}
