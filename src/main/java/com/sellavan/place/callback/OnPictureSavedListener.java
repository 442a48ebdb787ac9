/*
 * Redeclares GPUImageView's picture-saved callback, which receives the Uri of the saved picture,
 * among this package's callback types.
 */
package com.sellavan.place.callback;

import android.net.Uri;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

public interface OnPictureSavedListener extends GPUImageView.OnPictureSavedListener{
    @Override
    void onPictureSaved(final Uri uri);
}
