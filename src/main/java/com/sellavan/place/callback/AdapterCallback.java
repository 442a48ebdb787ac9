/*
 * Callback through which an adapter passes a clicked view back to its owner.
 */
package com.sellavan.place.callback;

import android.view.View;

public interface AdapterCallback {
    void adapterViewClick(View view);
}
