/*
 * Hosts VideoPlayFragment and copies the launching intent's video extras into the fragment's
 * arguments before adding it.
 */
package com.sellavan.place.ui.camera.video;

import android.os.Bundle;

import com.sellavan.place.R;
import com.sellavan.place.ui.BaseActivity;

/**
 * 显示下一页视图VideoPlayFragment
 */
public class VideoPlayActivity extends BaseActivity {

    VideoPlayFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setFullScreen();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);
        Bundle bundle = new Bundle();
        fragment = new VideoPlayFragment();
        // The video object, URL and cover are copied only when present, so the fragment can tell a
        // missing value from an empty one.
        if (getIntent().getSerializableExtra("video") != null)
            bundle.putSerializable("video", getIntent().getSerializableExtra("video"));//视频信息封装

        if (getIntent().getStringExtra("videoUrl") != null)
            bundle.putString("videoUrl", getIntent().getStringExtra("videoUrl"));//视频地址

        if (getIntent().getStringExtra("videoCover") != null)
            bundle.putString("videoCover", getIntent().getStringExtra("videoCover"));//视频封面

        // These flags are always set, with defaults of 1 for fileFrom and false for the booleans
        // when the intent omits them.
        bundle.putInt("fileFrom", getIntent().getIntExtra("fileFrom", 1));//视频来源

        bundle.putBoolean("direct_play", getIntent().getBooleanExtra("direct_play", false));//是否直接播放

        bundle.putBoolean("soundOff", getIntent().getBooleanExtra("soundOff", false));//播放是否有声音

        bundle.putBoolean("isFullview", getIntent().getBooleanExtra("isFullview", false));//播放是跳转全屏

        fragment.setArguments(bundle);

        // Replacing, rather than adding, keeps a single fragment in the container.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.video_play, fragment)
                .commit();
    }
}
