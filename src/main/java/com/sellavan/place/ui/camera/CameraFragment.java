/*
 * An empty lazily created fragment: its constructor and onCreateViewLazy only hand off to
 * LazyFragment, and it sets no content view of its own.
 */
package com.sellavan.place.ui.camera;

import android.os.Bundle;

import com.sellavan.place.ui.shizhefei.fragment.LazyFragment;

/**
 * @ClassName:CameraFragment.java
 * @Description:相机的fragment
 */
public class CameraFragment extends LazyFragment {

    private static final String TAG = "CameraFragment";

    public CameraFragment() {
        super();
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
    }
}
