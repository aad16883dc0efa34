/*
 * Stacks two child views inflated from a layout, a background that takes ordinate labels and a
 * curve that takes VoltPoint data, and forwards each setting to the child that uses it. Data,
 * start time, point count and the listener go to the curve; ordinate labels go to the background;
 * the abscissa count goes to both.
 */
package com.elsavan.battery.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.elsavan.battery.R;
import com.elsavan.battery.bean.VoltPoint;

import java.util.List;

public class VoltChart extends FrameLayout {

    private VoltCurve voltCurve;
    private VoltChartBg voltChartBg;

    public VoltChart(Context context) {
        this(context, null);
    }

    public VoltChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoltChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attaches the inflated children to this layout, so findChildViews can look them up by id.
        LayoutInflater.from(context).inflate(R.layout.view_volt_chart, this, true);
        findChildViews();
    }

    private void findChildViews() {
        voltCurve = findViewById(R.id.vc_curve);
        voltChartBg = findViewById(R.id.vc_bg);
    }

    public long getStartTime() {
        return voltCurve.getStartTime();
    }

    /**
     * 设置值
     */
    public void setList(List<VoltPoint> list , long startTime, long intervalTime){
        voltCurve.setDatas(list,startTime,intervalTime);
    }

    public void setStartTime(long start) {
        voltCurve.setStartTime(start);
    }

    /**
     * Order matters here: the labels reach the background first, and only then is its
     * getLeftTextMaxWidth result passed to the curve's setLeftSpace.
     */
    public void setOrdinateValues(String[] ordinateValues){
        voltChartBg.setOrdinateValues(ordinateValues);
        voltCurve.setLeftSpace(voltChartBg.getLeftTextMaxWidth());
    }

    public void setAbscissaNum(int num){
        voltCurve.setAbscissaNum(num);
        voltChartBg.setAbscissaNum(num);
    }

    public void setPointCount(int num){
        voltCurve.setPointCount(num);
    }

    public void setVoltCurveListener(VoltCurve.VoltCurveListener l){
        voltCurve.setVoltCurveListener(l);
    }
}
