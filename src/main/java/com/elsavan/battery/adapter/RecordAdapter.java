/*
 * Renders Record items in item_record rows: start and end times as full timestamps, the drive
 * duration in whole minutes, and a month-day header shown only on records flagged with hasHeader.
 */
package com.elsavan.battery.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.elsavan.battery.R;
import com.elsavan.battery.bean.Record;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class RecordAdapter extends BaseQuickAdapter<Record, BaseViewHolder> {
    public RecordAdapter(List<Record> listBeans) {
        super(R.layout.item_record, listBeans);
    }

    @Override
    protected void convert(BaseViewHolder holder, Record data) {
        holder.setText(R.id.tvStart,holder.itemView.getContext().getString(R.string.qdsj) + dateStr(data.getStartTime()));
        holder.setText(R.id.tvEnd, holder.itemView.getContext().getString(R.string.xhsj) +  dateStr(data.getEndTime()));
        long time = data.getEndTime() - data.getStartTime();
        // toMinutes truncates: a span of 150000 ms shows 2 minutes, and anything under 60000 ms
        // shows 0.
        long difference=TimeUnit.MILLISECONDS.toMinutes(time);
        holder.setText(R.id.tvDrive, holder.itemView.getContext().getString(R.string.xssj)+difference+holder.itemView.getContext().getString(R.string.fz));
        // Both branches set tvDate because a recycled row keeps the previous record's visibility
        // unless it is set again here.
        if (data.isHasHeader()){
            holder.setVisible(R.id.tvDate,true);
            holder.setText(R.id.tvDate,monthDayStr(data.getStartTime()));
        }else {
            holder.setGone(R.id.tvDate,true);
        }

    }

    public static String dateStr(long time) {
        // A new formatter on each call, using the device's default time zone and locale;
        // SimpleDateFormat instances are not thread-safe to share.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return simpleDateFormat.format(new Date(time));
    }
    public static String monthDayStr(long time) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd");
        return simpleDateFormat.format(new Date(time));
    }
}
