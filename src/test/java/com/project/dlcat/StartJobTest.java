package com.project.dlcat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.project.dlcat.login.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartJobTest extends ServerTestBase {

    @Test
    public void firstRunShowsGuidePages() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.guid_pager).getVisibility());
    }
}
