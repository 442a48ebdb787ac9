/*
 * Shows a title-less dialog with a grid of flag markers built from FlagItem.buildItems(), marks
 * the one whose flag equals the value passed in, and hands a tapped item to MarkerCallback before
 * dismissing. The constructor stores the current flag and callback; onCreate inflates the layout,
 * then initUI finds the views and sets the adapter and window size, and initEvent attaches
 * listeners to those views, so initEvent needs initUI to have run first.
 */
package com.sellavan.place.ui.customerview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.sellavan.place.R;
import com.sellavan.place.callback.MarkerCallback;
import com.sellavan.place.entity.FlagItem;
import com.sellavan.place.util.CommonAdapter;
import com.sellavan.place.util.ViewHolder;

import java.util.List;

public class ChooseMarkerDialog extends Dialog {

	private Context context;
	private GridView grid_marker;
	private ImageView img_close;
	private int flag;
	private MarkerCallback markerCallback;
	public ChooseMarkerDialog(Context context) {
		// Uses flag 0 and no callback, so a tap here only closes the dialog.
		this(context,0,null);
	}

	public ChooseMarkerDialog(Context context,int flag,MarkerCallback markerCallback) {
		super(context);
		this.flag = flag;
		this.context = context;
		this.markerCallback = markerCallback;
		// The title feature has to be requested before onCreate calls setContentView, so it is
		// done in the constructor.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_marker);
		initUI();
		initEvent();
	}

	/**
	 * Static, so the list is built once and shared by every instance of this dialog.
	 */
	public static List<FlagItem> items = FlagItem.buildItems();

	private void initUI() {
		grid_marker = (GridView) findViewById(R.id.grid_marker);
		img_close = (ImageView) findViewById(R.id.img_close);
		grid_marker.setAdapter(new CommonAdapter<FlagItem>(context, items,R.layout.grid_item_marker) {

					@Override
					public void convert(ViewHolder helper, FlagItem item) {
						helper.setImageResource(R.id.img_flag, item.getResourceId());
						View img_ok = helper.getView(R.id.img_ok);
						// Only the item matching the stored flag gets the cover background and the
						// tick.
						if (ChooseMarkerDialog.this.flag==item.getFlag()) {
							helper.getView(R.id.item_marker).setBackgroundColor(ChooseMarkerDialog.this.context.getResources().getColor(R.color.bg_marker_cover));
							img_ok.setVisibility(View.VISIBLE);
						}else {
							img_ok.setVisibility(View.GONE);
						}
					}
				});
		Window win = getWindow();
		win.getDecorView().setPadding(0, 0, 0, 0);
		win.getDecorView().getBackground().setAlpha(0);
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = context.getResources().getDimensionPixelSize(R.dimen.width_dialog_marker);
		// Two items per row, so the row count is half the item count rounded: 5 items gives
		// Math.round(2.5f) = 3 rows, 4 items gives 2; the title area height is added on top.
		lp.height = context.getResources().getDimensionPixelSize(R.dimen.height_marker_item) * Math.round((float) items.size() / 2) + context.getResources().getDimensionPixelSize(R.dimen.dialog_region_title);
		win.setAttributes(lp);
		win.setBackgroundDrawableResource(android.R.color.transparent);
	}

	public void initEvent() {
		grid_marker.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// With no callback the tap is ignored, but the dialog still closes below.
				if (markerCallback!=null && items!=null) {
					markerCallback.marker(items.get(position));
				}
				dismiss();
			}
		});
		
		img_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				
			}
		});
	}
}
