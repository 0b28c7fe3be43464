/*
 * Lists raw device strings that arrive as observer messages and starts a connection or a recBle
 * call for the tapped one. onCreate first calls disBle, requests coarse location, sets up refresh
 * and binds an ArrayAdapter over msglist. update refills msglist on key 700 and closes the
 * progress dialog or the screen on keys 102 to 104. The observer is attached in onStart and
 * detached in onStop, so messages that arrive while the screen is not visible are missed.
 */
package com.zalderia.health.one;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zalderia.health.BaseActivity;
import com.zalderia.health.R;
import com.zalderia.health.action.MyOnClickListener;
import com.zalderia.health.observer.SubObserver;
import com.zalderia.health.tools.BleHandler;
import com.zalderia.health.tools.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class DevListActivityBak extends BaseActivity implements Observer {
    ListView listview;
    /**
     * ArrayAdapter keeps msglist as its backing list. Rows therefore change by editing msglist and
     * then calling notifyDataSetChanged.
     */
    ArrayAdapter<String> adapter;

    private ProgressDialog progressDialog;
    List<String> msglist = new ArrayList<>();

    boolean rec;

    @Override
    public void update(Observable o, Object arg) {
        // arg must be a Map whose "key" entry parses as an int, otherwise this throws. Key 700
        // also needs a "msg" entry.
        Map<String, Object> map = (Map<String, Object>) arg;
        int key = Integer.parseInt(map.get("key").toString());
        if (key == 700) {
            msglist.clear();

            String msg = map.get("msg").toString();

            // Each comma piece becomes one row as it stands, with no parsing or sorting. An empty
            // msg still yields one blank row, because splitting "" returns a single empty string.
            String[] msgs = msg.split(",");
            for (String element : msgs) {
                msglist.add(element);
            }

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if (key == 101) {
            setRightEnable(true);
        } else if (key == 102) {
            // Key 102 only closes the dialog here; the list and the scan are left as they are.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } else if (key == 103) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            Tools.showAlert3(_context, getString(R.string.success));
            finish();
        } else if (key == 104) {
            // Unlike key 103, key 104 finishes without showing a success alert.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        SubObserver.getInstance().addObs(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        SubObserver.getInstance().delObs(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dev_list);

        rec = getIntent().getBooleanExtra("rec", false);

        // Disconnects through BleHandler before this screen starts any search or connect.
        BleHandler.getInstance(_context).disBle();

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // If a rationale should be shown, the permission is requested again and the title,
            // refresh button and list are still set up.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                }
            }
        }

        changeTitle(getString(R.string.connect_equipment));
        showRightText(getString(R.string.refresh), new MyOnClickListener() {

            @Override
            public void onClick(View v) {
                msglist.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

                BleHandler.getInstance(_context).searchDev();
                setRightEnable(false);
            }
        });
        showBack();


        listview = (ListView) findViewById(R.id.listview);
        adapter = new ArrayAdapter<>(_context, android.R.layout.simple_list_item_1, msglist);
        listview.setAdapter(adapter);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row text itself is passed on as the address.
                String mac = msglist.get(position);

                if (!rec) {
                    BleHandler.getInstance(_context).conBle(mac);

                    // Not cancelable, so it stays up until update closes it on key 102, 103 or
                    // 104.
                    progressDialog = ProgressDialog.show(DevListActivityBak.this, getString(R.string.prompt),
                            getString(R.string.connect_equipment), true, false);
                } else {
                    BleHandler.getInstance(_context).recBle(mac);
                }
            }
        });
    }

}
