/*
 * Offers two actions on the payment password, changing it or recovering it, each tied to one
 * tappable area. Each action posts an empty parameter set to its own endpoint behind a progress
 * dialog. On success it opens the returned redirect_url in WebViewActivity with loading type 1,
 * and this screen collects no input itself. On failure it closes the dialog and shows the error
 * text from ResponseUtils as a toast.
 */
package com.project.dlcat.personal;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.project.dlcat.R;
import com.project.dlcat.http.HttpClient;
import com.project.dlcat.http.JsonCallback;
import com.project.dlcat.http.RequestParams;
import com.project.dlcat.base.BaseActivity;
import com.project.dlcat.base.ResponseUtils;
import com.project.dlcat.base.WebViewActivity;
import com.project.dlcat.utils.ToastUtil;
import com.project.dlcat.utils.view.OnClick;

import org.json.JSONObject;

public class MotifyExchangePasswordActivity extends BaseActivity {

    @Override
    public int getContentView() {
        return R.layout.activity_motify_exchange_password;
    }

    @Override
    public void initActivity(Bundle savedInstanceState) {
        setTitle(R.string.exchange_password);
    }

    @OnClick({R.id.motify_password_content, R.id.get_back_password_content})
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.motify_password_content:
                requestModifyPayPassword();
                break;
            case R.id.get_back_password_content:
                requestFindPayPassword();
                break;
        }
    }

    private void requestModifyPayPassword() {
        showProgressDialog(true);
        // The request carries an empty RequestParams, so the server gets no fields from this
        // screen.
        HttpClient.getInstance().post(this, "https://api.invest.example/phone/trust/modifyPayPassword", new RequestParams(), new JsonCallback<JSONObject>() {

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgressDialog();
                JSONObject dataObj = response.optJSONObject("data");
                String redirectUrl = dataObj.optString("redirect_url", "");
                // An empty or missing redirect_url only closes the dialog and leaves the user on
                // this screen with no message.
                if (!TextUtils.isEmpty(redirectUrl)) {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra(WebViewActivity.URL_KEY, redirectUrl);
                    intent.putExtra(WebViewActivity.LOADING_TYPE, 1);
                    startActivity(intent);
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable error, JSONObject errorResponse) {
                closeProgressDialog();
                ToastUtil.showShortMessage(context, ResponseUtils.getErrorMessage(context, errorResponse));
            }
        });
    }

    /**
     * This is the same flow as requestModifyPayPassword against the recovery endpoint, so a change
     * to the response handling has to be made in both methods.
     */
    private void requestFindPayPassword() {
        showProgressDialog(true);
        HttpClient.getInstance().post(this, "https://api.invest.example/phone/trust/findPayPassword", new RequestParams(), new JsonCallback<JSONObject>() {

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgressDialog();
                JSONObject dataObj = response.optJSONObject("data");
                String redirectUrl = dataObj.optString("redirect_url", "");
                if (!TextUtils.isEmpty(redirectUrl)) {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra(WebViewActivity.URL_KEY, redirectUrl);
                    intent.putExtra(WebViewActivity.LOADING_TYPE, 1);
                    startActivity(intent);
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable error, JSONObject errorResponse) {
                closeProgressDialog();
                ToastUtil.showShortMessage(context, ResponseUtils.getErrorMessage(context, errorResponse));
            }
        });
    }
}
