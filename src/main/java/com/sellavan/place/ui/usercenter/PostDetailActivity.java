/*
 * Shows one post by hosting a RecommendFragment that is given the "post_id" from the intent. It
 * also offers a share button that fetches the post's detail and hands it to ShareUtils. The
 * isShare flag lets only one share request start per visible period. The flag is set on the first
 * tap and cleared only in onResume, so it stays set after a failed request or one that returned no
 * post. finish() opens the home screen first when this is the last activity.
 */
package com.sellavan.place.ui.usercenter;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.sellavan.place.LocationApplication;
import com.sellavan.place.R;
import com.sellavan.place.entity.Post;
import com.sellavan.place.http.PlaceAsyncHttpResponseHandler;
import com.sellavan.place.http.WebAPI;
import com.sellavan.place.param.PostResult;
import com.sellavan.place.ui.BaseActivity;
import com.sellavan.place.ui.home.RecommendFragment;
import com.sellavan.place.util.IntentConst;
import com.sellavan.place.util.JsonParser;
import com.sellavan.place.util.ShareUtils;
import com.tencent.bugly.crashreport.CrashReport;

import org.apache.http.Header;

public class PostDetailActivity extends BaseActivity {

    private long postId;
    private boolean isShare = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post);
        Bundle bundle = new Bundle();
        RecommendFragment fragment = new RecommendFragment();

        // When the extra is absent, -1 is passed on to the fragment unchanged.
        postId = getIntent().getLongExtra("post_id",-1);
        bundle.putLong("post_id", postId);
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.postdetail, fragment).commit();
        // Removes the window background, so only the layout's own drawing shows.
        getWindow().setBackgroundDrawable(null);
        ImageView imageView = (ImageView) findViewById(R.id.img_share_post);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Further taps are ignored until onResume clears the flag, for example after
                // coming back from the share screen.
                if(!isShare) {
                    isShare = true;
                    WebAPI.postDetail(postId, new PlaceAsyncHttpResponseHandler(false) {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            super.onSuccess(statusCode, headers, responseBody);
                            PostResult item = JsonParser.getInstance().fromJson(responseBody, PostResult.class);
                            if (processSimpleResult(item, PostDetailActivity.this)) {
                                Post post = item.getData();
                                // A result that processSimpleResult accepts can still carry no
                                // post, and then nothing is shared.
                                if(post!=null) {
                                    ShareUtils.sharePost(post, PostDetailActivity.this);
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void finish() {
        // When LocationApplication reports one activity or fewer, home is started before this
        // screen closes, so finishing lands on home.
        if(LocationApplication.getActivitySize()<=1) {
            IntentConst.startHome(this);
        }
        super.finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Uses the same crash-report scene tag as PostViewActivity.
        CrashReport.setUserSceneTag(this,6330);
        isShare = false;
    }

}
