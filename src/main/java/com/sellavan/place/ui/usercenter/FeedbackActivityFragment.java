/*
 * Takes a feedback text and an optional contact from a form, adds device details to the text and
 * sends both to the server through WebAPI. The layout is inflated lazily, and then the button is
 * wired to feedback(). That method checks the text, shows the progress bar and posts the request.
 * On a result that processSimpleResult accepts, it shows a toast and finishes the host activity.
 * onFinish hides the progress bar after any response, including failed ones.
 */
package com.sellavan.place.ui.usercenter;

import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.sellavan.place.R;
import com.sellavan.place.http.PlaceAsyncHttpResponseHandler;
import com.sellavan.place.http.WebAPI;
import com.sellavan.place.param.SimpleResult;
import com.sellavan.place.ui.shizhefei.fragment.LazyFragment;
import com.sellavan.place.util.CommonUtils;
import com.sellavan.place.util.Detect;
import com.sellavan.place.util.JsonParser;

import org.apache.http.Header;

public class FeedbackActivityFragment extends LazyFragment {
    private EditText edit_content,edit_contact;
    private Button btn_feedback;
    private ProgressBar progressBar;

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.fragment_feedback);

        initUI();
    }

    public void initUI() {
        progressBar = (ProgressBar) findViewById(R.id.progress);
        edit_content = (EditText) findViewById(R.id.edit_content);
        edit_contact = (EditText) findViewById(R.id.edit_contact);

        btn_feedback = (Button) findViewById(R.id.btn_feedback);
        btn_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                feedback();
            }
        });
    }

    /**
     * The content is trimmed first, so text that is only whitespace reaches Detect.isValid as an
     * empty string; when the check fails, only a warning toast is shown and no request is sent.
     */
    private void feedback() {
        String content = edit_content.getText().toString().trim();
        if (!Detect.isValid(content)) {
            CommonUtils.makeText(getString(R.string.WARN_EMPTY_FEEKBACK));
        } else {
            DisplayMetrics dm = CommonUtils.getDisplayMetrics();
            // Device details are appended to the user's text, with height before width in the
            // resolution, e.g. "slow map | platform:android | appVersion:1.2.5 | systemVersion:23
            // | vendor:X | model:Y | resolution: 1920*1080".
            content = content + " | platform:android | appVersion:1.2.5 | systemVersion:" + Build.VERSION.SDK_INT + " | vendor:" + Build.MANUFACTURER + " | model:" + Build.MODEL + " | resolution: " + dm.heightPixels + "*" + dm.widthPixels;
            progressBar.setVisibility(View.VISIBLE);
                // The contact is trimmed but not checked, so an empty contact is sent as is.
                WebAPI.feedback(content,edit_contact.getText().toString().trim(),new PlaceAsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    super.onSuccess(statusCode, headers, responseBody);
                    SimpleResult item = JsonParser.getInstance().fromJson(responseBody, SimpleResult.class);
                    if (processSimpleResult(item, getActivity())) {
                        // The response arrives asynchronously; getString needs the fragment to
                        // still be attached, so the toast is shown only when it is.
                        if(isAdded()){
                            CommonUtils.makeText(getString(R.string.INFO_FEEDBACK_SUCCESS));
                        }
                        getActivity().finish();
                    }
                }

                @Override
                public void onFinish() {
                    // Runs after a success or a failure, so the bar never stays visible once the
                    // request ends.
                    progressBar.setVisibility(View.GONE);
                }
            });
        }
    }
}
