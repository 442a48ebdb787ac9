/*
 * Plays one post's video behind a cover made of a thumbnail and a play button. The cover stays
 * until the player reports that rendering has begun; then the video shows and this view registers
 * itself with LocationApplication. init(Fragment, ...) loads the thumbnail, hooks up the player
 * callbacks, sets the data source and tap handlers, and auto-starts when the fragment is visible.
 * start() checks the player state and the network, and stop() restores the cover. onDetached()
 * stops playback and drops the view references; the null checks elsewhere then turn most calls
 * into no-ops. A finished video restarts, so playback loops.
 */
package com.sellavan.place.ui.customerview.layout;

import android.content.Context;
import android.media.MediaPlayer;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.sellavan.place.LocationApplication;
import com.sellavan.place.R;
import com.sellavan.place.ui.customerview.videoview.TextureVideoView;
import com.sellavan.place.ui.home.RecommendFragment;
import com.sellavan.place.util.CommonUtils;
import com.sellavan.place.util.Debug;
import com.sellavan.place.util.ImageUtils;

public class VideoPlayLayout extends RelativeLayout {
	private ImageView mThumbnailImageView;//封面图片
	private ImageView mPlayBtn;
	private TextureVideoView textureVideoView;
	private ProgressBar progress;
	private boolean isInit = false;
	private String dataSource;
	private int FileFrom = 2;
	private String thumbPhoto;
	private long postId;
	
	public VideoPlayLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(getResourceId(), this);
		init();
	}
	
	public VideoPlayLayout(Context context) {
		this(context, null);
	}

	public VideoPlayLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public int getResourceId(){
		return R.layout.layout_play_video;
	}
	
	public void init(){
		mPlayBtn = (ImageView)findViewById(R.id.playBtn);
		mThumbnailImageView = (ImageView)findViewById(R.id.thumbnailImageView);
		progress = (ProgressBar)findViewById(R.id.progress);
		textureVideoView = (TextureVideoView)findViewById(R.id.videoview);

	}
	
	/**
	 * fragment must be non-null, because getUserVisibleHint() is called on it at the end. Do not
	 * call this after onDetached(), which clears the views it uses.
	 */
	public void init(final Fragment fragment, String dataSource, String photo, String tag, final long postId){
		this.postId = postId;
		mThumbnailImageView.setVisibility(View.VISIBLE);
		
		ImageUtils.loadUrl(photo, tag).into(mThumbnailImageView);
		
		textureVideoView.setMediaPlayerCallback(new TextureVideoView.MediaPlayerCallback() {
			
			@Override
			public void onVideoSizeChanged(MediaPlayer mp, int width, int height) { }
			
			@Override
			public void onPrepared(MediaPlayer mp) { }
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				Debug.i("onCompletion");
				if(textureVideoView != null){
					textureVideoView.start();
				}
			}
			
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) { }

			@Override
	        public boolean onError(MediaPlayer mp, int what, int extra){
	        	// For the code -999, logged as ERROR_NO_SURFACE, playback stops. A
	        	// RecommendFragment host then resets its scroll listener, refreshes its adapter
	        	// and restarts its current item. Every error also restores the cover and hides the
	        	// video.
	        	if(what == -999){
			    	Debug.i("onError ERROR_NO_SURFACE");
			    	if(mp != null){
			    		stop();
			    	}
					if(fragment != null && fragment instanceof RecommendFragment ){
						((RecommendFragment)fragment).resetOnScrollListener();
						if(((RecommendFragment)fragment).getmAdapter() != null){
							((RecommendFragment)fragment).getmAdapter().notifyDataSetChanged();
						}
						((RecommendFragment)fragment).startCurrentActivityView();
					}
	        	}
	        	if(progress != null){
	        		progress.setVisibility(View.GONE);
	        	}
	        	if(mThumbnailImageView != null){
	        		mThumbnailImageView.setVisibility(View.VISIBLE);
	        	}
	        	if(textureVideoView != null){
	        		textureVideoView.setVisibility(View.GONE);
	        	}
		        return false;
		    }
	        
			@Override
	        public boolean onInfo(MediaPlayer mp, int what, int extra) {
	            Debug.i("onInfo:" + what);
	            // start() does not show the video view. This is where it becomes visible, and
	            // where the spinner and thumbnail go away.
	            if(what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START){//为3时视频开始渲染
	            	if(progress != null){
	            		progress.setVisibility(View.GONE);
	            	}
	            	if(mThumbnailImageView != null){
	            		mThumbnailImageView.setVisibility(View.GONE);
	            	}
	            	if(textureVideoView != null){
	            		textureVideoView.setVisibility(View.VISIBLE);
	            	}
	            	LocationApplication.addVideoPlay(VideoPlayLayout.this, postId);
	            }
	            return false;
	        }
		});
		textureVideoView.setDataSource(dataSource);
		textureVideoView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A toast appears only when changeSoundStatus() reports a change; isSoundOff()
				// then picks which message to show.
				if (textureVideoView.changeSoundStatus()) {
					if(textureVideoView.isSoundOff()){
						CommonUtils.makeText(getResources().getString(R.string.INFO_VOLUMN_OFF));
					}else{
						CommonUtils.makeText(getResources().getString(R.string.INFO_VOLUMN_ON));
					}
				}
			}
		});
		mThumbnailImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps pass false, which skips the Wi-Fi-only rule but still refuses to start
				// without a network.
				start(false);
			}
		});
		mPlayBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				start(false);
			}
		});
		
		Debug.i("fragment.getUserVisibleHint():"+fragment.getUserVisibleHint());
		// Auto-start happens only for a visible top-level fragment. It goes through start(), so it
		// needs Wi-Fi.
		if (fragment.getUserVisibleHint() && fragment.getParentFragment() == null) {
			start();
		}
	}
	
	public void start() {
		start(true);
	}

	public void start(boolean checkNetwork) {
		// A player that is already preparing or playing is left alone, so repeated taps or
		// auto-starts do not restart it.
		if(textureVideoView != null && (textureVideoView.isPreparing() || textureVideoView.isPlaying())){//判断播放器是否处于准备/播放状态
			Debug.i("isPreparing now");
		}else{
			// Per the checks below, 1 is Wi-Fi and 0 is no network. Example: on mobile data with
			// checkNetwork true, the method returns silently. With false, it passes both checks
			// and starts.
			int networkState = CommonUtils.getNetworkType(LocationApplication.getContext());
			if(checkNetwork){
				// automatic start only on wifi
				if(networkState != 1){
					return;
				}
			}
			if(networkState == 0){
				CommonUtils.makeText(LocationApplication.getContext().getResources().getString(R.string.ERROR_NO_NETWORK));
				return;
			}
			// Shows the spinner and hides the play button. The thumbnail stays until onInfo
			// reports that rendering has begun.
			if(textureVideoView != null){
				progress.setVisibility(View.VISIBLE);
				mPlayBtn.setVisibility(View.GONE);
				textureVideoView.start();
			}
		}
	}

	public void pause() {
		if(textureVideoView != null){
			textureVideoView.pause();
		}
	}
	
	/**
	 * Puts the cover back: the spinner is hidden, the thumbnail and play button are shown, and the
	 * video is stopped and hidden.
	 */
	public void stop() {
		if(progress != null){
			progress.setVisibility(View.GONE);
		}
		if(mThumbnailImageView != null){
			mThumbnailImageView.setVisibility(View.VISIBLE);
		}
		if(mPlayBtn != null){
			mPlayBtn.setVisibility(View.VISIBLE);
		}
		if(textureVideoView != null){
			textureVideoView.stop();
			textureVideoView.setVisibility(View.GONE);
		}
	}
	
	public boolean isPlaying(){
		return textureVideoView != null && textureVideoView.isPlaying();
	}

	/**
	 * Afterwards pause(), stop() and isPlaying() do nothing. start() can still show the no-network
	 * message, but it starts nothing.
	 */
	public void onDetached() {
		stop();
		textureVideoView = null;
		mThumbnailImageView = null;
		progress = null;
		mPlayBtn = null;
	}

}
