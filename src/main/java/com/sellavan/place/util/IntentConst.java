/*
 * Holds the extra-key names, request codes and static launcher methods the app uses to open its
 * screens. Each start method builds an explicit Intent for one Activity class and puts its
 * arguments under the keys declared here. Most then call startActivity. Those that expect a reply
 * cast the Context to Activity and call startActivityForResult with one of the REQUEST_ codes, so
 * the caller's onActivityResult must check that code. Several launchers take a Boolean varargs
 * that goes through fromService, and many return without starting anything when given a null
 * entity or a non-positive id.
 */
package com.sellavan.place.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.model.LatLng;
import com.sellavan.place.R;
import com.sellavan.place.entity.Area;
import com.sellavan.place.entity.Comment;
import com.sellavan.place.entity.Photo;
import com.sellavan.place.entity.Poi;
import com.sellavan.place.entity.Post;
import com.sellavan.place.entity.Tag;
import com.sellavan.place.entity.User;
import com.sellavan.place.entity.VideoBean;
import com.sellavan.place.param.PostTaskParam;
import com.sellavan.place.ui.GuideActivity;
import com.sellavan.place.ui.HomeActivity;
import com.sellavan.place.ui.camera.PhotoEditActivity;
import com.sellavan.place.ui.camera.PhotoHandleActivity;
import com.sellavan.place.ui.camera.PhotoPickActivity;
import com.sellavan.place.ui.camera.PhotoPostActivity;
import com.sellavan.place.ui.camera.SearchMarkPoiActivity;
import com.sellavan.place.ui.camera.VrPhotoPickActivity;
import com.sellavan.place.ui.camera.video.VideoHandleActivity;
import com.sellavan.place.ui.camera.video.VideoPickActivity;
import com.sellavan.place.ui.camera.video.VideoPlayActivity;
import com.sellavan.place.ui.comment.CommentActivity;
import com.sellavan.place.ui.discover.SearchActivity;
import com.sellavan.place.ui.discover.SubjectDetailActivity;
import com.sellavan.place.ui.discover.SubjectWebViewActivity;
import com.sellavan.place.ui.discover.TagSearchActivity;
import com.sellavan.place.ui.discover.TopicDetailActivity;
import com.sellavan.place.ui.discover.UserTagSearchActivity;
import com.sellavan.place.ui.home.PhotoViewActivity;
import com.sellavan.place.ui.login.AfterRegisterActivity;
import com.sellavan.place.ui.login.LoginActivity;
import com.sellavan.place.ui.login.RecommendOnceActivity;
import com.sellavan.place.ui.login.RegisterActivity;
import com.sellavan.place.ui.notice.ChatActivity;
import com.sellavan.place.ui.poi.AreaAllPostActivity;
import com.sellavan.place.ui.poi.AreaDetailActivity;
import com.sellavan.place.ui.poi.PoiDetailActivity;
import com.sellavan.place.ui.tag.TagPostActivity;
import com.sellavan.place.ui.usercenter.DashboardActivity;
import com.sellavan.place.ui.usercenter.PostDetailActivity;
import com.sellavan.place.ui.usercenter.PostSettingActivity;
import com.sellavan.place.ui.usercenter.PostViewActivity;
import com.sellavan.place.ui.usercenter.UserCenterActivity;
import com.sellavan.place.ui.usercenter.UserCenterEditActivity;
import com.sellavan.place.ui.usercenter.UserListActivity;
import com.sellavan.place.ui.usercenter.WebViewActivity;
import com.squareup.picasso.PicassoUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class IntentConst {

    /** 界面跳转所用常量 */
    public static final String INTENT_maxPick = "maxPick";
    /**
     * These keys are shared between sender and receiver, so a receiving Activity must read each
     * extra with the same constant that the launcher used here.
     */
    public static final String INTENT_photoTask = "photoTask";
    public static final String INTENT_bitmap = "bitmap";
    public static final String INTENT_postParam = "postParam";
    public static final String INTENT_postList = "postList";
    public static final String INTENT_position = "position";
    public static final String INTENT_path = "path";
    public static final String INTENT_pathList = "pathList";
    public static final String INTENT_adjusterFilterList = "adjusterFilterList";
    public static final String INTENT_filter = "filter";

    /**
     * The Area and Poi keys differ, but startAreaDetail stores its Area under INTENT_POI, while
     * startAreaAllPost uses INTENT_Area.
     */
    public static final String INTENT_Area = "area";
    public static final String INTENT_POI = "poi";
    public static final String INTENT_USER = "user";
    public static final String INTENT_POST_USER = "postUser";
    public static final String INTENT_POST = "post";
    public static final String INTENT_POST_ID = "postId";
    public static final String INTENT_COMMENT_NUM = "commentNum";
    public static final String INTENT_uri = "uri";
    public static final String INTENT_mapLocation = "mapLocation";
    public static final String INTENT_uriList = "uriList";
    public static final String INTENT_latlng = "latlng";
    public static final String INTENT_title = "title";
    /**
     * INTENT_Tag here and INTENT_TAG below both hold the key "tag", so an extra put under one is
     * read back under the other.
     */
    public static final String INTENT_Tag = "tag";
    public static final String INTENT_TagItem = "tagItem";

    public static final String INTENT_soundOff = "soundOff";
    public static final String INTENT_isFullview = "isFullview";
    public static final String INTENT_direct_play = "direct_play";
    public static final String INTENT_video = "video";
    public static final String INTENT_video_url = "videoUrl";
    public static final String INTENT_video_cover = "videoCover";
    public static final String INTENT_videoPath = "videoPath";

    public static final String INTENT_BOOLEAN_MY_CENTER = "from_my_center";
    public static final String INTENT_INT_FOLLOWLIST_TYPE = "followlist_type";
    /**
     * This carries 1 for a local file and 2 for a URL in the video launchers below.
     */
    public static final String INTENT_FileFrom = "fileFrom";
    public static final String INTENT_TAG = "tag";
    public static final String INTENT_noticeType = "noticeType";
    public static final String INTENT_needRefreshNotice = "needRefreshNotice";
    public static final String INTENT_unreadNotice = "unreadNotice";

    public static final String INTENT_msg = "intent_msg";

    /**
     * These codes are passed to startActivityForResult. Each is distinct, from 10001 to 10008, so
     * the calling Activity's onActivityResult can tell which launcher a result belongs to.
     */
    public static final int REQUEST_UPDATE_USER = 10001;
    public static final int REQUEST_ADD_PHOTO = 10002;
    public static final int REQUEST_SEARCH_POI = 10003;
    public static final int REQUEST_EDIT_POST = 10004;
    public static final int REQUEST_POST = 10005;
    public static final int REQUEST_UPDATE_EMAIL = 10006;
    public static final int REQUEST_SEARCH_TAG = 10007;
    public static final int REQUEST_SEARCH_USER_TAG = 10008;

    /** 开始引导界面 */
    public static void startGuide(Context context, Boolean... notifyServer) {
        // The Picasso image cache is emptied before the guide screen opens.
        PicassoUtil.clearCache();
        Intent intent = new Intent(context, GuideActivity.class);
        // With CLEAR_TOP, any activities above an existing GuideActivity in the task are finished
        // rather than stacked over it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // When a true value is passed, fromService overwrites the flags. The result still includes
        // CLEAR_TOP and adds NEW_TASK.
        fromService(intent, notifyServer);
        context.startActivity(intent);
    }

    public static void startLogin(Context context, Boolean... notifyServer) {
        Intent intent = new Intent(context, LoginActivity.class);
        fromService(intent, notifyServer);
        context.startActivity(intent);
    }

    /**
     * 开始注册
     * 
     * @param context
     */
    public static void startRegister(Context context) {
        Intent intent = new Intent(context, RegisterActivity.class);
        context.startActivity(intent);
    }

    public static void startAfterRegister(Context context) {
        Intent intent = new Intent(context, AfterRegisterActivity.class);
        context.startActivity(intent);
    }

    public static void startRecommendOnce(Context context) {
        Intent intent = new Intent(context, RecommendOnceActivity.class);
        context.startActivity(intent);
    }

    /** 开始首页 */
    public static void startHome(Context context, int noticeType, Boolean... notifyServer) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // HomeActivity receives the notice type under INTENT_noticeType. The overload below sends
        // no such extra.
        intent.putExtra(INTENT_noticeType, noticeType);
        fromService(intent, notifyServer);
        context.startActivity(intent);
    }

    /** 开始首页 */
    public static void startHome(Context context, Boolean... notifyServer) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        fromService(intent, notifyServer);
        context.startActivity(intent);
    }

    public static void startAreaDetail(Context context, Area area) {
        if (area == null) {
            return;
        }
        Intent i = new Intent(context, AreaDetailActivity.class);
        // The Area goes under INTENT_POI ("poi"), not INTENT_Area, so AreaDetailActivity must read
        // the "poi" key.
        i.putExtra(INTENT_POI, area);
        context.startActivity(i);
    }

    public static void startPoiDetail(Context context, Poi poi, long... userId) {
        if (poi == null) {
            return;
        }
        Intent i = new Intent(context, PoiDetailActivity.class);
        // The cast selects the Parcelable overload of putExtra for the Poi.
        i.putExtra(INTENT_POI, (Parcelable) poi);
        // Only the first positive id is sent as "userId". For example, passing 0 and then 42
        // stores 42, and passing no ids or only non-positive ones stores nothing.
        for (long id : userId) {
            if (id > 0) {
                i.putExtra("userId", id);
                break;
            }
        }
        context.startActivity(i);
    }

    public static void startPostDetail(Context context, long post_id, Boolean... notifyServer) {
        Intent i = new Intent(context, PostDetailActivity.class);
        // The key is the literal "post_id", not INTENT_POST_ID ("postId").
        i.putExtra("post_id", post_id);
        fromService(i, notifyServer);

        context.startActivity(i);
    }

    public static void startPostView(Context context, String fragmentTag, long[] posts, int photoIndex) {
        // A null or empty id array starts nothing. Otherwise the ids, the start index and the
        // fragment tag travel under INTENT_postList, INTENT_position and INTENT_title.
        if (posts == null || posts.length <= 0) {
            return;
        }
        Intent i = new Intent(context, PostViewActivity.class);
        i.putExtra(INTENT_title, fragmentTag);
        i.putExtra(INTENT_postList, posts);
        i.putExtra(INTENT_position, photoIndex);
        context.startActivity(i);
    }

    /**
     * This scans notifyServer in order. The first true value makes the Intent start in a new task
     * with clear-top, and false values or an empty array leave the flags unchanged.
     */
    public static void fromService(Intent i, Boolean... notifyServer) {
        if (notifyServer != null) {
            for (Boolean value : notifyServer) {
                boolean fromService = value;
                Debug.i(fromService);
                if (fromService) {
                    // setFlags replaces every flag added earlier rather than adding to them.
                    // NEW_TASK is what Android needs for startActivity from a Context that is not
                    // an Activity.
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Values after the first true one are not examined.
                    return;
                }
            }
        }
    }

    public static void startUrlPhotoView(Context context, List<Photo> phostList, int position, String
            time_line,String postUserIDs) {
        Intent i = new Intent(context, PhotoViewActivity.class);
        // The cast selects the Serializable overload, so the list passed in must be a Serializable
        // implementation such as ArrayList, or the cast throws.
        i.putExtra("intent_list_picture", (Serializable) phostList);
        i.putExtra("intent_int_position", position);
        // Type 2 marks URL photos and type 1, in startFilePhotoView, marks local files. Only type
        // 2 also sends the timeline suffix and the user ids.
        i.putExtra("photoViewType", 2);
        i.putExtra("intent_int_suffix", time_line);
        i.putExtra("intent_int_nick",postUserIDs);
        context.startActivity(i);
    }

    public static void startFilePhotoView(Context context, List<Photo> phostList, int position) {
        Intent i = new Intent(context, PhotoViewActivity.class);
        i.putExtra("intent_list_picture", (Serializable) phostList);
        i.putExtra("intent_int_position", position);
        i.putExtra("photoViewType", 1);
        context.startActivity(i);
    }

    public static void startFileVideoView(Context context, VideoBean videoBean, boolean autoPlay, boolean isSoundOff) {
        Intent i = new Intent(context, VideoPlayActivity.class);
        // A fileFrom of 1 tells VideoPlayActivity to read a VideoBean from INTENT_video. The URL
        // variant below sends 2 with a URL and a cover instead.
        i.putExtra(INTENT_FileFrom, 1);
        i.putExtra(INTENT_video, videoBean);
        i.putExtra(INTENT_direct_play, autoPlay);
        i.putExtra(INTENT_soundOff, isSoundOff);
        // Both video launchers always request the full view.
        i.putExtra(INTENT_isFullview, true);
        context.startActivity(i);
    }

    public static void startUrlVideoView(Context context, String url, String cover, boolean autoPlay, boolean isSoundOff) {
        Intent i = new Intent(context, VideoPlayActivity.class);
        i.putExtra(INTENT_FileFrom, 2);
        i.putExtra(INTENT_video_url, url);
        i.putExtra(INTENT_video_cover, cover);
        i.putExtra(INTENT_direct_play, autoPlay);
        i.putExtra(INTENT_soundOff, isSoundOff);
        i.putExtra(INTENT_isFullview, true);
        context.startActivity(i);
    }

    public static void startComment(Context context, long postId, String postUserIDs, int commentNum, Comment... replyComment) {
        // A non-positive post id opens nothing.
        if (postId <= 0) {
            return;
        }
        Intent i = new Intent(context, CommentActivity.class);
        i.putExtra(INTENT_POST_ID, postId);
        i.putExtra(INTENT_COMMENT_NUM, commentNum);
        i.putExtra(INTENT_POST_USER, postUserIDs);
        // Only the first replyComment is used.
        if (0 < replyComment.length) {
            Comment comment = replyComment[0];
            // The reply target is attached only when it has a positive user id that differs from
            // the logged-in user's id, so replying to one's own comment opens a plain comment
            // screen.
            if (comment.getUser_id() > 0 && comment.getUser_id() != LoginManager.getInstance().getUserId()) {
                User replyUser = new User(comment.getUser_id(), comment.getNick(), comment.getAvatar());
                i.putExtra("intent_replyUser", replyUser);
            }
        }
        context.startActivity(i);
    }

    /**
     * 跳转到专题界面
     * 
     * @param context
     * @param subjectId
     */
    public static void startSubjectDetail(Context context, int subjectId) {
        if (subjectId <= 0) {
            return;
        }
        Intent intent = new Intent(context, SubjectDetailActivity.class);
        // The lowercase key "subjectid" is also used by startSubject.
        intent.putExtra("subjectid", subjectId);
        context.startActivity(intent);
    }

    /**
     * 跳转到话题详情界面
     * 
     * @param context
     * @param topicId
     */
    public static void startTopicDetail(Context context, int topicId) {
        if (topicId <= 0) {
            return;
        }
        Intent intent = new Intent(context, TopicDetailActivity.class);
        // Unlike most keys here, "topicId" is a literal and has no constant.
        intent.putExtra("topicId", topicId);
        context.startActivity(intent);
    }

    public static void startUserCenter(Context context, long userId) {
        if (userId <= 0) {
            return;
        }
        Intent i = new Intent(context, UserCenterActivity.class);
        if (userId > 0) {
            i.putExtra("userId", userId);
        }

        context.startActivity(i);
    }

    public static void startUserCenterWithNick(Context context, String nick) {
        // A nick that fails Detect.isValid opens nothing. Otherwise the user centre is opened by
        // nick, with no "userId" extra.
        if (!Detect.isValid(nick)) {
            return;
        }
        Intent i = new Intent(context, UserCenterActivity.class);
        i.putExtra("nick", nick);

        context.startActivity(i);
    }

    /**
     * 打开用户的关注/粉丝列表
     * 
     * @param context
     */
    public static void startUserList(Context context, int followListType, User type) {
        if (type == null) {
            return;
        }
        Intent i = new Intent(context, UserListActivity.class);
        i.putExtra(INTENT_INT_FOLLOWLIST_TYPE, followListType);
        // The literal "user" is the same string as INTENT_USER.
        i.putExtra("user", type);
        context.startActivity(i);
    }

    /**
     * This overload sends only a post id, with no follow-list type and no user.
     */
    public static void startUserList(Context context, long postId) {
        if (postId <= 0) {
            return;
        }
        Intent i = new Intent(context, UserListActivity.class);
        i.putExtra(INTENT_POST_ID, postId);
        context.startActivity(i);
    }

    public static void startSearch(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, SearchActivity.class);
        context.startActivity(intent);
    }

    public static void startAreaAllPost(Context context, Area area, List postList) {
        if (area == null)
            return;
        Intent intent = new Intent();
        intent.setClass(context, AreaAllPostActivity.class);
        intent.putExtra(INTENT_Area, area);
        // The list is sent only when it holds 100 posts or fewer. With 150 posts, only the Area is
        // sent. A null area returns before this point, but postList itself must be non-null.
        if (postList.size() <= 100){
            intent.putExtra(INTENT_postList,(Serializable)postList);
        }

        context.startActivity(intent);
    }

    public static void startTagPost(Context context, Tag tag) {
        if (tag == null)
            return;
        Intent intent = new Intent();
        intent.setClass(context, TagPostActivity.class);
        intent.putExtra(INTENT_Tag, tag);

        context.startActivity(intent);
    }

    public static void startChat(Context context, User other, boolean refershNotice) {
        if (other == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(context, ChatActivity.class);
        intent.putExtra(INTENT_USER, other);
        // The chat screen receives the refresh flag under INTENT_needRefreshNotice.
        intent.putExtra(INTENT_needRefreshNotice, refershNotice);
        context.startActivity(intent);
    }

    public static void startDashboard(Context context, User user) {
        if (user == null) {
            return;
        }
        Intent intent = new Intent(context, DashboardActivity.class);
        intent.putExtra(INTENT_USER, user);
        // REORDER_TO_FRONT brings an existing DashboardActivity in the task forward instead of
        // stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }

    public static void startEditUserInfo(Context context) {
        Intent intent = new Intent(context, UserCenterEditActivity.class);
        // The context must be an Activity, or this cast throws ClassCastException. The same rule
        // holds for every launcher that uses startActivityForResult.
        Activity activity = (Activity) context;
        activity.startActivityForResult(intent, REQUEST_UPDATE_USER);
    }

    public static void startPhotoPick(Context context) {
        Intent intent = new Intent(context, PhotoPickActivity.class);
        context.startActivity(intent);
    }

    public static void start360PhotoPick(Context context) {
        Intent intent = new Intent(context, VrPhotoPickActivity.class);
        context.startActivity(intent);
    }

    public static void startVideoPick(Context context) {
        Intent intent = new Intent(context, VideoPickActivity.class);
        context.startActivity(intent);
    }

    /**
     * 为作品添加图片
     * 
     * @param context
     */
    public static void startPhotoPickForAdd(Context context, int maxPick) {
        // A maxPick of 0 is still accepted. Only negative values are rejected.
        if (maxPick < 0) {
            return;
        }
        Intent intent = new Intent(context, PhotoPickActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra(INTENT_maxPick, maxPick);
        Activity activity = (Activity) context;
        activity.startActivityForResult(intent, REQUEST_ADD_PHOTO);
    }

    public static void startPhotoHandler(Context context, ArrayList<String> pathList) {
        Intent intent = new Intent(context, PhotoHandleActivity.class);
        // The paths travel as a String ArrayList, and PhotoHandleActivity reads them under
        // INTENT_pathList.
        intent.putStringArrayListExtra(INTENT_pathList, pathList);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }

    public static void startVideoHandler(Context context, VideoBean videoBean) {
        Intent intent = new Intent(context, VideoHandleActivity.class);
        intent.putExtra(INTENT_video, videoBean);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }

    /**
     * This overload sends a raw path under INTENT_videoPath instead of a VideoBean under
     * INTENT_video, so VideoHandleActivity sees only one of the two keys.
     */
    public static void startVideoHandler(Context context, String path) {
        Intent intent = new Intent(context, VideoHandleActivity.class);
        intent.putExtra(INTENT_videoPath, path);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }

    public static void startPhotoPost(Context context, PostTaskParam postTaskParam) {
        if (postTaskParam == null) {
            return;
        }
        // The Picasso cache is cleared before the post screen opens, as in startGuide.
        PicassoUtil.clearCache();

        Intent intent = new Intent(context, PhotoPostActivity.class);
        intent.putExtra(INTENT_postParam, postTaskParam);
        Activity activity = (Activity) context;
        // The result comes back to the caller under REQUEST_POST.
        activity.startActivityForResult(intent, REQUEST_POST);
    }

    public static void startPhotoEdit(Context context, Post post) {
        if (post == null) {
            return;
        }
        // This removes the photo tag and POI kept by Keeper, so afterwards readPoi returns null
        // and readPhotoTag returns its default.
        Keeper.clearTakePhotoTmp();

        Intent intent = new Intent(context, PhotoEditActivity.class);
        intent.putExtra("post", post);
        context.startActivity(intent);
    }

    public static void startSearchMarkPoi(Context context, LatLng latLng, AMapLocation mapLocation) {
        Intent intent = new Intent(context, SearchMarkPoiActivity.class);
        // Both extras are optional. A null position or location is simply not sent.
        if (latLng != null) {
            intent.putExtra(IntentConst.INTENT_latlng, latLng);
        }
        if (mapLocation != null) {
            intent.putExtra(IntentConst.INTENT_mapLocation, mapLocation);
        }

        Activity activity = (Activity) context;
        activity.startActivityForResult(intent, REQUEST_SEARCH_POI);
    }

    public static void startPostSetting(Context context) {
        Intent intent = new Intent(context, PostSettingActivity.class);
        context.startActivity(intent);
    }

    public static void startUserProtocal(Context context) {
        Intent intent = new Intent(context, WebViewActivity.class);
        // The agreement text is a bundled asset that WebViewActivity loads through an
        // android_asset file URL, with a title taken from string resources.
        intent.putExtra("web_url", "file:///android_asset/userProtocal.txt");
        intent.putExtra("title", context.getString(R.string.title_userprotocal));
        context.startActivity(intent);
    }

    /** 专题 */
    public static void startSubject(Context context, int subjectId, String title) {
        // Unlike startSubjectDetail, this does not check the id before opening the web view.
        Intent intent = new Intent(context, SubjectWebViewActivity.class);
        intent.putExtra("subjectid", subjectId);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    public static void startTagSearchForChoose(Context context) {
        Intent intent = new Intent(context, TagSearchActivity.class);

        Activity activity = (Activity) context;
        // The chosen tag returns to the caller's onActivityResult under REQUEST_SEARCH_TAG. The
        // user-tag variant below uses REQUEST_SEARCH_USER_TAG.
        activity.startActivityForResult(intent, REQUEST_SEARCH_TAG);
    }

    public static void startUserTagSearchForChoose(Context context) {
        Intent intent = new Intent(context, UserTagSearchActivity.class);

        Activity activity = (Activity) context;
        activity.startActivityForResult(intent, REQUEST_SEARCH_USER_TAG);
    }

}
