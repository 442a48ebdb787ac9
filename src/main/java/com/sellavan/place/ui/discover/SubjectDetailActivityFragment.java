/*
 * Shows one subject's detail. It loads the subject by the "subjectid" argument, fills a list
 * header with its title, subtitle and description, and groups its posts into SubjectPostFormat
 * rows for SubjectPostFormatAdapter. onCreateViewLazy calls initUI before geneItems because the
 * load uses progressBar, the adapter and the header views. beforeLoad and afterLoad wrap the
 * request. The items list is shared by the adapter and the response handler and is cleared both
 * before the request and on success.
 */
package com.sellavan.place.ui.discover;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sellavan.place.R;
import com.sellavan.place.adapter.SubjectPostFormatAdapter;
import com.sellavan.place.entity.SubjectOld;
import com.sellavan.place.entity.SubjectPost;
import com.sellavan.place.entity.SubjectPostFormat;
import com.sellavan.place.http.PlaceAsyncHttpResponseHandler;
import com.sellavan.place.http.WebAPI;
import com.sellavan.place.param.SubjectOldDetailResult;
import com.sellavan.place.ui.customerview.xlistview.XListView;
import com.sellavan.place.ui.shizhefei.fragment.LazyFragment;
import com.sellavan.place.util.Detect;
import com.sellavan.place.util.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 专题详细内容
 */
public class SubjectDetailActivityFragment extends LazyFragment {

    /**
     * Raw list handed to the adapter; this class only ever adds SubjectPostFormat objects to it.
     */
    protected List items = new ArrayList();
    protected BaseAdapter adapter;
    private View headView;
    private TextView subject_title;
    private TextView subject_subtitle;
    private TextView subject_description;
    protected ProgressBar progressBar;
    protected XListView xListView;
    /**
     * Set by beforeLoad and cleared by afterLoad around each request.
     */
    protected boolean isWorking = false;
    private int subjectId;

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        // The arguments bundle must be present; Bundle.getInt returns 0 if "subjectid" is missing.
        subjectId = getArguments().getInt("subjectid");
        initUI();
        initEvent();
        geneItems();
    }

    private void initUI() {
        setContentView(R.layout.fragment_subject_detail);
        //进度条
        progressBar = (ProgressBar) findViewById(R.id.progress);
        // Inflated without a parent and attached as a list header, so the subject text scrolls
        // together with the posts.
        headView = LayoutInflater.from(this.getActivity()).inflate(R.layout.head_subject_detail, null);
        subject_title = (TextView) headView.findViewById(R.id.subject_title);
        subject_subtitle = (TextView) headView.findViewById(R.id.subject_subtitle);
        subject_description = (TextView) headView.findViewById(R.id.subject_description);
        //设置适配器
        adapter = new SubjectPostFormatAdapter(getActivity(), items);
        xListView = (XListView) findViewById(R.id.xlist_subjectpost);
        // Paging and pull-to-refresh are off because the whole subject arrives in one response.
        xListView.setPullLoadEnable(false);
        xListView.setPullRefreshEnable(false);
        xListView.setAdapter(adapter);
        xListView.addHeaderView(headView);
    }

    private void initEvent() {

    }

    /**
     * 生成Items
     */
    private void geneItems() {
        beforeLoad();
        WebAPI.subjectdetail(subjectId, new PlaceAsyncHttpResponseHandler(false) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                SubjectOldDetailResult result = JsonParser.getInstance().fromJson(responseBody, SubjectOldDetailResult.class);
                // Processing stops when processSimpleResult rejects the parsed result.
                if (processSimpleResult(result, getActivity())) {
                    items.clear();
                    SubjectOld subject = result.getData().getSubject();
                    if (subject != null) {
                        subject_title.setText(subject.getTitle());
                        subject_subtitle.setText(subject.getSubTitle());
                        subject_description.setText(subject.getDescription());

                        List<SubjectPost> subjectPostList = subject.getSubjectpostList();
                        if (Detect.isValid(subjectPostList)) {
                            //分组后的专题
                            SubjectPostFormat subjectPostFormat = new SubjectPostFormat();
                            for (int i = 0; i < subjectPostList.size(); i++) {
                                SubjectPost subjectPost = subjectPostList.get(i);
                                // Grouping by title happens only when both the subject title and
                                // the post title are non-empty; otherwise the post joins the
                                // current group and leaves its title as it is.
                                if (Detect.isValid(subject.getTitle()) && Detect.isValid(subjectPost.getTitle())) {
                                    if (!Detect.isValid(subjectPostFormat.getTitle())) {
                                        subjectPostFormat.setTitle(subjectPost.getTitle());
                                    } else if (!subjectPost.getTitle().equals(subjectPostFormat.getTitle())) {
                                        // A group is added only when a different title appears, so
                                        // the last open group is added after the loop.
                                        items.add(subjectPostFormat);
                                        subjectPostFormat = new SubjectPostFormat();
                                        subjectPostFormat.setTitle(subjectPost.getTitle());
                                    }
                                }

                                if (Detect.isValid(subjectPost.getPhoto())) {
                                    // The photo list is created on the first photo in the group,
                                    // and each later photo is appended to it.
                                    if (!Detect.isValid(subjectPostFormat.getPhotoList())) {
                                        subjectPostFormat.setPhotoList(new ArrayList<String>());
                                    }
                                    subjectPostFormat.getPhotoList().add(subjectPost.getPhoto());
                                }

                                if (Detect.isValid(subjectPost.getDescription())) {
                                    // A later non-empty description replaces an earlier one within
                                    // the same group.
                                    subjectPostFormat.setDescription(subjectPost.getDescription());
                                }
                            }
                            // Only the final group gets the subject summary.
                            subjectPostFormat.setSummary(subject.getSummary());
                            items.add(subjectPostFormat);
                            // The adapter is refreshed only when posts exist; with no posts, the
                            // list stays empty as beforeLoad left it.
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            public void onFinish() {
                // Runs after success or failure, so the progress bar is always hidden when the
                // request ends.
                afterLoad();
            }
        });
    }

    /**
     * 加载前操作
     */
    public void beforeLoad() {
        isWorking = true;
        progressBar.setVisibility(View.VISIBLE);
        // Removes old rows while the progress bar shows, so stale content is never displayed
        // during a load.
        items.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * 加载后操作
     */
    public void afterLoad() {
        isWorking = false;
        progressBar.setVisibility(View.GONE);
        // Resets the list's refresh and load-more states, even though both are disabled in initUI.
        xListView.stopRefresh();
        xListView.stopLoadMore();
    }
}
