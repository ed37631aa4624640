package com.talnovik.foreverproiptv.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.supermedia.foreverproiptvpro.R;
import com.talnovik.foreverproiptv.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MasterActivityTest extends AppTestBase {

    private MasterActivity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.supermedia.foreverproiptvpro");
        return Robolectric.buildActivity(MasterActivity.class, intent).setup().get();
    }

    @Test
    public void firstStartLoadsCategoriesThenChannelsAndRemembersIt() throws Exception {
        MasterActivity activity = launch();

        waitFor(() -> prefs().getBoolean("SP_CATEGORIES_READY", false));
        assertEquals(View.GONE, activity.findViewById(R.id.message_box).getVisibility());
        assertTrue(((android.widget.TextView) activity.findViewById(R.id.txt_clock)).getText().length() > 0);
    }
}
