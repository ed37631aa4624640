/*
 * Seeds the server URL from the iptv.server system property, then resolves the manifest's launcher
 * activity and builds it through create, start and resume. It polls until the app flags its first
 * category load, prints every visible non-empty text and renders the window into a PNG. The
 * qualifiers give a 640 by 360 dp screen, which at xhdpi's 2x density is 1280 by 720 pixels.
 */
package com.talnovik.foreverproiptv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Run by AppLauncher, not by the tests: starts the launcher activity as Android would, prints what it
 * shows and saves a picture of it to target/home-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-xhdpi")
public class HomeScreen {
    @Test
    public void show() throws Exception {
        // commit writes synchronously, so the URL is in place before the activity reads it during
        // setup.
        AppSettings.getPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("SP_SERVER_URL", System.getProperty("iptv.server")).commit();
        // The launcher class is looked up at run time rather than named, so this follows whichever
        // activity the manifest marks as the launcher.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        // Stops as soon as SP_CATEGORIES_READY is true; otherwise it gives up after 100 rounds of
        // about 50 ms (roughly 5 s) without failing, and the printed flag shows which of the two
        // happened.
        for (int i = 0; i < 100 && !AppSettings.getPreferences(activity).getBoolean("SP_CATEGORIES_READY", false); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        System.out.println(activity.getClass().getSimpleName() + ", first load done: "
                + AppSettings.getPreferences(activity).getBoolean("SP_CATEGORIES_READY", false));
        View root = activity.getWindow().getDecorView();
        print(root);

        // The bitmap takes the decor view's laid-out size, which setup produced.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if target/
        // does not exist there.
        try (FileOutputStream out = new FileOutputStream("target/home-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/home-screen.png");
    }

    /**
     * A view that is not VISIBLE is skipped along with its whole subtree, so visible children of
     * hidden groups are not printed. Buttons and EditTexts print too, because they are TextViews.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
