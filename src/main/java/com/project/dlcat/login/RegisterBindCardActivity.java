/*
 * Gathers the bank, card number, province and city for binding a card during sign-up. The bank and
 * area are chosen in screens started for result with codes 2000 and 3000, and onActivityResult
 * copies the beans they return into the fields and labels. Once all four values are present, they
 * go to BindCardCheckActivity under code 1000. When that screen returns RESULT_OK, the flow moves
 * on to SinaPayActivity and this screen finishes.
 */
package com.project.dlcat.login;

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
import com.project.dlcat.main.MainActivity;
import com.project.dlcat.utils.ToastUtil;
import com.project.dlcat.utils.area.AreaBean;
import com.project.dlcat.utils.area.AreaSelectActivity;
import com.project.dlcat.utils.view.OnClick;
import com.project.dlcat.utils.view.ViewInject;

public class RegisterBindCardActivity extends BaseActivity {

    @ViewInject(R.id.tv_bank_name) private TextView bankNameText;
    @ViewInject(R.id.et_card_number) private EditText cardNumberInput;
    @ViewInject(R.id.tv_province) private TextView provinceText;
    @ViewInject(R.id.tv_city) private TextView cityText;
    /**
     * Each of these three stays null until its picker returns, and the next-step check rejects any
     * that are still null.
     */
    private LimitBean selectedBank;
    private AreaBean selectedProvince;
    private AreaBean selectedCity;

    @Override
    public int getContentView() {
        return R.layout.activity_register_bind_card;
    }

    @Override
    public void initActivity(Bundle savedInstanceState) {
        setTitle(R.string.safety);
        setLeftImage(R.drawable.icon_close);
    }

    @Override
    public boolean titleLeftListener() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
        return true;
    }

    @OnClick({R.id.tv_ignore, R.id.btn_next_step, R.id.select_bank_content, R.id.card_province_content, R.id.card_city_content})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_bank_content:
                Intent bankIntent = new Intent(this, LimitListActivity.class);
                bankIntent.putExtra("isNeedFooter", false);
                startActivityForResult(bankIntent, 2000);
                break;
            case R.id.card_province_content:
            // Both area rows open the same picker, which returns the province and the city
            // together.
            case R.id.card_city_content:
                Intent areaIntent = new Intent(this, AreaSelectActivity.class);
                // The result handler below expects both a firstBean and a secondBean from this
                // picker.
                areaIntent.putExtra("selectedLeavel", 2);
                startActivityForResult(areaIntent, 3000);
                break;
            case R.id.btn_next_step:
                final String cardNumber = cardNumberInput.getText().toString().trim();
                // The card number is only checked for being non-empty here, and any further
                // checking is left to the next screen.
                if (selectedBank == null || TextUtils.isEmpty(cardNumber) || selectedProvince == null || selectedCity == null) {
                    ToastUtil.showShortMessage(context, "信息不完整");
                } else {
                    Intent intent = new Intent(this, BindCardCheckActivity.class);
                    intent.putExtra("isFrom", 0);
                    // The beans are passed as Serializable extras, the same way onActivityResult
                    // reads them back.
                    intent.putExtra("selectedBank", selectedBank);
                    intent.putExtra("cardNumber", cardNumber);
                    intent.putExtra("province", selectedProvince);
                    intent.putExtra("city", selectedCity);
                    startActivityForResult(intent, 1000);
                }

                break;
            case R.id.tv_ignore:
                startActivity(new Intent(this, MainActivity.class));
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, such as a cancelled picker, leaves the earlier choices
        // unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1000) {
                startActivity(new Intent(this, SinaPayActivity.class));
                finish();
            } else if (requestCode == 2000 && data != null && data.getSerializableExtra("bank") != null) {
                selectedBank = (LimitBean) data.getSerializableExtra("bank");
                bankNameText.setText(selectedBank.name);
            } else if (requestCode == 3000 && data != null && data.getSerializableExtra("secondBean") != null && data.getSerializableExtra("firstBean") != null) {
                selectedProvince = (AreaBean) data.getSerializableExtra("firstBean");
                selectedCity = (AreaBean) data.getSerializableExtra("secondBean");
                provinceText.setText(selectedProvince.name);
                cityText.setText(selectedCity.name);
            }
        }
    }
}
