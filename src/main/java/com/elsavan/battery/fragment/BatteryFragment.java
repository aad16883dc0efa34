/*
 * Runs a two-stage battery test screen from VoltPoint rows stored through LitePal and queried by
 * their time column. DATA events feed setDs, which shows the first reading only. Pressing start
 * first checks the last 5 seconds of history, then shows page2 and schedules a handler message
 * that allows one checkNumber pass after 10 seconds. checkNumber shows the highest voltage of the
 * last 5 seconds on rechartProgress at a normal or warning level. The isCheck flag gates
 * checkNumber, isInitDs keeps the first value until retry clears it, and onNetLoad starts a
 * looping needle animation.
 */
package com.elsavan.battery.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elsavan.battery.R;
import com.elsavan.battery.base.BaseFragment;
import com.elsavan.battery.bean.VoltPoint;
import com.elsavan.battery.event.EventCode;
import com.elsavan.battery.event.EventMessage;
import com.elsavan.battery.ui.Test2Activity;
import com.elsavan.battery.utils.ToastUtils;
import com.elsavan.battery.view.StripeProgress;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.litepal.crud.DataSupport;

public class BatteryFragment extends BaseFragment {


    private TextView tv_test_result;
    private TextView tv_test_result0;
    private StripeProgress dsProgress;
    private TextView tvTime;
    private StripeProgress rechartProgress;
    private View page2;
    private View page3;


    @Override
    public int getLayoutId() {
        return  R.layout.charge_page1;
    }

    @Override
    protected boolean regEvent() {
        return  true;
    }

    public static BatteryFragment newInstance() {
        return new BatteryFragment();
    }

    private LinearLayout llFirstStep;
    private ImageView needle;

    @Override
    public void initView() {
        llFirstStep=rootView.findViewById(R.id.ll_first_step);
        needle=rootView.findViewById(R.id.zz);
        page2 = rootView.findViewById(R.id.page2);
        tv_test_result = rootView.findViewById(R.id.tv_test_result);
        tv_test_result0 = rootView.findViewById(R.id.tv_test_result0);
        dsProgress = rootView.findViewById(R.id.dsProgress);
        tvTime = rootView.findViewById(R.id.tv_time);
        rechartProgress = rootView.findViewById(R.id.rechartProgress);
        page3 = rootView.findViewById(R.id.page3);

        rootView.findViewById(R.id.btn_start_test).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons go on only if some reading stored in the last 5 seconds reaches
                // 13.5 V; with no rows the maximum stays 0, so the qdhce toast is shown.
                List<VoltPoint> voltPoints = DataSupport.where("time > ?", "" + (System.currentTimeMillis() - 5000)).find(VoltPoint.class);
                float voltage=0;
                //找到最大值
                for (int i = 0; i < voltPoints.size(); i++) {
                    if(voltPoints.get(i).voltage>voltage){
                        voltage=voltPoints.get(i).voltage;
                    }
                }
                if(voltage<13.5){
                    ToastUtils.showToast(getString(R.string.qdhce));
                    return;
                }
                page2.setVisibility(View.VISIBLE);
                page3.setVisibility(View.GONE);
                // Message 0 fires after 10 seconds on the main thread and sets isCheck, so the
                // result page appears then rather than at once.
                handler.sendEmptyMessageDelayed(0,10000);
            }
        });

        rootView.findViewById(R.id.btn_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<VoltPoint> voltPoints = DataSupport.where("time > ?", "" + (System.currentTimeMillis() - 5000)).find(VoltPoint.class);
                float voltage=0;
                //找到最大值
                for (int i = 0; i < voltPoints.size(); i++) {
                    if(voltPoints.get(i).voltage>voltage){
                        voltage=voltPoints.get(i).voltage;
                    }
                }
                if(voltage<13.5){
                    ToastUtils.showToast(getString(R.string.qdhce));
                    return;
                }


                // Clearing isInitDs lets the next DATA event refill the first result, and clearing
                // isCheck keeps DATA events from producing a result.
                isInitDs=false;
                page2.setVisibility(View.GONE);
                page3.setVisibility(View.GONE);
                isCheck=false;
            }
        });

        rootView.findViewById(R.id.iv_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(), Test2Activity.class);
                startActivity(intent);
            }
        });



    }

    Handler handler=new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // isCheck must be set before the call, since checkNumber returns early otherwise and
            // clears the flag when done, so each message yields one result.
            isCheck=true;
            checkNumber();
        }
    };

    @Override
    public void onEventBus(EventMessage event) {
        super.onEventBus(event);
        // checkNumber runs on every DATA event but does nothing until the timed message sets
        // isCheck; setDs likewise ignores every event after the first until retry.
        if(event.getCode()==EventCode.DATA) {
            checkNumber();
            setDs((String) event.getData());
        }
    }

    @Override
    public void onNetLoad() {
        showSpeedAnim();
    }

    public void showSpeedAnim() {
        View target = rootView.findViewById(R.id.zz);
        // Each animator turns the needle through three rotation angles in 800 ms; chained a1, a2,
        // a3, a4, one pass takes about 3.2 s and ends at 270 degrees, where it began.
        ObjectAnimator a1 = createAnim(target, 270, 290, 330);
        ObjectAnimator a2 = createAnim(target, 330, 315, 280);
        ObjectAnimator a3 = createAnim(target, 280, 310, 330);
        ObjectAnimator a4 = createAnim(target, 330, 300, 270);

        animatorSet.play(a1).before(a2);
        animatorSet.play(a3).after(a2);
        animatorSet.play(a4).after(a3);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Restarting from the end listener loops the sweep with a 200 ms pause between
                // passes.
                animatorSet.setStartDelay(200);
                animatorSet.start();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animatorSet.start();
    }

    private ObjectAnimator createAnim(View target, float value1, float value2, float value3) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(target, "rotation", value1, value2, value3);
        objectAnimator.setDuration(800);
        return objectAnimator;
    }

    public void stopSpeedAnim() {
        // cancel() also calls onAnimationEnd, whose restart would keep the needle going.
        animatorSet.removeAllListeners();
        animatorSet.cancel();
    }

    /**
     * Shared by showSpeedAnim and stopSpeedAnim, so the stop call cancels the same set that is
     * looping.
     */
    private AnimatorSet animatorSet = new AnimatorSet();
    private boolean isCheck;

    /**
     * Shows the highest reading of the last 5 seconds; maxVoltage starts again from 0 at each check.
     */
    private synchronized void checkNumber() {
        if(!isCheck) {
            return;
        }
        maxVoltage=0;

        //最近5秒内的数据
        long fiveSecondsAgo = System.currentTimeMillis()-5000;
        List<VoltPoint> voltPoints = DataSupport.where("time > ?", "" + fiveSecondsAgo).find(VoltPoint.class);
        //找到最大值
        for (int i = 0; i < voltPoints.size(); i++) {
            if(voltPoints.get(i).voltage>maxVoltage){
                maxVoltage=voltPoints.get(i).voltage;
            }
        }

        page2.setVisibility(View.GONE);
        page3.setVisibility(View.VISIBLE);
        // Progress is a percentage of a 16 V full scale: 12 V gives (int)(12 / 16 * 100) = 75.
        rechartProgress.setProgress((int) (maxVoltage / 16 * 100));

        rechartProgress.setShowValue(maxVoltage,true);


        // Below 12 V the bar switches to WARNING and the text ends with dlpd; 12 V and above is
        // NORMAL with dyzc.
        if(maxVoltage<12){
            rechartProgress.setLevel(StripeProgress.Type.WARNING);
            tv_test_result.setText(getString(R.string.gscddyw)+maxVoltage+"v,"+getString(R.string.dlpd));
        }else{
            rechartProgress.setLevel(StripeProgress.Type.NORMAL);
            tv_test_result.setText(getString(R.string.gscddyw)+maxVoltage+"v,"+getString(R.string.dyzc));
        }

        // Separate from the 12 V level: any result under 13.5 V also shows the qdhce toast, the
        // same threshold the buttons check.
        if(maxVoltage<13.5){
            ToastUtils.showToast(getString(R.string.qdhce));
        }

        tvTime.setText(getTime(new Date()));

        // Clearing isCheck makes later DATA events return early, so the result page stays at this
        // reading.
        isCheck=false;
    }
    private String getTime(Date time) {
        // A new formatter is built on each call, using the default locale and time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(time);
    }

    float maxVoltage=0;
    private boolean isInitDs=false;
    public void setDs(String data){
        if(isInitDs){
            return;
        }
        // The payload is parsed as a double, so a non-numeric string throws NumberFormatException
        // here; the 12 V threshold matches checkNumber's.
        if(Double.parseDouble(data)<12){
            tv_test_result0.setText(getString(R.string.dsdyw)+Double.parseDouble(data)+"v,"+getString(R.string.dlpd));
        }else{
            tv_test_result0.setText(getString(R.string.dsdyw)+Double.parseDouble(data)+"v,"+getString(R.string.dyzc));
        }
        // Same 16 V scale as rechartProgress: a 12.6 V reading sets (int)(12.6 / 16 * 100) = 78.
        dsProgress.setProgress((int) (Double.parseDouble(data) / 16 * 100));
        dsProgress.setUnitStrFormat(data,true);

        // Set after the first display, so later readings leave this value alone until retry resets
        // the flag.
        isInitDs=true;
    }

    private void checkNumber2() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A check still pending would run on the detached fragment.
        handler.removeMessages(0);
    }

}
