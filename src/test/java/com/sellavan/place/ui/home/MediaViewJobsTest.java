/*
 * Drives the app's media screens under Robolectric against the server reached through
 * AppTestSupport. Each test has another user make a post, signs in a fresh user and starts
 * HomeActivity before acting. Post detail and the post pager are opened through the IntentConst
 * launch helpers, and their RecommendFragment pages are polled until loaded. The photo, video and
 * panorama tests find the post's feed row through FeedJobsTest.positionOf and rowOf and inspect
 * the views in it. Loads finish asynchronously, so checks go through AppTestSupport.waitFor or
 * idle rather than asserting at once.
 */
package com.sellavan.place.ui.home;

import android.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.sellavan.place.AppTestSupport;
import com.sellavan.place.R;
import com.sellavan.place.entity.Photo;
import com.sellavan.place.ui.HomeActivity;
import com.sellavan.place.ui.customerview.layout.VideoPlayLayout;
import com.sellavan.place.ui.customerview.layout.VrPanoramaLayout;
import com.sellavan.place.ui.usercenter.PostDetailActivity;
import com.sellavan.place.ui.usercenter.PostViewActivity;
import com.sellavan.place.util.IntentConst;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static com.sellavan.place.AppTestSupport.homeFragment;
import static com.sellavan.place.ui.home.FeedJobsTest.positionOf;
import static com.sellavan.place.ui.home.FeedJobsTest.rowOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Post detail and the post pager, the full-screen photo viewer, a video post, a
 * panorama post.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaViewJobsTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test starts from AppTestSupport's reset state; newNick
        // then gives every test its own accounts.
        AppTestSupport.reset();
    }

    @Test
    public void postDetailShowsThePostAndItsShareButtonOpensTheSharePlatforms() throws Exception {
        // The post belongs to a separately registered user, and the reader signs in afterwards, so
        // the detail screen shows someone else's post.
        long postId = AppTestSupport.post(AppTestSupport.register(AppTestSupport.newNick("detailed")), "thought", "in detail");
        AppTestSupport.signIn(AppTestSupport.newNick("reader"));
        HomeActivity home = AppTestSupport.startHome();
        // as a notice thumbnail (or a push) opens it
        IntentConst.startPostDetail(home, postId);
        // next returns the activity that home started, which lets the test drive the detail screen
        // directly.
        PostDetailActivity detail = AppTestSupport.next(home, PostDetailActivity.class);
        // The detail screen hosts a RecommendFragment in R.id.postdetail; the wait polls until its
        // adapter exists and holds exactly the one requested post.
        RecommendFragment fragment = (RecommendFragment) detail.getSupportFragmentManager().findFragmentById(R.id.postdetail);
        AppTestSupport.waitFor(() -> fragment.getmAdapter() != null && fragment.getmAdapter().getCount() == 1);
        assertEquals("in detail", fragment.getmAdapter().getItem(0).getThought());

        detail.findViewById(R.id.img_share_post).performClick();
        // The share button passes only once the latest dialog is a showing AlertDialog, the list
        // of share platforms.
        AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void postPagerOpensOnTheChosenPostOfASet() throws Exception {
        JsonObject other = AppTestSupport.register(AppTestSupport.newNick("setter"));
        long a = AppTestSupport.post(other, "thought", "page a");
        long b = AppTestSupport.post(other, "thought", "page b");
        AppTestSupport.signIn(AppTestSupport.newNick("swiper"));
        HomeActivity home = AppTestSupport.startHome();
        // The last argument 1 selects the second id, b, so the two-page pager must open on index
        // 1.
        IntentConst.startPostView(home, "set", new long[]{a, b}, 1);
        PostViewActivity view = AppTestSupport.next(home, PostViewActivity.class);
        ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // Pages load their posts after a delay, so the test idles 1500 ms before scanning the
        // fragments.
        AppTestSupport.idle(1500);
        RecommendFragment page = null;
        // Searches the activity's fragments for a page whose single loaded post has id b; page
        // stays null and assertNotNull fails if that page never loaded or holds another post.
        for (android.support.v4.app.Fragment f : view.getSupportFragmentManager().getFragments()) {
            if (f instanceof RecommendFragment && ((RecommendFragment) f).getmAdapter() != null
                    && ((RecommendFragment) f).getmAdapter().getCount() == 1 && ((RecommendFragment) f).getmAdapter().getItem(0).getPost_id() == b) {
                page = (RecommendFragment) f;
            }
        }
        assertNotNull(page);
    }

    @Test
    public void tappingAFeedPhotoOpensTheFullScreenViewerOnTheOriginal() throws Exception {
        long postId = AppTestSupport.post(AppTestSupport.register(AppTestSupport.newNick("photog")), "thought", "full screen");
        AppTestSupport.signIn(AppTestSupport.newNick("zoomer"));
        HomeActivity home = AppTestSupport.startHome();
        RecommendFragment feed = homeFragment(home).getRecommendFragment();
        // openPhoto taps the photo in the post's feed row and returns the viewer that the tap
        // started.
        PhotoViewActivity viewer = FeedJobsTest.openPhoto(home, feed, postId);
        @SuppressWarnings("unchecked")
        List<Photo> shown = (List<Photo>) viewer.getIntent().getSerializableExtra("intent_list_picture");
        // The first image shown must be the same string the feed item holds as its photo.
        assertEquals(feed.getmAdapter().getItem(positionOf(feed, postId)).getPhoto(), shown.get(0).getImage());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.viewPager).getVisibility());
    }

    @Test
    public void videoPostPlaysInlineWhenTapped() throws Exception {
        JsonObject other = AppTestSupport.register(AppTestSupport.newNick("filmer"));
        // The returned string is what the post's video field is set to on the next line.
        String video = AppTestSupport.upload(AppTestSupport.userId(other), AppTestSupport.token(other), 4, AppTestSupport.mp4(), "video/mp4");
        long postId = AppTestSupport.post(other, "thought", "a short film", "video", video);
        AppTestSupport.signIn(AppTestSupport.newNick("watcher"));
        HomeActivity home = AppTestSupport.startHome();
        RecommendFragment feed = homeFragment(home).getRecommendFragment();
        View row = rowOf(feed, positionOf(feed, postId));
        ViewGroup videoview = (ViewGroup) row.findViewById(R.id.videoview);
        assertEquals(View.VISIBLE, videoview.getVisibility());
        // The row's videoview container holds the VideoPlayLayout as its first child.
        VideoPlayLayout player = (VideoPlayLayout) videoview.getChildAt(0);
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) home.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is set on the shadow ConnectivityManager before the tap, so
        // the play button runs with the device online on Wi-Fi.
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        player.findViewById(R.id.playBtn).performClick();
        // Playback starts asynchronously, so isPlaying is polled rather than checked once.
        AppTestSupport.waitFor(player::isPlaying);
    }

    @Test
    public void panoramaPostShowsThePostsPhotoInTheVrViewInPlaceOfThePhotos() throws Exception {
        JsonObject other = AppTestSupport.register(AppTestSupport.newNick("pano"));
        String wide = AppTestSupport.upload(AppTestSupport.userId(other), AppTestSupport.token(other), 1, AppTestSupport.jpeg(256, 128), "image/jpeg");
        // pano 1 with ratio 2.0 makes the post a panorama whose width is twice its height,
        // matching the 256 by 128 JPEG uploaded above.
        long postId = AppTestSupport.post(other, "thought", "all around", "pano", "1", "ratio", "2.0", "photo", wide);
        AppTestSupport.signIn(AppTestSupport.newNick("spinner"));
        HomeActivity home = AppTestSupport.startHome();
        RecommendFragment feed = homeFragment(home).getRecommendFragment();
        View row = rowOf(feed, positionOf(feed, postId));
        VrPanoramaLayout pano = (VrPanoramaLayout) row.findViewById(R.id.layout_pano);
        assertEquals(View.VISIBLE, pano.getVisibility());
        // The panorama layout takes the place of the photo pager in the row: one visible, the
        // other gone.
        assertEquals(View.GONE, row.findViewById(R.id.bigViewPager).getVisibility());
        // the photo, downloaded by Picasso, is decoded from its disk cache into the VR view
        ImageView shown = (ImageView) feed.getVr_view().getChildAt(0);
        // Decoding ends later, so the test waits until the VR view's ImageView holds a
        // BitmapDrawable; the 256 by 128 size then shows the image arrived at its uploaded size.
        AppTestSupport.waitFor(() -> shown.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        android.graphics.Bitmap bitmap = ((android.graphics.drawable.BitmapDrawable) shown.getDrawable()).getBitmap();
        assertEquals(256, bitmap.getWidth());
        assertEquals(128, bitmap.getHeight());
        assertEquals(View.VISIBLE, feed.getVr_view().getVisibility());
    }
}
