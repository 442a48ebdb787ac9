/*
 * Response handler base that turns a server SimpleResult into a success flag plus user feedback,
 * and reports transport failures as toasts. processSimpleResult returns true only for a non-null,
 * ok result with a non-null context. Otherwise, unless mute, it shows the server message, a
 * fallback error, or a forced re-login dialog for the invalid-token code. onSuccess does nothing,
 * leaving subclasses to parse the body and call processSimpleResult. onFailure picks between a
 * no-network toast and a generic network toast; the generic one shows only when showError is set.
 */
package com.sellavan.place.http;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.sellavan.place.LocationApplication;
import com.sellavan.place.R;
import com.sellavan.place.eventbus.EventNeedLogin;
import com.sellavan.place.param.SimpleResult;
import com.sellavan.place.util.CommonUtils;
import com.sellavan.place.util.Detect;
import com.sellavan.place.util.IntentConst;
import com.sellavan.place.util.LoginManager;
import com.loopj.android.http.AsyncHttpResponseHandler;

import de.greenrobot.event.EventBus;

import org.apache.http.Header;

public class PlaceAsyncHttpResponseHandler extends AsyncHttpResponseHandler {
    private static final String TAG = "HttpResponseHandler";

    /**
     * Only gates the generic error toast in onFailure; the no-network toast and the
     * processSimpleResult messages ignore it.
     */
    private boolean showError = true;

    public PlaceAsyncHttpResponseHandler() {
    }

    public PlaceAsyncHttpResponseHandler(boolean show) {
        showError = show;
    }

    /**
     * 处理SimpleResult对象
     */
    protected boolean processSimpleResult(SimpleResult result, Context context) {
        // Both shorter overloads pass mute as false, so a failed result is always reported to the
        // user.
        return processSimpleResult(result, context, false);
    }

    /**
     * 处理SimpleResult对象
     */
    protected boolean processSimpleResult(SimpleResult result) {
        // When LocationApplication.getContext() is not an Activity, code 110 falls through the
        // chain below to a plain toast instead of the re-login dialog.
        return processSimpleResult(result, LocationApplication.getContext(), false);
    }

    /**
     * 处理SimpleResult对象
     *
     * @return 是否成功
     */
    protected boolean processSimpleResult(SimpleResult result, final Context context,
                                          boolean mute) {
        boolean success = false;
        // A null context returns false before the result is looked at, even when the result is ok.
        if (context == null) {
            return success;
        }

        if (result != null) {
            if (result.isOk()) {
                success = true;
            } else {
                if (!mute) {
                    String msg = result.getMsg();
                    // When Detect.isValid rejects the server message, the localized unknown-error
                    // text is shown instead.
                    if (!Detect.isValid(msg)) {
                        msg = LocationApplication.getContext().getString(R.string.UNKNOWN_ERROR);
                    }
                    // Code 110 means an invalid token: on an activity context, a dialog that cannot be cancelled logs the
                    // user out, posts EventNeedLogin, finishes all activities and opens the guide
                    // screen.
                    if (result.getCode() == 110 && context instanceof Activity) {
                        AlertDialog.Builder b = new AlertDialog.Builder(context);
                        b.setMessage(LocationApplication.getContext().getString(R.string.INVALID_TOKEN));
                        b.setTitle(LocationApplication.getContext().getString(R.string.text_notice));
                        b.setPositiveButton(LocationApplication.getContext().getString(R.string.menu_confirm), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                LoginManager.getInstance().exitLogin();
                                EventBus.getDefault().post(new EventNeedLogin());
                                LocationApplication.getInstance().finishAll();
                                IntentConst.startGuide(context);
                            }
                        });
                        AlertDialog dialog = b.create();
                        // Not cancelable, so back cannot dismiss it; the only way out is the
                        // confirm button that logs out.
                        dialog.setCancelable(false);
                        dialog.show();
                    } else if (result.getCode() == 130) {
                        // 130: no message is shown

                    } else {
                        CommonUtils.makeText(msg);
                    }
                }
            }
        } else {
            // A null result, such as a body that could not be read into a SimpleResult, is
            // reported as a network error rather than a server error.
            if (!mute) {
                CommonUtils.makeText(LocationApplication.getContext().getString(R.string.ERROR_NETWORK));
            }
        }

        return success;
    }

    @Override
    public void onSuccess(int i, Header[] headers, final byte[] responseBytes) {
    }

    @Override
    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
        // Connectivity is checked first, so the no-network toast shows even when showError is
        // false.
        if (!CommonUtils.isNetworkConnected(LocationApplication.getContext())) {
            CommonUtils.makeText(LocationApplication.getContext(), LocationApplication.getContext().getResources().getString(R.string.ERROR_NO_NETWORK), Toast.LENGTH_LONG);
        } else if (showError) {
            CommonUtils.makeText(LocationApplication.getContext(), LocationApplication.getContext().getResources().getString(R.string.ERROR_NETWORK), Toast.LENGTH_LONG);
        }
    }
}
