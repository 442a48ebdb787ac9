/*
 * Base fragment for tab pages. It reads its tab position from the arguments in onCreate and
 * registers with EventBus when the lazy view is built, or earlier through registerEventBus. It
 * unregisters in onDestroy, so a page keeps receiving events while its view is gone but the
 * fragment lives. refresh and setReportTag are hooks the tab hosts call.
 */
package com.sellavan.place.ui;

import android.os.Bundle;

import com.sellavan.place.ui.shizhefei.fragment.LazyFragment;
import com.tencent.bugly.crashreport.CrashReport;

import de.greenrobot.event.EventBus;

/**
 * Base of the tab pages. tabPosition is the page's place in its pager, read from the
 * TabConst.INTENT_INT_POSITION argument (-1 when the fragment is not on a tab), and is what the
 * pages compare against the positions carried by EventRefreshPage/EventRefreshSecordPage. The
 * page listens on the EventBus from the time its content is built; a host may register it
 * earlier with registerEventBus.
 */
public class TabLazyFragment extends LazyFragment {

	protected int tabPosition = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			// The position defaults to -1 both when there are no arguments and when the key is
			// missing; events are matched against this value.
			tabPosition = getArguments().getInt(TabConst.INTENT_INT_POSITION, -1);
		}
	}

	@Override
	protected void onCreateViewLazy(Bundle savedInstanceState) {
		super.onCreateViewLazy(savedInstanceState);
		registerEventBus();
	}

	/**
	 * Safe to call more than once.
	 */
	public void registerEventBus() {
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	public void unregister() {
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Reloads the page; pages with unread data override it.
	 */
	public void refresh() {

	}

	/**
	 * Tags crash reports with the screen the user is on (BuglyConst.Tag values).
	 */
	public void setReportTag(int tag) {
		if (getActivity() != null) {
			CrashReport.setUserSceneTag(getActivity(), tag);
		}
	}

	@Override
	public void onDestroy() {
		// Unregistering happens before super.onDestroy, so no event reaches the page while it is
		// being torn down.
		unregister();
		super.onDestroy();
	}
}
