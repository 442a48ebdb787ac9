/*
 * Walks the app's launch chain under Robolectric with native graphics. It starts from
 * SplashActivity, gives each activity time to run, and draws it to a PNG. It then builds the
 * activity that screen started, and stops when none is started or five screens are saved.
 * activityClass turns a started intent back into a class to build, and save renders the window's
 * decor view into a bitmap.
 */
package com.sellavan.place;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.sellavan.place.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Run by StartMain, not by the test suite: launches SplashActivity as the host does, lets its
 * looper run, follows each screen it starts, and draws every screen reached to target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreens {

    @Test
    public void start() throws Exception {
        File dir = new File("target/screens");
        dir.mkdirs();
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        for (int i = 1; activity != null && i <= 5; i++) {
            AppTestSupport.idle(3000);
            // File names carry the step number first, for example 1-SplashActivity.png, so the
            // screens sort in the order they were reached.
            save(activity, new File(dir, i + "-" + activity.getClass().getSimpleName() + ".png"));
            Intent next = shadowOf(activity).getNextStartedActivity();
            // The next activity is built from the very intent that was started, so its extras
            // reach it. The previous activity is left as built, not finished.
            activity = next == null ? null
                    : Robolectric.buildActivity(activityClass(next), next).setup().get();
        }
    }

    @SuppressWarnings("unchecked")
    static Class<Activity> activityClass(Intent intent) throws ClassNotFoundException {
        return (Class<Activity>) Class.forName(intent.getComponent().getClassName());
    }

    static void save(Activity activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // A decor view not yet laid out can measure 0 by 0, and createBitmap rejects sizes below
        // 1, so each side is at least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }
}
