/*
 * Adds EventBus registration to LazyFragment: registers once the lazy content is built and
 * unregisters on detach.
 */
package com.sellavan.place.ui;

import android.os.Bundle;

import com.sellavan.place.ui.shizhefei.fragment.LazyFragment;

import de.greenrobot.event.EventBus;

/**
 * Lazy fragment that receives EventBus events (onEventMainThread methods of the subclass) from
 * the time its content is built until it is detached.
 */
public class EventLazyFragment extends LazyFragment {

	@Override
	protected void onCreateViewLazy(Bundle savedInstanceState) {
		super.onCreateViewLazy(savedInstanceState);
		// EventBus refuses a second register of the same subscriber, so this check keeps a rebuilt
		// view from failing.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		EventBus.getDefault().unregister(this);
	}
}
