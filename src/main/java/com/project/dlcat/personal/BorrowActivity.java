/*
 * Collects a loan application (amount, name, phone, a day value and a period picked from a radio
 * group) and posts it to the server. Submission is blocked until every field is filled and the
 * phone passes InputValidator. A successful post shows the server's message and closes the screen.
 */
package com.project.dlcat.personal;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.project.dlcat.R;
import com.project.dlcat.http.HttpClient;
import com.project.dlcat.http.JsonCallback;
import com.project.dlcat.http.RequestParams;
import com.project.dlcat.base.BaseActivity;
import com.project.dlcat.base.ResponseUtils;
import com.project.dlcat.utils.InputValidator;
import com.project.dlcat.utils.ToastUtil;
import com.project.dlcat.utils.view.OnClick;
import com.project.dlcat.utils.view.OnRadioGroupCheckedChange;
import com.project.dlcat.utils.view.ViewInject;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class BorrowActivity extends BaseActivity {

  @ViewInject(R.id.et_money)
  private EditText amountInput;

  @ViewInject(R.id.et_name)
  private EditText nameInput;

  @ViewInject(R.id.et_phone)
  private EditText phoneInput;

  @ViewInject(R.id.et_day)
  private EditText dayInput;

  /**
   * Stays null until a radio button is checked, so the empty check in onClick rejects submission
   * until a period is picked.
   */
  private String selectedPeriod;

  @Override
  public int getContentView() {
    return R.layout.activity_borrow;
  }

  @Override
  public void initActivity(Bundle savedInstanceState) {
    setTitle(R.string.want_to_borrow);
  }

  @OnRadioGroupCheckedChange(R.id.radio_group_menu)
  public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
    // The checked button's label text itself becomes the value sent.
    RadioButton radioButton = (RadioButton) findViewById(checkedId);
    selectedPeriod = radioButton.getText().toString();
  }

  @OnClick(R.id.btn_submit_apply)
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.btn_submit_apply:
        String amount = amountInput.getText().toString().trim();
        String name = nameInput.getText().toString().trim();
        String phone = phoneInput.getText().toString().trim();
        String day = dayInput.getText().toString().trim();
        // Completeness is checked before the phone format, so a missing field is always reported
        // first.
        if (TextUtils.isEmpty(amount) || TextUtils.isEmpty(name) || TextUtils.isEmpty(phone)
            || TextUtils.isEmpty(day) || TextUtils.isEmpty(selectedPeriod)) {
          ToastUtil.showShortMessage(this, "请填写完整信息后提交");
        } else {
          if (!InputValidator.isValidPhone(phone)) {
            ToastUtil.showShortMessage(this, "手机号码不正确");
          } else {
            // The analytics event is recorded only once validation has passed, just before the
            // request.
            MobclickAgent.onEvent(BorrowActivity.this, "Action_Me_Setting_wantLoan_commit");
            submitData(amount, name, phone, day, selectedPeriod);
          }
        }
        break;
    }
  }

  /**
   * onClick passes the typed name as member_name, the day text as period and the radio label as
   * name, so these parameter names decide the request keys.
   */
  public void submitData(String amount, String member_name, String phone, String period,
      String name) {
    showProgressDialog(false);
    RequestParams params = new RequestParams();
    params.put("amount", amount);
    params.put("member_name", member_name);
    params.put("phone", phone);
    params.put("period", period);
    params.put("name", name);
    HttpClient.getInstance().post(this, "https://api.service.example/phone/member/applySubmit", params, new JsonCallback<JSONObject>() {
      @Override
      public void onSuccess(int code, JSONObject result) {
        closeProgressDialog();
        // The same message helper is used for success and failure, so the text shown comes from
        // the response either way.
        ToastUtil.showShortMessage(context, ResponseUtils.getErrorMessage(context, result));
        finish();
      }

      @Override
      public void onFailure(int code, Throwable error, JSONObject response) {
        closeProgressDialog();
        ToastUtil.showShortMessage(context, ResponseUtils.getErrorMessage(context, response));
      }
    });
  }
}
