/*
 * Gives direct access to Picasso's in-memory cache and to its on-disk "picasso-cache" directory.
 * The clear and lookup helpers use the shared Picasso instance obtained from the application
 * context. The path helpers scan the disk directory for ".0" index files and compare each file's
 * first line with the requested key. On a match they return the sibling file path ending in ".1".
 */
package com.squareup.picasso;

import android.content.Context;
import android.graphics.Bitmap;

import com.sellavan.place.LocationApplication;
import com.sellavan.place.entity.Photo;
import com.sellavan.place.util.CommonUtils;
import com.sellavan.place.util.Debug;
import com.sellavan.place.util.Detect;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class PicassoUtil {

	public static final String TAG = PicassoUtil.class.getSimpleName();

	public static void clearCache(Picasso picasso){
		picasso.cache.clear();
	}
	
	public static void clearCache(){
		Debug.i("clearCache");
		Picasso.with(LocationApplication.getContext()).cache.clear();
	}

	public static void clearKeyUri(String keyUri){
		if(Detect.isValid(keyUri)){
			Debug.i("clearKeyUri");
			Picasso.with(LocationApplication.getContext()).cache.clearKeyUri(keyUri);;
		}
	}

	
	/**
	 * Returns null for a null key or when no entry matches.
	 */
	public static Bitmap getCache(String key){
		if(key == null){
			return null;
		}
		Picasso picasso = Picasso.with(LocationApplication.getContext());

		if(picasso.cache != null || picasso.cache instanceof LruCache){
			LruCache lruCache = ((LruCache)picasso.cache);
			Map<String, Bitmap> map = lruCache.map;
			if(map != null){
				for(Map.Entry<String , Bitmap>entry : map.entrySet()){
					String lkey = entry.getKey();
					// Both keys are trimmed, so "a" matches " a ". The first match in map
					// iteration order wins.
					if(lkey != null && lkey.trim().equals(key.trim())){
						return entry.getValue();
					}
				}
			}
		}
		return null;

	}

	public static String getCachePath(Context context, String key){
		if(key == null || context == null  || context.getCacheDir() == null){
			return null;
		}


		Debug.i(key);
		File cacheFile = new File(context.getCacheDir().getPath() + File.separator + "picasso-cache");
		
		if(cacheFile != null && cacheFile.exists()){
			File[] files = cacheFile.listFiles();
			if(files != null){
				Debug.i(files.length);
				for(int i = 0; i < files.length;i++){
					//查看索引文件
					if(files[i].getName().endsWith(".0")){
						// The index file's first line holds the key, and its data lives in the
						// same-named file with ".1".
						if(key.equals(CommonUtils.readLine(files[i]))){
							return files[i].getPath().replace(".0", ".1");
						}
					}
				}
			}
		}

		return null;
	}

	/**
	 * Uses each photo's image string as the key, so result positions follow photoList order.
	 */
	public static List<String> getCachePathsByPhotoList(Context context, List<Photo> photoList){
		if(context == null || context.getCacheDir() == null || !Detect.isValid(photoList)){
			return null;
		}

		List<String> list = new ArrayList<String>();

		for(Photo photo:photoList){
			list.add(photo.getImage());
		}

		return getCachePaths(context, list);
	}
	public static List<String> getCachePaths(Context context, List<String> keyList){
		if(!Detect.isValid(keyList) || context == null || context.getCacheDir() == null){
			return null;
		}

		// Slots parallel keyList, and a key that matches no file leaves its slot null.
		String[] value = new String[keyList.size()];
		int count = 0;
		File cacheFile = new File(context.getCacheDir().getPath() + File.separator + "picasso-cache");

		if(cacheFile != null && cacheFile.exists()){
			File[] files = cacheFile.listFiles();
			if(files != null){
				Debug.i(files.length);

				for(int i = 0; i < files.length;i++){
					//查看索引文件
					if(files[i].getName().endsWith(".0")){
						// indexOf finds only the first occurrence, so a repeated key fills one
						// slot. Then count never reaches size and the scan runs to the end.
						int index = keyList.indexOf(CommonUtils.readLine(files[i]));
						if(index >= 0){
							value[index] = files[i].getPath().replace(".0", ".1");
							count++;
							// Stops scanning early once every key has been found.
							if(count == keyList.size()){
								return Arrays.asList(value);
							}

						}
					}
				}
			}
		}
		return Arrays.asList(value);



	}
	
	
	
	
}
