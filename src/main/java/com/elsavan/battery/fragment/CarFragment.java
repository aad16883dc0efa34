/*
 * Shows the lowest voltage dip from VoltPoint rows stored through LitePal, queried by their time
 * column. Each DATA event first looks for the lowest reading of the last minute, then redraws a
 * rolling voltage chart. When some reading in that minute is below the first one, the lowest value
 * fills the stripe progress on a 15 V scale and sets the status texts against a 9.5 V threshold.
 * Five consecutive points starting at that minimum are then drawn on the dip chart, with minIndex
 * kept between calls.
 */
package com.elsavan.battery.fragment;

import android.content.Intent;
import android.graphics.PointF;
import android.view.View;
import android.widget.TextView;

import com.elsavan.battery.R;
import com.elsavan.battery.base.BaseFragment;
import com.elsavan.battery.bean.VoltPoint;
import com.elsavan.battery.event.EventCode;
import com.elsavan.battery.event.EventMessage;
import com.elsavan.battery.ui.TestActivity;
import com.elsavan.battery.view.BMChart;
import com.elsavan.battery.view.StripeProgress;
import com.elsavan.battery.view.VoltChart;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.litepal.crud.DataSupport;

public class CarFragment extends BaseFragment {

    private StripeProgress stripProgress;
    private VoltChart vcChart;
    private BMChart dipChart;
    private TextView tvStatus;
    private TextView tv_test_time;
    private TextView tv_test_state;

    @Override
    public int getLayoutId() {
        return  R.layout.fragment_start;
    }

    @Override
    public void onNetLoad() {

    }

    @Override
    protected boolean regEvent() {
        return  true;
    }

    public static CarFragment newInstance() {
        return new CarFragment();
    }

    @Override
    public void initView() {
        stripProgress = rootView.findViewById(R.id.strip_progress);
        vcChart = rootView.findViewById(R.id.vc_chart);
        dipChart = rootView.findViewById(R.id.bm_chart);
        tvStatus = rootView.findViewById(R.id.tvStatus);
        tv_test_time = rootView.findViewById(R.id.tv_test_time);
        tv_test_state = rootView.findViewById(R.id.tv_test_state);

        rootView.findViewById(R.id.iv_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(), TestActivity.class);
                startActivity(intent);
            }
        });
    }



    @Override
    public void onEventBus(EventMessage event) {
        super.onEventBus(event);
        if(event.getCode()==EventCode.CONNECT_FAIL){

        }else
        if(event.getCode()==EventCode.DATA){
            checkNumber();
            setValues();
        }
    }

    private void setValues() {
        long startTime = vcChart.getStartTime();

        // The chart start moves forward 60 s once it is more than 240 s old, one step per call, so
        // with frequent events the window stays about 3 to 4 minutes wide.
        if(startTime+240000<System.currentTimeMillis()){
            vcChart.setStartTime(startTime+60000);
        }
        startTime=vcChart.getStartTime();
        List<VoltPoint> voltPoints = DataSupport.where("time > ?", "" + startTime).find(VoltPoint.class);

        // Indexes are 1-based positions in the returned list and are assigned anew on each call,
        // so they shift whenever the window moves.
        for (int i = 0; i < voltPoints.size(); i++) {
            voltPoints.get(i).index=i+1;
        }

        vcChart.setList(voltPoints,0,1000);
    }

    /**
     * Position of the lowest point in the latest one-minute list; written only when that list
     * holds a reading below its first.
     */
    int minIndex=0;
    private synchronized void checkNumber() {
        float voltage=0;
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

        //最近1分钟的值
        voltPoints = DataSupport.where("time > ?", "" + (currentTimeMillis-60000)).find(VoltPoint.class);
        boolean isDowned=false;
        // The first point of the minute is the baseline; isDowned becomes true only if a later
        // point is strictly lower, so a flat or rising minute leaves the display as it was.
        voltage=voltPoints.get(0).voltage;//第一个点的值
        //找最小值
        for (int i = 0; i < voltPoints.size(); i++) {
            if(voltPoints.get(i).voltage<voltage){
                voltage=voltPoints.get(i).voltage;
                //找到最小值
                minIndex=i;
                isDowned=true;
            }
        }
        if(!isDowned){
            return;//没找到
        }

        // Uses a 15 V full scale: 9.0 V gives (int)(9.0 / 15 * 100) = 60.
        stripProgress.setProgress((int) (voltage / 15 * 100));

        stripProgress.setShowValue(voltage,true);
        tv_test_time.setText(getTime(new Date()));
        // Below 9.5 V the dip is reported at WARNING level with dlpd text, otherwise as NORMAL
        // with dyzc.
        if(voltage<9.5){
            stripProgress.setLevel(StripeProgress.Type.WARNING);
            tv_test_state.setText(getString(R.string.dlpd));
            tvStatus.setText(getString(R.string.crank_volt)+voltage+"v,"+getString(R.string.dlpd));
        }else{
            stripProgress.setLevel(StripeProgress.Type.NORMAL);
            tv_test_state.setText(getString(R.string.dyzc));
            tvStatus.setText(getString(R.string.crank_volt)+voltage+"v,"+getString(R.string.dyzc));
        }

        //从最小值起取五个点
        List<PointF> dipPoints = new ArrayList<PointF>();
        // The start is pulled back so five points fit before the end: with 8 points and the
        // minimum at index 6, startIndex becomes 3 and points 3 to 7 are drawn at x 0 to 4.
        int startIndex=minIndex;
        if(startIndex+5>voltPoints.size()){
            startIndex=voltPoints.size()-5;
        }

        for(int i=startIndex;i<startIndex+5;i++){
            // With fewer than five points startIndex turns negative; each failing get is caught on
            // its own, so only valid indexes are added, e.g. 3 points give x 2, 3 and 4.
            try{
                PointF pointf=new PointF();
                pointf.x = i - startIndex;
                pointf.y = voltPoints.get(i).voltage;
                dipPoints.add(pointf);
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
        // Cleared first so only the latest five points are shown.
        dipChart.clearLineData();
        dipChart.setLineData(dipPoints);

    }

    private String getTime(Date time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(time);
    }

}
