/*
 * Shows a grid of an area's posts. It uses the post list passed in the intent when that list is
 * not empty, and otherwise fetches the area detail and takes its photo list. Tapping a post opens
 * a post viewer over the distinct post ids, starting at the tapped post. A header pull clears the
 * grid and fetches again, while a footer pull only ends at once.
 */
package com.sellavan.place.ui.poi;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.sellavan.place.R;
import com.sellavan.place.adapter.SimplePostAdapter;
import com.sellavan.place.entity.Area;
import com.sellavan.place.entity.SimplePost;
import com.sellavan.place.http.PlaceAsyncHttpResponseHandler;
import com.sellavan.place.http.WebAPI;
import com.sellavan.place.param.AreaDetailResult;
import com.sellavan.place.ui.BaseActivity;
import com.sellavan.place.ui.customerview.GridViewWithHeaderAndFooter;
import com.sellavan.place.ui.customerview.layout.TitleLayout;
import com.sellavan.place.ui.customerview.pulltorefresh.PullToRefreshView;
import com.sellavan.place.util.CommonUtils;
import com.sellavan.place.util.Detect;
import com.sellavan.place.util.IntentConst;
import com.sellavan.place.util.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class AreaAllPostActivity extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener,
    PullToRefreshView.OnFooterRefreshListener {

    private static final String TAG = "AreaAllPostActivity";

    protected GridViewWithHeaderAndFooter gridView;
    protected SimplePostAdapter adapter;
    /**
     * initParam replaces this list with the one from the intent, and the adapter is built later,
     * so the adapter holds whichever list was chosen.
     */
    protected List<SimplePost> items = new ArrayList<SimplePost>();
    protected ProgressBar progressBar;
    protected boolean isRefresh = true;
    protected PullToRefreshView mPullToRefreshView;
    TitleLayout titleLayout;

    private Area area;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initUI, because the title reads area and the adapter is built on items.
        initParam();
        initUI();
        initEvent();
        geneItems();
    }

    public void initParam() {
        area = (Area) getIntent().getSerializableExtra("area");
        items = (List<SimplePost>) getIntent().getSerializableExtra("postList");
        // With no list in the extra, an empty list makes geneItems fetch the posts from the
        // server.
        if (items == null) {
            items = new ArrayList<SimplePost>();
        }
    }

    public void initUI() {
        setContentView(R.layout.activity_grid_simplepost);
        progressBar = (ProgressBar) findViewById(R.id.progress);

        titleLayout = (TitleLayout) findViewById(R.id.layout_title);
        titleLayout.setTitle(getLayoutTitle());

        gridView = (GridViewWithHeaderAndFooter) findViewById(R.id.grid_post);
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);

        adapter = new SimplePostAdapter(this, items);
        gridView.setAdapter(adapter);
    }

    public String getLayoutTitle() {
        // Depends on the area extra having been set in initParam.
        return area.getName();
    }

    public void initEvent() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The loop finds the tapped post's id in the distinct id array. Example: if the id
                // sits at index 2 of postIds, the viewer opens at 2. If the id is not found, the
                // viewer opens at 0.
                long[] postIds = CommonUtils.getPostIdsDistinct(items);
                int choosePosition = 0;
                for (int i = 0; i < postIds.length; i++) {
                    if (postIds[i] == (items.get(position)).getPost_id()) {
                        choosePosition = i;
                        break;
                    }
                }
                IntentConst.startPostView(AreaAllPostActivity.this,
                                          getLayoutTitle(), postIds, choosePosition);
            }
        });
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
    }

    public void geneItems() {
        beforeLoad();
        // A non-empty list, such as one passed in the intent, is shown without a request;
        // afterLoad alone refreshes the grid and the progress bar.
        if (Detect.isValid(items)) {
            afterLoad();
        } else {
            WebAPI.areadetail(area.getName(), area.getType(), new PlaceAsyncHttpResponseHandler(false) {
                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      byte[] responseBody) {
                    super.onSuccess(statusCode, headers, responseBody);
                    AreaDetailResult result = JsonParser.getInstance().fromJson(responseBody, AreaDetailResult.class);
                    if (processSimpleResult(result, AreaAllPostActivity.this)) {
                        // This local area hides the field and holds the server's copy of the area.
                        Area area = result.getData().getAreaDetail();
                        if (isRefresh) {
                            items.clear();
                        }
                        if (Detect.isValid(area.getPhotoList())) {
                            items.addAll(area.getPhotoList());
                        }
                    }
                }

                @Override
                public void onFinish() {
                    // The adapter is notified in afterLoad rather than in onSuccess, so the grid
                    // redraws after both success and failure.
                    afterLoad();
                }
            });
        }
    }

    public void beforeLoad() {

    }

    public void afterLoad() {
        isRefresh = false;
        progressBar.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
        // Whichever of the header or the footer reports state 4 is marked complete, with the
        // header checked first.
        if (mPullToRefreshView.getmHeaderState() == 4) {
            mPullToRefreshView.onHeaderRefreshComplete();
        } else if (mPullToRefreshView.getmFooterState() == 4) {
            mPullToRefreshView.onFooterRefreshComplete();
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        isRefresh = true;
        // Clearing the list first makes geneItems take the network branch instead of reusing the
        // posts it already has.
        items.clear();
        geneItems();
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // No paging is done here; the footer pull ends at once.
        mPullToRefreshView.onFooterRefreshComplete();
    }
}
