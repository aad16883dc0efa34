/*
 * A screen with no data setup that only shows the activity_test2 layout under the cdcs title
 * string.
 */
package com.elsavan.battery.ui;

import com.elsavan.battery.R;
import com.elsavan.battery.base.BaseActivity;

public class Test2Activity extends BaseActivity {
    @Override
    protected void initView() {
        onSetTitle(getString(R.string.cdcs));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_test2;
    }

    @Override
    protected void initData() {

    }
}
