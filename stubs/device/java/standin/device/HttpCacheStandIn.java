// Stand-in for the phone's HTTP disk cache (HttpResponseCache), whose host version (Robolectric) keeps
// nothing. In force for every run (robolectric.properties).
package standin.device;

import android.net.http.HttpResponseCache;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowHttpResponseCache;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.CacheRequest;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

/**
 * The phone's HTTP disk cache that Picasso installs ("picasso-cache" in the cache folder):
 * Robolectric's own keeps nothing, so the app's readers of that folder (PicassoUtil.getCachePath:
 * the photo viewer's EXIF, the VR panorama) found no file. Each 200 answer to a GET is kept as the phone's
 * cache keeps it: "md5(url).0" starting with the URL, "md5(url).1" the body. The body is fetched
 * again for the file, as Robolectric's image decoder may close the app's stream before its end.
 */
@Implements(HttpResponseCache.class)
public class HttpCacheStandIn extends ShadowHttpResponseCache {

    /**
     * Before a test: Picasso (a singleton that outlives Robolectric's reset) is made again for
     * this test's app, and installs its disk cache again.
     */
    public static void freshPicasso() {
        ReflectionHelpers.setStaticField(com.squareup.picasso.Picasso.class, "singleton", null);
        ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(HttpCacheStandIn.class.getClassLoader(),
                "com.squareup.picasso.UrlConnectionDownloader"), "cache", null);
    }

    @Implementation
    protected CacheRequest put(URI uri, URLConnection connection) {
        try {
            store(uri, connection);
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        return null;
    }

    private void store(URI uri, URLConnection connection) throws IOException {
        File directory = ReflectionHelpers.getField(this, "directory");
        if (!(connection instanceof HttpURLConnection) || !"GET".equals(((HttpURLConnection) connection).getRequestMethod())
                || ((HttpURLConnection) connection).getResponseCode() != 200) {
            return;
        }
        String key;
        try {
            key = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(uri.toString().getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new IOException(e);
        }
        // Fetches the URL a second time, a request the phone's cache never makes; caches are
        // turned off for it so this fetch does not come back into put.
        HttpURLConnection again = (HttpURLConnection) uri.toURL().openConnection();
        again.setUseCaches(false);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = again.getInputStream()) {
            in.transferTo(body);
        }
        directory.mkdirs();
        Files.write(new File(directory, key + ".1").toPath(), body.toByteArray());
        Files.write(new File(directory, key + ".0").toPath(), (uri + "\nGET\n0\nHTTP/1.1 200 OK\n1\nContent-Type: "
                + connection.getContentType() + "\n").getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Empty: each entry is already on disk when put returns, so there is nothing left to flush.
     */
    @Implementation
    protected void flush() {
    }
}
