// Stand-in for the phone the app runs on, as the host (Robolectric) builds it: Robolectric takes this class, found
// on the class path beside the manifest's LocationApplication, for every run. Before the app starts, the phone
// gets what the host lacks: OpenGL ES 2, mounted storage, a media library (standin.device.MediaStoreStandIn),
// and Picasso made anew, as in a new process.
package com.sellavan.place;

import android.app.ActivityManager;
import android.content.pm.ConfigurationInfo;
import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;

import standin.device.HttpCacheStandIn;
import standin.device.MediaStoreStandIn;

import static org.robolectric.Shadows.shadowOf;

public class TestLocationApplication extends LocationApplication {

    @Override
    public void onCreate() {
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) getSystemService(ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        // External storage reads as mounted in every run, whereas on a phone Environment reports
        // the system's actual storage state.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MediaStoreStandIn.install(this);
        HttpCacheStandIn.freshPicasso();
        super.onCreate();
    }
}
