/*
 * Shows the points of interest in an area as a grid, taken from the area detail fetched by the
 * area's name and type. The same response's photo list is kept as posts that this screen never
 * shows. A header pull does not reload; it passes the area and those posts to
 * IntentConst.startAreaAllPost. Tapping a grid item opens that point of interest's detail.
 */
package com.sellavan.place.ui.poi;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.sellavan.place.R;
import com.sellavan.place.adapter.PoiInAreaAdapter;
import com.sellavan.place.entity.Area;
import com.sellavan.place.entity.Poi;
import com.sellavan.place.entity.SimplePost;
import com.sellavan.place.http.PlaceAsyncHttpResponseHandler;
import com.sellavan.place.http.WebAPI;
import com.sellavan.place.param.AreaDetailResult;
import com.sellavan.place.ui.BaseActivity;
import com.sellavan.place.ui.customerview.GridViewWithHeaderAndFooter;
import com.sellavan.place.ui.customerview.layout.TitleLayout;
import com.sellavan.place.ui.customerview.pulltorefresh.PullToRefreshView;
import com.sellavan.place.util.Detect;
import com.sellavan.place.util.IntentConst;
import com.sellavan.place.util.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class AreaDetailActivity extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener,
	PullToRefreshView.OnFooterRefreshListener {

    private static final String TAG = "AreaDetailActivity";

    private GridViewWithHeaderAndFooter gridView;
    private PoiInAreaAdapter poiInAreaAdapter;
    private List<Poi> poiItems = new ArrayList<Poi>();
    /**
     * Filled from the response's photo list and used only when it is handed on in onHeaderRefresh.
     */
    private List<SimplePost> postItems = new ArrayList<SimplePost>();
    private ProgressBar progressBar;
    private boolean isRefresh = true;
    private PullToRefreshView mPullToRefreshView;
    TitleLayout titleLayout;

    private Area area;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra under the key "poi" is read as an Area, and initUI needs it for the title.
        area = (Area) getIntent().getSerializableExtra("poi");
        initUI();
        initEvent();
        geneItems();
    }

    public void initUI() {
        setContentView(R.layout.activity_area_detail);
        progressBar = (ProgressBar) findViewById(R.id.progress);

        titleLayout = (TitleLayout) findViewById(R.id.layout_title);
        titleLayout.setTitle(area.getName());

        gridView = (GridViewWithHeaderAndFooter) findViewById(R.id.grid_poi);
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);

        poiInAreaAdapter = new PoiInAreaAdapter(this, poiItems);
        gridView.setAdapter(poiInAreaAdapter);
    }

    public void initEvent() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                IntentConst.startPoiDetail(AreaDetailActivity.this, poiItems.get(position));
            }
        });
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
    }

    public void geneItems() {
        beforeLoad();
        WebAPI.areadetail(area.getName(), area.getType(), new PlaceAsyncHttpResponseHandler(false) {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                AreaDetailResult result = JsonParser.getInstance().fromJson(responseBody, AreaDetailResult.class);
                if (processSimpleResult(result, AreaDetailActivity.this)) {
                    Area area = result.getData().getAreaDetail();
                    // Only the first response clears the lists, because nothing here sets
                    // isRefresh back to true after afterLoad.
                    if (isRefresh) {
                        postItems.clear();
                        poiItems.clear();
                    }
                    if (Detect.isValid(area.getPoiList())) {
                        poiItems.addAll(area.getPoiList());
                        // afterLoad also notifies the adapter, so the grid is redrawn even when
                        // the area has no points of interest.
                        poiInAreaAdapter.notifyDataSetChanged();
                    }
                    if (Detect.isValid(area.getPhotoList())) {
                        postItems.addAll(area.getPhotoList());
                    }
                }
            }

            @Override
            public void onFinish() {
                afterLoad();
            }
        });
    }

    public void beforeLoad() {

    }

    public void afterLoad() {
        isRefresh = false;
        progressBar.setVisibility(View.GONE);
        poiInAreaAdapter.notifyDataSetChanged();
        // Completes whichever of the header or the footer reports state 4, with the header checked
        // first.
        if (mPullToRefreshView.getmHeaderState() == 4) {
            mPullToRefreshView.onHeaderRefreshComplete();
        } else if (mPullToRefreshView.getmFooterState() == 4) {
            mPullToRefreshView.onFooterRefreshComplete();
        }
    }

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
        // If the detail request has not finished yet, postItems is still empty when it is passed
        // on. afterLoad then completes the header pull.
        IntentConst.startAreaAllPost(AreaDetailActivity.this, area, postItems);
        afterLoad();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// There is nothing to page, so the footer pull ends at once.
		mPullToRefreshView.onFooterRefreshComplete();
	}
}
