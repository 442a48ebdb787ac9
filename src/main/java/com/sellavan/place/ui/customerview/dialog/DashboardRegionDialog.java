/*
 * Shows a title-less dialog listing region names in an XListView with pull-to-refresh and
 * load-more off, closed by its close icon. Width is the screen width minus the horizontal margin
 * on both sides; height is a fixed dimension for five or more items, otherwise the list's measured
 * height plus the title area. onCreate sets views and size, then initEvent attaches the close
 * listener.
 */
package com.sellavan.place.ui.customerview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellavan.place.R;
import com.sellavan.place.ui.customerview.xlistview.XListView;
import com.sellavan.place.util.CommonAdapter;
import com.sellavan.place.util.CommonUtils;
import com.sellavan.place.util.Debug;
import com.sellavan.place.util.ViewHolder;

import java.util.List;

public class DashboardRegionDialog extends Dialog {

	private XListView xlist_region;
	private Context context;
	private TextView text_title;
	private String title;
	private List<String> items;
	private ImageView img_close;

	public DashboardRegionDialog(Context context) {
		// Builds the dialog with no list and an empty title.
		this(context, null, "");
	}

	public DashboardRegionDialog(Context context, List<String> items, String title) {
		super(context);
		this.items = items;
		this.context = context;
		this.title = title;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_region);
		text_title = (TextView) findViewById(R.id.text_title);
		text_title.setText(title);
		img_close = (ImageView) findViewById(R.id.img_close);
		xlist_region = (XListView) findViewById(R.id.xlist_region);
		// Both pull gestures are turned off, so the list acts as a plain scrolling list.
		xlist_region.setPullLoadEnable(false);
		xlist_region.setPullRefreshEnable(false);
		xlist_region.setAdapter(new CommonAdapter<String>(context, items,R.layout.list_item_region) {
			@Override
			public void convert(ViewHolder helper, String item) {
				helper.setText(R.id.text_region, item);
			}
		});

		final Window win = getWindow();
		win.getDecorView().setPadding(0, 0, 0, 0);
		win.getDecorView().getBackground().setAlpha(0);
		// Final so the layout listener below can change the same params object later.
		final WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = CommonUtils.getDisplayMetrics().widthPixels - context.getResources().getDimensionPixelSize(R.dimen.dialog_margin_horizontal) * 2;
		// Five or more regions get a fixed height and scroll inside it; fewer are sized to fit.
		if (items.size()>=5) {
			lp.height = context.getResources().getDimensionPixelSize(R.dimen.dialog_region_height);
		}else {
			// WRAP_CONTENT also serves as the marker that the real height has not yet been
			// measured.
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			// Fit the dialog to the list once it has been measured
			xlist_region.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// After the first pass sets a pixel height this check fails, so later layout
					// passes do not resize the window again.
					if (lp.height == WindowManager.LayoutParams.WRAP_CONTENT) {
						Debug.i("xlist_region:" + xlist_region.getMeasuredHeight());
						// Title area plus the measured list; e.g. a 48 px title and a 300 px list
						// give 348 px.
						lp.height = context.getResources().getDimensionPixelSize(R.dimen.dialog_region_title) + xlist_region.getMeasuredHeight();
						win.setAttributes(lp);
					}
				}
			});
		}
		// Applies the width and the starting height now; in the short-list case the listener later
		// replaces the height.
		win.setAttributes(lp);
		initEvent();
	}

	public void initEvent() {
		img_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
