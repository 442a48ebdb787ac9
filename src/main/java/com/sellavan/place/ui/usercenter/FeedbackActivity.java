/*
 * Screen that shows the feedback fragment inside the shared activity_fragment layout.
 */
package com.sellavan.place.ui.usercenter;

import android.os.Bundle;

import com.sellavan.place.R;
import com.sellavan.place.ui.BaseActivity;

/**
 * 意见反馈: holds FeedbackActivityFragment.
 */
public class FeedbackActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        // setContentView must come first so that the R.id.fragment container exists when the
        // transaction is committed.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment, new FeedbackActivityFragment()).commit();
    }
}
