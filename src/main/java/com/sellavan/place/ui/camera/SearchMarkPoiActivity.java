/*
 * Hosts the place-picking screen, using one container that holds either a search fragment or a
 * history fragment. The search fragment is built with the photo coordinates and map location taken
 * from the launching intent. Tapping the idle search bar shows a focused bar and the keyboard, and
 * puts the search fragment into type 3 after saving its previous type. Cancel restores that type,
 * the nearby list and the idle bar. The fragments are shown and hidden rather than replaced, so
 * each one keeps its state.
 */
package com.sellavan.place.ui.camera;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps2d.model.LatLng;
import com.sellavan.place.R;
import com.sellavan.place.ui.BaseActivity;
import com.sellavan.place.ui.shizhefei.fragment.LazyFragment;
import com.tencent.bugly.crashreport.CrashReport;

public class SearchMarkPoiActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Minimal lazy fragment that only inflates the focused search-bar layout.
     */
    public static class PlaceholderFragment extends LazyFragment {

        @Override
        protected void onCreateViewLazy(Bundle savedInstanceState) {
            super.onCreateViewLazy(savedInstanceState);
            setContentView(R.layout.field_search_bar_focus_mark_poi);
        }

    }

    private SearchMarkPoiActivityFragment searchFragment;
    private SearchHistoryFragment historyFragment;
    private EditText edit_search;
    private View field_search;
    private View field_search_focus;
    private View field_search_init;

    private ImageView img_location;
    private TextView text_cancel;
    private LatLng photoLatlng;
    private Location mapLocation;

    private static final String TAG = "SearchMarkPoiActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_mark_poi);
        // getParcelableExtra yields null for a missing extra, and that null is passed on unchanged
        // in the fragment arguments.
        photoLatlng = (LatLng) getIntent().getParcelableExtra("latlng");
        mapLocation = (Location) getIntent().getParcelableExtra("mapLocation");
        field_search_init = findViewById(R.id.field_search_init);
        field_search = field_search_init.findViewById(R.id.field_search);
        field_search_focus = findViewById(R.id.field_search_focus);
        edit_search = (EditText) field_search_focus.findViewById(R.id.edit_search);
        text_cancel = (TextView) field_search_focus.findViewById(R.id.text_cancel);
        Bundle args = new Bundle();
        searchFragment = new SearchMarkPoiActivityFragment();
        args.putParcelable("latlng", photoLatlng);
        args.putParcelable("mapLocation", mapLocation);
        searchFragment.setArguments(args);
        // The search fragment goes into the container right away; the history fragment is only
        // created here and is first added by showHistoryFragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment, searchFragment).commit();
        historyFragment = new SearchHistoryFragment();
        initEvent();
    }

    public void initEvent() {
        field_search.setOnClickListener(this);
        text_cancel.setOnClickListener(this);
    }

    public void showHistoryFragment() {
        // Acts only when history is not already visible: the first call adds it, later calls show
        // it again, and the search fragment is hidden in the same transaction.
        if (!historyFragment.isAdded() || historyFragment.isHidden()) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.hide(searchFragment);
            if (!historyFragment.isAdded()) {
                transaction.add(R.id.fragment, historyFragment);
            } else {
                transaction.show(historyFragment);
            }
            transaction.commit();
        }
    }

    public void showSearchFragment() {
        // Does nothing unless search is hidden; history is hidden only if it was ever added.
        if (searchFragment.isHidden()) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (historyFragment.isAdded()) {
                transaction.hide(historyFragment);
            }
            transaction.show(searchFragment).commit();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.field_search:
                // The guard makes repeated taps in type 3 do nothing, so lastType is never
                // overwritten with 3 and cancel can still restore the earlier type.
                if (searchFragment.getType() != 3) {
                    field_search_init.setVisibility(View.GONE);
                    field_search_focus.setVisibility(View.VISIBLE);
                    edit_search.setFocusable(true);
                    edit_search.setFocusableInTouchMode(true);
                    edit_search.requestFocus();
                    // 从搜索
                    controlSoftInput(edit_search, true);
                    // The earlier type is saved for cancel, and the page token and first-search
                    // flag are reset for a new keyword search.
                    searchFragment.setLastType(searchFragment.getType());
                    searchFragment.setType((short) 3);
                    searchFragment.setKeywordFirstSearch(true);
                    searchFragment.setPagetoken("");
                }
                break;
            case R.id.text_cancel:
                if (searchFragment.getType() == 3) {
                    // 从输入状态置为查询状态
                    searchFragment.setType(searchFragment.getLastType());
                    // Puts the saved nearby results back into the list and hides the no-result
                    // hint.
                    searchFragment.adapter.notifyDataSetChanged(searchFragment.nearbyItems);
                    searchFragment.text_searchlist_hint.setVisibility(View.GONE);
                    searchFragment.setPagetoken("");
                    // 强制显示才可以下拉加载
                    controlSoftInput(edit_search, false);
                    field_search_focus.setVisibility(View.GONE);
                    field_search_init.setVisibility(View.VISIBLE);
                    field_search_init.requestFocus();
                    // Restores the list header and pull-to-load with the footer hidden, as before
                    // the search began.
                    searchFragment.addHeaderView();
                    searchFragment.xlist_search.setPullLoadEnable(true);
                    searchFragment.xlist_search.getmFooterView().hide();
                }
                break;
        }

    }

    /**
     * 控制软键盘
     * 
     * @param view
     *            控制的编辑框
     * @param isShow
     *            显示or隐藏
     */
    public void controlSoftInput(View view, boolean isShow) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (isShow) {
            // A forced show keeps the keyboard up until it is hidden explicitly, which cancel and
            // finish do.
            imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        } else {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Uses the edit box's window token to hide the keyboard as the screen closes.
        controlSoftInput(edit_search, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tags crash reports from this screen with a fixed scene id each time it resumes.
        CrashReport.setUserSceneTag(this, 6319);
    }

}
