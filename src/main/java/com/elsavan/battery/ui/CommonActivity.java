/*
 * Screen that sets its title from a string resource and inflates activity_test; initData does
 * nothing.
 */
package com.elsavan.battery.ui;

import com.elsavan.battery.R;
import com.elsavan.battery.base.BaseActivity;

public class CommonActivity extends BaseActivity {
    @Override
    protected void initView() {
        onSetTitle(getString(R.string.cjwt));
    }

    @Override
    protected int getLayoutId() {
         return R.layout.activity_test;
    }

    @Override
    protected void initData() {

    }
}
