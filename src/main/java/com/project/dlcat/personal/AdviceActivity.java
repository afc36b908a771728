/*
 * Feedback form. Tapping submit reads the trimmed text, rejects empty input with a toast, records
 * an analytics event and posts the text as the content parameter. A progress dialog shows while
 * the request runs. Success shows the message ResponseUtils takes from the response and closes the
 * screen. Failure shows the error message and keeps the text for another try.
 */
package com.project.dlcat.personal;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.project.dlcat.R;
import com.project.dlcat.http.HttpClient;
import com.project.dlcat.http.JsonCallback;
import com.project.dlcat.http.RequestParams;
import com.project.dlcat.base.BaseActivity;
import com.project.dlcat.base.ResponseUtils;
import com.project.dlcat.utils.ToastUtil;
import com.project.dlcat.utils.view.OnClick;
import com.project.dlcat.utils.view.ViewInject;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class AdviceActivity extends BaseActivity {

    @ViewInject(R.id.et_advice)
    private EditText contentEdit;

    @Override
    public int getContentView() {
        return R.layout.activity_advice;
    }

    @Override
    public void initActivity(Bundle savedInstanceState) {
        setTitle(R.string.advice);
    }

    @OnClick({R.id.btn_submit_advice})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_submit_advice:
                // Trimming means input made only of spaces counts as empty and is never sent.
                String advice = contentEdit.getText().toString().trim();
                if (TextUtils.isEmpty(advice)) {
                    ToastUtil.showShortMessage(this, "请输入您的反馈意见");
                } else {
                    // The event is recorded only for non-empty input, before the request result is
                    // known.
                    MobclickAgent.onEvent(this, "Action_Me_help_commit");
                    submitAdvice(advice);
                }
                break;
        }
    }

    public void submitAdvice(String content) {
        // Each callback closes this dialog before doing anything else.
        showProgressDialog(false);
        RequestParams params = new RequestParams();
        params.put("content", content);
        HttpClient.getInstance().request(this, "https://api.loanapp.example/phone/common/member/advise", params, new JsonCallback<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgressDialog();
                ToastUtil.showShortMessage(context, ResponseUtils.getErrorMessage(context, response));
                // Only a successful submit leaves the screen; onFailure does not call finish.
                finish();
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable, JSONObject errorResponse) {
                closeProgressDialog();
                ToastUtil.showShortMessage(context, ResponseUtils.getErrorMessage(context, errorResponse));
            }
        });
    }
}
