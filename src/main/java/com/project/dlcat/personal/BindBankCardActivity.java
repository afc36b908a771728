/*
 * First step of binding a new bank card. The bank is picked in LimitListActivity (code 2000),
 * province and city in AreaSelectActivity (code 3000), and the card number is typed in. The next
 * button checks that all four are present and that the number is 16 to 19 characters. It then
 * passes everything to BindCardCheckActivity with code 1000. A RESULT_OK from that check closes
 * this screen as well.
 */
package com.project.dlcat.personal;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.project.dlcat.R;
import com.project.dlcat.base.BaseActivity;
import com.project.dlcat.invest.LimitBean;
import com.project.dlcat.invest.LimitListActivity;
import com.project.dlcat.login.BindCardCheckActivity;
import com.project.dlcat.utils.area.AreaBean;
import com.project.dlcat.utils.area.AreaSelectActivity;
import com.project.dlcat.utils.ToastUtil;
import com.project.dlcat.utils.view.OnClick;
import com.project.dlcat.utils.view.ViewInject;

public class BindBankCardActivity extends BaseActivity {

    /**
     * Filled only from activity results; it stays null until the user picks a bank, which blocks
     * the next step.
     */
    private LimitBean selectedBank;
    private AreaBean provinceArea;
    private AreaBean cityArea;

    @ViewInject(R.id.tv_bank_name)
    private TextView bankNameText;
    @ViewInject(R.id.et_card_number)
    private EditText cardNumberEdit;
    @ViewInject(R.id.tv_province)
    private TextView provinceText;
    @ViewInject(R.id.tv_city)
    private TextView cityText;

    @Override
    public int getContentView() {
        return R.layout.activity_bind_bank_card;
    }

    @Override
    public void initActivity(Bundle savedInstanceState) {
        setTitle(R.string.bind_new_card);
    }

    @OnClick({R.id.select_bank_content, R.id.card_province_content, R.id.card_city_content, R.id.btn_next_step})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.select_bank_content:
                Intent intent = new Intent(this, LimitListActivity.class);
                // The list is opened without its footer.
                intent.putExtra("isNeedFooter", false);
                startActivityForResult(intent, 2000);
                break;
            case R.id.card_province_content:
            // Both rows open the same picker, and its result sets province and city together.
            case R.id.card_city_content:
                intent = new Intent(this, AreaSelectActivity.class);
                intent.putExtra("selectedLeavel", 2);
                startActivityForResult(intent, 3000);
                break;
            case R.id.btn_next_step:
                String cardNumber = cardNumberEdit.getText().toString().trim();
                if (selectedBank == null || TextUtils.isEmpty(cardNumber) || provinceArea == null || cityArea == null) {
                    ToastUtil.showShortMessage(context, "信息不完整");
                } else if (cardNumber.length() < 16 || cardNumber.length() > 19) {
                    ToastUtil.showShortMessage(context, "银行卡账号错误");
                } else {
                    intent = new Intent(this, BindCardCheckActivity.class);
                    // isFrom 2 is passed to BindCardCheckActivity along with the chosen bank,
                    // number and areas.
                    intent.putExtra("isFrom", 2);
                    intent.putExtra("selectedBank", selectedBank);
                    intent.putExtra("cardNumber", cardNumber);
                    intent.putExtra("province", provinceArea);
                    intent.putExtra("city", cityArea);
                    startActivityForResult(intent, 1000);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK, such as a cancelled picker, keep the current choices.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1000) {
                finish();
            } else if (requestCode == 2000) {
                // A missing bank extra leaves the earlier pick in place.
                if (data != null && data.getSerializableExtra("bank") != null) {
                    selectedBank = (LimitBean) data.getSerializableExtra("bank");
                    bankNameText.setText(selectedBank.name);
                }
            } else if (requestCode == 3000) {
                // Province and city are updated only when both beans are present, so the two
                // always come from the same pick.
                if (data != null && data.getSerializableExtra("secondBean") != null &&
                        data.getSerializableExtra("firstBean") != null) {
                    provinceArea = (AreaBean) data.getSerializableExtra("firstBean");
                    cityArea = (AreaBean) data.getSerializableExtra("secondBean");
                    provinceText.setText(provinceArea.name);
                    cityText.setText(cityArea.name);
                }
            }
        }
    }
}
