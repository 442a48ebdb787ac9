/*
 * Gives Robolectric screen tests one local backend shared by every test class and sandbox, plus
 * helpers to seed it and drive the UI. A test first calls reset, which starts the server if
 * needed, signs the app out and drops the EventBus default instance. It then builds server state
 * through register, signIn, post and upload, which all go through call over real HTTP. It starts
 * the app with startHome or startGuide and follows each new screen with next. Answers arrive off
 * the main thread, so waitFor and idle pump the main looper in 50 ms slices between checks.
 */
package com.sellavan.place;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.MapsInitializer;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sellavan.place.param.LoginItem;
import com.sellavan.place.ui.GuideActivity;
import com.sellavan.place.ui.HomeActivity;
import com.sellavan.place.ui.SplashActivity;
import com.sellavan.place.ui.home.HomeFragment;
import com.sellavan.place.ui.home.RecommendFragment;
import com.sellavan.place.ui.usercenter.UserCenterFragment;
import com.sellavan.place.util.EncryptUtil;
import com.sellavan.place.util.JsonParser;
import com.sellavan.place.util.LoginManager;

import de.greenrobot.event.EventBus;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import standin.server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the app's tests share: the stand-in backend on the port the manifest's server_url names
 * (one for the whole test run), running the main looper while the server answers, following the
 * screen an activity starts, calls to the server as another client would make them, and the
 * small steps the screen tests share (tabs, rows, views by type or text, sheet buttons, gestures).
 */
public final class AppTestSupport {
    /**
     * Must agree with the port startServer binds and with the server address the app itself uses.
     */
    public static final String SERVER = "http://127.0.0.1:18080/";
    public static final String PASSWORD = "secret1";
    /**
     * Static per classloader: each Robolectric sandbox has its own copy, which is why the JVM-wide
     * handle is also kept in the system properties.
     */
    private static StandInServer server;
    /**
     * Makes newNick distinct within a sandbox even when its clock part repeats.
     */
    private static final AtomicInteger NICKS = new AtomicInteger();

    private AppTestSupport() {
    }

    /** Starts the stand-in backend once; later calls (from other test classes) find it running. */
    public static synchronized void startServer() {
        if (server == null) {
            try {
                // On IllegalStateException the field stays null, so the next call tries again; the
                // running server is then reached only through the system property.
                server = StandInServer.start(18080, Paths.get("stubs/server/seed.json"));
                // System properties are shared by all classloaders in the JVM, unlike the static
                // field, so choosePost finds the server from any sandbox.
                System.getProperties().put(StandInServer.class.getName(), server);
            } catch (IllegalStateException alreadyRunning) {
                // another test class (in another Robolectric sandbox) started it
            }
        }
    }

    /**
     * Before each test: the server is up, nobody is signed in, and no subscriber of an earlier
     * test (the app's singletons outlive Robolectric's reset) is still on the EventBus.
     */
    public static void reset() throws Exception {
        startServer();
        // AMap's servers can't be reached from here: its map views keep off the network.
        MapsInitializer.setNetworkEnable(false);
        // Clears any saved login so every test starts signed out unless it calls signIn.
        LoginManager.getInstance().exitLogin();
        // Nulling EventBus's private defaultInstance makes the next getDefault build a new bus.
        // This depends on that field name: if it is renamed, reset throws NoSuchFieldException.
        Field defaultInstance = EventBus.class.getDeclaredField("defaultInstance");
        defaultInstance.setAccessible(true);
        defaultInstance.set(null, null);
    }

    /** A nick no other test has used in this run (the server keeps its accounts for the whole run). */
    public static String newNick(String prefix) {
        // For example, prefix "u", clock 1700000012345 (remainder 12345) and counter 7 give
        // "u123457".
        return prefix + System.currentTimeMillis() % 100000 + NICKS.incrementAndGet();
    }

    /** Registers an account on the server as the app does (password through EncryptUtil); its login answer. */
    public static JsonObject register(String nick) throws Exception {
        // Sent as user 0 with an empty token, since the account does not exist yet; the password
        // is encrypted with EncryptUtil, as the app does.
        return call("POST", "register", 0, null, "nick", nick, "pwd", EncryptUtil.eccrypt(PASSWORD), "email", "");
    }

    /** Registers an account and signs the app in with it, as LoginActivity does after a login. */
    public static LoginItem signIn(String nick) throws Exception {
        // Parses the answer with the app's own JsonParser, so the LoginItem is built exactly as a
        // real login answer would be.
        LoginItem item = JsonParser.getInstance().fromJson(register(nick).toString().getBytes(StandardCharsets.UTF_8), LoginItem.class);
        LoginManager.getInstance().setLoginData(item);
        return item;
    }

    /** Starts the app from SplashActivity with the saved login and returns the home screen it opens. */
    public static HomeActivity startHome() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Gives the splash looper time to start its next screen; next fails if nothing has been
        // started by then.
        idle(1200);
        HomeActivity home = next(splash, HomeActivity.class);
        idle(500);
        return home;
    }

    /**
     * The server's editorial action (no app endpoint): marks a post as chosen and sends its author
     * the system notice. The server may live in another sandbox's classloader, so it is found
     * through the JVM's system properties and called by reflection.
     */
    public static void choosePost(long postId) throws Exception {
        // Null when no startServer in this JVM succeeded, which means another process holds the
        // port.
        Object running = System.getProperties().get(StandInServer.class.getName());
        if (running == null) {
            throw new AssertionError("port 18080 is held by another JVM's server: its choosePost can't be reached");
        }
        // Called by reflection because the object's class may come from another sandbox's
        // classloader and cannot be cast to this one's StandInServer.
        running.getClass().getMethod("choosePost", long.class).invoke(running, postId);
    }

    /** Runs the main looper until the condition holds (the server's answers arrive on other threads). */
    public static void waitFor(BooleanSupplier condition) {
        // A ten-second wall-clock deadline; each round runs about 50 ms of looper time before
        // checking again.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            idle(50);
        }
    }

    /** Runs the main looper for about the given time. */
    public static void idle(long millis) {
        // Runs in 50 ms slices, rounding up: idle(120) runs three slices (t = 0, 50, 100). Each
        // slice sleeps only 10 ms of real time, so looper time runs ahead of the wall clock while
        // server threads still get a chance to post their answers.
        for (long t = 0; t < millis; t += 50) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag instead of losing it; the loop still runs to the
                // end.
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Creates and shows the activity that the given one started, as the host would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        // getNextStartedActivity removes the intent it returns, so a second next on the same
        // activity sees the screen started after it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + intent);
        }
        // Built from the same intent, so the new activity receives the extras its starter put in.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** A call to the stand-in backend as another client makes it (form POST or GET); the JSON answer. */
    public static JsonObject call(String method, String path, long userId, String token, String... params) throws Exception {
        StringBuilder form = new StringBuilder();
        // Reads params as name/value pairs; an odd trailing name is dropped. For example ("nick",
        // "a b") becomes nick=a+b.
        for (int i = 0; i + 1 < params.length; i += 2) {
            form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(params[i], "UTF-8")).append('=')
                    .append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        // For GET the form goes into the query string; for POST it is sent as the body below; any
        // other method sends no form at all.
        String url = SERVER + "api/" + path + ("GET".equals(method) && form.length() > 0 ? "?" + form : "");
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        // Every call carries the userId and token headers, as 0 and "" when the caller has no
        // account.
        c.setRequestProperty("userId", String.valueOf(userId));
        c.setRequestProperty("token", token == null ? "" : token);
        if ("POST".equals(method)) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        // getInputStream throws IOException for an error status (400 and above), so a refused call
        // fails the test instead of returning JSON.
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            return new Gson().fromJson(bytes.toString(StandardCharsets.UTF_8), JsonObject.class);
        }
    }

    /**
     * Another client's upload as the app's posting does it: uploadauth for the type (1 photo, 4
     * video), then a Qiniu-style form upload of the data to the server's "/"; the stored key.
     */
    public static String upload(long userId, String token, int type, byte[] data, String contentType) throws Exception {
        // The server's answer supplies both the file name to store under and the upload token.
        JsonObject auth = call("GET", "uploadauth", userId, token, "userid", String.valueOf(userId), "type", String.valueOf(type)).getAsJsonObject("data");
        String key = auth.get("file_name").getAsString();
        // nanoTime makes the boundary differ per call; it must not occur inside the uploaded data.
        String boundary = "----standin" + System.nanoTime();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // The token and key parts go before the file part, each framed by the boundary.
        for (String[] field : new String[][]{{"token", auth.get("upload_token").getAsString()}, {"key", key}}) {
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field[0] + "\"\r\n\r\n" + field[1] + "\r\n").getBytes(StandardCharsets.UTF_8));
        }
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + key
                + "\"\r\nContent-Type: " + contentType + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        body.write(data);
        // The closing boundary carries the trailing "--" that ends a multipart body.
        body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        HttpURLConnection c = (HttpURLConnection) new URL(SERVER).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toByteArray());
        }
        // Reading the response code completes the request; any status other than 200 fails the
        // test.
        if (c.getResponseCode() != 200) {
            throw new AssertionError("upload refused: " + c.getResponseCode());
        }
        return key;
    }

    /** A plain JPEG of the given size. */
    public static byte[] jpeg(int width, int height) throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A new BufferedImage has every pixel zero, so the JPEG is a plain black picture of the
        // given size.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        return jpeg.toByteArray();
    }

    /** A short real MP4 (3 s, written as VideoPostJobsTest writes one). */
    public static byte[] mp4() throws Exception {
        File file = File.createTempFile("video", ".mp4");
        com.sellavan.place.ui.camera.VideoPostJobsTest.writeMp4(file, true);
        return Files.readAllBytes(file.toPath());
    }

    /**
     * Another client's post: upload of a small JPEG, then post with that file name, the fields the
     * app always sends (ratio 1.0, no place, public, no video, not a panorama) and the given fields,
     * which win (e.g. "thought", "haspoi", "name", "location", "city", "pano", "video"); the new
     * post's id.
     */
    public static long post(long userId, String token, String... fields) throws Exception {
        // Type 1 is used for this photo upload; its stored key becomes the post's photo field.
        String key = upload(userId, token, 1, jpeg(64, 48), "image/jpeg");
        // The caller's fields are appended after these defaults, so a repeated name is sent twice
        // with the caller's value last.
        String[] defaults = {"photo", key, "ratio", "1.0", "haspoi", "false", "private", "0", "at", "", "video", "", "pano", "0", "flag", "0"};
        String[] all = new String[defaults.length + fields.length];
        System.arraycopy(defaults, 0, all, 0, defaults.length);
        System.arraycopy(fields, 0, all, defaults.length, fields.length);
        // Throws NullPointerException if the answer's data lacks postId.
        return call("POST", "post", userId, token, all).getAsJsonObject("data").get("postId").getAsLong();
    }

    /** The same post by the account of a login answer (register's). */
    public static long post(JsonObject login, String... fields) throws Exception {
        JsonObject data = login.getAsJsonObject("data");
        // Takes the account straight from register's answer, so no LoginItem is needed.
        return post(data.get("user_id").getAsLong(), data.get("token").getAsString(), fields);
    }

    /** The user id of a login answer (register's). */
    public static long userId(JsonObject login) {
        return login.getAsJsonObject("data").get("user_id").getAsLong();
    }

    /** The token of a login answer (register's). */
    public static String token(JsonObject login) {
        return login.getAsJsonObject("data").get("token").getAsString();
    }

    /** The nick of a login answer (register's). */
    public static String nick(JsonObject login) {
        return login.getAsJsonObject("data").get("nick").getAsString();
    }

    /** Starts the app from SplashActivity without a saved login and returns the guide it opens. */
    public static GuideActivity startGuide() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Same splash wait as startHome; without a saved login the splash should open the guide
        // instead.
        idle(1200);
        return next(splash, GuideActivity.class);
    }

    /** Runs the main looper until the activity has started another screen (after a server's answer). */
    public static void waitForStart(Activity activity) {
        // peek does not remove the intent, so a next that follows still finds it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
    }

    /** The activity's fragment of the given type (top level); null if it has none. */
    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        // Searches only the activity's top-level fragments, not fragments nested in child
        // managers; null entries fail isInstance and are skipped.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** The home screen's first tab (its recommended, followed and nearby feeds). */
    public static HomeFragment homeFragment(HomeActivity home) {
        HomeFragment f = fragment(home, HomeFragment.class);
        if (f == null) {
            throw new AssertionError("no HomeFragment");
        }
        return f;
    }

    /** A tab of the home screen's bottom bar (1 Discover, 3 Notice, 4 Me). */
    public static View homeTab(HomeActivity home, int index) {
        // The index counts every child of the indicator; an index past the last child returns
        // null.
        return ((ViewGroup) home.findViewById(R.id.tabmain_indicator)).getChildAt(index);
    }

    /** The Me tab's page; null before it is built. */
    public static View meTab(HomeActivity home) {
        // Null until the Me tab has been opened once and its fragment added.
        UserCenterFragment f = fragment(home, UserCenterFragment.class);
        return f == null ? null : f.getView();
    }

    /**
     * A row of the recommended feed once the feed holds more posts than the position, laid out on
     * the screen (as shown, the row shortens its thought and sets its links).
     */
    public static View feedRow(HomeActivity home, int position) {
        RecommendFragment feed = homeFragment(home).getRecommendFragment();
        // Waits until the adapter exists and holds at least position + 1 items.
        waitFor(() -> feed.getmAdapter() != null && feed.getmAdapter().getCount() > position);
        // A fresh row (no recycled view) whose throwaway parent only supplies layout params. It is
        // then attached to the content view so a layout pass runs on it, and it stays there for
        // the rest of the test.
        View row = feed.getmAdapter().getView(position, null, new FrameLayout(home));
        ((ViewGroup) home.findViewById(android.R.id.content)).addView(row);
        idle(200);
        return row;
    }

    /** The row the list's adapter makes for an item (position after the list's headers). */
    public static View row(ListView list, int item) {
        // With one header, item 0 asks the adapter for position 1.
        return list.getAdapter().getView(item + list.getHeaderViewsCount(), null, list);
    }

    /** How many items the list shows, without its headers and footers. */
    public static int count(ListView list) {
        // For example, an adapter count of 12 with one header and one footer gives 10.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The text of the TextView with the id under the view. */
    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The text of the TextView with the id on the screen. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Sets the text of the EditText with the id, as typing it does. */
    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The first view of the type, depth first from the root itself, that passes the test; null if none. */
    public static <T extends View> T find(View root, Class<T> type, Predicate<? super T> test) {
        // The root is tested before its children (pre-order), so the first match in depth-first
        // order wins.
        if (type.isInstance(root) && test.test(type.cast(root))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first view of the type, depth first from the root itself; null if none. */
    public static <T extends View> T find(View root, Class<T> type) {
        return find(root, type, v -> true);
    }

    /** The button with the text on the screen, the newest (last added, as an action sheet is) first; null if none. */
    public static Button sheetButton(Activity activity, String text) {
        return lastButton((ViewGroup) activity.findViewById(android.R.id.content), text);
    }

    private static Button lastButton(ViewGroup group, String text) {
        // Walks children from last to first and descends into each group, so the most recently
        // added matching button wins over an identically labelled one beneath it.
        for (int i = group.getChildCount() - 1; i >= 0; i--) {
            View v = group.getChildAt(i);
            // Matches the whole label exactly and case-sensitively.
            if (v instanceof Button && text.equals(((Button) v).getText().toString())) {
                return (Button) v;
            }
            if (v instanceof ViewGroup) {
                Button b = lastButton((ViewGroup) v, text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    /** Taps the action sheet's button with the text (it must be there). */
    public static void clickSheetButton(Activity activity, String text) {
        Button b = sheetButton(activity, text);
        if (b == null) {
            throw new AssertionError("no sheet button " + text);
        }
        b.performClick();
        idle(100);
    }

    /** Taps the item with the title in a dialog's list (a context menu, a list of reasons). */
    public static void clickItem(AlertDialog menu, String title) {
        ListView items = menu.getListView();
        ListAdapter adapter = items.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Compares each item's string form, so adapters of plain strings match on their text.
            if (title.equals(String.valueOf(adapter.getItem(i)))) {
                // performItemClick runs the dialog's item listener as a tap would; the row view is
                // freshly made only for that call.
                items.performItemClick(adapter.getView(i, null, items), i, adapter.getItemId(i));
                idle(200);
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /** Clicks the clickable span that covers the given text in the view's text. */
    public static void clickSpan(TextView view, String target) {
        Spanned text = (Spanned) view.getText();
        // Uses only the first occurrence of the text, and the span is looked up at its first
        // character.
        int at = text.toString().indexOf(target);
        if (at < 0) {
            throw new AssertionError("no " + target + " in " + text);
        }
        // Returns every clickable span overlapping that character; when several overlap, the first
        // one returned is clicked.
        ClickableSpan[] spans = text.getSpans(at, at + 1, ClickableSpan.class);
        if (spans.length == 0) {
            throw new AssertionError("no link at " + target);
        }
        spans[0].onClick(view);
    }

    /** Clicks the view's clickable span at the index (in text order). */
    public static void clickSpan(TextView view, int index) {
        // An index at or beyond the number of spans throws ArrayIndexOutOfBoundsException.
        ClickableSpan[] spans = ((Spanned) view.getText()).getSpans(0, view.length(), ClickableSpan.class);
        spans[index].onClick(view);
    }

    /** Measures and lays out the view at the given size, as its window would. */
    public static void layout(View view, int width, int height) {
        // EXACTLY specs force this size whatever the view's own layout params ask for.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    /** A touch event at the point, now. */
    public static MotionEvent event(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same, so each event reads as the start of a new
        // gesture.
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    /** A finger pulling the list down from its top and letting go. */
    public static void pullDown(View list) {
        long t = SystemClock.uptimeMillis();
        // Goes down at y = 10 and moves in 60 px steps to 900, with each move timed y ms after the
        // down; that is a pull of 890 px over about one second.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 60; y <= 900; y += 60) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 900, 0));
    }

    /** A finger down at y in the middle of the view, ten moves of the step, and up. */
    public static void drag(View view, float y, float step) {
        float x = view.getWidth() / 2f;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // For example, y 100 and step 20 move through 120 to 300, and the up comes at 300
            // after 120 ms.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + i * step, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + 10 * step, 0));
    }

    /** The device reports this position (GPS on, permission granted). */
    public static void location(double lat, double lng) {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Both location permissions are granted and GPS is enabled, so code that checks either one
        // passes.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // Stamped with the current time so a check for a recent fix accepts it.
        location.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** The last message logged under the tag (that contains the given words, if any); "" if none. */
    public static String lastLog(String tag, String... containing) {
        String last = "";
        // Later entries overwrite earlier ones, so the last matching message is returned.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Only the first filter word is matched against each message.
            if (containing.length == 0 || item.msg.contains(containing[0])) {
                last = item.msg;
            }
        }
        return last;
    }

    /** A plain JPEG of the given size written to the file (its folder made); the file. */
    public static File jpeg(File file, int width, int height) throws Exception {
        // Creates the parent folder first so the write does not fail on a missing directory.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), jpeg(width, height));
        return file;
    }
}
