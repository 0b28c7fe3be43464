/*
 * Shows the seven weekdays as a list and lets the user tick or untick days, then returns the
 * chosen days as a sorted comma-separated string. The incoming "week" extra is split into
 * weeklist. The adapter draws a checkmark for each day found in weeklist, and the click listener
 * adds or removes days from it. On either back path, saveback sorts weeklist into week and returns
 * it under "week" with RESULT_OK. Status and navigation bar styling depends on
 * NetTools.isMecare().
 */
package com.zalderia.health.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.R;
import com.zalderia.health.action.MyOnClickListener;
import com.zalderia.health.tools.NetTools;
import com.zalderia.health.tools.Tools;

import java.util.ArrayList;
import java.util.List;

public class WeekActivity extends BaseActivity {

    private ListView listView;
    MyListAdapter myListAdapter;

    /**
     * Day labels in Monday-to-Sunday order; list row position p corresponds to day value p+1 in
     * weeklist.
     */
    private List<String> msglist = new ArrayList<String>();
    /**
     * Selected day values as strings, e.g. "1" for Monday; kept unsorted because toggles append at
     * the end.
     */
    private List<String> weeklist = new ArrayList<String>();
    /**
     * Holds the raw extra on entry and is overwritten by sort() with the ordered result that gets
     * returned.
     */
    private String week;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_week);
        week = getIntent().getStringExtra("week");
        changeTitle(getString(R.string.week));
        showBack(new MyOnClickListener() {
            @Override
            public void onClick(View view) {
                saveback();
            }
        });

        if (NetTools.isMecare()) {
            ImmersionBar.with(this)
                    .statusBarDarkFont(true, 0.2f)
                    .navigationBarDarkIcon(true, 0.2f)
                    .init();
        } else {
            Tools.setBarColor(this, findViewById(R.id.view));
        }
        // For example "3,1" gives weeklist ["3","1"]; each piece is later parsed as an integer in
        // getView, onItemClick and sort.
        String arr[] = week.split(",");
        for (String item : arr) {
            weeklist.add(item);
        }
        msglist.add(getString(R.string.mon));
        msglist.add(getString(R.string.tue));
        msglist.add(getString(R.string.wed));
        msglist.add(getString(R.string.thu));
        msglist.add(getString(R.string.fri));
        msglist.add(getString(R.string.sat));
        msglist.add(getString(R.string.sun));


        listView = (ListView) findViewById(R.id.listview);
        myListAdapter = new MyListAdapter(this, msglist);
        listView.setAdapter(myListAdapter);
        listView.setOnItemClickListener(new MyListCilckListener());
    }

    /**
     * Both the toolbar back button and the back key call this, so the result is set before the
     * activity closes.
     */
    public void saveback() {
        // sort writes its output into week rather than reordering weeklist, so it must run before
        // week is put into the intent.
        sort(weeklist);
        Intent intent = new Intent();
        intent.putExtra("week", week);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Parses each entry, orders them ascending by swapping, and joins them with commas; e.g.
     * ["5","2","7"] becomes "2,5,7", and an empty list becomes "0".
     */
    public void sort(List<String> list) {
        int a[] = new int[list.size()];
        int size = a.length;
        for (int i = 0; i < list.size(); i++) {
            a[i] = Integer.parseInt(list.get(i));
        }
        //利用交换排序法进行排序
        int temp;
        for (int i = 0; i < size; i++) {
            for (int j = i; j < size; j++) {
                if (a[i] > a[j]) {
                    temp = a[i];
                    a[i] = a[j];
                    a[j] = temp;
                }
            }
        }
        String str = "";
        for (int i = 0; i < a.length; i++) {
            if (str.equals("")) {
                str += a[i];
            } else {
                str += "," + a[i];
            }
        }
        // An empty selection is stored as "0", which onItemClick removes again once any day is
        // picked.
        if (str.equals("")) {
            str = "0";
        }
        week = str;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Stores the result before the default back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            saveback();
        }
        return super.onKeyDown(keyCode, event);
    }

    class MyListAdapter extends BaseAdapter {
        private List<String> list;
        private Context context;
        private LayoutInflater mInflater;

        public MyListAdapter(Context context, List<String> list) {
            this.list = list;
            this.context = context;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Inflates only when no recycled row is passed in.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_week, null);
            }
            String msg = list.get(position);
            TextView text = (TextView) convertView.findViewById(R.id.itemtitle);
            text.setText(msg);
            ImageView dagou = (ImageView) convertView.findViewById(R.id.dagou);
            // Reset first because a recycled row may still show the check from another day.
            dagou.setVisibility(View.INVISIBLE);
            for (String item : weeklist) {
                // Value v marks row v-1, so "1" checks Monday's row and "7" checks Sunday's.
                if (Integer.parseInt(item) - 1 == position) {
                    dagou.setVisibility(View.VISIBLE);
                    break;
                }
            }

            return convertView;
        }
    }

    public class MyListCilckListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
            // Toggle: a tapped day already in weeklist is removed; otherwise it is appended as
            // position+1.
            boolean flag = false;
            for (String item : weeklist) {
                if (Integer.parseInt(item) - 1 == position) {
                    flag = true;
                    // Breaking right after remove ends the loop before the for-each iterator can
                    // detect the modification.
                    weeklist.remove(item);
                    break;
                }
            }
            if (flag == false) {
                // Drops the "0" placeholder so it doesn't sit beside real day values.
                if (weeklist.contains("0")) {
                    weeklist.remove("0");
                }
                weeklist.add("" + (position + 1));
            }
            // Redraws the rows so getView re-checks each one against the updated weeklist.
            myListAdapter.notifyDataSetChanged();
        }
    }
}
