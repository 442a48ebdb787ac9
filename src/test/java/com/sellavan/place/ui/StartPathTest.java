package com.sellavan.place.ui;

import android.support.v4.view.ViewPager;

import com.sellavan.place.AppTestSupport;
import com.sellavan.place.R;
import com.sellavan.place.util.Keeper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * The start: SplashActivity opens the guide without a saved login, and home (its five tabs) with
 * one.
 */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

    @Before
    public void setUp() {
        AppTestSupport.startServer();
    }

    @Test
    public void withoutTokenSplashOpensGuide() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppTestSupport.idle(1200);
        AppTestSupport.next(splash, GuideActivity.class);
    }

    @Test
    public void withTokenSplashOpensHomeWithFiveTabs() {
        Keeper.keepUserId(1);
        Keeper.keepToken("saved-token");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppTestSupport.idle(1200);
        HomeActivity home = AppTestSupport.next(splash, HomeActivity.class);
        ViewPager pager = (ViewPager) home.findViewById(R.id.tabmain_viewPager);
        assertEquals(5, pager.getAdapter().getCount());
    }
}
