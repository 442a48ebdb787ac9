/*
 * Shows video thumbnails in ImageViews and caches the frames in an LruCache keyed by file path.
 * showThumbByAsynctack uses a cached bitmap when it exists and is not recycled. Otherwise it shows
 * a placeholder and starts a VideoThumbAsynctack, which takes a frame off the main thread, caches
 * it, and sets it only if the view's tag still equals the path. Running tasks are kept in a static
 * set that getInstance creates, so getInstance must run before any task starts.
 */
package com.sellavan.place.util;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

public class MyVideoThumbLoader {
	private LruCache<String, Bitmap> lruCache;
	private static MyVideoThumbLoader videoThumbLoader;
	private static HashSet<VideoThumbAsynctack> loadVideoAsyncTaskHashSet;
	private boolean isCancel = false;

	@SuppressLint("NewApi")
	public MyVideoThumbLoader() {
		// The cache may hold a quarter of the heap limit in bytes; a 256 MB limit gives a 64 MB
		// cache.
		int maxMemory = (int) Runtime.getRuntime().maxMemory();
		int maxSize = maxMemory / 4;
		lruCache = new LruCache<String, Bitmap>(maxSize) {

			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Counting bytes here puts sizes in the same units as maxSize.
				return bitmap.getByteCount();
			}
		};

	}

	public static MyVideoThumbLoader getInstance() {

		if (videoThumbLoader == null) {
			videoThumbLoader = new MyVideoThumbLoader();
			// The task set is created only here, together with the first instance.
			loadVideoAsyncTaskHashSet = new HashSet<MyVideoThumbLoader.VideoThumbAsynctack>();
		}
		return videoThumbLoader;
	}

	/**
	 * Empties the cache and cancels every pending task; bitmaps already shown stay in their views.
	 */
	public static void clear() {
		getInstance().lruCache.evictAll();
		getInstance().cancelAllTasks();
	}
	
	public static void clearKey(String path){
		getInstance().lruCache.remove(path);
	}
	
	/***
	 * 取消所有正在加载的任务
	 */
	public void cancelAllTasks() {
		if (loadVideoAsyncTaskHashSet != null) {
			Iterator<VideoThumbAsynctack> iterator = loadVideoAsyncTaskHashSet
					.iterator();
			while (iterator.hasNext()) {
				VideoThumbAsynctack videoThumbAsynctack = iterator.next();
				Debug.i("task remove:"+videoThumbAsynctack.path);
				// Removing the task through the iterator avoids changing the set while it is being
				// iterated.
				videoThumbAsynctack.cancel(true);
				iterator.remove();
			}
		}
	}
	/***
	 * 增加压缩过的视频缩略图到缓存中
	 * @param path
	 * @param bitmap
	 */
	public void addVideoThumbToCache(String path,Bitmap bitmap){
		// Keeps the first bitmap stored for a path. A later bitmap is dropped unless the entry has
		// been removed or evicted.
		if (getVideoThumbToCache(path)==null) {
			lruCache.put(path, bitmap);
		}
	}
	public Bitmap getVideoThumbToCache(String path) {
		if(null == path){
			return null;
		}
		return lruCache.get(path);
	}

	/***
	 * 显示别加载过的img
	 * 
	 * @param path
	 * @param imgview
	 */
	public void showThumbByAsynctack(String path, ImageView imgview) {
		if (null != path) {
			// A recycled cached bitmap is treated as missing and loaded again.
			if (getVideoThumbToCache(path) == null || getVideoThumbToCache(path).isRecycled() ) {
				ImageUtils.loadDefaultDarkImg(imgview);
				VideoThumbAsynctack vt = new VideoThumbAsynctack(imgview, path);
				loadVideoAsyncTaskHashSet.add(vt);
				vt.execute(path);
			} else {
				imgview.setImageBitmap(getVideoThumbToCache(path));
			}
		}else{
			ImageUtils.loadDefaultDarkImg(imgview);
		}
	}

	/**
	 * 从视频文件中取一帧作为缩略图，过大时缩小到最长边480
	 * 
	 * @param filePath
	 * @param timeUs
	 * @return
	 */
	public static Bitmap createVideoThumbnail(String filePath, long timeUs) {
		// Any failure while reading the file leaves bitmap null, and the retriever is released in
		// every case. A 1920x1080 frame gets scale 0.25 and becomes 480x270.
		Bitmap bitmap = null;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(filePath);
			bitmap = retriever.getFrameAtTime(timeUs);
		} catch (IllegalArgumentException ex) {
			// Assume this is a corrupt video file
		} catch (RuntimeException ex) {
			// Assume this is a corrupt video file.
		} finally {
			try {
				retriever.release();
			} catch (RuntimeException | java.io.IOException ex) {
				// Ignore failures while cleaning up.
			}
		}
		if (bitmap == null)
			return null;

		// Scale down the bitmap if it's too large.
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int max = Math.max(width, height);
		if (max > 480) {
			float scale = 480f / max;
			int w = Math.round(scale * width);
			int h = Math.round(scale * height);
			bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
		}
		return bitmap;
	}

	class VideoThumbAsynctack extends AsyncTask<String, Void, Bitmap> {
		private ImageView imgView;
		private String path;

		public VideoThumbAsynctack(ImageView iv, String p) {
			imgView = iv;
			path = p;
		}

		@Override
		protected Bitmap doInBackground(String... pathName) {
			Bitmap thumb =null;
			if (null == thumb) {
				 // The frame is taken at 1 ms, converted to the 1000 microseconds that
				 // getFrameAtTime expects.
				 thumb = createVideoThumbnail(pathName[0],TimeUnit.MILLISECONDS.toMicros(1));
			}
			if (thumb != null && (getVideoThumbToCache(pathName[0]) == null || getVideoThumbToCache(pathName[0]).isRecycled() )) {
				addVideoThumbToCache(pathName[0], thumb);
			}
			return thumb;
		}

		@Override
		protected void onPostExecute(Bitmap b) {
			// Comparing the tag with the path keeps a reused row that now shows another video from
			// getting this bitmap, so the tag must be set to the path before loading.
			if (imgView.getTag().equals(path)) {
				imgView.setImageBitmap(b);
			}
			// The finished task leaves the set so that cancelAllTasks no longer sees it.
			loadVideoAsyncTaskHashSet.remove(this);
		}

	}

}
