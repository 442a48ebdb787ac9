/*
 * Shows the detail screen for one place: a map with a marker at its coordinates, a map panel that
 * can be expanded, and a sticky-header grid of posts loaded from the web API. onCreate reads the
 * "userId" and "poi" extras, builds the views, sets up the map, wires the listeners and starts a
 * load. geneItems asks for a per-user post list when userId is positive, and otherwise for the
 * place's recommended and all posts. Results fill recommendItems, latestItems and the combined
 * items list, and afterLoad passes the two section sizes to the adapter and ends any pull refresh
 * in progress.
 */
package com.sellavan.place.ui.poi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.MarkerOptions;
import com.baoyz.actionsheet.ActionSheet;
import com.sellavan.place.R;
import com.sellavan.place.adapter.SimplePostHeadersAdapter;
import com.sellavan.place.entity.Poi;
import com.sellavan.place.entity.SimplePost;
import com.sellavan.place.http.PlaceAsyncHttpResponseHandler;
import com.sellavan.place.http.WebAPI;
import com.sellavan.place.param.PoiPersonalPostListResult;
import com.sellavan.place.param.PoiSimplePostListResult;
import com.sellavan.place.ui.BaseActivity;
import com.sellavan.place.ui.customerview.layout.TitleLayout;
import com.sellavan.place.ui.customerview.pulltorefresh.PullToRefreshView;
import com.sellavan.place.ui.customerview.xgridview.StickyGridHeadersGridView;
import com.sellavan.place.util.Detect;
import com.sellavan.place.util.IntentConst;
import com.sellavan.place.util.JsonParser;
import com.sellavan.place.util.Keeper;
import com.sellavan.place.util.MapUtils;
import com.sellavan.place.util.MediaUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Acts as its own listener for pull-to-refresh, clicks on the map-expand checkbox and the photo
 * action sheet, and forwards its lifecycle calls to the MapView.
 */
public class PoiDetailActivity extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener, View.OnClickListener, ActionSheet.ActionSheetListener {

    private final static String TAG = "PoiDetailActivity";

    private StickyGridHeadersGridView gridView;

    private ImageView img_photo;
    private PullToRefreshView mPullToRefreshView;
    TitleLayout titleLayout;
    private CheckBox img_all;

    private ProgressBar progressBar;
    private MapView mapView;

    /**
     * The grid's backing list: the recommended block first, then the latest block, so the adapter
     * can place its section headers from the two sizes.
     */
    private List<SimplePost> items = new ArrayList<>();
    private List<SimplePost> recommendItems = new ArrayList<>();
    private List<SimplePost> latestItems = new ArrayList<>();

    private SimplePostHeadersAdapter adapter;


    private long userId;

    private Poi poi;
    private AMap map;
    /**
     * When true, the next successful response replaces the lists instead of appending. It starts
     * true so the first load clears them, and afterLoad resets it to false after every load.
     */
    private boolean isRefresh = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poi_detail);

        // A missing extra gives -1, which fails the "> 0" test in geneItems and selects the
        // place-photos request.
        userId = getIntent().getLongExtra("userId", -1L);
        poi = (Poi) getIntent().getParcelableExtra("poi");
        initUI();
        // Runs after initUI and before initEvent. It needs the saved bundle for mapView.onCreate.
        initMap(savedInstanceState);
        initEvent();
        geneItems();
    }

    public void initMap(Bundle savedInstanceState) {
        mapView = (MapView) findViewById(R.id.map);
        // The MapView must receive onCreate with the saved state before getMap is used.
        mapView.onCreate(savedInstanceState);
        map = mapView.getMap();
        map.getUiSettings().setZoomControlsEnabled(false);
        // The map is hidden when there is no place or its location is invalid. It can still be
        // visible with no marker if getLatLng returns null.
        if (poi != null && Detect.isValid(poi.getLocation())) {
            mapView.setVisibility(View.VISIBLE);
            if (poi.getLatLng() != null) {
                map.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.ico_marker)).position(poi.getLatLng()));
                // Picks one of two integer zoom resources, depending on whether the point lies
                // inside China.
                int zoom = MapUtils.IsInsideChina(poi.getLatLng()) ? getResources().getInteger(R.integer.zoom_default_china) : getResources().getInteger(R.integer.zoom_default_foreign);
                // CameraPosition arguments are target, zoom, tilt 0 and bearing 30.
                map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(poi.getLatLng(), zoom, 0F, 30F)));
            }
        } else {
            mapView.setVisibility(View.GONE);
        }

    }

    public void initUI() {
        progressBar = (ProgressBar) findViewById(R.id.progress);
        titleLayout = (TitleLayout) findViewById(R.id.layout_title);
        titleLayout.setTitle(poi.getName());
        img_all = (CheckBox) findViewById(R.id.img_all);
        gridView = (StickyGridHeadersGridView) findViewById(R.id.grid_post);
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
        // The adapter holds the same items list that geneItems changes in place; its sizes start
        // at 0 and 0 and are updated in afterLoad.
        adapter = new SimplePostHeadersAdapter(this, items, recommendItems.size(), latestItems.size());
        gridView.setAdapter(adapter);
        img_photo = (ImageView) findViewById(R.id.img_photo);
        img_photo.setVisibility(View.VISIBLE);
        img_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The theme is set before the sheet is built, so the sheet takes the
                // ActionSheetStyleiOS7 attributes.
                setTheme(R.style.ActionSheetStyleiOS7);
                MediaUtils.showTakePhotoActionSheet(PoiDetailActivity.this);
            }
        });
    }

    public void initEvent() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions outside items are ignored, so no detail screen opens for them.
                if (position >= 0 && position < items.size()) {
                    IntentConst.startPostDetail(PoiDetailActivity.this, items.get(position).getPost_id());
                }
            }
        });
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        img_all.setOnClickListener(this);
    }

    public void geneItems() {
        beforeLoad();
        if (userId > 0) {
            // Per-user branch: only postList is used, and it fills latestItems, so after a refresh
            // the adapter is told there are 0 recommended posts.
            WebAPI.userPoiDetail(poi.getPoi_id(), userId, new PlaceAsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    super.onSuccess(statusCode, headers, responseBody);

                    PoiPersonalPostListResult result = JsonParser.getInstance().fromJson(responseBody, PoiPersonalPostListResult.class);
                    if (processSimpleResult(result, PoiDetailActivity.this)) {
                        PoiPersonalPostListResult.DataEntity dataEntity = result.getData();
                        // Clearing happens only on a processed success, so a failed refresh leaves
                        // the old posts on screen.
                        if (isRefresh) {
                            recommendItems.clear();
                            latestItems.clear();
                            items.clear();
                        }
                        if (Detect.isValid(dataEntity.getPostList())) {
                            latestItems.addAll(dataEntity.getPostList());
                            items.addAll(latestItems);
                        }
                    }

                }

                // onFinish runs after both success and failure, so the spinner and refresh state
                // are reset either way.
                @Override
                public void onFinish() {
                    afterLoad();
                }
            });
        } else {
            WebAPI.poiPhotos(poi.getPoi_id(), new PlaceAsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    super.onSuccess(statusCode, headers, responseBody);

                    PoiSimplePostListResult result = JsonParser.getInstance().fromJson(responseBody, PoiSimplePostListResult.class);
                    if (processSimpleResult(result, PoiDetailActivity.this)) {
                        PoiSimplePostListResult.DataEntity dataEntity = result.getData();
                        if (isRefresh) {
                            recommendItems.clear();
                            latestItems.clear();
                            items.clear();
                        }
                        // Example: 3 recommended and 5 posts overall give items 8 entries, and
                        // afterLoad passes sizes (3, 5) to the adapter.
                        if (Detect.isValid(dataEntity.getRecommendPosts())) {
                            recommendItems.addAll(dataEntity.getRecommendPosts());
                            items.addAll(recommendItems);
                        }
                        if (Detect.isValid(dataEntity.getAllPosts())) {
                            latestItems.addAll(dataEntity.getAllPosts());
                            items.addAll(latestItems);
                        }
                    }
                }

                @Override
                public void onFinish() {
                    afterLoad();
                }
            });
        }
    }

    public void beforeLoad() {
    }

    public void afterLoad() {
        // Later loads append unless onHeaderRefresh sets this flag back to true.
        isRefresh = false;
        progressBar.setVisibility(View.GONE);
        // Sends the current section sizes so the headers match the new contents of items.
        adapter.notifyDataSetChanged(recommendItems.size(), latestItems.size());
        // state 4: a pull refresh is in progress
        if (mPullToRefreshView.getmHeaderState() == 4) {
            mPullToRefreshView.onHeaderRefreshComplete();
        } else if (mPullToRefreshView.getmFooterState() == 4) {
            mPullToRefreshView.onFooterRefreshComplete();
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Sets the replace mode before loading, so the pulled list starts fresh.
        isRefresh = true;
        geneItems();
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Loads no further page; the footer pull is closed at once.
        mPullToRefreshView.onFooterRefreshComplete();
    }


    @Override
    public void onPause() {
        super.onPause();
        // The MapView's own pause, resume, destroy and save-state calls follow the activity's, as
        // the map view requires.
        mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        mapView.onSaveInstanceState(bundle);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_all:
                // Checked expands the checkbox's FrameLayout parent to fill its own parent;
                // unchecked restores the height_map_poi height. The cast requires that parent to
                // be a FrameLayout.
                if (img_all.isChecked()) {
                    ViewGroup.LayoutParams layoutParams = ((FrameLayout) v.getParent()).getLayoutParams();
                    layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
                    ((FrameLayout) v.getParent()).setLayoutParams(layoutParams);
                } else {
                    ViewGroup.LayoutParams layoutParams = ((FrameLayout) v.getParent()).getLayoutParams();
                    layoutParams.height = getResources().getDimensionPixelOffset(R.dimen.height_map_poi);
                    ((FrameLayout) v.getParent()).setLayoutParams(layoutParams);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        if (poi != null) {
            // The place's id, name and location are stored before the media step starts; this is
            // skipped when poi is null.
            Keeper.keepPhotoPoi(poi.getPoi_id(), poi.getName(), poi.getLocation());
        }
        // The chosen button index decides which media action MediaUtils runs.
        MediaUtils.cameraMenu(this, index);
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result goes to MediaUtils, and super is not called.
        MediaUtils.onTakePhotoResult(this, requestCode, resultCode, data);
    }


}
