package com.zalderia.health.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.zalderia.health.model.RunInfo;
import com.zalderia.health.sport.RunActivity;

import java.util.List;

/**
 * Sport records as RunningAdapter shows them, for lists without a header row: the click position
 * is the record's index. Tapping a row opens the record in RunActivity.
 */
public class TwoAdapter extends RunningAdapter {

    private final Context context;

    public TwoAdapter(Context context, List<RunInfo> list) {
        super(context, list);
        this.context = context;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position < 0 || position >= getCount()) {
            return;
        }
        RunInfo runInfo = (RunInfo) getItem(position);
        Intent intent = new Intent(context, RunActivity.class);
        intent.putExtra("runInfo", runInfo);
        intent.putExtra("from", 2);
        context.startActivity(intent);
    }
}
