// Stand-in for LibVLC (org.videolan.libvlc), whose native code runs only on Android devices: it takes the
// options and user agent it is given and plays nothing.
package org.videolan.libvlc;

import android.content.Context;

import java.util.List;

public class LibVLC {
    public LibVLC(Context context, List<String> options) {
    }

    public void setUserAgent(String name, String http) {
    }

    public void release() {
    }
}
