/*
 * Builds share content for a post, a subject or the app and opens ShareSDK's OnekeyShare dialog,
 * or, through syncPost, shares a post directly to one named platform without UI. Each entry point
 * sets a crash-report scene tag, initialises ShareSDK, then fills the title, a separate WeChat
 * Moments title, the text, a Sina Weibo text from geneSinaWeiboText, the image and the links. Text
 * fields fall back through other values, and geneSinaWeiboText replaces empty text with the share
 * title resource.
 */
package com.sellavan.place.util;

import android.app.Activity;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.sellavan.place.LocationApplication;
import com.sellavan.place.R;
import com.sellavan.place.entity.Post;
import com.sellavan.place.entity.Subject;
import com.sellavan.place.ui.login.PlacePlatfromActionListener;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;

public class ShareUtils {
	/**
	 * The Moments title is the share title, a newline, then the place name, or the "whose photo"
	 * string when there is none. The text falls back from place name to thought to that same
	 * string, e.g. no place and thought "nice" gives text "nice".
	 */
	public static void sharePost(Post post,Activity activity) {
		
		
		// Returns without showing anything when either argument is null.
		if (activity == null || post == null) {
			return;
		}
		
		CrashReport.setUserSceneTag(LocationApplication.getContext(), 6322);
		//设置一些基本点的界面
		ShareSDK.initSDK(activity);
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		
		oks.setSilent(true);
		
		String shareTitle = LocationApplication.getContext().getString(R.string.title_share);
		String whosePhoto = LocationApplication.getContext().getString(R.string.share_whose_photo, post.getNick());
		String url = ConstantUtils.getPostDetailUrl(post.getPost_id());
		oks.setTitle(shareTitle);
		// 重写微信朋友圈分享的title
		StringBuffer buffer = new StringBuffer(shareTitle);
		buffer.append("\n");
		if (Detect.isValid(post.getPoi_name())) {
			buffer.append(post.getPoi_name());
		} else {
			buffer.append(whosePhoto);
		}
		oks.setTitleWechatMoments(buffer.toString());
		oks.setTitleUrl(url);
		// 重写内容
		String text = post.getPoi_name();
		if (!Detect.isValid(text)) {
			text = post.getThought();
		}
		if (!Detect.isValid(text)) {
			text = whosePhoto;
		}
		oks.setText(text);
		oks.setTextSinaWeibo(geneSinaWeiboText(text, url));
		oks.setImageUrl(post.getPhoto());
		oks.setUrl(url);
		oks.setComment(LocationApplication.getContext().getResources().getString(R.string.put_comment));
		oks.setSite(LocationApplication.getContext().getString(R.string.app_name));
		oks.setSiteUrl(url);
		// Shown only after every field is filled.
		oks.show(activity);
	}
	
	/**
	 * Uses the subject's own URL for all links; an empty summary falls back to the title, which
	 * also serves as the Moments title.
	 */
	public static void shareSubject(Subject ret, Activity activity) {
		
		if (activity == null || ret == null) {
			return;
		}
		CrashReport.setUserSceneTag(LocationApplication.getContext(), 6322);
		//设置一些基本点的界面
		ShareSDK.initSDK(activity);
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		
		oks.setSilent(true);
		
		String shareTitle = ret.getTitle();
		String url = ret.getUrl();
		oks.setTitle(shareTitle);
		// 重写微信朋友圈分享的title
		oks.setTitleWechatMoments(shareTitle);
		oks.setTitleUrl(url);
		// 重写内容
		String text = ret.getSummary();
		if (!Detect.isValid(text)) {
			text = shareTitle;
		}
		oks.setText(text);
		oks.setTextSinaWeibo(geneSinaWeiboText(text, url));
		oks.setImageUrl(ret.getPhoto());
		oks.setUrl(url);
		oks.setComment(LocationApplication.getContext().getResources().getString(R.string.put_comment));
		oks.setSite(LocationApplication.getContext().getString(R.string.app_name));
		oks.setSiteUrl(url);
		oks.show(activity);
	}

	/**
	 * Uses fixed string resources and the ConstantUtils share and icon URLs; the longer WeChat
	 * Moments text serves both as the Moments title and as the base of the Weibo text.
	 */
	public static void shareApp(Activity activity) {
		
		if (activity == null) {
			return;
		}
		CrashReport.setUserSceneTag(LocationApplication.getContext(), 6322);
		//设置一些基本点的界面
		ShareSDK.initSDK(activity);
		OnekeyShare oks = new OnekeyShare();
		oks.setSilent(true);
		
		String shareTitle = LocationApplication.getContext().getString(R.string.share_title);
		String shareText = LocationApplication.getContext().getString(R.string.share_text);
		String shareFullText = LocationApplication.getContext().getString(R.string.share_text_wechat_moments);
		oks.disableSSOWhenAuthorize();
		oks.setTitle(shareTitle);
		oks.setTitleWechatMoments(shareFullText);
		oks.setTitleUrl(ConstantUtils.share_url);
		oks.setText(shareText);
		oks.setTextSinaWeibo(geneSinaWeiboText(shareFullText, ConstantUtils.share_url));
		oks.setImageUrl(ConstantUtils.icon_url);
		oks.setUrl(ConstantUtils.share_url);
		oks.setComment(LocationApplication.getContext().getResources().getString(R.string.put_comment));
		oks.setSite(LocationApplication.getContext().getString(R.string.app_name));
		oks.setSiteUrl(ConstantUtils.share_url);

		oks.show(activity);
	}

	/**
	 * Shares directly through ShareSDK.getPlatform(platFrom) with no dialog, and returns for a
	 * non-positive post id or a null platform name. WechatMoments gets the share text as its title
	 * and other platforms get the app's share title; only SinaWeibo gets the hashtag text.
	 */
	public static void syncPost(long postId, String photo, String platFrom,
			String shareTxt) {
		if (postId <= 0 || platFrom == null) {
			return;
		}
		CrashReport.setUserSceneTag(LocationApplication.getContext(), 6322);
		ShareSDK.initSDK(LocationApplication.getContext());
		String title = LocationApplication.getContext().getString(
				R.string.title_share);
		// An empty share text is replaced with the share title resource.
		if (!Detect.isValid(shareTxt)) {
			shareTxt = LocationApplication.getContext().getString(
					R.string.title_share);
		}
		String url = ConstantUtils.getPostDetailUrl(postId);
		Platform.ShareParams sp = new Platform.ShareParams();
		if (platFrom.equals("WechatMoments")) {
			sp.setTitle(shareTxt);
		} else {
			sp.setTitle(title);
		}
		sp.setTitleUrl(url);
		if (platFrom.equals("SinaWeibo")) {
			sp.setText(geneSinaWeiboText(shareTxt, url));
		} else {
			sp.setText(shareTxt);
		}
		sp.setImageUrl(photo);
		sp.setUrl(url);
		sp.setSite(LocationApplication.getContext().getString(R.string.app_name));
		sp.setSiteUrl(url);
		Platform pf = ShareSDK.getPlatform(platFrom);
		
		// Share results are reported to PlacePlatfromActionListener rather than to the caller.
		pf.setPlatformActionListener(new PlacePlatfromActionListener());
		sp.setShareType(4);
		pf.SSOSetting(true);
		pf.share(sp);
	}

	/**
	 * Produces "#title# text url" with the text cut to its first 120 characters, e.g. 150
	 * characters of text keep only the first 120. Empty text is replaced by the title, giving
	 * "#title# title url".
	 */
	private static String geneSinaWeiboText(String text,String url){
		if (!Detect.isValid(text)) {
			text = LocationApplication.getContext().getString(
					R.string.title_share);
		}
		return "#"+LocationApplication.getContext().getString(
				R.string.title_share)+"#"+" "+(text.length()>120?text.substring(0, 120):text)+" "+url;
	}
	
	 /**
	  * Starts at 1 and checks an existing local image file before an image URL, so a local file
	  * takes precedence. Each image branch then refines the value in the same order: .gif, then a
	  * page URL, then a music URL. For example, a network image "a.jpg" with a page URL and no
	  * music URL yields 4.
	  */
	 private static int getShareType(Platform.ShareParams sp) {
	        int shareType = 1; //分享文字、文字
	        if (sp != null) {
	            String imagePath = sp.getImagePath();
	            if (imagePath != null && new File(imagePath).exists()) { //分享本地图片、文字+本地图片、GIF（本地）
	                shareType = 2;
	                if (imagePath.endsWith(".gif")) { //GIF（本地）
	                    shareType = 9;
	                } else if(Detect.isValid(sp.getUrl())){ 
	                    shareType = 4; //分享网页、分享音乐、分享视频
	                    if (Detect.isValid(sp.getMusicUrl())) { //分享音乐、分享视频
	                        shareType = 5;
	                    }
	                }
	            } else if (Detect.isValid(sp.getImageUrl())) { //分享网络图片、文字+网络图片、GIF（网络）、分享网页、分享音乐、分享视频
	                shareType = 2;
	                if (sp.getImageUrl().endsWith(".gif")) { //GIF（网络）
	                    shareType = 9;
	                } else if (Detect.isValid(sp.getUrl())) { //分享网页、分享音乐、分享视频
	                    shareType = 4;
	                    if (Detect.isValid(sp.getMusicUrl())) { //分享音乐、分享视频
	                        shareType = 5;
	                    }
	                }
	            }
	        }
	        return shareType;
	    }

}
