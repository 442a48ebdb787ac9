package com.sellavan.place;

import android.app.Activity;
import android.content.Intent;

import com.amap.api.maps2d.MapsInitializer;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sellavan.place.param.LoginItem;
import com.sellavan.place.ui.HomeActivity;
import com.sellavan.place.ui.SplashActivity;
import com.sellavan.place.util.EncryptUtil;
import com.sellavan.place.util.JsonParser;
import com.sellavan.place.util.LoginManager;

import de.greenrobot.event.EventBus;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the app's tests share: the stand-in backend on the port the manifest's server_url names
 * (one for the whole test run), running the main looper while the server answers, following the
 * screen an activity starts, and calls to the server as another client would make them.
 */
public final class AppTestSupport {
    public static final String SERVER = "http://127.0.0.1:18080/";
    public static final String PASSWORD = "secret1";
    private static StandInServer server;
    private static final AtomicInteger NICKS = new AtomicInteger();

    private AppTestSupport() {
    }

    /** Starts the stand-in backend once; later calls (from other test classes) find it running. */
    public static synchronized void startServer() {
        if (server == null) {
            try {
                server = StandInServer.start(18080, Paths.get("stubs/server/seed.json"));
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
        LoginManager.getInstance().exitLogin();
        Field defaultInstance = EventBus.class.getDeclaredField("defaultInstance");
        defaultInstance.setAccessible(true);
        defaultInstance.set(null, null);
    }

    /** A nick no other test has used in this run (the server keeps its accounts for the whole run). */
    public static String newNick(String prefix) {
        return prefix + System.currentTimeMillis() % 100000 + NICKS.incrementAndGet();
    }

    /** Registers an account on the server as the app does (password through EncryptUtil); its login answer. */
    public static JsonObject register(String nick) throws Exception {
        return call("POST", "register", 0, null, "nick", nick, "pwd", EncryptUtil.eccrypt(PASSWORD), "email", "");
    }

    /** Registers an account and signs the app in with it, as LoginActivity does after a login. */
    public static LoginItem signIn(String nick) throws Exception {
        LoginItem item = JsonParser.getInstance().fromJson(register(nick).toString().getBytes(StandardCharsets.UTF_8), LoginItem.class);
        LoginManager.getInstance().setLoginData(item);
        return item;
    }

    /** Starts the app from SplashActivity with the saved login and returns the home screen it opens. */
    public static HomeActivity startHome() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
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
        Object running = System.getProperties().get(StandInServer.class.getName());
        if (running == null) {
            throw new AssertionError("port 18080 is held by another JVM's server: its choosePost can't be reached");
        }
        running.getClass().getMethod("choosePost", long.class).invoke(running, postId);
    }

    /** Runs the main looper until the condition holds (the server's answers arrive on other threads). */
    public static void waitFor(BooleanSupplier condition) {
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
        for (long t = 0; t < millis; t += 50) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Creates and shows the activity that the given one started, as the host would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** A call to the stand-in backend as another client makes it (form POST or GET); the JSON answer. */
    public static JsonObject call(String method, String path, long userId, String token, String... params) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i + 1 < params.length; i += 2) {
            form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(params[i], "UTF-8")).append('=')
                    .append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        String url = SERVER + "api/" + path + ("GET".equals(method) && form.length() > 0 ? "?" + form : "");
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("userId", String.valueOf(userId));
        c.setRequestProperty("token", token == null ? "" : token);
        if ("POST".equals(method)) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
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
        JsonObject auth = call("GET", "uploadauth", userId, token, "userid", String.valueOf(userId), "type", String.valueOf(type)).getAsJsonObject("data");
        String key = auth.get("file_name").getAsString();
        String boundary = "----standin" + System.nanoTime();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (String[] field : new String[][]{{"token", auth.get("upload_token").getAsString()}, {"key", key}}) {
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field[0] + "\"\r\n\r\n" + field[1] + "\r\n").getBytes(StandardCharsets.UTF_8));
        }
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + key
                + "\"\r\nContent-Type: " + contentType + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        body.write(data);
        body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        HttpURLConnection c = (HttpURLConnection) new URL(SERVER).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toByteArray());
        }
        if (c.getResponseCode() != 200) {
            throw new AssertionError("upload refused: " + c.getResponseCode());
        }
        return key;
    }

    /** A plain JPEG of the given size. */
    public static byte[] jpeg(int width, int height) throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        return jpeg.toByteArray();
    }

    /**
     * Another client's post: upload of a small JPEG, then post with that file name, the fields the
     * app always sends (ratio 1.0, no place, public, no video, not a panorama) and the given fields,
     * which win (e.g. "thought", "haspoi", "name", "location", "city", "pano", "video"); the new
     * post's id.
     */
    public static long post(long userId, String token, String... fields) throws Exception {
        String key = upload(userId, token, 1, jpeg(64, 48), "image/jpeg");
        String[] defaults = {"photo", key, "ratio", "1.0", "haspoi", "false", "private", "0", "at", "", "video", "", "pano", "0", "flag", "0"};
        String[] all = new String[defaults.length + fields.length];
        System.arraycopy(defaults, 0, all, 0, defaults.length);
        System.arraycopy(fields, 0, all, defaults.length, fields.length);
        return call("POST", "post", userId, token, all).getAsJsonObject("data").get("postId").getAsLong();
    }

    /** The same post by the account of a login answer (register's). */
    public static long post(JsonObject login, String... fields) throws Exception {
        JsonObject data = login.getAsJsonObject("data");
        return post(data.get("user_id").getAsLong(), data.get("token").getAsString(), fields);
    }
}
