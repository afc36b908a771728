/*
 * Shows the signed-in user's bound bank cards and the entry for binding a new one. initActivity
 * sets the title and the right-side text, then getBankCard fetches the card data. On success the
 * response's is_bind flag is stored in bindState; when it is 1, the bank_info array is parsed with
 * Gson and passed to renderBankCards, which inflates one row per card into topContent. bindState
 * is shared between that callback and onClick, where it keeps the bind screen from opening once a
 * card is bound. A failed request shows a retry view that simply calls getBankCard again.
 */
package com.project.dlcat.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.project.dlcat.R;
import com.project.dlcat.base.BaseActivity;
import com.project.dlcat.http.HttpClient;
import com.project.dlcat.http.RequestParams;
import com.project.dlcat.http.JsonCallback;
import com.project.dlcat.image.ImageLoader;
import com.project.dlcat.invest.LimitListActivity;
import com.project.dlcat.login.BindCardCheckActivity;
import com.project.dlcat.main.MineFragment;
import com.project.dlcat.utils.ToastUtil;
import com.project.dlcat.utils.view.OnClick;
import com.project.dlcat.utils.view.ViewInject;

import java.util.List;

import org.json.JSONObject;

/**
 * 我的银行卡
 */
public class MyBankCardActivity extends BaseActivity {

    /**
     * Hidden once at least one card row is rendered and shown when the bound list is empty; see
     * renderBankCards.
     */
    @ViewInject(R.id.tv_add_new_card)
    private TextView addNewCardView;//添加银行卡按钮
    @ViewInject(R.id.top_content)
    private LinearLayout topContent;

    /**
     * Last is_bind value from the server. It stays 0 until the first successful load, so before
     * then the add button still opens the bind screen for verified users.
     */
    private int bindState = 0;

    @Override
    public int getContentView() {
        return R.layout.activity_my_bank_card;
    }

    @Override
    public void initActivity(Bundle savedInstanceState) {
        setTitle(R.string.my_bank_card);
        setRightText(R.string.money_limited);
        // Starts the network load immediately; the progress indicator it shows is closed in
        // onSuccess.
        getBankCard();
    }

    @OnClick({R.id.right_text, R.id.tv_add_new_card})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.right_text:
                // The right-side title text opens the limit list with isNeedFooter set to true.
                Intent intent = new Intent(this, LimitListActivity.class);
                intent.putExtra("isNeedFooter", true);
                startActivity(intent);
                break;
            case R.id.tv_add_new_card:
                // Reads the real-name flag from MineFragment's static account info. Two gates
                // apply: an unverified user only gets a toast asking for verification first, and a
                // verified user whose bindState is 1 gets no action at all.
                if (MineFragment.mAccountInfo.is_realname == 1) {
                    if (bindState != 1) {
                        startActivity(new Intent(this, BindBankCardActivity.class));
                    }
                } else {
                    ToastUtil.showShortMessage(this, "请先实名认证");
                }
                break;
        }
    }

    /**
     * 银行卡列表
     */
    public void getBankCard() {
        showProgress(false, false);
        HttpClient.getInstance().request(this, "https://api.finance.example/phone/bank/index", new RequestParams(), new JsonCallback<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject rawResponse) {
                closeProgress();
                JSONObject dataObj = rawResponse.optJSONObject("data");
                // optInt yields 0 when is_bind is absent, which counts as unbound. In that case
                // renderBankCards is not called, so the add button keeps its layout visibility.
                bindState = dataObj.optInt("is_bind");
                if (bindState == 1) {
                    Gson gson = new Gson();
                    // The JSONArray is turned back into text because Gson parses a string here.
                    // The anonymous TypeToken subclass keeps the List<BankCardBean> element type
                    // at runtime.
                    List<BankCardBean> bankCards = gson.fromJson(dataObj.optJSONArray("bank_info").toString(), new TypeToken<List<BankCardBean>>() {
                    }.getType());
                    renderBankCards(bindState, bankCards);
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable, JSONObject rawResponse) {
                showFailedView(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getBankCard();
                    }
                });
            }
        });
    }

    /**
     * 渲染银行卡列表
     */
    private void renderBankCards(int isBind, List<BankCardBean> bankCards) {
        // Rows are shown only when both checks pass. With is_bind 1 and an empty list, the else
        // branch shows the add button. Example: two cards inflate two rows and hide the button.
        if (isBind == 1 && bankCards.size() > 0) {
            for (int i = 0; i < bankCards.size(); i++) {
                // Declared final so the anonymous click listener can capture it; each row's
                // listener holds its own card.
                final BankCardBean bankCard = bankCards.get(i);
                // Inflated with a null parent, so layout params on the row's root are not applied
                // and addView uses its defaults.
                View bankContent = getLayoutInflater().inflate(R.layout.layout_my_bank_item, null);
                TextView bankNameView = (TextView) bankContent.findViewById(R.id.tv_bank_name);
                ImageView bankImageView = (ImageView) bankContent.findViewById(R.id.iv_bank_image);
                TextView payTag = (TextView) bankContent.findViewById(R.id.tv_quick_pay);
                TextView bankNumberView = (TextView) bankContent.findViewById(R.id.tv_card_number);
                bankNameView.setText(bankCard.name);
                bankNumberView.setText(bankCard.account);
                // An is_quickpay value of 1 adds a trailing quick-pay icon to the name and hides
                // the tag. Any other value shows the tag, which opens BindCardCheckActivity for
                // that card.
                if (bankCard.is_quickpay == 1) {
                    bankNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.quick_payment_icon, 0);
                    payTag.setVisibility(View.GONE);
                } else {
                    payTag.setVisibility(View.VISIBLE);
                    payTag.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent bankIntent = new Intent(MyBankCardActivity.this, BindCardCheckActivity.class);
                            // The whole BankCardBean is passed as an extra, along with isFrom set
                            // to 1.
                            bankIntent.putExtra("bankCard", bankCard);
                            bankIntent.putExtra("isFrom", 1);
                            startActivity(bankIntent);
                        }
                    });
                }
                // The bank logo URL from the bean is handed to ImageLoader for this row's image
                // view.
                ImageLoader.getInstance(this).displayImage(bankCard.bank_img, bankImageView);
                // Rows are appended in list order after any views already in topContent.
                topContent.addView(bankContent);
            }
            addNewCardView.setVisibility(View.GONE);
        }else {
            addNewCardView.setVisibility(View.VISIBLE);
        }
    }
}
