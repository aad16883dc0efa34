/*
 * Shows stored records newest first, grouped under date headers, and reloads them on
 * pull-to-refresh. initView binds the views, builds the adapter over the `list` field and does a
 * first load. loadData refills that same list in place: it queries every Record row through
 * LitePal, sorts by start time, flags header rows and then notifies the adapter. The adapter holds
 * the field's list instance, so the field is never reassigned.
 */
package com.elsavan.battery.fragment;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elsavan.battery.R;
import com.elsavan.battery.adapter.RecordAdapter;
import com.elsavan.battery.base.BaseFragment;
import com.elsavan.battery.bean.Record;
import com.elsavan.battery.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.litepal.crud.DataSupport;

public class RecordFragment extends BaseFragment {


    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView mRecyclerView;

    public RecordFragment() {
    }

    public static RecordFragment newInstance() {
        return new RecordFragment();
    }

    private RecordAdapter adapter;
    private List<Record> list = new ArrayList<>();

    @Override
    public void initView() {
        swipeRefreshLayout = rootView.findViewById(R.id.mSwipeRefreshLayout);
        mRecyclerView = rootView.findViewById(R.id.mRecyclerView);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new RecordAdapter(list);
        mRecyclerView.setAdapter(adapter);

        loadData();
    }

    private void loadData() {
        list.clear();
        // The spinner is stopped before the query runs, so a pull-to-refresh hides it as soon as
        // loading starts.
        swipeRefreshLayout.setRefreshing(false);
        // The field was cleared above and is refilled only after the headers are set, so the
        // adapter keeps the same list instance.
        List<Record> records = DataSupport.findAll(Record.class);
        // Sorts by descending start time. For example, start times 100, 300 and 200 come out as
        // 300, 200, 100. Equal times compare as 0.
        Collections.sort(records, new Comparator<Record>() {
            @Override
            public int compare(Record o1, Record o2) {
                if (o1.getStartTime() > o2.getStartTime())
                    return -1;
                if (o1.getStartTime() == o2.getStartTime())
                    return 0;
                return 1;

            }
        });

        // The first row always gets a header. Each later row gets one only when its
        // TimeUtils.dateStr differs from the row before it. For example, date strings A, A, B give
        // true, false, true.
        for (int i = 0; i < records.size(); i++) {
            if (i == 0)
                records.get(i).setHasHeader(true);
            else {
                if (TimeUtils.dateStr(records.get(i - 1).getStartTime()).equals(TimeUtils.dateStr(records.get(i).getStartTime())))
                    records.get(i).setHasHeader(false);
                else
                    records.get(i).setHasHeader(true);
            }
        }
        list.addAll(records);
        // A full notify is used because the whole list was replaced.
        adapter.notifyDataSetChanged();
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_record;
    }

    @Override
    public void onNetLoad() {

    }

}
