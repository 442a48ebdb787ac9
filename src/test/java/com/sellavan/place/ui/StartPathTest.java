/*
 * Tests the first screens after launch, each starting from AppTestSupport.reset: the no-login path
 * to the guide, a back press during the splash, and a signed-in start reaching home.
 */
package com.sellavan.place.ui;

import android.support.v4.view.ViewPager;

import com.sellavan.place.AppTestSupport;
import com.sellavan.place.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: SplashActivity opens the guide without a saved login, and home (its five tabs) with
 * one.
 */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
    }

    @Test
    public void withoutTokenSplashOpensGuide() {
        AppTestSupport.startGuide();
    }

    @Test
    public void backDuringTheSplashOpensNoNextScreen() {
        // Back is pressed on the splash, which is then taken through pause, stop and destroy.
        // Idling 1200 ms afterwards gives any delayed start time to fire, and none may have been
        // started.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        AppTestSupport.idle(1200);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void withTokenSplashOpensHomeWithFiveTabs() throws Exception {
        // A new user with a unique nick is signed in, so a token is saved before the splash runs.
        AppTestSupport.signIn(AppTestSupport.newNick("start"));
        HomeActivity home = AppTestSupport.startHome();
        ViewPager pager = (ViewPager) home.findViewById(R.id.tabmain_viewPager);
        assertEquals(5, pager.getAdapter().getCount());
    }
}
