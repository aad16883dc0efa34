/*
 * A screen with no data setup that only shows the activity_test layout under the qdcs title
 * string.
 */
package com.elsavan.battery.ui;

import com.elsavan.battery.R;
import com.elsavan.battery.base.BaseActivity;

public class TestActivity extends BaseActivity {
    @Override
    protected void initView() {
        onSetTitle(getString(R.string.qdcs));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_test;
    }

    @Override
    protected void initData() {

    }
}
