/*
 * Drives the home screen from EventBus messages. DATA events show the latest voltage, redraw the
 * rolling chart from stored VoltPoint rows, estimate charge from the newest reading and classify
 * the voltage. Under 11 V a warning sound plays when the alarm preference allows. Any event other
 * than CONNECT_FAIL makes sure a handler loop advances the donut progress every 800 ms, and
 * CONNECT_FAIL clears the screen and stops that loop. checkNumber keeps startTime across calls to
 * save a Record spanning an out-of-range period, from the first check that saw a recent reading
 * outside 13 to 14 V to the first check whose oldest recent reading is back inside.
 */
package com.elsavan.battery.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.elsavan.battery.R;
import com.elsavan.battery.base.BaseFragment;
import com.elsavan.battery.bean.Record;
import com.elsavan.battery.bean.VoltPoint;
import com.elsavan.battery.event.EventCode;
import com.elsavan.battery.event.EventMessage;
import com.elsavan.battery.ui.HistoryActivity;
import com.elsavan.battery.utils.FDVoice;
import com.elsavan.battery.utils.SpUtils;
import com.elsavan.battery.view.DonutProgress;
import com.elsavan.battery.view.VoltChart;

import java.util.List;

import org.litepal.crud.DataSupport;

public class HomeFragment extends BaseFragment {

    private DonutProgress donutProgress;
    private TextView tvNumber;
    private TextView tvStatus;
    private VoltChart vcChart;
    private TextView tvStatus1;
    private FDVoice fdVoice;

    @Override
    public int getLayoutId() {
        return  R.layout.fragment_home1;
    }

    @Override
    public void onNetLoad() {

    }

    @Override
    protected boolean regEvent() {
        return  true;
    }

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void initView() {
        fdVoice = new FDVoice(getContext(), FDVoice.FD_WARNING_VOICE);
        donutProgress = rootView.findViewById(R.id.donut_progress);
        tvNumber = rootView.findViewById(R.id.tv_number);
        vcChart = rootView.findViewById(R.id.vc_chart);
        tvStatus = rootView.findViewById(R.id.tv_status);

        tvStatus1 = rootView.findViewById(R.id.tv_status1);


        rootView.findViewById(R.id.tv_enlarge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivity(new Intent(getContext(), HistoryActivity.class));
            }
        });
    }
    @Override
    public void onEventBus(EventMessage event) {
        super.onEventBus(event);
        // On connection failure, clears the readings, stops the message-2 loop, resets progress,
        // and clears progressLoopRunning so the next event restarts the loop.
        if(event.getCode()== EventCode.CONNECT_FAIL){
            vcChart.setList(null,0,0);
            tvStatus1.setText("");
            tvNumber.setText("0v");
            tvStatus.setText(getResources().getString(R.string.dl)+":-%");
            handler.removeMessages(2);
            progress=0;
            donutProgress.setProgress(progress);
            progressLoopRunning=false;
        }else {

            // progressLoopRunning keeps a single message-2 chain running; without it each event
            // would start another 800 ms loop.
            if(!progressLoopRunning){
                handler.sendEmptyMessageDelayed(2, 800);
                progressLoopRunning=true;
            }

            if(!isInit){
                vcChart.invalidate();
            }

            if (event.getCode() == EventCode.DATA) {
                String data = (String) event.getData();
                tvNumber.setText(data + "v");
                setValues();
                checkNumber();

                // Bands on the parsed reading: above 13.5 V shows cdz, above 11.5 up to 13.5 shows
                // dczc, and 11.5 V or below shows dyyc; e.g. 12.0 V falls in the middle band.
                if(Double.parseDouble(data)>13.5){
                    tvStatus1.setText(R.string.cdz);
                }else
                if(Double.parseDouble(data)<=13.5 && Double.parseDouble(data)>11.5){
                    //正常
                    tvStatus1.setText(R.string.dczc);
                }else{
                    tvStatus1.setText(R.string.dyyc);
                    // The alarm preference counts as on when never set, and the sound also needs a
                    // reading under 11 V, so 11.2 V shows dyyc silently.
                    if (SpUtils.getSp(getContext()).getBoolean("alarm", true)) {
                        if (Double.parseDouble(data) < 11) {
                            // lastTime limits the warning sound to once per second, however often
                            // DATA events arrive.
                            if (System.currentTimeMillis() - lastTime > 1000) {
                                fdVoice.playerWarning();
                                lastTime = System.currentTimeMillis();
                            }
                        }
                    }
                }

            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the message-2 loop and releases the FDVoice created in initView.
        handler.removeMessages(2);
        fdVoice.release();
    }

    private long lastTime;
    private void setValues() {

        long startTime = vcChart.getStartTime();

        // The start moves 60 s forward once it is over 240 s old, one step per call, so with
        // frequent events the window stays about 3 to 4 minutes wide.
        if(startTime+240000<System.currentTimeMillis()){
            vcChart.setStartTime(startTime+60000);
        }
        startTime=vcChart.getStartTime();
        List<VoltPoint> voltPoints = DataSupport.where("time > ?", "" + startTime).find(VoltPoint.class);

        for (int i = 0; i < voltPoints.size(); i++) {
            voltPoints.get(i).index=i+1;
        }

        vcChart.setList(voltPoints,0,1000);
    }


    float progress = 0;
    public Handler handler=new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==2){
                // Adding 0.5 per 800 ms tick takes 200 ticks, about 160 s, to pass 100; it then
                // wraps to 0.5 rather than 0.
                progress += 0.5;
                if(progress > 100){
                    progress = 0.5f;
                }
                donutProgress.setProgress(progress);

                // Each message schedules the next, so the loop runs until removeMessages(2) in the
                // failure branch or in onDestroy.
                handler.sendEmptyMessageDelayed(2, 800);
            }
        }
    };

    private boolean isInit=false;
    private boolean progressLoopRunning=false;
    boolean isStart=false;
    /**
     * -1 means no out-of-range period is open; otherwise it holds the wall-clock time when one
     * began, kept across checkNumber calls.
     */
    private long startTime=-1;
    private synchronized void checkNumber() {
        long currentTimeMillis = System.currentTimeMillis();
        long fiveSecondsAgo = currentTimeMillis-5000;

        //10秒内、5秒之前的最大与最小值
        List<VoltPoint> voltPoints = DataSupport.where("time > ?", "" + (currentTimeMillis-10000)).find(VoltPoint.class);
        float min=18;
        float max=0;
        for (int i = 0; i < voltPoints.size(); i++) {
            if(voltPoints.get(i).time<fiveSecondsAgo) {
                if (voltPoints.get(i).voltage > max) {
                    max = voltPoints.get(i).voltage;
                }
                if (voltPoints.get(i).voltage < min) {
                    min = voltPoints.get(i).voltage;
                }
            }
        }

        //最近5秒内

        voltPoints = DataSupport.where("time > ?", "" + fiveSecondsAgo).find(VoltPoint.class);
        // isAll stays true only until an out-of-range point is seen in this pass, so a Record is
        // saved only when the first recent point is already between 13 and 14 V.
        boolean isAll=true;
        for (int i = 0; i < voltPoints.size(); i++) {
            if(voltPoints.get(i).voltage>13&&voltPoints.get(i).voltage<14){

                if(isAll && startTime!=-1){
                    Record record=new Record();
                    record.setStartTime(startTime);
                    record.setEndTime(System.currentTimeMillis());
                    record.save();
                    startTime=-1;
                }
                break;
            }else{
                // An out-of-range point opens a period unless one is already open, and the loop
                // keeps scanning for an in-range point.
                if(startTime==-1){
                    startTime=System.currentTimeMillis();
                }
                isAll=false;
            }
        }


        // The charge estimate uses only the last point of the 5-second list, reusing min to hold
        // it.
        min = voltPoints.get(voltPoints.size()-1).voltage;
        if(min>12.5){
            tvStatus.setText(getString(R.string.dl)+":100%");
        }else{
            // Each 0.1 V below 12.5 V removes 2 percent: 12.0 V gives 100 - 5 * 2 = 90, while 7.5
            // V or lower gives 0 or less and the previous text stays.
            int battery=(int) (100-(12.5f-min)/0.1f*2);
            if(battery>0) {
                tvStatus.setText(getString(R.string.dl) + ":" + battery + "%");
            }
        }

    }

}
