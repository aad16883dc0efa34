/*
 * Screen that sets its title from a string resource and inflates the about layout; initData does
 * nothing.
 */
package com.elsavan.battery.ui;

import com.elsavan.battery.R;
import com.elsavan.battery.base.BaseActivity;

public class AboutActivity  extends BaseActivity {
    @Override
    protected void initView() {
        onSetTitle(getString(R.string.rjss));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    protected void initData() {

    }
}
