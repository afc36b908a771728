/*
 * Static about-us screen: BaseActivity shows the layout from getContentView, and initActivity only
 * sets the title.
 */
package com.project.dlcat.personal;

import android.os.Bundle;

import com.project.dlcat.R;
import com.project.dlcat.base.BaseActivity;

public class AboutUsActivity extends BaseActivity {

    @Override
    public int getContentView() {
        return R.layout.activity_about_us;
    }

    @Override
    public void initActivity(Bundle savedInstanceState) {
        setTitle(R.string.about_us);
    }

}
