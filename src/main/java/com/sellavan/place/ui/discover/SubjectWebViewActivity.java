/*
 * Shows a subject's web page and lets the user share it. onCreate reads "subjectid" before
 * super.onCreate, so the id is already set while the base web view activity sets itself up.
 * loadPages fetches the subject, keeps it in the subject field, and loads its URL into mWebView.
 * The share button reads that same field. The isShare flag allows one share per visit and is reset
 * in onResume.
 */
package com.sellavan.place.ui.discover;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.sellavan.place.R;
import com.sellavan.place.entity.Subject;
import com.sellavan.place.http.PlaceAsyncHttpResponseHandler;
import com.sellavan.place.http.WebAPI;
import com.sellavan.place.param.SubjectDetailResult;
import com.sellavan.place.ui.usercenter.WebViewActivity;
import com.sellavan.place.util.Detect;
import com.sellavan.place.util.JsonParser;
import com.sellavan.place.util.ShareUtils;
import com.tencent.bugly.crashreport.CrashReport;

import org.apache.http.Header;

/**
 * 发现-专题WebView
 */
public class SubjectWebViewActivity extends WebViewActivity {

    private int subjectId;
    private boolean isShare = false;

    private Subject subject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Defaults to -1 when the extra is missing.
        subjectId = getIntent().getIntExtra("subjectid", -1);
        super.onCreate(savedInstanceState);
        //分享按钮
        ImageView img_share_subject = (ImageView) findViewById(R.id.img_share_subject);
        img_share_subject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing needs a loaded subject with a URL, title and photo. isShare stops
                // repeated taps from starting several share flows.
                if (!isShare && subject != null && Detect.isValid(subject.getUrl()) && Detect.isValid(subject.getTitle())
                        && Detect.isValid(subject.getPhoto())) {
                    // The flag is set before sharing begins and stays set until the activity
                    // resumes.
                    isShare = true;
                    ShareUtils.shareSubject(subject, SubjectWebViewActivity.this);
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_subject_webview;
    }

    @Override
    public void loadPages() {
        WebAPI.subjectdetail(subjectId, new PlaceAsyncHttpResponseHandler(false) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                SubjectDetailResult result = JsonParser.getInstance().fromJson(responseBody, SubjectDetailResult.class);
                if (processSimpleResult(result, SubjectWebViewActivity.this)) {
                    // Kept in the subject field for the share button; it remains null until a
                    // request succeeds.
                    subject = result.getData().getSubject();
                    if (subject != null) {
                        mWebView.loadUrl(subject.getUrl());
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Labels crash reports from this screen with its scene tag.
        CrashReport.setUserSceneTag(this, 10512);
        // Re-enables sharing once the user comes back from a share flow.
        isShare = false;
    }
}
