/*
 * Plots stored voltage samples, optionally limited to a date range picked by the user. Tapping the
 * start or end field opens a date-only picker. Picking a start also sets the end to one day later,
 * and every pick calls initData again. initData loads all VoltPoint rows when either field is
 * empty, and otherwise only rows whose time falls strictly between the two dates' midnights. It
 * then passes [voltage, time] pairs to the graph. initData reads tvStart and tvEnd, so it needs
 * initView to have bound them.
 */
package com.elsavan.battery.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.elsavan.battery.R;
import com.elsavan.battery.base.BaseActivity;
import com.elsavan.battery.bean.VoltPoint;
import com.elsavan.battery.view.HistoryGraphView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.litepal.crud.DataSupport;

public class HistoryActivity extends BaseActivity {

    private HistoryGraphView graphView;
    private TextView tvStart,tvEnd;

    @Override
    protected void initData() {
        String start = tvStart.getText().toString();
        String end = tvEnd.getText().toString();
        List<VoltPoint> voltPointList;
        if (TextUtils.isEmpty(start) || TextUtils.isEmpty(end))
            voltPointList= DataSupport.findAll(VoltPoint.class);
        else {
            // Both bounds are exclusive and are passed as strings of epoch milliseconds. Picking
            // start day D sets the end to D+1, so the query returns samples after D's midnight and
            // before the next day's midnight.
            voltPointList = DataSupport.where("time > ? and time<? ", ""+stringToTime(start) , ""+stringToTime(end)).find(VoltPoint.class);
        }

        List<Object[]> list = new ArrayList<>();
        for (int i = 0; i < voltPointList.size(); i++) {
            // Each entry is {voltage, time}, kept in the order the query returned.
            list.add(new Object[]{voltPointList.get(i).voltage, voltPointList.get(i).time});
        }
        graphView.setData(list);

    }

    private void setTime(boolean isStart){
        TimePickerView pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                String dateStr = getTime(date);
                if (isStart){
                    tvStart.setText(dateStr);
                    // The end is the start plus 1000*60*60*24 = 86,400,000 ms, one day later.
                    tvEnd.setText(getTime(new Date(date.getTime()+(long) 1000*60*60*24)));
                }else {
                    tvEnd.setText(dateStr);
                }

                initData();
            }
        }).setType(new boolean[]{true, true, true, false, false, false}).build();
        pvTime.show();
    }
    private Long  stringToTime(String dateStr){
        // Parsing uses the default time zone, so a "yyyy-MM-dd" string becomes local midnight of
        // that day in epoch milliseconds.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = sdf.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date.getTime();
    }
    private String getTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }



    @Override
    protected void initView() {
        graphView = findViewById(R.id.graph_view);
        tvStart = findViewById(R.id.tv_start);
        tvEnd = findViewById(R.id.tv_end);
        tvStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               setTime(true);
            }
        });
        tvEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTime(false);
            }
        });

        onSetTitle("");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_history;
    }
}
