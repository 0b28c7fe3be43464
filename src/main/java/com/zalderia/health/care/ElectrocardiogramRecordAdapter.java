package com.zalderia.health.care;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalderia.health.R;
import com.zalderia.health.model.ElectrocardiogramListBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A friend's ECG records: time, heart rate, blood pressure and HRV, with the viewer (tv_jilu) and
 * AI check (tv_jiance) as child clicks.
 */
public class ElectrocardiogramRecordAdapter extends BaseQuickAdapter<ElectrocardiogramListBean.DataBean.Data, BaseViewHolder> {

    public ElectrocardiogramRecordAdapter() {
        super(R.layout.item_ecg_record);
    }

    @Override
    protected void convert(BaseViewHolder helper, ElectrocardiogramListBean.DataBean.Data item) {
        // the server's time is in seconds or milliseconds; seconds stay below 1e11 until the year 5138
        long millis = item.time < 100000000000L ? item.time * 1000 : item.time;
        helper.setText(R.id.wg_record_time,
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(millis)));
        helper.setText(R.id.wg_record_values,
                item.hhhh + " bpm   " + item.maxb + "/" + item.minb + " mmHg   HRV " + item.hrHz);
        helper.addOnClickListener(R.id.tv_jilu);
        helper.addOnClickListener(R.id.tv_jiance);
    }
}
