/*
 * Base for the app's activities: onCreate runs a fixed sequence of restoring state, setting the
 * layout, optional EventBus registration, status-bar styling, AppManager registration and creating
 * the loading dialog, then hands off to the subclass's initView and initData. Subclasses adjust
 * behaviour through overridable hooks such as the layout id, regEvent and isWhite, and get helpers
 * for runtime-permission checks and a toolbar title with back navigation. onDestroy undoes the
 * EventBus and AppManager registrations made in onCreate.
 */
package com.elsavan.battery.base;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.gyf.immersionbar.ImmersionBar;
import com.hjq.language.MultiLanguages;
import com.elsavan.battery.R;
import com.elsavan.battery.event.EventBusUtils;
import com.elsavan.battery.event.EventMessage;
import com.elsavan.battery.utils.AppManager;
import com.elsavan.battery.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseActivity extends AppCompatActivity {

    private BaseActivity mContext;

    static {
        // Runs once when the class loads and turns on AppCompat's vector-drawable-from-resources
        // support for the whole process.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Called before setContentView, so subclasses can read saved state before any views exist.
        initSavedInstanceState(savedInstanceState);
        int layoutId = getLayoutId();
        // A layout id of 0 skips setContentView, leaving subclasses to set their content
        // themselves.
        if (layoutId != 0) {
            setContentView(layoutId);
        }

        // regEvent must return the same value here and in onDestroy, or registration and
        // unregistration get out of step.
        if (regEvent()) {
            EventBusUtils.register(this);
        }
        if (isWhite()) {//状态栏浅色字体
            ImmersionBar.with(this).transparentStatusBar().statusBarDarkFont(false).init();
        } else {
            ImmersionBar.with(this).transparentStatusBar().statusBarDarkFont(true, 0.2f).init();
        }
        AppManager.getInstance().addActivity(this);
        // Created before initView and initData so both can use it.
        loadingDialog = new LoadingDialog(this);
        //初始化控件
        initView();
        //业务操作
        initData();
    }

    public Boolean checkPermissions(String... permissions) {
        boolean flag = true;
        // Below API 23 permissions are granted at install time, so the result stays true there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> deniedPermissions = findDeniedPermissions(permissions);
            if (deniedPermissions.size() > 0) {
                flag = false;
            }
        }
        return flag;
    }

    private List<String> findDeniedPermissions(String[] permissions) {
        List<String> deniedPermissions = new ArrayList<String>();
        for (String perm : permissions) {
            // A permission counts as denied if it is not granted, or if the system reports that a
            // rationale should be shown for it.
            if (ContextCompat.checkSelfPermission(this, perm)
                    != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.shouldShowRequestPermissionRationale(
                    this, perm)) {
                deniedPermissions.add(perm);
            }
        }
        return deniedPermissions;
    }

    public boolean hasBluetoothPermission() {
        return checkPermissions(bluetoothPermissions());
    }

    /** The permissions hasBluetoothPermission checks, which MainActivity asks for. */
    public String[] bluetoothPermissions() {
        // From API 31 the Bluetooth runtime permissions are checked along with fine location;
        // earlier versions check fine location only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE,
                    Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION};
        } else {
            return new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
        }
    }


    public void onSetTitle(String pageTitle) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        ImmersionBar.setTitleBar(this, toolbar);
        if (null == toolbar) return;
        setSupportActionBar(toolbar);
        // The toolbar's own title is blanked and the action bar title hidden, so only the tv_title
        // text appears.
        toolbar.setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.nav_left);
        // The back arrow goes through onReturn, so subclasses can override that instead of finish.
        toolbar.setNavigationOnClickListener(view -> onReturn());
        TextView toolBarTitle = toolbar.findViewById(R.id.tv_title);
        if (toolBarTitle != null) {
            toolBarTitle.setText(pageTitle);
        }
    }

    public void onReturn() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (regEvent()) {
            EventBusUtils.unregister(this);
        }
        AppManager.getInstance().removeActivity(this);
    }

    /**
     * 返回页面布局
     */
    protected abstract int getLayoutId();

    /**
     * 处理保存的页面状态
     */
    protected void initSavedInstanceState(Bundle savedInstanceState) {
    }

    /**
     * 初始化页面
     */
    protected abstract void initView();

    /**
     * 业务操作
     */
    protected abstract void initData();

    /**
     * 是否注册事件分发
     *
     * @return true绑定false不绑定
     */
    protected boolean regEvent() {
        return false;
    }

    /**
     * 是否沉浸状态栏
     */
    protected boolean transparentStatusBar() {
        return true;
    }

    /**
     * 状态栏是否使用浅色字体
     */
    public boolean isWhite() {
        // The default true gives light status-bar text, through statusBarDarkFont(false) in
        // onCreate.
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(EventMessage message) {

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context through MultiLanguages before the activity uses it, so resources
        // resolve in the language that library selects.
        super.attachBaseContext(MultiLanguages.attach(newBase));
    }
}
