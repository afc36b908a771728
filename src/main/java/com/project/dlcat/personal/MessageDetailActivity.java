/*
 * Displays one message passed as the serializable "message" extra and reports it as read.
 * initActivity casts the extra to MessageBean, sends its id through markRead, and fills in the
 * title, formatted send time and body. With no extra, no request is sent and the views stay as
 * laid out.
 */
package com.project.dlcat.personal;

import android.os.Bundle;
import android.widget.TextView;

import com.project.dlcat.R;
import com.project.dlcat.http.HttpClient;
import com.project.dlcat.http.JsonCallback;
import com.project.dlcat.http.RequestParams;
import com.project.dlcat.base.BaseActivity;
import com.project.dlcat.utils.FormatUtil;
import com.project.dlcat.utils.view.ViewInject;

import org.json.JSONObject;

public class MessageDetailActivity extends BaseActivity {
    @ViewInject(R.id.tv_msg_title)
    private TextView titleText;
    @ViewInject(R.id.tv_msg_time)
    private TextView timeText;
    @ViewInject(R.id.tv_msg_detail)
    private TextView detailText;

    @Override
    public int getContentView() {
        return R.layout.activity_message_detail;
    }

    @Override
    public void initActivity(Bundle savedInstanceState) {
        setTitle(R.string.msg_detail);
        if (getIntent().getSerializableExtra("message") != null) {
            MessageBean bean = (MessageBean) getIntent().getSerializableExtra("message");
            markRead(bean.id);
            titleText.setText(bean.title);
            // send_time is passed to FormatUtil with a year-month-day hour:minute pattern.
            timeText.setText(FormatUtil.formatDate("yyyy-MM-dd HH:mm", bean.send_time));
            detailText.setText(bean.contents);
        }
    }

    /**
     * Both callbacks are empty, so the screen looks the same whether the read request succeeds or
     * fails, and no result is reported.
     */
    private void markRead(String id) {
        RequestParams params = new RequestParams();
        params.put("id", id);
        HttpClient.getInstance().post(this, "https://api.invest.example/phone/message/messageRead", params, new JsonCallback<JSONObject>() {

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
            }

            @Override
            public void onFailure(int statusCode, Throwable error, JSONObject errorResponse) {

            }
        });
    }
}
