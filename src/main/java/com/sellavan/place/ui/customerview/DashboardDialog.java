/*
 * Dialog that shows a title, a close control and a grid of items drawn by DashboardPostAdapter.
 * The constructor stores the list, context and title and drops the window title bar; onCreate
 * builds the views, sizes the window to the screen width minus two horizontal margins with
 * vertical padding and a transparent background, and then wires events. Tapping close dismisses
 * the dialog, and tapping a cell opens the post view with the ids of all items and the tapped
 * position.
 */
package com.sellavan.place.ui.customerview;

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

public class DashboardDialog extends Dialog{
    private TextView text_title;
    private TextView text_close;
    private GridView grid_dashboard;
    private BaseAdapter adapter;
    private List items;
    private Context context;
    private String title ;
    public DashboardDialog(Context context){
        // Passes null items and an empty title, which reach DashboardPostAdapter and the title
        // view unchanged in onCreate.
        this(context,null,"");
    }

    public DashboardDialog(Context context, List items, String title) {
        super(context);
        this.items = items;
        this.context=context;
        this.title = title;
        // Must run before setContentView in onCreate, because Android rejects window features
        // requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_dashboard);
        text_title = (TextView) findViewById(R.id.text_title);
        text_title.setText(title);
        text_close= (TextView)findViewById(R.id.text_close);
        adapter = new DashboardPostAdapter(context,items);
        grid_dashboard =(GridView)findViewById(R.id.grid_dashboard);
        grid_dashboard.setAdapter(adapter);

        Window win  = getWindow();
        win.getDecorView().setPadding(0,context.getResources().
                                                        getDimensionPixelSize(R.dimen.dialog_margin_vertical),
                0, context.getResources().getDimensionPixelSize(R.dimen.dialog_margin_vertical));
        // Alpha 0 makes the window's default background fully transparent, so only the dialog
        // layout itself is visible.
        win.getDecorView().getBackground().setAlpha(0);

        WindowManager.LayoutParams lp = win.getAttributes();
        // For example, a 1080-pixel-wide screen with a 48-pixel horizontal margin gives 1080 - 2 *
        // 48 = 984 pixels.
        lp.width = (int) (CommonUtils.getDisplayMetrics().widthPixels-
                2*context.getResources().getDimensionPixelSize(R.dimen.dialog_margin_horizontal));
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(lp);
        // Listeners are attached last because text_close and grid_dashboard are only looked up
        // above.
        initEvent();
    }


    public void initEvent(){
        text_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        grid_dashboard.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The whole list of post ids goes along with the tapped position, rather than a
                // single id.
                IntentConst.startPostView(context,"", CommonUtils.getPostIds(items),position);
            }
        });
    }
}
