/*
 * Shows a title-less, nearly full-width dialog with a grid of posts from the given list, drawn by
 * DashboardPostAdapter under the given title. Tapping a cell opens the post view through
 * IntentConst.startPostView and leaves the dialog open; the close text dismisses it. onCreate
 * finds the views before calling initEvent, which attaches listeners to them.
 */
package com.sellavan.place.ui.customerview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.sellavan.place.R;
import com.sellavan.place.adapter.DashboardPostAdapter;
import com.sellavan.place.util.CommonUtils;
import com.sellavan.place.util.IntentConst;

import java.util.List;

public class DashboardDialog extends Dialog {

	private GridView grid_dashboard;
	private Context context;
	private BaseAdapter adapter;
	private TextView text_close;
	private TextView text_title;
	@SuppressWarnings("rawtypes")
	private List items;
	private String title;

	public DashboardDialog(Context context) {
		// Builds the dialog with no list and an empty title.
		this(context, null, "");
	}

	public DashboardDialog(Context context, List items, String title) {
		super(context);
		this.items = items;
		this.context = context;
		this.title = title;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_dashboard);
		text_title = (TextView) findViewById(R.id.text_title);
		text_title.setText(title);
		text_close = (TextView) findViewById(R.id.text_close);
		adapter = new DashboardPostAdapter(context, items);
		grid_dashboard = (GridView) findViewById(R.id.grid_dashboard);
		grid_dashboard.setAdapter(adapter);

		Window win = getWindow();
		// Vertical padding on the decor view leaves the margin above and below the dialog content.
		win.getDecorView().setPadding(0, context.getResources().getDimensionPixelSize(R.dimen.dialog_margin_vertical), 0, context.getResources().getDimensionPixelSize(R.dimen.dialog_margin_vertical));
		win.getDecorView().getBackground().setAlpha(0);
		WindowManager.LayoutParams lp = win.getAttributes();
		// Screen width minus the horizontal margin on each side; e.g. a 1080 px screen and a 24 px
		// margin gives 1032 px.
		lp.width = CommonUtils.getDisplayMetrics().widthPixels - context.getResources().getDimensionPixelSize(R.dimen.dialog_margin_horizontal) * 2;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		win.setAttributes(lp);

		initEvent();
	}

	public void initEvent() {
		text_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		grid_dashboard.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings({ "unchecked" })
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Passes the ids of every listed post together with the tapped position.
				IntentConst.startPostView(context, "", CommonUtils.getPostIds(items), position);
			}
		});
	}
}
