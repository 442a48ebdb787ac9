/*
 * Callback that reports a clicked child view together with its position.
 */
package com.sellavan.place.callback;

import android.view.View;

public interface HorizntalCallback {
	void childViewClick(View view,int postion);
}
