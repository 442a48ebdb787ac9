/*
 * Shows a user's dashboard: a board of counts from WebAPI.dashboard and an AMap map of the user's
 * POIs from WebAPI.userPois. onCreate runs initUI, initEvent and then both requests. onResume runs
 * the same sequence again when the intent carries a different user id. When the POI request
 * finishes, calcVisibleRegion redraws the map in one of two modes kept in the switch view's tag.
 * Mode 1 draws cluster markers with photo thumbnails, and mode 2 draws one flag marker per POI.
 * poiItems and clusterMap are shared by drawing and onMarkerClick, which opens a dialog with the
 * posts behind the tapped marker.
 */
package com.sellavan.place.ui.usercenter;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.SupportMapFragment;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.sellavan.place.R;
import com.sellavan.place.entity.Poi;
import com.sellavan.place.entity.SimplePost;
import com.sellavan.place.entity.User;
import com.sellavan.place.http.PlaceAsyncHttpResponseHandler;
import com.sellavan.place.http.WebAPI;
import com.sellavan.place.param.DashboardResult;
import com.sellavan.place.param.PoiListResult;
import com.sellavan.place.ui.BaseActivity;
import com.sellavan.place.ui.customerview.RecyclerImageView;
import com.sellavan.place.ui.customerview.dialog.DashboardDialog;
import com.sellavan.place.ui.customerview.dialog.DashboardRegionDialog;
import com.sellavan.place.ui.customerview.layout.DashboardItemLayout;
import com.sellavan.place.util.CommonUtils;
import com.sellavan.place.util.Debug;
import com.sellavan.place.util.Detect;
import com.sellavan.place.util.ImageUtils;
import com.sellavan.place.util.JsonParser;
import com.sellavan.place.util.LoginManager;
import com.sellavan.place.util.MapUtils;
import com.squareup.picasso.PicassoUtil;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class DashboardActivity extends BaseActivity implements AMap.OnMarkerClickListener, View.OnClickListener,
        AMap.OnCameraChangeListener {
    private static final String TAG = "DashboardActivity";
    /**
     * Set by beforeLoad and cleared by afterLoad; only the mode switch reads it, so the mode
     * cannot flip while a load runs.
     */
    private boolean isWorking = false;
    private AMap aMap;
    private View field_board;
    private ImageView img_back, img_hide;
    private DashboardItemLayout board_country, board_province, board_city, board_poi, board_post, board_distance;

    private User user;
    private List<Poi> poiItems = new ArrayList<Poi>();
    /**
     * Keys are cluster POIs and values are the POIs grouped under each. calcVisibleRegion replaces
     * the map, and addMarker and onMarkerClick read it.
     */
    Map<Poi, List<Poi>> clusterMap = new HashMap<Poi, List<Poi>>();
    private DashboardDialog dashboardDialog;
    private DashboardRegionDialog regionDialog;
    private ProgressBar progressBar;
    private boolean isPoiLoading = true;
    private ImageView dash_switch;
    /**
     * The last camera position whose zoom change triggered a redraw, or the first position
     * reported.
     */
    private CameraPosition cameraPosition;
    /**
     * Stays null until a dashboard request succeeds; showRegionDialog reads its region lists.
     */
    private DashboardResult.DataEntity.DashboardInfoEntity dashboardInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PicassoUtil.clearCache();
        statusBarColor = R.color.TRANSPARENT;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        // This user decides whose dashboard and POIs are requested; onResume compares its id
        // against later intents.
        user = (User) getIntent().getSerializableExtra("user");
        initUI();
        initEvent();

        geneBoardItems();

        genePoiItems();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent lets the following onResume read the new user through getIntent.
        setIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        CrashReport.setUserSceneTag(this, 6315);

        User newUser = (User) getIntent().getSerializableExtra("user");
        // Nothing reloads when the same user id comes back; only a different id restarts the whole
        // sequence.
        if (user != null && user.getUser_id() != newUser.getUser_id()) {
            user = newUser;
            // The old user's data is dropped first, so a redraw before the new response shows none
            // of it.
            poiItems.clear();
            clusterMap.clear();
            // Because aMap already exists, setUpMap clears its markers and resets the camera
            // instead of fetching the map again.
            initUI();
            initEvent();
            geneBoardItems();
            genePoiItems();
            // Open dialogs list the previous user's posts or regions, so they are closed.
            if (dashboardDialog != null && dashboardDialog.isShowing()) {
                dashboardDialog.dismiss();
            }
            if (regionDialog != null && regionDialog.isShowing()) {
                regionDialog.dismiss();
            }
        }
    }

    private void initUI() {
        setUpMap();

        progressBar = (ProgressBar) findViewById(R.id.progress);

        field_board = findViewById(R.id.field_board);
        field_board.setVisibility(View.VISIBLE);

        board_country = (DashboardItemLayout) findViewById(R.id.board_country);
        board_province = (DashboardItemLayout) findViewById(R.id.board_province);
        board_city = (DashboardItemLayout) findViewById(R.id.board_city);
        board_poi = (DashboardItemLayout) findViewById(R.id.board_poi);
        board_post = (DashboardItemLayout) findViewById(R.id.board_post);
        board_distance = (DashboardItemLayout) findViewById(R.id.board_distance);

        img_hide = (ImageView) findViewById(R.id.img_hide);
        img_back = (ImageView) findViewById(R.id.img_back);
        dash_switch = (ImageView) findViewById(R.id.dash_switch);
        // The tag holds the map mode, 1 for clusters and 2 for flags. calcVisibleRegion, the
        // delayed marker add and onMarkerClick all read it from here.
        dash_switch.setTag(1);

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) field_board.getLayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 顶部距离,需要加上状态栏高度
            layoutParams.topMargin = CommonUtils.getStatusBarHeight() + getResources().getDimensionPixelOffset(R
                    .dimen.dash_margin_top_base);
        } else {
            layoutParams.topMargin = getResources().getDimensionPixelOffset(R.dimen.dash_margin_top_base);
        }


    }

    private void initEvent() {
        img_hide.setOnClickListener(this);
        img_back.setOnClickListener(this);
        dash_switch.setOnClickListener(this);

        board_country.setOnClickListener(this);
        board_province.setOnClickListener(this);
        board_city.setOnClickListener(this);
    }

    /**
     * 设置一些amap的属性
     */
    private void setUpMap() {
        // The first call takes the map from the fragment R.id.map; later calls reuse it and clear
        // its markers.
        if (aMap == null) {
            aMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        } else {
            aMap.clear();
        }
        aMap.setOnMarkerClickListener(this);
        aMap.setOnCameraChangeListener(this);
        aMap.getUiSettings().setLogoPosition(2);
        aMap.getUiSettings().setZoomControlsEnabled(false);

        // Target MapUtils.DEFAULT at zoom 4, with tilt and bearing 0.
        aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(MapUtils.DEFAULT, 4, 0, 0)));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.board_country:
                showRegionDialog(1);
                break;
            case R.id.board_province:
                showRegionDialog(2);
                break;
            case R.id.board_city:
                showRegionDialog(3);
                break;
            case R.id.img_hide:
                if (field_board.getVisibility() == View.VISIBLE) {
                    field_board.setVisibility(View.GONE);
                } else {
                    field_board.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.img_back:
                finish();
                break;
            case R.id.dash_switch:
                // The tag toggles 1 to 2 or 2 to 1, and the map is redrawn in the new mode without
                // moving the camera, because isFirst is false.
                if (aMap != null && !isWorking) {
                    int dashType = (int) v.getTag();
                    if (dashType == 1) {
                        v.setTag(2);
                        ((ImageView) v).setImageResource(R.drawable.dash_switch_map);
                    } else {
                        v.setTag(1);
                        ((ImageView) v).setImageResource(R.drawable.dash_switch_image);
                    }

                    calcVisibleRegion(false, (int) v.getTag());
                }
                break;
        }
    }

    /**
     * 显示各个地区弹框
     *
     * @param type 1 国家, 2 省份, 3 城市
     */
    private void showRegionDialog(int type) {
        if (regionDialog != null && regionDialog.isShowing()) {
            regionDialog.dismiss();
        }

        StringBuffer sb = new StringBuffer();
        int resid = R.string.title_region;

        // Another user's dashboard uses a different title string; both take the region word as
        // their format argument.
        if (!LoginManager.getInstance().isCurrentUser(user.getUser_id())) {
            resid = R.string.title_region_other;
        }

        List<String> names = new ArrayList<String>();
        switch (type) {
            case 1:
                // A board whose number fails isValidNum opens no dialog; any earlier region dialog
                // has already been dismissed above.
                if (board_country.isValidNum()) {
                    sb.append(getString(resid, getString(R.string.countries)));
                    names = dashboardInfo.getCountryList();
                } else {
                    return;
                }
                break;
            case 2:
                if (board_province.isValidNum()) {
                    sb.append(getString(resid, getString(R.string.provinces)));
                    names = dashboardInfo.getProvinceList();
                } else {
                    return;
                }
                break;
            case 3:
                if (board_city.isValidNum()) {
                    sb.append(getString(resid, getString(R.string.cities)));
                    names = dashboardInfo.getCityList();
                } else {
                    return;
                }
                break;
        }

        regionDialog = new DashboardRegionDialog(this, names, sb.toString());
        regionDialog.show();
    }

    // 地区及统计信息
    private void geneBoardItems() {
        if (user != null) {
            beforeLoad();

            afterLoad();

            WebAPI.dashboard(user.getUser_id(), new PlaceAsyncHttpResponseHandler(false) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    super.onSuccess(statusCode, headers, response);

                    DashboardResult result = JsonParser.getInstance().fromJson(response, DashboardResult.class);
                    if (processSimpleResult(result, DashboardActivity.this)) {
                        dashboardInfo = result.getData().getDashboardInfo();

                        // Each region count is set only for a non-empty list; otherwise the board
                        // keeps its previous number.
                        if (Detect.isValid(dashboardInfo.getCountryList())) {
                            board_country.setNum("" + dashboardInfo.getCountryList().size());
                        }

                        if (Detect.isValid(dashboardInfo.getProvinceList())) {
                            board_province.setNum("" + dashboardInfo.getProvinceList().size());
                        }

                        if (Detect.isValid(dashboardInfo.getCityList())) {
                            board_city.setNum("" + dashboardInfo.getCityList().size());
                        }

                        // Point, post and distance values are passed to the boards unchecked, as
                        // the server sent them.
                        board_poi.setNum(dashboardInfo.getPoiNumber());
                        board_post.setNum(dashboardInfo.getPostNumber());
                        // 距离
                        board_distance.setNum(dashboardInfo.getDistance());
                    }
                }

                @Override
                public void onFinish() {
                    afterLoad();
                }
            });
        }
    }

    // poi列表
    public void genePoiItems() {
        beforeLoad();

        WebAPI.userPois(user.getUser_id(), user.getNick(), new PlaceAsyncHttpResponseHandler(false) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                super.onSuccess(statusCode, headers, response);

                PoiListResult result = JsonParser.getInstance().fromJson(response, PoiListResult.class);
                if (processSimpleResult(result, DashboardActivity.this)) {
                    List<Poi> poiPostDataEntitys = result.getData();

                    poiItems.clear();
                    if (Detect.isValid(poiPostDataEntitys)) {
                        // PoiComparator orders the POIs from north to south before they replace
                        // poiItems.
                        Collections.sort(poiPostDataEntitys, new PoiComparator());
                        poiItems.addAll(poiPostDataEntitys);
                    }
                }
            }

            @Override
            public void onFinish() {
                // onFinish runs after success or failure, so the map is still redrawn from
                // whatever poiItems holds.
                isPoiLoading = false;

                // isFirst is true only here, which lets the camera jump to the largest cluster
                // after the POIs load.
                calcVisibleRegion(true, (int) dash_switch.getTag());
            }
        });
    }

    public void calcVisibleRegion(boolean isFirst, int type) {
        Debug.i(type);
        if (aMap != null) {
            // clusterMap is rebuilt from the current map and poiItems; a null result skips the
            // redraw and leaves the old markers in place.
            clusterMap = CommonUtils.calcVisibleRegion(aMap, poiItems);

            if (clusterMap != null) {
                // All markers are removed before the redraw, so repeated redraws do not stack
                // markers.
                aMap.clear();

                int maxPostsNum = 0;
                Poi clusterCenter = null;
                // The cluster with the most posts becomes the centre. If no cluster has more than
                // zero posts, clusterCenter stays null and the camera keeps its position.
                if (type == 1) {
                    for (Poi poi : clusterMap.keySet()) {
                        Debug.i("clusterKey:" + poi);
                        // addMarker returns the cluster's post count at once, but the marker
                        // itself appears later. Because the comparison is strict, with counts 3, 7
                        // and 7 the first 7 met in HashMap order becomes the centre.
                        int postsNum = addMarker(poi);

                        if (postsNum > maxPostsNum) {
                            maxPostsNum = postsNum;
                            clusterCenter = poi;
                        }
                    }

                    // The camera moves only on the first drawing after the POI load, to the centre
                    // cluster at zoom 4.
                    if (isFirst && clusterCenter != null) {
                        aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(clusterCenter.getLatLng(),
                                4, 0, 0)));
                    }
                } else {
                    // Flag mode draws every POI separately; the snippet carries the POI id that
                    // onMarkerClick matches.
                    for (int i = 0; i < poiItems.size(); i++) {
                        Poi poi = poiItems.get(i);
                        MarkerOptions markerOptions = new MarkerOptions().icon(BitmapDescriptorFactory.fromResource
                                (CommonUtils.getFlagResource(poi))).title(poi.getName()).snippet("" + poi.getPoi_id())
                                .position(poi.getLatLng());
                        aMap.addMarker(markerOptions);
                    }
                }
            }

            // The load ends only after drawing, so the switch stays blocked until the markers have
            // been rebuilt.
            afterLoad();
        }
    }

    /**
     * Holds one marker layout's views and the pixel size used to load its photo.
     */
    public class ViewHolder {
        RecyclerImageView img_poipostphoto;
        TextView text_poipostnum;
        int width;
    }

    /**
     * 给某个点添加marker
     */
    public int addMarker(final Poi dataEntity) {
        final ViewHolder viewHolder = new ViewHolder();
        // The view is never attached to the screen; the delayed addMarker renders it into a bitmap
        // for the marker icon.
        final View view = LayoutInflater.from(this).inflate(R.layout.marker_simple_poi, null);
        viewHolder.img_poipostphoto = (RecyclerImageView) view.findViewById(R.id.img_poipostphoto);
        viewHolder.text_poipostnum = (TextView) view.findViewById(R.id.text_poipostnum);

        int clusterSize = 0;
        // Posts are summed over every POI in the cluster; the key always comes from clusterMap's
        // key set, so get finds a list.
        for (Poi poi : clusterMap.get(dataEntity)) {
            if (Detect.isValid(poi.getPostList())) {
                clusterSize += poi.getPostList().size();
            }
        }

        // More than one post gives the batch look with a count badge; zero or one post gives the
        // single bordered look with no badge.
        if (clusterSize > 1) {
            viewHolder.img_poipostphoto.setBackgroundResource(R.drawable.bg_img_rotate);
            viewHolder.width = getResources().getDimensionPixelSize(R.dimen.width_marker_batch);
            viewHolder.img_poipostphoto.getLayoutParams().height = viewHolder.img_poipostphoto.getLayoutParams()
                    .width = viewHolder.width;

            // A count of four or more digits widens the badge to fit the text. For example, 1000
            // wraps, while 250 gets a width equal to its height.
            if (clusterSize > 999) {
                viewHolder.text_poipostnum.getLayoutParams().width = FrameLayout.LayoutParams.WRAP_CONTENT;
            } else {
                viewHolder.text_poipostnum.getLayoutParams().width = viewHolder.text_poipostnum.getLayoutParams()
                        .height;
            }
            viewHolder.text_poipostnum.setVisibility(View.VISIBLE);
            viewHolder.text_poipostnum.setText("" + clusterSize);
        } else {
            viewHolder.width = getResources().getDimensionPixelSize(R.dimen.width_marker_single);
            viewHolder.img_poipostphoto.getLayoutParams().height = viewHolder.img_poipostphoto.getLayoutParams()
                    .width = viewHolder.width;
            viewHolder.text_poipostnum.setVisibility(View.GONE);
            viewHolder.img_poipostphoto.setBackgroundResource(R.drawable.bg_img_stoke);
        }

        // The photo is taken from the key POI's first post; a key without posts gets no photo.
        // The marker is added whether or not the image loads.
        if (!Detect.isValid(dataEntity.getPostList())) {
            addMarker(dataEntity, view);
            return clusterSize;
        }
        // The first post is cast to SimplePost and loaded at the marker's pixel size; both
        // callbacks add the marker, so a failed image still yields a marker.
        ImageUtils.loadImg(((SimplePost) dataEntity.getPostList().get(0)).getPhoto(), viewHolder.img_poipostphoto,
                viewHolder.width,
                new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        DashboardActivity.this.addMarker(dataEntity, view);
                    }

                    @Override
                    public void onError() {
                        DashboardActivity.this.addMarker(dataEntity, view);
                    }
                });

        // The count is returned before the image load completes.
        return clusterSize;
    }

    public void addMarker(Poi marker, final View view) {
        if (aMap != null) {
            final MarkerOptions markerOptions = new MarkerOptions().position(marker.getLatLng()).title(marker.getName
                    ()).snippet("" + marker.getPoi_id()).anchor(0.5F, 0.5F);

            // The icon is built from the view only once the 150 ms delay has passed.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // If the mode was switched to flags during the delay, this cluster marker is
                    // dropped instead of being mixed in with the flags.
                    if (1 == (int) dash_switch.getTag()) {
                        aMap.addMarker(markerOptions.icon(BitmapDescriptorFactory.fromBitmap(ImageUtils.getViewBitmap(view))));
                    }
                }
            }, 150);
        }
    }

    public void beforeLoad() {
        isWorking = true;
    }

    public void afterLoad() {
        isWorking = false;
        progressBar.setVisibility(View.GONE);
    }

    // 点击标注
    @Override
    public boolean onMarkerClick(Marker marker) {
        Debug.i("marker click:" + marker.getSnippet());

        String title = "";
        List<SimplePost> posts = new ArrayList<SimplePost>();
        // The tag is an Integer, so equals compares it with the boxed 1. In cluster mode the
        // snippet id selects a cluster key, and the posts of all its POIs are gathered; for
        // example, POIs with 2 and 3 posts give 5 posts, and the title is formatted with 5.
        if (dash_switch.getTag().equals(1)) {
            for (Map.Entry<Poi, List<Poi>> entry : clusterMap.entrySet()) {
                if (entry.getKey().getPoi_id() == Long.valueOf(marker.getSnippet())) {
                    for (Poi poi : entry.getValue()) {
                        if (Detect.isValid(poi.getPostList())) {
                            posts.addAll(poi.getPostList());
                        }
                    }

                    title = getString(R.string.title_posts, posts.size());
                    break;
                }
            }
        } else {
            // 将当前点对应的帖子加入帖子集合
            for (int i = 0; i < poiItems.size(); i++) {
                Poi poi = poiItems.get(i);
                // Only the first POI with this id is used, and its name becomes the dialog title.
                if (poi.getPoi_id() == Long.valueOf(marker.getSnippet())) {
                    if (Detect.isValid(poi.getPostList())) {
                        posts.addAll(poi.getPostList());
                    }
                    title = poi.getName();

                    break;
                }
            }
        }

        // Only one post dialog is kept open; the previous one is closed before the new one is
        // shown.
        if (dashboardDialog != null && dashboardDialog.isShowing()) {
            dashboardDialog.dismiss();
        }

        // If no marker id matches, the dialog opens with an empty list and an empty title.
        dashboardDialog = new DashboardDialog(this, posts, title);
        dashboardDialog.show();

        // Returning true tells AMap the click has been handled.
        return true;
    }

    /**
     * Non-Poi or null arguments, or missing coordinates, compare as 0. For example, latitudes 40
     * and 30 give -1, so 40 sorts first.
     */
    private class PoiComparator implements Comparator {
        @Override
        public int compare(Object obj1, Object obj2) {
            int result = 0;
            if (obj1 != null && obj2 != null) {
                if (obj1 instanceof Poi && obj2 instanceof Poi) {
                    LatLng latLng1 = ((Poi) obj1).getLatLng();
                    LatLng latLng2 = ((Poi) obj2).getLatLng();

                    if (latLng1 != null && latLng2 != null) {
                        // Equal latitudes fall to 1, whichever order the arguments come in.
                        result = latLng1.latitude > latLng2.latitude ? -1 : 1;// 降序
                    }
                }
            }
            return result;
        }
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // The first reported position is only recorded, with no redraw.
        if (this.cameraPosition == null) {
            this.cameraPosition = cameraPosition;
        } else {
            if (cameraPosition != null && !this.cameraPosition.equals(cameraPosition)) {
                // Only a zoom change redraws and updates the stored position, so panning at the
                // same zoom neither redraws nor updates it. For example, zoom 4 to 5 redraws, but
                // a pan at 5 does not.
                if (this.cameraPosition.zoom != cameraPosition.zoom) {
                    this.cameraPosition = cameraPosition;

                    calcVisibleRegion(false, (int) dash_switch.getTag());
                }
            }
        }
    }

    @Override
    public void onCameraChange(CameraPosition position) {

    }
}
