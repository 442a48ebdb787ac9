/*
 * Lists the posts for one tag in pages, on top of the list screen of AreaAllPostActivity, and
 * offers a photo button that opens the take-photo action sheet. geneItems loads the current page
 * and appends it to the shared items list. The pull-to-refresh handlers first set the page, and
 * failed loads then step it back. A chosen sheet option keeps the tag name and hands the choice to
 * MediaUtils, and the photo result comes back through onActivityResult.
 */
package com.sellavan.place.ui.tag;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.baoyz.actionsheet.ActionSheet;
import com.sellavan.place.R;
import com.sellavan.place.entity.Tag;
import com.sellavan.place.http.PlaceAsyncHttpResponseHandler;
import com.sellavan.place.http.WebAPI;
import com.sellavan.place.param.PoiSimplePostListResult;
import com.sellavan.place.ui.customerview.pulltorefresh.PullToRefreshView;
import com.sellavan.place.ui.poi.AreaAllPostActivity;
import com.sellavan.place.util.Detect;
import com.sellavan.place.util.JsonParser;
import com.sellavan.place.util.Keeper;
import com.sellavan.place.util.MediaUtils;

import org.apache.http.Header;

public class TagPostActivity extends AreaAllPostActivity implements ActionSheet.ActionSheetListener {

    /**
     * A 1-based page number: header refresh resets it to 1, footer refresh advances it, and
     * rollbackPage steps it back after a failed load.
     */
    private int page = 1;
    private ImageView img_photo;
    private Tag tag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        img_photo = (ImageView) findViewById(R.id.img_photo);
        img_photo.setVisibility(View.VISIBLE);
        img_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The theme is switched before the sheet is built, so the sheet is created under
                // the ActionSheetStyleiOS7 style.
                TagPostActivity.this.setTheme(R.style.ActionSheetStyleiOS7);
                MediaUtils.showTakePhotoActionSheet(TagPostActivity.this);
            }
        });
    }

    @Override
    public void initParam() {
        // getLayoutTitle and geneItems dereference this tag, while onOtherButtonClick checks it
        // for null.
        tag = (Tag) getIntent().getSerializableExtra("tag");
    }

    @Override
    public String getLayoutTitle() {
        return "#" + tag.getTagName();
    }

    @Override
    public void geneItems() {
        beforeLoad();

        // The page is captured at request time, so the callbacks can tell whether page has moved
        // on before rolling back.
        final int requestedPage = page;
        WebAPI.tagphotos(tag.getTagId(), page, new PlaceAsyncHttpResponseHandler(false) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                super.onSuccess(statusCode, headers, response);

                PoiSimplePostListResult result = JsonParser.getInstance().fromJson(response, PoiSimplePostListResult
                        .class);
                if (processSimpleResult(result, TagPostActivity.this)) {
                    // On a refresh the list is cleared again when data arrives, so the new first
                    // page replaces anything added in between.
                    if (isRefresh) {
                        items.clear();
                    }

                    if (Detect.isValid(result.getData().getAllPosts())) {
                        items.addAll(result.getData().getAllPosts());
                    }
                } else {
                    // A response that processSimpleResult rejects counts as a failed load, the
                    // same as a network failure.
                    rollbackPage(requestedPage);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                rollbackPage(requestedPage);
            }

            @Override
            public void onFinish() {
                // onFinish runs after success or failure alike, so afterLoad always closes the
                // load.
                afterLoad();
            }
        });
    }


    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        isRefresh = true;
        page = 1;

        // Items are cleared at once, so the list is empty while page 1 is being fetched.
        items.clear();

        geneItems();
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // The page is advanced before the request and is rolled back if the load fails, so
        // that page is requested again.
        page++;

        geneItems();
    }

    private void rollbackPage(int requestedPage) {
        // The page is stepped back only if it has not moved since the request and is above 1. For
        // example, a failed page 3 with page still 3 gives 2; if another footer refresh has
        // already set page to 4, it stays 4.
        if (requestedPage > 1 && page == requestedPage) {
            page = requestedPage - 1;
        }
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        if (tag != null) {
            // The tag name is stored before MediaUtils acts on the chosen option, whenever a tag
            // is present.
            Keeper.keepPhotoTag(tag.getTagName());
        }
        MediaUtils.cameraMenu(this, index);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result goes to MediaUtils.onTakePhotoResult with its codes unfiltered.
        MediaUtils.onTakePhotoResult(this, requestCode, resultCode, data);
    }
}
