/*
 * Runs the compose screen for a photo, panorama or video post. It rebuilds thumbnails from the
 * PostTaskParam passed in the intent, lets the user write a caption with @-mention and #-tag
 * suggestions, and lets them choose a place, a date, a map marker, privacy and share targets. It
 * then publishes the filled-in PostTaskParam through EventBus and opens the home screen. onCreate
 * runs initParam, initUI, initEvent and geneItems in that order, because each later step reads
 * fields the earlier ones set. Caption edits flow through one TextWatcher, which colours matches
 * and triggers user and tag searches whose results fill lists shared with two popup windows. The
 * place row starts from the first photo's GPS position or a device fix, searches nearby POIs with
 * AMap inside China or the web API elsewhere, and shows up to ten quick chips.
 */
package com.sellavan.place.ui.camera;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.sellavan.place.LocationApplication;
import com.sellavan.place.R;
import com.sellavan.place.adapter.DragAdapter;
import com.sellavan.place.callback.MarkerCallback;
import com.sellavan.place.entity.FlagItem;
import com.sellavan.place.entity.Photo;
import com.sellavan.place.entity.Poi;
import com.sellavan.place.entity.Tag;
import com.sellavan.place.entity.User;
import com.sellavan.place.eventbus.EventNewPostTask;
import com.sellavan.place.http.PlaceAsyncHttpResponseHandler;
import com.sellavan.place.http.WebAPI;
import com.sellavan.place.map.MapAPI;
import com.sellavan.place.map.MapLocationHandle;
import com.sellavan.place.map.PoiSearchHandle;
import com.sellavan.place.param.CheckMailParam;
import com.sellavan.place.param.GooglePoiResult;
import com.sellavan.place.param.PhotoTask;
import com.sellavan.place.param.PostTaskParam;
import com.sellavan.place.param.SearchTagResult;
import com.sellavan.place.param.SearchUserListResult;
import com.sellavan.place.ui.BaseActivity;
import com.sellavan.place.ui.customerview.DragGridView;
import com.sellavan.place.ui.customerview.SlideSwitch;
import com.sellavan.place.ui.customerview.dialog.ChooseMarkerDialog;
import com.sellavan.place.ui.customerview.layout.TitleLayout;
import com.sellavan.place.ui.customerview.layout.VrPanoramaLayout;
import com.sellavan.place.util.AutoQueryHandler;
import com.sellavan.place.util.CommonUtils;
import com.sellavan.place.util.DateUtil;
import com.sellavan.place.util.Debug;
import com.sellavan.place.util.Detect;
import com.sellavan.place.util.ImageUtils;
import com.sellavan.place.util.IntentConst;
import com.sellavan.place.util.JsonParser;
import com.sellavan.place.util.Keeper;
import com.sellavan.place.util.MapUtils;
import com.sellavan.place.util.RegexUtil;
import com.sellavan.place.util.ViewHolder;
import com.google.vrtoolkit.cardboard.widgets.pano.VrPanoramaView;
import com.tencent.bugly.crashreport.CrashReport;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;

/**
 * Implements the title-bar, click, popup-selection and marker callbacks itself, so the listeners
 * registered in initEvent, initPopupWindw, setUpPoi and the marker dialog all route back into this
 * activity.
 */
public class PhotoPostActivity extends BaseActivity implements TitleLayout.OnDoneClickListener,
        TitleLayout.OnBackClickListener, View.OnClickListener, UserPopupWindow.OnItemSelected,
        TagPopupWindow.OnItemSelected, MarkerCallback {
    private static final String TAG = "PhotoPostActivity";
    protected TitleLayout layout_title;
    protected ScrollView scroll_post;
    protected VrPanoramaLayout vrPanoramaLayout;
    protected VrPanoramaView vrPanoramaView;
    protected DragGridView grid_post_photo;
    protected EditText edit_thought;
    protected View field_mark_poi, field_quick_poi, field_photo_date, field_map_marker;
    protected TextView text_drag, text_photo_date;
    protected TextView text_poi;
    protected LinearLayout poi_list;

    protected ImageView img_current_marker, img_more;
    protected Button btn_post;
    protected SlideSwitch switch_private;

    //share
    protected CheckBox share_qzone, share_wechat_moments, share_sina;
    /**
     * Shared by reference with userPopupWindow. queryUserPopup clears and refills it in place, so
     * the popup sees new results after notifyDataSetChanged.
     */
    private List atUserList = new ArrayList();
    /**
     * Switched off around programmatic setText calls, so the watcher does not start an @ search
     * for text the code inserted itself.
     */
    protected boolean enableUserPopup = true;

    /**
     * Shared by reference with tagPopupWindow and refilled in place by queryTagPopup;
     * enableTagPopup below guards it the same way enableUserPopup guards the user list.
     */
    private List tagList = new ArrayList();
    protected  boolean enableTagPopup = true;


    /**
     * Copied from the intent's PostTaskParam. A value of 1 takes the photo branches in
     * startPhotoView and post; any other value is handled as a video.
     */
    protected int postType;
    /**
     * The one object carried into and out of the screen. Edits are written back into it; post()
     * publishes it, and back navigation returns it when it has changed.
     */
    protected PostTaskParam postTaskParam;
    /**
     * Place currently chosen for the post, or null when none is chosen; markPoi keeps this field
     * and the location row in step.
     */
    protected PoiItem markPoi;
    /**
     * Marker id picked in ChooseMarkerDialog. It stays 0 until marker() receives a non-null item,
     * and post() copies it into the task.
     */
    protected int flag;

    /**
     * One entry per real media task, built in initParam. The drag grid adapter, the panorama view
     * and the photo viewer all work on this same list.
     */
    protected List<Photo> mPhotoList = new ArrayList<>();
    /**
     * Last non-empty nearby search result. Each quick chip stores its index into this list as its
     * tag.
     */
    protected List<PoiItem> nearbyPoi = new ArrayList<>();

    /**
     * Position read from the first photo that has one. It is null when no photo has one, and
     * aMapLocation then holds the device fix instead.
     */
    protected LatLng latLng;
    protected AMapLocation aMapLocation;
    protected DragAdapter mDragAdapter;

    private DisplayMetrics dm;

    /**
     * Defers popup creation to a later message on the main thread, so initPopupWindw runs after
     * initUI has returned. Until then both popups are null, and the text watcher skips them.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            initPopupWindw();
        }
    };

    /**
     * The four init steps must stay in this order. initUI reads mPhotoList and postTaskParam from
     * initParam, initEvent wires views found by initUI, and geneItems needs the POI views already
     * in place.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        initParam();
        initUI();
        initEvent();
        geneItems();

    }

    /**
     * Reads the PostTaskParam extra and turns each task into a Photo, skipping tasks whose origin
     * path is the "NEW" marker. For photo tasks (type 1), the image path is the temp path if
     * valid, then the crop path, then the original. Any other task contributes only its video
     * thumbnail.
     */
    public void initParam() {
        postTaskParam = (PostTaskParam) getIntent().getSerializableExtra("postParam");
        postType = postTaskParam.getPostType();
        for (PhotoTask photoTask : postTaskParam.getPhotoTaskList()) {
            if (!"NEW".equals(photoTask.getOriginPath())) {
                if (photoTask.getType() == 1) {
                    String path = null;
                    if (Detect.isValid(photoTask.getTempPath())) {
                        path = photoTask.getTempPath();
                    } else {
                        if (Detect.isValid(photoTask.getCropPath())) {
                            path = photoTask.getCropPath();
                        } else {
                            path = photoTask.getOriginPath();
                        }
                    }
                    Photo photo = new Photo();
                    photo.setImage(path);
                    photo.setImageTagList(photoTask.getTagItems());


                    // Stored as size[0] / size[1]; for example, 4000 and 3000 give a ratio of
                    // 1.333.
                    int[] size = ImageUtils.getImageSize(path);
                    float ratio = (float) size[0] / size[1];

                    photo.setRatio(ratio);
                    mPhotoList.add(photo);

                } else {
                    Photo photo = new Photo();
                    photo.setImage(photoTask.getVideoBean().getThumbPath());
                    mPhotoList.add(photo);
                }
            }
        }
    }

    /**
     * Both the title's done text and the post button label come from here, so an override relabels
     * both at once.
     */
    public int getOperateResourceId(){
        return R.string.operate_post;
    }
    /**
     * Inflates the layout and finds every view. Panorama posts replace the photo grid with a VR
     * view; other posts get the drag grid. It then restores the date, the share choices and the
     * last saved POI, and finally queues popup setup through mHandler.
     */
    public void initUI() {
        setContentView(R.layout.activity_photo_post);
        getWindow().setBackgroundDrawable(null);

        dm = CommonUtils.getDisplayMetrics();
        layout_title = (TitleLayout) findViewById(R.id.layout_title);
        layout_title.setDoneText(getString(getOperateResourceId()));

        scroll_post= (ScrollView) findViewById(R.id.scroll_post);
        vrPanoramaLayout = (VrPanoramaLayout) findViewById(R.id.layout_pano);
        grid_post_photo = (DragGridView) findViewById(R.id.grid_post_photo);
        if (postTaskParam.getPano() == 1) {
                grid_post_photo.setVisibility(View.GONE);
                vrPanoramaLayout.setVisibility(View.VISIBLE);
                vrPanoramaView = new VrPanoramaView(this);
                vrPanoramaLayout.addView(vrPanoramaView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                ViewGroup.LayoutParams layoutParams = vrPanoramaLayout.getLayoutParams();
                int divider =getResources().getDimensionPixelSize(R.dimen.height_divider);
                // The panorama gets whatever height is left after the status bar, the top bar, the
                // caption area, two list rows, two private rows, the share row, the button and the
                // dividers between them.
                int contentHeight = dm.heightPixels - CommonUtils.getStatusBarHeight() -
                        getResources().getDimensionPixelSize(R.dimen.height_topbar)
                        - getResources().getDimensionPixelSize(R.dimen.height_add_thought)
                        - divider - getResources().getDimensionPixelSize(R.dimen.list_line_height)
                        - getResources().getDimensionPixelSize(R.dimen.list_line_height)
                        - divider-getResources().getDimensionPixelSize(R.dimen.height_private_title)
                        -divider-getResources().getDimensionPixelSize(R.dimen.height_private_title)
                        -divider-getResources().getDimensionPixelSize(R.dimen.height_share_title)
                        -divider-getResources().getDimensionPixelSize(R.dimen.height_btn_style);

                // Floored at half the screen width. On a 1080-pixel-wide screen, a leftover height
                // of 420 would become 540.
                if(contentHeight<dm.widthPixels/2){
                    contentHeight =dm.widthPixels/2;
                }
                layoutParams.height =contentHeight;

                Debug.i(contentHeight);

                vrPanoramaLayout.setLayoutParams(layoutParams);
                initVr();
        } else {
            vrPanoramaLayout.setVisibility(View.GONE);
            initGrid();
        }

        text_drag = (TextView) findViewById(R.id.text_drag);
        // Reordering needs at least two photos, so the drag hint is hidden when there are zero or
        // one.
        if (mPhotoList.size() <= 1) {
            text_drag.setVisibility(View.GONE);
        }
        edit_thought = (EditText) findViewById(R.id.edit_thought);

        field_mark_poi = findViewById(R.id.field_mark_poi);
        text_poi = (TextView) findViewById(R.id.text_poi);
        img_more = (ImageView) findViewById(R.id.img_more);
        field_quick_poi = findViewById(R.id.field_quick_poi);
        poi_list = (LinearLayout) findViewById(R.id.poi_list);
        field_photo_date = findViewById(R.id.field_photo_date);
        text_photo_date = (TextView) findViewById(R.id.text_photo_date);
        // The starting date is the EXIF date of the first task's original file, or today if it has
        // none. This row is what getTakePhotoDate later parses.
        Date takeDate = ImageUtils.getExifDate(postTaskParam.getPhotoTaskList().get(0).getOriginPath());
        if (takeDate == null) {
            takeDate = new Date();
        }
        text_photo_date.setText(DateUtil.getDateYMD(takeDate));

        field_map_marker = findViewById(R.id.field_map_marker);
        img_current_marker = (ImageView) findViewById(R.id.img_current_marker);

        btn_post = (Button) findViewById(R.id.btn_post);
        btn_post.setText(getString(getOperateResourceId()));
        switch_private = (SlideSwitch) findViewById(R.id.switch_private);


        share_qzone = (CheckBox) findViewById(R.id.share_qzone);
        // Each share box starts from the choice saved in Keeper.
        share_qzone.setChecked(Keeper.readSyncQzone());
        share_wechat_moments = (CheckBox) findViewById(R.id.share_wechat_moments);
        share_wechat_moments.setChecked(Keeper.readSyncWechat());
        share_sina = (CheckBox) findViewById(R.id.share_sina);
        share_sina.setChecked(Keeper.readSyncSina());

        // A previously saved POI is restored through markPoi, which also fills the row and hides
        // the quick chips.
        Poi poi = Keeper.readPoi();
        if (poi != null) {
            markPoi = CommonUtils.generateFromPoi(poi);
            markPoi(markPoi);
        }

        // Sent last, so the popups are built on a later pass of the message loop, after the layout
        // is set.
        mHandler.sendEmptyMessage(0);
    }

    /**
     * The panorama always shows the first photo's image.
     */
    protected  void initVr(){
        vrPanoramaLayout.init(mPhotoList.get(0).getImage(), vrPanoramaView);
    }

    private UserPopupWindow userPopupWindow;
    private TagPopupWindow tagPopupWindow;
    /**
     * Both popups get 70% of the screen width and the height CommonUtils.getPopHeight gives for 3.
     * The query methods resize them to the result count before showing. Each popup holds the list
     * field it was given, so later in-place updates reach it.
     */
    private void initPopupWindw() {
        int dynamicList = CommonUtils.getPopHeight(3);
        userPopupWindow = new UserPopupWindow(
                (int) (dm.widthPixels * 0.7),
                dynamicList,
                atUserList,
                LayoutInflater.from(getApplicationContext()).inflate(R.layout.list_pop, null));
        userPopupWindow.setOnItemSelected(this);


        tagPopupWindow = new TagPopupWindow(
                (int) (dm.widthPixels * 0.7),
                dynamicList,
                tagList,
                LayoutInflater.from(getApplicationContext()).inflate(R.layout.list_pop, null));
        tagPopupWindow.setOnItemSelected(this);

    }


    /**
     * The grid adapter built in initGrid loads every thumbnail through this hook, so overriding it
     * changes how grid images are loaded.
     */
    public void loadImage(ImageView mImageView, String item, int width) {
        ImageUtils.loadImg(mImageView, item, width);
    }

    public void setImage(ViewHolder helper, String item, int width) {
        helper.setImageByFilePath(R.id.thumbnailView, item, width);
    }

    /**
     * Builds the drag grid inside the scroll view. Each cell's width is the screen width minus
     * both horizontal margins and the gaps between columns, divided by the column count. For
     * example, 1080 - 2 x 32 - 2 x 8 = 1000, and 1000 / 3 columns gives 333 pixels.
     */
    public void initGrid() {
        grid_post_photo.setNestedpParent(scroll_post);
        int width = (dm.widthPixels - getResources().getDimensionPixelSize(R.dimen.margin_horizontal) * 2 - (getResources().getInteger(R.integer.num_post_column) - 1) * getResources().getDimensionPixelSize(R.dimen.grid_photo_spacing)) / getResources().getInteger(R.integer.num_post_column);
        mDragAdapter = new DragAdapter(this, mPhotoList, postTaskParam, width) {
            @Override
            public void setImage(ImageView mImageView, String item, int width) {
                loadImage(mImageView, item, width);
            }

        };
        grid_post_photo.setAdapter(mDragAdapter);
        // A long press enters delete mode only when there are at least two photos, so delete mode
        // is not entered from a single photo. The event is always consumed.
        grid_post_photo.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (Detect.isValid(mPhotoList) && mPhotoList.size() > 1) {
                    if (!isShowDelete) {
                        setIsShowDelete(true);
                    }
                    mDragAdapter.setIsShowDelete(isShowDelete);
                }
                return true;
            }
        });
    }

    public void setIsShowDelete(boolean isShowDelete) {
        this.isShowDelete = isShowDelete;
    }

    /**
     * Photo posts open the file photo viewer at the tapped position, except panoramas, which get
     * no viewer. Other post types play the first task's video with its sound-off setting.
     */
    public void startPhotoView(int position) {
        if (postType == 1) {
            if(postTaskParam.getPano()!=1){
                IntentConst.startFilePhotoView(this, mPhotoList, position);
            }
        } else {
            IntentConst.startFileVideoView(this, postTaskParam.getPhotoTask(0).getVideoBean(), true, postTaskParam.isSoundOff());
        }
    }

    /**
     * Registers this activity as the click handler for the fixed views and the grid. The grid
     * listener exists only when the grid was found, so a tap behaves differently depending on
     * delete mode.
     */
    public void initEvent() {
        text_poi.setOnClickListener(this);
        btn_post.setOnClickListener(this);
        img_more.setOnClickListener(this);

        field_photo_date.setOnClickListener(this);
        field_map_marker.setOnClickListener(this);

        if (grid_post_photo != null) {
            grid_post_photo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        final int position, long id) {

                    // A tap in delete mode first leaves delete mode. With exactly one photo left,
                    // the viewer opens at once; otherwise the adapter is told to hide the delete
                    // marks and the tap does nothing more.
                    if (isShowDelete) {
                        setIsShowDelete(false);
                        if (Detect.isValid(mPhotoList) && mPhotoList.size() == 1) {
                           startPhotoView(position);
                        }else{
                            mDragAdapter.setIsShowDelete(isShowDelete);
                        }
                    } else {
                        startPhotoView(position);
                    }

                }

            });
        }
        if (text_drag != null) {
            text_drag.setOnClickListener(this);
        }
        layout_title.setOnDoneClickListener(this);
        layout_title.setOnBackClickListener(this);
        initTextWatch();
    }

    public void initTextWatch() {

        // Its query() override runs both searches. Each search reads its own key from the caption,
        // so one trigger serves both popups.
        final AutoQueryHandler handler = new AutoQueryHandler(edit_thought) {

            @Override
            public void query() {
                queryUserPopup();
                queryTagPopup();
            }
        };
        TextWatcher textWatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // Skipped while afterTextChanged rewrites the text itself.
                if (enableTextListener) {

                    if (userPopupWindow != null) {
                        if (enableUserPopup) {
                            // A valid @ key schedules a search, adding FAST_DELAY only when the
                            // popup is not already open. An empty key closes an open popup.
                            String key = CommonUtils.getAtSearchKey(edit_thought);
                            if (Detect.isValid(key) && handler != null) {
                                if (userPopupWindow.isShowing()) {
                                    handler.query(edit_thought.getText().toString().trim());
                                } else {
                                    handler.query(edit_thought.getText().toString().trim(), AutoQueryHandler.FAST_DELAY);
                                }
                            } else {
                                if (userPopupWindow.isShowing()) {
                                    userPopupWindow.dismiss();
                                }
                            }
                        } else {
                            // While @ suggestions are switched off for a programmatic edit, an
                            // open popup is closed instead of refreshed.
                            if (userPopupWindow.isShowing()) {
                                userPopupWindow.dismiss();
                            }
                        }
                    }

                    // Same flow for the # key and the tag popup.
                    if(tagPopupWindow!=null){
                        if(enableTagPopup){
                            String key =CommonUtils.getTagSearchKey(edit_thought);
                            if (Detect.isValid(key) && handler != null) {
                                if (tagPopupWindow.isShowing()) {
                                    handler.query(edit_thought.getText().toString().trim());
                                } else {
                                    handler.query(edit_thought.getText().toString().trim(), AutoQueryHandler.FAST_DELAY);
                                }
                            } else {
                                if (tagPopupWindow.isShowing()) {
                                    tagPopupWindow.dismiss();
                                }
                            }
                        }else{
                            if (tagPopupWindow.isShowing()) {
                                tagPopupWindow.dismiss();
                            }
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Rebuilds the caption as a SpannableString with each #tag and @mention in the
                // theme colour, then writes it back and records the new thought.
                if (enableTextListener) {
                    String thought = edit_thought.getText().toString();
                    SpannableString ss = new SpannableString(thought);
                    List<String> matchList = RegexUtil.matchTagList(thought);
                    if (Detect.isValid(matchList)) {
                        int lastIndex =0 ;
                        int color_theme = LocationApplication.getContext().getResources().getColor(R.color.THEME_COLOR);
                        int index;
                        String temp;
                        // Each tag is searched as "#" plus the match, starting just after the
                        // previous hit, so repeated tags map to successive occurrences. In "#a
                        // #a", the first search finds index 0 and moves lastIndex to 2; the second
                        // finds index 3.
                        for (String match : matchList) {
                            temp ="#"+match;
                            index = thought.indexOf(temp, lastIndex);
                            if(index>=0){
                                lastIndex=index+temp.length();
                                ss.setSpan(
                                        new ForegroundColorSpan(color_theme),
                                        index,
                                        index + temp.length(),
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }

                        // setText would fire this watcher again, so the listener is switched off
                        // around it. The cursor is put back because setText moves it.
                        enableTextListener = false;
                        int begin = edit_thought.getSelectionStart();
                        edit_thought.setText(ss);
                        edit_thought.setSelection(begin);
                        enableTextListener = true;
                    }

                    List<String> matchAtList = RegexUtil.matchAtList(thought);
                    if (Detect.isValid(matchAtList)) {


                        // The @ spans are added to the same ss, so the tag colours set above
                        // survive the second setText. A span is added only when checkNick returns
                        // false and begin is non-negative, and its range comes from
                        // checkMailParam's begin and offset.
                        CheckMailParam checkMailParam = new CheckMailParam(0, thought);
                        int color_theme = LocationApplication.getContext().getResources().getColor(R.color.THEME_COLOR);
                        for (String match : matchAtList) {
                            if (!checkMailParam.checkNick(match)) {
                                if (checkMailParam.getBegin() >= 0) {
                                    ss.setSpan(
                                            new ForegroundColorSpan(color_theme),
                                            checkMailParam.getBegin(),
                                            checkMailParam.getOffset(),
                                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                            }
                        }

                        enableTextListener = false;
                        int begin = edit_thought.getSelectionStart();
                        edit_thought.setText(ss);
                        edit_thought.setSelection(begin);
                        enableTextListener = true;
                    }

                    // Only a real difference marks the task as changed, and that flag is what
                    // makes back navigation return the task.
                    if (!thought.equals(postTaskParam.getThought())) {
                        postTaskParam.setThought(thought);
                        postTaskParam.setIsChanged(true);
                    }
                }
            }
        };
        edit_thought.addTextChangedListener(textWatcher);

        // The saved thought wins over the saved photo tag; a tag on its own becomes "#" plus the
        // tag.
        String photoTag = Keeper.readPhotoTag();
        String thought = "";
        if (Detect.isValid(postTaskParam.getThought())) {
            thought = postTaskParam.getThought();
        } else if (Detect.isValid(photoTag)) {
            thought = "#" + photoTag;
        }
        // Both popups are switched off while the initial text is set, so no search starts. The
        // watcher still colours the text and records it, which marks the task as changed when the
        // text came from the photo tag.
        if (Detect.isValid(thought)) {
            enableUserPopup = false;
            enableTagPopup =false;
            edit_thought.setText(thought);
            enableUserPopup = true;
            enableTagPopup = true;
        }
    }


    /**
     * Searches users for the @ key under the cursor, then shows, refreshes or closes the user
     * popup to match the result. A response is dropped when the key has changed since the request,
     * so a late reply never overwrites suggestions for newer text.
     */
    private void queryUserPopup(){
        final String key = CommonUtils.getAtSearchKey(edit_thought);
        if (Detect.isValid(key)) {
            WebAPI.searchat(key, new PlaceAsyncHttpResponseHandler(false) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    super.onSuccess(statusCode, headers, responseBody);
                    String newKey = CommonUtils.getAtSearchKey(edit_thought);
                    if (!key.equals(newKey)) {
                        Debug.i("key is changed");
                    } else {
                        SearchUserListResult result = JsonParser.getInstance().fromJson(responseBody, SearchUserListResult.class);
                        if (processSimpleResult(result, PhotoPostActivity.this)) {
                            atUserList.clear();
                            if (Detect.isValid(result.getData().getUserList())) {
                                atUserList.addAll(result.getData().getUserList());
                            }

                            if (Detect.isValid(atUserList)) {

                                // The popup is resized to the number of users before it is shown
                                // or updated.
                                userPopupWindow.setHeight(CommonUtils.getPopHeight(atUserList.size()));
                                if (!userPopupWindow.isShowing()) {
                                    userPopupWindow.setInputMethodMode(userPopupWindow.INPUT_METHOD_NEEDED);

                                    // The 0.15 x-offset centres the 70%-wide popup, since (1 -
                                    // 0.7) / 2 = 0.15 of the screen width; the negative
                                    // spacing_default y-offset lifts it toward the caption.
                                    userPopupWindow.showAsDropDown(edit_thought, (int) (dm.widthPixels * 0.15), -(int) getResources().getDimension(R.dimen.spacing_default));
                                    if (userPopupWindow.getmList().getFirstVisiblePosition() != 0) {
                                        userPopupWindow.getmList().setSelection(0);
                                    }
                                } else {
                                    // When the popup is already open, the list is swapped,
                                    // scrolled back to the top and the popup resized in place.
                                    userPopupWindow.notifyDataSetChanged(atUserList);
                                    userPopupWindow.getmList().setSelection(0);
                                    userPopupWindow.update(userPopupWindow.getWidth(), userPopupWindow.getHeight());
                                }
                            } else {
                                if (userPopupWindow.isShowing()) {
                                    userPopupWindow.dismiss();
                                }
                            }
                        }
                    }
                }
            });

        } else {
            if (userPopupWindow.isShowing()) {
                userPopupWindow.dismiss();
            }
        }
    }
    /**
     * Mirrors queryUserPopup for # keys. The tag search reply is dropped if the key has changed;
     * otherwise it refills tagList and shows, updates or closes the tag popup.
     */
    private void queryTagPopup(){
        final String key =CommonUtils.getTagSearchKey(edit_thought);
        if (Detect.isValid(key)) {

            WebAPI.searchtag(key, 1, new PlaceAsyncHttpResponseHandler(false) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    super.onSuccess(statusCode, headers, responseBody);

                    String newKey = CommonUtils.getTagSearchKey(edit_thought);
                    if (!key.equals(newKey)) {
                        Debug.i("key is changed");
                    } else {
                        SearchTagResult result = JsonParser.getInstance().fromJson(responseBody, SearchTagResult.class);
                        if (processSimpleResult(result, PhotoPostActivity.this)) {
                            tagList.clear();
                            if (Detect.isValid(result.getData().getTagList())) {
                                tagList.addAll(result.getData().getTagList());
                            }

                            if (Detect.isValid(tagList)) {

                                tagPopupWindow.setHeight(CommonUtils.getPopHeight(tagList.size()));
                                if (!tagPopupWindow.isShowing()) {
                                    tagPopupWindow.setInputMethodMode(tagPopupWindow.INPUT_METHOD_NEEDED);
                                    tagPopupWindow.showAsDropDown(edit_thought, (int) (dm.widthPixels * 0.15), -(int) getResources().getDimension(R.dimen.spacing_default));
                                    if (tagPopupWindow.getmList().getFirstVisiblePosition() != 0) {
                                        tagPopupWindow.getmList().setSelection(0);
                                    }
                                } else {
                                    tagPopupWindow.notifyDataSetChanged(tagList);
                                    tagPopupWindow.getmList().setSelection(0);
                                    tagPopupWindow.update(tagPopupWindow.getWidth(), tagPopupWindow.getHeight());
                                }
                            } else {
                                if (tagPopupWindow.isShowing()) {
                                    tagPopupWindow.dismiss();
                                }
                            }
                        }
                    }
                }
            });
        } else {
            if (tagPopupWindow.isShowing()) {
                tagPopupWindow.dismiss();
            }
        }
    }

    /**
     * Returns the position from the first photo, in list order, for which ImageUtils yields one,
     * or null if none does. For a video post the list holds only the thumbnail path.
     */
    public LatLng genePhotoLatLng() {
        for (Photo photo : mPhotoList) {
            LatLng latLng = ImageUtils.geneLatlngFromPhoto(photo.getImage());
            if (latLng != null) {
                return latLng;
            }
        }
        return null;
    }



    /**
     * Chooses the centre for the nearby POI search. The photo position is used when there is one;
     * otherwise a MapLocationHandle supplies a device fix, kept in aMapLocation. Both routes ask
     * searchNearbyPoi for page 0 with 10 results.
     */
    public synchronized void geneItems() {
            latLng = genePhotoLatLng();
            if (latLng != null) {
                searchNearbyPoi(latLng, 0, 10);
            } else {
                new MapLocationHandle() {
                    @Override
                    public void onLocationComplete(AMapLocation obj) {
                        // A null fix ends the attempt with no search and no retry.
                        if (obj != null) {
                            aMapLocation = obj;
                            searchNearbyPoi(new LatLng(obj.getLatitude(), obj.getLongitude()), 0, 10);
                        }
                    }
                };
            }
    }

    /**
     * The title's done button and the post button both go through confirmPost.
     */
    @Override
    public void onClickDone(View v) {
        confirmPost();
    }

    /**
     * When something has changed, puts the edited param back into the intent under the key it
     * arrived with and sets that as the result, with code 0 (RESULT_CANCELED).
     */
    @Override
    public void onClickBack(View v) {
        if (postTaskParam.isChanged()) {
            getIntent().putExtra("postParam", postTaskParam);
            setResult(0, getIntent());
        }
    }

    /**
     * Dispatches clicks from the fixed views and from the quick POI chips built in setUpPoi. The
     * chips are told apart by the ids text_poi_nearby and text_search_more.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_post:
                confirmPost();
                break;
            case R.id.text_drag:
                if (isShowDelete) {
                    setIsShowDelete(false);
                    mDragAdapter.setIsShowDelete(isShowDelete);
                }
                break;
            case R.id.text_poi:
                IntentConst.startSearchMarkPoi(this, latLng, aMapLocation);
                break;
            // The trailing icon clears the place when one is set and opens the place search
            // otherwise.
            case R.id.img_more:
                if (markPoi != null) {
                    markPoi(null);
                } else {
                    IntentConst.startSearchMarkPoi(this, latLng, aMapLocation);
                }
                break;
            case R.id.text_poi_nearby:
                // Each nearby chip carries its index into nearbyPoi as its tag.
                int index = (int) v.getTag();
                markPoi(nearbyPoi.get(index));
                break;
            case R.id.text_search_more:
                IntentConst.startSearchMarkPoi(this, latLng, aMapLocation);
                break;
            case R.id.field_photo_date:
                // The picker opens on the date currently shown. A chosen day later than now is
                // rejected with a message and leaves the row unchanged. Calendar and DatePicker
                // both number months from zero, so the values pass straight through.
                Date date = getTakePhotoDate();

                final Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);

                new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                        calendar.set(year,monthOfYear,dayOfMonth);
                        if(calendar.getTime().after(new Date())){
                            CommonUtils.makeText(getString(R.string.ERROR_TAKE_DATE_INVALID));
                        }else{
                            text_photo_date.setText(DateUtil.getDateYMD(calendar.getTime()));
                        }
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE)).show();
                break;
            case R.id.field_map_marker:


                // The dialog opens on the current flag and reports the choice back through
                // marker().
                ChooseMarkerDialog chooseMarkerDialog = new ChooseMarkerDialog(this, flag, this);
                chooseMarkerDialog.show();
                break;
        }
    }

    /**
     * Parses the date row back into a Date, falling back to now when parsing throws.
     */
    protected Date getTakePhotoDate(){
        String dateStr = text_photo_date.getText().toString();

        Date date = null;
        try {
            date =DateUtil.parseDate(dateStr);
        }catch (Exception e){
            date = new Date();
        }
        return date;
    }

    /**
     * Stores the chosen place and updates the row. A set place shows as city and title joined by "
     * · ", with a trailing 市 removed from the city, and hides the quick chips. Clearing shows the
     * chips again if nearby results exist; otherwise it resets retryTime and starts a fresh nearby
     * search.
     */
    public void markPoi(PoiItem poiItem) {
        markPoi = poiItem;
        if (markPoi != null) {
            StringBuffer buffer = new StringBuffer();
            String city = poiItem.getCityName();
            if (Detect.isValid(city)) {
                if (city.endsWith("市")) {
                    city = city.substring(0, city.length() - "市".length());
                }
                buffer.append(city);
            }
            String title = poiItem.getTitle();
            if (Detect.isValid(title)) {
                // The separator is added only after a city, so a POI without a city shows just its
                // title.
                if (Detect.isValid(buffer.toString())) {
                    buffer.append(" · ");
                }
                buffer.append(poiItem.getTitle());
            }
            text_poi.setText(buffer.toString());
            img_more.setImageResource(R.drawable.ico_right_close);
            field_quick_poi.setVisibility(View.GONE);
        } else {
            text_poi.setText("");
            img_more.setImageResource(R.drawable.ico_right_back);
            if (Detect.isValid(nearbyPoi)) {
                field_quick_poi.setVisibility(View.VISIBLE);
            } else {
                retryTime = 0;
                geneItems();

            }
        }
    }

    /**
     * Handles only request 10003 with RESULT_OK, taking the chosen POI from the "poi" extra.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 10003) {
            if (resultCode == RESULT_OK) {
                PoiItem item = (PoiItem) data.getParcelableExtra("poi");
                markPoi(item);
            }
        }
    }

    public void confirmPost() {
        List<String> atList = RegexUtil.matchAtList(edit_thought.getText().toString());
        if (Detect.isValid(atList)) {
            if (atList.size() > 20) {
                CommonUtils.makeText(getString(R.string.WARN_TOO_MUCH_AT));
                return;
            }
        }

        List<String> tagList = RegexUtil.matchTagList(edit_thought.getText().toString());
        if (Detect.isValid(tagList)) {
            if (tagList.size() > 50) {
                CommonUtils.makeText(getString(R.string.WARN_TOO_MUCH_TAG));
                return;
            }
        }
        post();
    }


    /**
     * Next-page token from the last successful web POI search.
     */
    private String pagetoken = "";

    /**
     * True while the grid shows delete marks. The grid click, the long press and the drag hint
     * keep this field and the adapter in step.
     */
    protected boolean isShowDelete = false;
    /**
     * Counts empty nearby searches since the last reset; markPoi(null) sets it back to 0.
     */
    protected int retryTime =0;
    /**
     * Searches POIs around latLng, using AMap inside China and the web API elsewhere; both routes
     * end in setUpPoi. A null position does nothing. Once three searches have come back empty and
     * no POIs are stored, it hides the quick chips and stops, which ends the retry chain that
     * setUpPoi starts.
     */
    public synchronized void searchNearbyPoi(final LatLng latLng, final int page, final int size) {
        if(latLng==null){
            return;
        }

        if(retryTime>=3&&!Detect.isValid(nearbyPoi)){
            field_quick_poi.setVisibility(View.GONE);
            return;
        }
        if (MapUtils.IsInsideChina(latLng)) {
            MapAPI.searchNearbyPoi(latLng, page, size, new PoiSearchHandle() {
                @Override
                public void onCompleted(PoiResult obj) {
                    setUpPoi(obj != null ? obj.getPois() : null);
                }
            });
        } else {
            WebAPI.nearbypoi(latLng, "", new PlaceAsyncHttpResponseHandler(false) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    super.onSuccess(statusCode, headers, responseBody);
                    GooglePoiResult result = JsonParser.getInstance().fromJson(responseBody, GooglePoiResult.class);
                    if (processSimpleResult(result, PhotoPostActivity.this)) {
                        // Stored before the results are converted to PoiItem, so both search
                        // routes share the same path in setUpPoi.
                        pagetoken = result.getNextPageToken();
                        setUpPoi(CommonUtils.convertGoogleToPoiItem(result.getData()));
                    }

                }
            });
        }
    }

    /**
     * Replaces nearbyPoi and rebuilds the chip row with one chip per POI, up to ten, then a
     * search-more chip. With 14 POIs, length is capped at 10 and the loop runs 11 times: indices 0
     * to 9 become POI chips and index 10 becomes search more. A null or empty list counts a retry
     * and searches again.
     */
    public void setUpPoi(List<PoiItem> items) {
        if (poi_list != null) {
            if (Detect.isValid(items)) {
                nearbyPoi.clear();
                nearbyPoi.addAll(items);

                int length = nearbyPoi.size();
                final int maxItemNum = 10;

                if (length > maxItemNum) {
                    length = maxItemNum;
                }


                poi_list.removeAllViews();

                int space = getResources().getDimensionPixelOffset(R.dimen.spacing_default);
                // One params object is shared by all chips. It gives each a right margin and
                // vertical space.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                layoutParams.setMargins(0, space, space, space);
                for (int index = 0; index < length + 1; index++) {


                    TextView textView = new TextView(this);
                    textView.setLayoutParams(layoutParams);
                    textView.setPadding(space, 0, space, 0);
                    textView.setBackgroundResource(R.drawable.bg_btn_nearby_poi);
                    textView.setTextSize(12);
                    textView.setTextColor(getResources().getColor(R.color.THEME_COLOR_FONT_GREY));
                    textView.setGravity(Gravity.CENTER);
                    // Chip clicks reach onClick, which tells them apart by the ids set below.
                    textView.setOnClickListener(this);


                    if (index != length) {
                        textView.setText(nearbyPoi.get(index).getTitle());
                        textView.setTag(index);
                        textView.setId(R.id.text_poi_nearby);
                    } else {
                        textView.setText(getString(R.string.text_search_more));
                        textView.setId(R.id.text_search_more);
                        textView.setCompoundDrawablePadding(space / 2);
                        textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_search_small, 0, 0, 0);
                    }
                    poi_list.addView(textView);
                }
                field_quick_poi.setVisibility(View.VISIBLE);
            } else {
                // Incremented before geneItems, so the guard in searchNearbyPoi counts this
                // attempt.
                retryTime++;
                geneItems();
                field_quick_poi.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Finalises and publishes the post. When photo saving is on for a photo post, one file per
     * task loses its working extension and is announced to the media scanner. Then the caption, @
     * string, place, share targets, privacy, date and marker are copied into postTaskParam, which
     * goes out as an EventNewPostTask before the home screen opens and this activity finishes.
     */
    public void post() {
        Intent intent;
        if (Keeper.readSavePhoto() && postType == 1) {
            for (PhotoTask photoTask : postTaskParam.getPhotoTaskList()) {
                String path = photoTask.getTempPath();
                File newFile = null;
                // At most one file per task is renamed, checked in this order: the tag path, then
                // a temp path ending in .render, then a crop path ending in .crop. Everything from
                // the last dot is cut off, so "a/b.jpg.render" becomes "a/b.jpg", and the task is
                // pointed at the new name.
                if (Detect.isValid(photoTask.getTagPath())) {
                    path = photoTask.getTagPath();
                    if (path.endsWith(".tag")) {
                        File file = new File(path);
                        path = path.substring(0, path.lastIndexOf("."));
                        newFile = new File(path);
                        file.renameTo(newFile);
                        photoTask.setTagPath(path);
                    }
                } else if (Detect.isValid(path) && path.endsWith(".render")) {
                    File file = new File(path);
                    path = path.substring(0, path.lastIndexOf("."));
                    newFile = new File(path);
                    file.renameTo(newFile);
                    photoTask.setTempPath(path);

                } else {
                    path = photoTask.getCropPath();
                    if (Detect.isValid(path) && path.endsWith(".crop")) {
                        File file = new File(path);
                        path = path.substring(0, path.lastIndexOf("."));
                        newFile = new File(path);
                        file.renameTo(newFile);
                        photoTask.setCropPath(path);

                    }
                }
                // Only renamed files are broadcast, asking the media scanner to index them under
                // their final name.
                if (newFile != null) {
                    intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri uri = Uri.fromFile(newFile);
                    intent.setData(uri);
                    sendBroadcast(intent);
                }
            }
        }
        String atStr = CommonUtils.generateAtStr(edit_thought.getText().toString(), "");
        postTaskParam.setAtStr(atStr);
        postTaskParam.setPoiItem(markPoi);
        postTaskParam.setThought(edit_thought.getText().toString());

        // A trailing "NEW" task is removed before publishing.
        if ("NEW".equals(postTaskParam.getPhotoTask(postTaskParam.getSize() - 1).getOriginPath())) {
            postTaskParam.removePhotoTask(postTaskParam.getSize() - 1);
        }

        // The list is cleared first, so posting the same param again does not repeat platforms.
        // Each checked box then adds its platform name.
        postTaskParam.getPlatFormList().clear();
        if (share_qzone.isChecked()) {
            postTaskParam.getPlatFormList().add("QZone");
        }
        if (share_wechat_moments.isChecked()) {
            postTaskParam.getPlatFormList().add("WechatMoments");
        }
        if (share_sina.isChecked()) {
            postTaskParam.getPlatFormList().add("SinaWeibo");
        }
        // Privacy is stored as 1 when the switch is on and 0 when it is off.
        postTaskParam.setmPrivate(switch_private.getState() ? 1 : 0);

        postTaskParam.setTakeDate(getTakePhotoDate());
        postTaskParam.setFlag(flag);

        EventBus.getDefault().post(new EventNewPostTask(postTaskParam));

        IntentConst.startHome(this);
        finish();
    }

    /**
     * Pauses panorama rendering while the screen is hidden; onResume restarts it.
     */
    @Override
    protected void onPause() {
        if(vrPanoramaView!=null){
            vrPanoramaView.pauseRendering();
        }
        super.onPause();
    }

    /**
     * Releases view references, empties both lists and dismisses any open popup, so none stays
     * showing after the activity is gone. Rendering is paused here only if it is still running.
     */
    @Override
    public void onDestroy() {

        super.onDestroy();
        layout_title = null;
        grid_post_photo = null;

        if(vrPanoramaView!=null){
            if(!vrPanoramaView.isPaused()){
                vrPanoramaView.pauseRendering();
            }
        }

        edit_thought = null;
        field_mark_poi = null;
        text_poi = null;
        img_more = null;
        field_quick_poi = null;
        if (poi_list != null) {
            poi_list.removeAllViews();
            poi_list = null;
        }
        mPhotoList.clear();
        nearbyPoi.clear();
        latLng = null;
        aMapLocation = null;
        share_qzone = null;
        share_sina = null;
        share_wechat_moments = null;
        if (tagPopupWindow != null) {
            if (tagPopupWindow.isShowing()) {
                tagPopupWindow.dismiss();
            }
        }

        if (userPopupWindow != null) {
            if (userPopupWindow.isShowing()) {
                userPopupWindow.dismiss();
            }
        }
    }

    /**
     * Restarts the panorama rendering paused in onPause, and sets the crash reporter's scene tag
     * for this screen.
     */
    @Override
    public void onResume() {
        super.onResume();

        CrashReport.setUserSceneTag(this, 6318);
        if(vrPanoramaView!=null){
            vrPanoramaView.resumeRendering();
        }
    }

    /**
     * The hardware back key returns the edited task the same way onClickBack does, then lets the
     * default handling run.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (postTaskParam.isChanged()) {
                getIntent().putExtra("postParam", postTaskParam);
                setResult(0, getIntent());
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * False only while afterTextChanged rewrites the caption, so the watcher ignores its own
     * setText.
     */
    boolean enableTextListener = true;
    /**
     * Replaces the @ key before the cursor with the chosen nick plus a space. With the cursor at 7
     * and a two-character key, the text before index 5 is kept, the nick is inserted, and the text
     * after the cursor follows. The cursor then lands at 5 plus the inserted length, and
     * enableUserPopup is off during setText so the new text does not reopen the popup.
     */
    @Override
    public void selected(User item) {
        Debug.i("item selected:" + item.getNick());
        String key = CommonUtils.getAtSearchKey(edit_thought);
        String info = item.getNick() + " ";

        if (!Detect.isValid(key)) {
            userPopupWindow.dismiss();
        } else {
            int begin = edit_thought.getSelectionStart();
            String thought = edit_thought.getText().toString();
            String before = thought.substring(0, begin - key.length());
            String after = "";
            if (begin < thought.length()) {
                after = thought.substring(begin, thought.length());
            }
            Debug.i("key=" + key + "begin=" + before + "," + "end=" + after);
            thought = before + info + after;

            enableUserPopup = false;
            edit_thought.setText(thought);
            edit_thought.setSelection(begin - key.length() + info.length());
            enableUserPopup = true;

            userPopupWindow.dismiss();
        }
    }

    /**
     * Same replacement for a # key using the tag name; only enableTagPopup is switched off during
     * setText.
     */
    @Override
    public void selected(Tag item) {
        Debug.i("item selected:" + item.getTagName());
        String key = CommonUtils.getTagSearchKey(edit_thought);
        String info = item.getTagName() +" ";

        if (!Detect.isValid(key)) {
            tagPopupWindow.dismiss();
        } else {
            int begin = edit_thought.getSelectionStart();
            String thought = edit_thought.getText().toString();
            String before = thought.substring(0, begin - key.length());
            String after = "";
            if (begin < thought.length()) {
                after = thought.substring(begin, thought.length());
            }

            Debug.i("key=" + key + "begin=" + before + "," + "end=" + after);
            thought = before + info + after;

            enableTagPopup = false;
            edit_thought.setText(thought);
            edit_thought.setSelection(begin - key.length() + info.length());
            enableTagPopup = true;

            tagPopupWindow.dismiss();
        }
    }

    /**
     * Callback from ChooseMarkerDialog. It keeps the flag for post() and shows the marker's icon,
     * and ignores a null item.
     */
    @Override
    public void marker(FlagItem item) {
        if (item != null) {
            flag = item.getFlag();
            img_current_marker.setImageResource(item.getResourceId());
        }
    }
}
