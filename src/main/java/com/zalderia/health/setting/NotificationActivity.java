/*
 * Shows a list of notification sources with one on/off flag per row, held in openList. openList is
 * loaded from Tools.readNoti in onCreate and written back through Tools.saveNoti. onChange
 * replaces a single flag and saves at once. The close-all button rewrites every flag, and
 * backAction saves before finishing. Changing row 1 or 2 re-runs the runtime permission check, and
 * the activity is registered with SubObserver only between onStart and onStop.
 */
package com.zalderia.health.setting;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.gyf.immersionbar.ImmersionBar;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.R;
import com.zalderia.health.action.MyOnClickListener;
import com.zalderia.health.adapter.NotificationAdapter;
import com.zalderia.health.observer.SubObserver;
import com.zalderia.health.product.ProductUtil;
import com.zalderia.health.tools.NetTools;
import com.zalderia.health.tools.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class NotificationActivity extends BaseActivity implements Observer {
    /**
     * Labels shown by the adapter, one per row. Entries are appended in a fixed order, so the list
     * has 16, 17 or 18 items depending on the two ProductUtil checks.
     */
    private List<String> msglist = new ArrayList<String>();
    private ListView listview;
    private NotificationAdapter adapter;

    /**
     * One integer flag per row position: onChange writes 1 for on and 0 for off. It must be loaded
     * in onCreate before the close-all button or onChange can use it.
     */
    private List<Integer> openList;

    @Override
    public void update(Observable observable, Object data) {
        // A missing "key" entry throws NullPointerException and a non-numeric one throws
        // NumberFormatException. The parsed value is not kept.
        Map<String, Object> map1 = (Map<String, Object>) data;
        Integer.parseInt(map1.get("key").toString());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Pairing addObs here with delObs in onStop limits updates to the time the activity is
        // visible.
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
        setContentView(R.layout.activity_noti);
        // Loaded before any click handler is attached, because clear and onChange read and replace
        // this list.
        openList = Tools.readNoti(_context);
        changeTitle(getString(R.string.prompt_notice));
        // Picks one of two status-bar styling paths; both only affect appearance.
        if (NetTools.isMecare()) {
            ImmersionBar.with(this)
                    .statusBarDarkFont(true, 0.2f)
                    .navigationBarDarkIcon(true, 0.2f)
                    .init();
        } else  Tools.setBarColor(this, findViewById(R.id.view));
        showBack();
        showRightText(getString(R.string.authority), new MyOnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the system screen where the user grants notification-listener access,
                // identified by its settings action string.
                Intent intent = new Intent(
                        "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                startActivity(intent);
            }
        });
        // Replaces the field initialiser's list, so each onCreate starts from an empty list before
        // the fixed entries are added.
        msglist = new ArrayList<String>();
        msglist.add(getString(R.string.call_prompt));
        msglist.add(getString(R.string.info_prompt));// 短信
        msglist.add(getString(R.string.wechat));// 微信
        msglist.add("QQ");
        msglist.add(getString(R.string.sina_microblog));
        msglist.add("Facebook");
        msglist.add("twitter");
        msglist.add("WhatsApp");
        msglist.add("Messenger");
        msglist.add("instagram");
        msglist.add("Linked in");
        msglist.add("Skype");
        msglist.add("Line");
        msglist.add("Snapchat");
        msglist.add("Telegram");
        msglist.add("Email");
        if (ProductUtil.isHasViberNotify(this))
            msglist.add("Viber");
        if (ProductUtil.isHasOthreNotify(this))
            msglist.add(getString(R.string.notity_other));

        listview = (ListView) findViewById(R.id.listview);
        adapter = new NotificationAdapter(_context, msglist);
        listview.setAdapter(adapter);

        //close all
        findViewById(R.id.close_all_notify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("chong--------size==" + openList.size());
                clear();
            }
        });
        // Runs last, after the list is set up, so a permission dialog appears over the finished
        // screen.
        checkPemission();

    }

    /**
     * Collects every permission not yet granted and asks for all of them in one requestPermissions
     * call with request code 1. Below API 23 no checks run, and nothing is requested when the list
     * stays empty.
     */
    private void checkPemission() {
        List<String> ps = new ArrayList<String>();
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                ps.add(Manifest.permission.READ_CONTACTS);
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                ps.add(Manifest.permission.READ_PHONE_STATE);
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                ps.add(Manifest.permission.CALL_PHONE);
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ANSWER_PHONE_CALLS) != PackageManager.PERMISSION_GRANTED) {
                ps.add(Manifest.permission.ANSWER_PHONE_CALLS);
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
                ps.add(Manifest.permission.READ_CALL_LOG);
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {
                ps.add(Manifest.permission.RECEIVE_SMS);
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
                ps.add(Manifest.permission.READ_SMS);
            }
        }
        if (Build.VERSION.SDK_INT >= 26) {
            if (checkSelfPermission(Manifest.permission.ANSWER_PHONE_CALLS) != PackageManager.PERMISSION_GRANTED) {
                ps.add(Manifest.permission.ANSWER_PHONE_CALLS);
            }
        }
        if (!ps.isEmpty()) {
            ActivityCompat.requestPermissions(this, ps.toArray(new String[ps.size()]), 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For each phone-related permission still missing, flag 1 is switched off; for each SMS
        // one, flag 2 is. Each onChange call saves and also runs checkPemission again.
        if (requestCode == 1) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                onChange(1, false);
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                onChange(1, false);
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ANSWER_PHONE_CALLS) != PackageManager.PERMISSION_GRANTED) {
                onChange(1, false);
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                onChange(1, false);
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {
                onChange(2, false);
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
                onChange(2, false);
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ANSWER_PHONE_CALLS) != PackageManager.PERMISSION_GRANTED) {
                onChange(1, false);
            }

        }
    }

    /**
     * Builds a list the same size as openList, with position 0 set to 1 and every other position
     * set to 0. For example, [0,1,1] becomes [1,0,0]. It then swaps the new list in, saves it and
     * asks the adapter to redraw.
     */
    private void clear() {
        List<Integer> l = new ArrayList<Integer>();
        int i1 = 0;
        for (int i = 0; i < openList.size(); i++) {
            if (i == 0) {
                l.add(i, 1);//call
            } else {
                l.add(i, i1);
            }
        }
        openList.clear();
        openList = l;
        Tools.saveNoti(l, _context);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void backAction() {
        // Saving before finish keeps the latest flags even if onChange was never called for them.
        save();
        finish();
    }

    public void save() {
        Tools.saveNoti(openList, _context);
    }

    /**
     * Removing and then inserting at the same index keeps the list size and the position of every
     * other flag. For example, p=3 with onoff=true turns [1,0,0,0] into [1,0,0,1]. p must be below
     * openList.size(), or remove throws IndexOutOfBoundsException.
     */
    public void onChange(int p, boolean onoff) {
        if (p == 1 || p == 2)
            checkPemission();
        openList.remove(p);
        if (onoff) {
            openList.add(p, 1);
        } else {
            openList.add(p, 0);
        }
        save();
    }


}
