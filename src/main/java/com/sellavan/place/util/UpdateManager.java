/*
 * Checks the server for a newer app version and offers it in a dialog. checkUpdate sends an
 * asynchronous request through WebAPI, and its success callback parses the JSON and compares the
 * reported version with the fixed string 1.2.5. For a higher version it shows a dialog whose
 * buttons open the download URL, dismiss, or remember the version as ignored through Keeper.
 * checkType 1 marks an automatic check, which honors the ignored version and stays silent when no
 * update exists; 2 marks a manual check, which reports that none is needed.
 */
package com.sellavan.place.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.sellavan.place.R;
import com.sellavan.place.http.PlaceAsyncHttpResponseHandler;
import com.sellavan.place.http.WebAPI;
import com.sellavan.place.param.CheckUpdateResult;

import org.apache.http.Header;

public class UpdateManager {
	
	private Activity mActivity;
	private int checkType = 1;
	
	public UpdateManager(Activity activity, int checkType) {
		mActivity = activity;
		this.checkType = checkType;
	}

	/**
	 * check update
	 */
	public void checkUpdate() {
		WebAPI.newversion(new PlaceAsyncHttpResponseHandler(false){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				super.onSuccess(statusCode, headers, responseBody);
				CheckUpdateResult result = JsonParser.getInstance().fromJson(responseBody, CheckUpdateResult.class);
				// Continues only when processSimpleResult accepts the result, and then only when
				// both the URL and the version are non-empty.
				if(processSimpleResult(result, (Activity)mActivity)){
					final String newVersion = result.getData().getNewversion();
					final String url = result.getData().getUrl();
					final String desc = result.getData().getDesc();
					if(Detect.isValid(url) && Detect.isValid(newVersion)){
						
						String ignoreVersion = Keeper.readIgnoreVersion();
						if(checkType == 1){// auto check
							// A version saved by the ignore button suppresses only automatic
							// checks; a manual check still offers it.
							if(Detect.isValid(ignoreVersion) && ignoreVersion.equals(newVersion)){
								return;
							}
						}
						
						// The versions are compared number by number. By that rule "1.10.0"
						// counts as higher than "1.2.5".
						if(compareVersion(newVersion, "1.2.5")<=0){
							if(checkType == 2){// manual check
								CommonUtils.makeText(mActivity.getString(R.string.INFO_NOT_NEED_UPDATE));
							}
						}else if(compareVersion(newVersion, "1.2.5")>0){
							String title = String.format(mActivity.getString(R.string.INFO_NEED_UPDATE), newVersion);
							String content = desc;
							if(!Detect.isValid(content)){
								content = mActivity.getString(R.string.INFO_DEFAULT_DESC);
							}
							// The response arrives later, so no dialog is built on an activity
							// that is already finishing.
							if(mActivity.isFinishing()){
								return;
							}
							new AlertDialog.Builder(mActivity)
							.setMessage(content)
							.setTitle(title)
							.setPositiveButton(R.string.menu_update_version, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									downloadApk(url);
									dialog.dismiss();
								}
							})
							.setNeutralButton(R.string.menu_ignore_this_time, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							})
							.setNegativeButton(R.string.menu_ignore_version, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Keeper.keepIgnoreVersion(newVersion);
									if(checkType == 1){// auto check
										CommonUtils.makeTextLong(mActivity.getString(R.string.INFO_IGNORE_VERSION));
									}
									dialog.dismiss();
								}
							}).create().show();
						}
					}
				}
			}
		});
	}
	
	
	/**
	 * Compares dot-separated versions part by part, returning -1, 0 or 1. Each part keeps only its
	 * leading digits, and an empty or missing part counts as 0: 1.2 equals 1.2.0, and 2.0-beta
	 * equals 2.0.
	 */
	private static int compareVersion(String a, String b){
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for(int i = 0; i < Math.max(x.length, y.length); i++){
			String p = i < x.length ? x[i].replaceAll("\\D.*", "") : "";
			String q = i < y.length ? y[i].replaceAll("\\D.*", "") : "";
			long m = p.length() == 0 ? 0 : Long.parseLong(p);
			long n = q.length() == 0 ? 0 : Long.parseLong(q);
			if(m != n){
				return m < n ? -1 : 1;
			}
		}
		return 0;
	}
	
	private void downloadApk(String downloadUrl){
		if(Detect.isValid(downloadUrl)){
			try {
				// The URL goes to whatever app handles ACTION_VIEW. NEW_TASK starts it as its own
				// task, and any exception from the launch is printed and swallowed.
				Intent i = new Intent(Intent.ACTION_VIEW);  
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.setData(Uri.parse(downloadUrl));  
				mActivity.startActivity(i);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
