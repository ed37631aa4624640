package com.talnovik.foreverproiptv;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import androidx.appcompat.app.AlertDialog;

import com.supermedia.foreverproiptvpro.R;

import java.util.Locale;

/**
 * Preferences, language, network state and alerts shared by every screen. All settings live in the
 * "SP" preferences file.
 */
public final class AppSettings {

    private AppSettings() {
    }

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("SP", Context.MODE_PRIVATE);
    }

    /**
     * Applies the saved language: SP_APPLICATION_LANGUAGE 1 Arabic, 2 English, 3 French, 4 Turkish.
     * 0, nothing saved yet, keeps the device's language.
     */
    public static void init(Context context) {
        int language = getPreferences(context).getInt("SP_APPLICATION_LANGUAGE", 0);
        if (language >= 1 && language <= 4) {
            setLocale(context, new String[]{"ar", "en", "fr", "tr"}[language - 1]);
        }
    }

    /**
     * Changes the language of the given context's resources and of the application's, so screens
     * created from now on use it.
     */
    public static void setLocale(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        for (Resources resources : new Resources[]{context.getResources(), context.getApplicationContext().getResources()}) {
            Configuration configuration = resources.getConfiguration();
            configuration.setLocale(locale);
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }

    /**
     * The ConnectivityManager type of the active network (TYPE_WIFI is 1), or -1 with no network.
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info == null ? -1 : info.getType();
    }

    /**
     * The Wi-Fi signal level from 0 to 4, or 0 when the active network is not Wi-Fi.
     */
    public static int getWifiSignalLevel(Context context) {
        if (getNetworkType(context) != ConnectivityManager.TYPE_WIFI) {
            return 0;
        }
        return WifiManager.calculateSignalLevel(wifiManager(context).getConnectionInfo().getRssi(), 5);
    }

    public static String macAddress(Context context) {
        return wifiManager(context).getConnectionInfo().getMacAddress();
    }

    public static void showAlert(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.txt_ok, null)
                .show();
    }

    private static WifiManager wifiManager(Context context) {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }
}
