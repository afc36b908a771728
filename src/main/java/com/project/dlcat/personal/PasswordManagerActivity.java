/*
 * A menu screen whose two rows open the login-password and trading-password change screens.
 */
package com.project.dlcat.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.project.dlcat.R;
import com.project.dlcat.base.BaseActivity;
import com.project.dlcat.utils.view.OnClick;

/**
 * 密码管理界面
 */
public class PasswordManagerActivity extends BaseActivity {

    @Override
    public int getContentView() {
        return R.layout.activity_password_manager;
    }

    @Override
    public void initActivity(Bundle savedInstanceState) {
        setTitle(R.string.password_manager);
    }

    /**
     * Each row maps to one activity started with no extras; any other id matches no case and is
     * ignored.
     */
    @OnClick({R.id.login_password_content, R.id.exchange_password_content})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_password_content:
                startActivity(new Intent(this, MotifyLoginPasswordActivity.class));
                break;
            case R.id.exchange_password_content:
                startActivity(new Intent(this, MotifyExchangePasswordActivity.class));
                break;
        }
    }


}
