/*
 * Loads the users recommended to a new account and lists them. The adapter is built around the
 * items list, and load() appends the users from the recouserfornew reply to that same list and
 * notifies the adapter, so no new adapter is needed. The progress bar shows while the request is
 * pending and is hidden in onFinish. The title bar's done action opens home and finishes this
 * screen.
 */
package com.sellavan.place.ui.login;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.sellavan.place.R;
import com.sellavan.place.adapter.RecommendOnceAdapter;
import com.sellavan.place.entity.User;
import com.sellavan.place.http.PlaceAsyncHttpResponseHandler;
import com.sellavan.place.http.WebAPI;
import com.sellavan.place.param.FollowUserListResult;
import com.sellavan.place.ui.BaseActivity;
import com.sellavan.place.ui.customerview.layout.TitleLayout;
import com.sellavan.place.util.Detect;
import com.sellavan.place.util.IntentConst;
import com.sellavan.place.util.JsonParser;

import org.apache.http.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * Shown once to a new account: users to follow, each with a few posts. Done opens home.
 */
public class RecommendOnceActivity extends BaseActivity {

    /**
     * Shared with RecommendOnceAdapter; items are only appended, never replaced, so the adapter
     * always sees the same list object.
     */
    private List<User> items = new ArrayList<User>();
    private RecommendOnceAdapter adapter;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_once);

        progressBar = (ProgressBar) findViewById(R.id.progress);
        ListView listView = (ListView) findViewById(R.id.list_recommend_once);
        adapter = new RecommendOnceAdapter(this, items);
        listView.setAdapter(adapter);

        TitleLayout titleLayout = (TitleLayout) findViewById(R.id.title_recommend);
        titleLayout.setOnDoneClickListener(new TitleLayout.OnDoneClickListener() {
            @Override
            public void onClickDone(View v) {
                IntentConst.startHome(RecommendOnceActivity.this);
                finish();
            }
        });
        // Runs once per onCreate; a recreated activity starts with a new empty list and loads
        // again.
        load();
    }

    private void load() {
        progressBar.setVisibility(View.VISIBLE);
        WebAPI.recouserfornew(new PlaceAsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                FollowUserListResult result = JsonParser.getInstance().fromJson(responseBody, FollowUserListResult.class);
                // Users are added only when processSimpleResult accepts the reply and
                // Detect.isValid accepts its data; otherwise the list stays as it was and done
                // still leads on to home.
                if (processSimpleResult(result, RecommendOnceActivity.this) && Detect.isValid(result.getData())) {
                    items.addAll(result.getData());
                    // Needed because the list was changed behind the adapter's back.
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFinish() {
                progressBar.setVisibility(View.GONE);
            }
        });
    }
}
