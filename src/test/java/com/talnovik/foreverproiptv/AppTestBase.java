package com.talnovik.foreverproiptv;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;

import iptvstub.IptvServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

/**
 * Points the app at the stand-in IPTV server (stubs/), started once on a free loopback port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    private static IptvServer server;

    @Before
    public void pointAppAtServer() throws IOException {
        if (server == null) {
            server = IptvServer.start(0, new File("stubs/iptv-data.json"));
        }
        prefs().edit().putString("SP_SERVER_URL", server.getUrl()).commit();
    }

    protected static SharedPreferences prefs() {
        return AppSettings.getPreferences(RuntimeEnvironment.getApplication());
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (the server's answers arrive on it), at most 10 s. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met in 10 s");
            }
            Thread.sleep(20);
        }
    }
}
