/*
 * A settings screen that keeps three on/off flags, a language choice and a device address in
 * SpUtils preferences, and shows them in its views. Each switch tap flips the stored boolean. The
 * matching switch method then redraws the image and shows or hides the related row from the stored
 * value, so the preferences alone decide what is displayed. The device row starts
 * DeviceScanActivity for a result. A returned device that is not yet connected has its address
 * stored and a CONNECT_CON event posted, and check shows the address later.
 */
package com.elsavan.battery.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;
import com.elsavan.battery.R;
import com.elsavan.battery.base.BaseActivity;
import com.elsavan.battery.event.EventBusUtils;
import com.elsavan.battery.event.EventCode;
import com.elsavan.battery.event.EventMessage;
import com.elsavan.battery.utils.LanguageUtil;
import com.elsavan.battery.utils.SpUtils;
import com.elsavan.battery.view.AlarmView;

import java.util.Locale;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Switch images whose drawable follows the stored flag. They are assigned in initView and
     * redrawn by the three switch methods.
     */
    ImageView   ivNotifySwitch;
    ImageView   ivPowerAlarmSwitch;
    ImageView   ivDailyNotifySwitch;
    AlarmView alarmView;
    private BottomListDialog bottom;

    private TextView device_status;

    /**
     * Draws every switch from the stored preferences. It uses the views found in initView, so
     * initView must run before it.
     */
    @Override
    protected void initData() {
        switchDaily();
        switchNotify();
        switchAlarm();
    }

    @Override
    protected void initView() {
        onSetTitle(getString(R.string.setting));
        findViewById(R.id.cl_about).setOnClickListener(this);
        ivNotifySwitch  = findViewById(R.id.abnormal_notify_switch);
        ivPowerAlarmSwitch = findViewById(R.id.power_alarm_switch);
        ivDailyNotifySwitch = findViewById(R.id.daily_notify_switch);
        alarmView = findViewById(R.id.alarm_view);
        device_status = findViewById(R.id.device_status);
        tv_language = findViewById(R.id.tv_language);
        ivNotifySwitch .setOnClickListener(this);
        ivDailyNotifySwitch.setOnClickListener(this);
        findViewById(R.id.cl_question).setOnClickListener(this);
        findViewById(R.id.device_manager).setOnClickListener(this);
        findViewById(R.id.device_language).setOnClickListener(this);
        ivPowerAlarmSwitch.setOnClickListener(this);

        alarmView.setValues(4,4);
        updateLanguage();
    }

    /**
     * Reads the stored language code, falling back to the device locale's language. Any code that
     * is not a key of LanguageUtil.languages shows the system-default text. For example, "de"
     * shows "Deutsch", while a device language of "ja" with nothing stored shows the
     * system-default text.
     */
    private void updateLanguage(){
        String language = SpUtils.getSp(getApplicationContext()).getString("LANGUAGE", Locale.getDefault().getLanguage());
        tv_language .setText(LanguageUtil.languages.containsKey(language)?LanguageUtil.languages.get(language):getString(R.string.system_default));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_set;
    }

    /**
     * Refreshes the language label when this stopped screen comes back, for example after
     * returning from the language screen.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        updateLanguage();
    }

    /**
     * Reads the stored address each time the screen is resumed, so a change made while it was
     * hidden appears.
     */
    @Override
    protected void onResume() {
        super.onResume();
        check();
    }
    private TextView tv_language;
    /**
     * Shows the address stored under "mac". An unset key reads as the empty string and shows the
     * connect-failure text.
     */
    public void check() {
        String mac = SpUtils.getSp(SettingActivity.this).getString("mac", "");
        if (TextUtils.isEmpty(mac)) {
            device_status.setText(getString(R.string.connect_fail));
        } else {
            device_status.setText(mac);
        }
    }

    @Override
    public void onClick(View v) {
        // Each toggle case reads its flag, writes the negation and then redraws. The default used
        // here must equal the one in the matching switch method, or an unset key would be shown
        // one way and flipped the other.
        switch (v.getId()){
            case R.id.cl_about:
                about();
                break;
            case R.id.cl_question:
                question();
                break;
            case R.id.daily_notify_switch:
                // With no stored value this reads true, so the first tap stores false and the
                // switch turns off.
                boolean daily = SpUtils.getSp(SettingActivity.this).getBoolean("daily", true);
                SpUtils.getSp(SettingActivity.this).put("daily", !daily);
                switchDaily();
                break;
            case R.id.abnormal_notify_switch:
                boolean notify = SpUtils.getSp(SettingActivity.this).getBoolean("NOTIFY", true);
                SpUtils.getSp(SettingActivity.this).put("NOTIFY", !notify);
                switchNotify();
                break;
                case R.id.power_alarm_switch:
                boolean power_alarm = SpUtils.getSp(SettingActivity.this).getBoolean("alarm", true);
                SpUtils.getSp(SettingActivity.this).put("alarm", !power_alarm);
                switchAlarm();
                break;
            case R.id.device_manager:
                startScan();
                break;
            case R.id.device_language:
                startActivity(new Intent(this,LanguageActivity.class));
                break;
        }

    }

    private void question(){
        startActivity(new Intent(this,CommonActivity.class));
    }

    /**
     * GONE removes the frequency row from the layout, so the rows below move up rather than
     * leaving a gap.
     */
    private void switchDaily(){
        if (SpUtils.getSp(SettingActivity.this).getBoolean("daily", true)) {
            ivDailyNotifySwitch .setImageResource(R.drawable.btn_on);
            findViewById(R.id.cl_daily_notify_frequency).setVisibility(View.VISIBLE);
        } else {
            ivDailyNotifySwitch .setImageResource(R.drawable.btn_off);
            findViewById(R.id.cl_daily_notify_frequency).setVisibility(View.GONE);
        }
    }
    /**
     * Same pattern as switchDaily, driven by the "alarm" flag and the power-alarm row.
     */
    private void switchAlarm(){
        if (SpUtils.getSp(SettingActivity.this).getBoolean("alarm", true)) {
            ivPowerAlarmSwitch .setImageResource(R.drawable.btn_on);
            findViewById(R.id.cl_power_alarm).setVisibility(View.VISIBLE);
        } else {
            ivPowerAlarmSwitch .setImageResource(R.drawable.btn_off);
            findViewById(R.id.cl_power_alarm).setVisibility(View.GONE);
        }
    }
    /**
     * Same pattern, driven by the "NOTIFY" flag and the abnormal-notify frequency row.
     */
    private void switchNotify(){
        if (SpUtils.getSp(SettingActivity.this).getBoolean("NOTIFY", true)) {
            ivNotifySwitch .setImageResource(R.drawable.btn_on);
            findViewById(R.id.cl_abnormal_notify_frequency).setVisibility(View.VISIBLE);
        } else {
            ivNotifySwitch .setImageResource(R.drawable.btn_off);
            findViewById(R.id.cl_abnormal_notify_frequency).setVisibility(View.GONE);
        }
    }
    private void about(){
        startActivity(new Intent(this,AboutActivity.class));
    }
    /**
     * The request code passed here must match the one checked in onActivityResult, or the chosen
     * device is ignored.
     */
    private void startScan(){
        Intent intent = new Intent(this, DeviceScanActivity.class);
        startActivityForResult(intent, 0xc8);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return for the scan request goes on. Cancelled results and other
        // request codes are ignored.
        if (resultCode == RESULT_OK && requestCode == 0xc8) {
            BleDevice bleDevice = data.getParcelableExtra("EXTRA_DEVICE");
            // Nothing happens if the device is already connected. Otherwise scanning stops, the
            // address is stored and CONNECT_CON is posted.
            if (!BleManager.getInstance().isConnected(bleDevice)) {
                BleManager.getInstance().cancelScan();
                SpUtils.getSp(SettingActivity.this).put("mac", bleDevice.getDevice().getAddress());
                EventBusUtils.post(new EventMessage(EventCode.CONNECT_CON));
                // Reads the address back after 2000 ms on the main looper, because check updates a
                // view.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        check();
                    }
                }, 2000);
            }
        }

    }
}
