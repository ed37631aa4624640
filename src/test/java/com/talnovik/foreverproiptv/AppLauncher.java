package com.talnovik.foreverproiptv;

import iptvstub.IptvServer;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

import java.io.File;

/**
 * The README's start command: starts the stand-in IPTV server on loopback (port and data file from the
 * arguments), then launches the app's launcher activity under Robolectric (HomeScreen) against it.
 */
public class AppLauncher {
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        IptvServer server = IptvServer.start(port, new File(args.length > 1 ? args[1] : "stubs/iptv-data.json"));
        System.out.println("IPTV stand-in server: " + server.getUrl());
        System.setProperty("iptv.server", server.getUrl());
        System.setProperty("robolectric.usePreinstrumentedJars", "false");

        Result result = JUnitCore.runClasses(HomeScreen.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
