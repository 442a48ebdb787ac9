/*
 * Runs PhotoViewActivity's viewer unchanged; only its own TAG constant differs, hiding the
 * parent's static TAG.
 */
package com.sellavan.place.ui.home;

import android.os.Bundle;

public class PhotoViewWithDeleteActivity extends PhotoViewActivity {
    public static final String TAG = "PhotoViewWithDeleteActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

}
