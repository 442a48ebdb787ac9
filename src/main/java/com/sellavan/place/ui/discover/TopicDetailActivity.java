/*
 * Hosts TopicDetailActivityFragment and passes it the launching intent's "topicId" as its
 * "topicId" argument. Every activity result goes to MediaUtils.onTakePhotoResult. onResume labels
 * crash reports with this screen's scene tag.
 */
package com.sellavan.place.ui.discover;

import android.content.Intent;
import android.os.Bundle;

import com.sellavan.place.R;
import com.sellavan.place.ui.BaseActivity;
import com.sellavan.place.util.MediaUtils;
import com.tencent.bugly.crashreport.CrashReport;

/**
 * 发现–主题详细页
 */
public class TopicDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subject_detail);
        Bundle bundle = new Bundle();
        TopicDetailActivityFragment f = new TopicDetailActivityFragment();
        // The argument is -1 when the launching intent has no "topicId" extra.
        bundle.putInt("topicId", getIntent().getIntExtra("topicId", -1));
        f.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment, f).commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every request code is passed to MediaUtils together with this activity, the result code
        // and the returned data.
        MediaUtils.onTakePhotoResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Labels crash reports from this screen with its scene tag.
        CrashReport.setUserSceneTag(this, 8826);
    }
}
