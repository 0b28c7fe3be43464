/*
 * Lists, adds, edits and deletes alarm clocks stored on the band. Each request is a payload
 * starting 0x01 0x01 plus an operation code (0 read, 1 add, 2 delete, 3 change), turned into a
 * frame by Tools.makeSend and sent through BleHandler. Replies reach update through the
 * SubObserver registration made in onStart and removed in onStop. update dispatches on the
 * operation in byte 4 and the status in byte 5, and only then changes msglist and the adapter. New
 * clocks from ClockMakeActivity wait in clockInfo until the band confirms them, and deletions keep
 * the chosen row in delIndex for the same reason.
 */
package com.zalderia.health.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.gyf.immersionbar.ImmersionBar;
import com.wevey.selector.dialog.DialogInterface;
import com.wevey.selector.dialog.MDAlertDialog;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.R;
import com.zalderia.health.action.MyOnClickListener;
import com.zalderia.health.adapter.ClockAdapter;
import com.zalderia.health.model.ClockInfo;
import com.zalderia.health.observer.SubObserver;
import com.zalderia.health.tools.BleHandler;
import com.zalderia.health.tools.NetTools;
import com.zalderia.health.tools.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class ClockActivity extends BaseActivity implements Observer {

    ListView listview;
    List<ClockInfo> msglist;
    ClockAdapter clockAdapter;
    Context context;
    boolean isfrist = true;

    @Override
    public void update(Observable observable, Object arg) {
        // Only key 1 is handled; arg is cast to a map holding key and smsg entries, and any other
        // key is ignored.
        Map<String, Object> data = (Map<String, Object>) arg;
        int key = Integer.parseInt(data.get("key").toString());
        switch (key) {
            case 1:
                byte[] msg = (byte[]) data.get("smsg");
                // Bytes 0 and 1 must be 1 and 1, matching the prefix of every payload this class
                // sends; byte 4 then says which operation is being answered.
                if (msg[0] == 1 && msg[1] == 1) {
                    if (msg[4] == 0) {
                        // A read reply replaces the whole list, so the list is cleared even when
                        // the reply is too short to parse.
                        msglist.clear();
                        if(msg.length>=9) {
                            // Byte 6 is the clock count, capped by how many whole 5-byte records
                            // follow the 7-byte header. For example, a 19-byte reply with count 3
                            // gives min(3, 12/5 = 2) = 2 records, at offsets 7 and 12.
                            int count = Math.min(msg[6] & 0xff, (msg.length - 7) / 5);
                            if (count > 0) {
                                for (int i = 0; i < count; i++) {
                                    byte[] smsg = new byte[5];
                                    smsg[0] = msg[7 + i * 5 + 0];
                                    smsg[1] = msg[7 + i * 5 + 1];
                                    smsg[2] = msg[7 + i * 5 + 2];
                                    smsg[3] = msg[7 + i * 5 + 3];
                                    smsg[4] = msg[7 + i * 5 + 4];
                                    Log.i("aaa", Tools.logbyte(smsg));
                                    // Each 5-byte record is handed to the ClockInfo constructor
                                    // for parsing.
                                    ClockInfo c = new ClockInfo(smsg);
                                    msglist.add(c);
                                }
                            } else {
                                // A band with no clocks gets three defaults at 08:00, 12:00 and
                                // 18:00, each with valueArray "1,2,3,4,5". Each is sent with
                                // setClock and added to the list at once, without waiting for its
                                // own add reply.
                                ClockInfo c1 = new ClockInfo();
                                c1.c_min = 0;
                                c1.c_hour = 8;
                                c1.valueArray = "1,2,3,4,5";
                                setClock(c1);
                                msglist.add(c1);
                                try {
                                    // Waits 200 ms between the three add commands, on whatever
                                    // thread delivered this update.
                                    Thread.sleep(200);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                ClockInfo c2 = new ClockInfo();
                                c2.c_min = 0;
                                c2.c_hour = 12;
                                c2.valueArray = "1,2,3,4,5";
                                setClock(c2);
                                msglist.add(c2);
                                try {
                                    Thread.sleep(200);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                ClockInfo c3 = new ClockInfo();
                                c3.c_min = 0;
                                c3.c_hour = 18;
                                c3.valueArray = "1,2,3,4,5";
                                setClock(c3);
                                msglist.add(c3);
                            }
                        }
                        clockAdapter.notifyDataSetChanged();
                    } else if (msg[4] == 1) {//添加闹钟
                        if (msg[5] == 0) {
                            // clockInfo is the clock returned by ClockMakeActivity and awaiting
                            // this confirmation; it is appended only on status 0. Statuses 1 to 4
                            // show max reached, already exists, type not supported and parameter
                            // error.
                            if (clockInfo != null) {
                                msglist.add(clockInfo);
                                clockAdapter.notifyDataSetChanged();
                            }
                            Tools.showAlert3(ClockActivity.this, getString(R.string.success));
                        } else if (msg[5] == 1) {
                            Tools.showAlert3(ClockActivity.this, getString(R.string.clock_is_max));
                        } else if (msg[5] == 2) {
                            Tools.showAlert3(ClockActivity.this, getString(R.string.clock_is_exists));
                        } else if (msg[5] == 3) {
                            Tools.showAlert3(ClockActivity.this, getString(R.string.clock_type_not_supported));
                        } else if (msg[5] == 4) {
                            Tools.showAlert3(ClockActivity.this, getString(R.string.clock_params_error));
                        }
                    } else if (msg[4] == 2) {//删除闹钟
                        if (msg[5] == 0) {
                            // Removes the row picked by the last long press, so delIndex must
                            // still point at that row when this reply arrives.
                            msglist.remove(delIndex);
                            clockAdapter.notifyDataSetChanged();
                            Tools.showAlert3(ClockActivity.this, getString(R.string.success));
                        } else if (msg[5] == 1) {
                            Tools.showAlert3(ClockActivity.this, getString(R.string.clock_is_not_exists));
                        } else if (msg[5] == 2) {
                            Tools.showAlert3(ClockActivity.this, getString(R.string.clock_params_error));
                        }
                    } else if (msg[4] == 3) {//修改闹钟
                        // An edit is already applied to msglist in onActivityResult, so this
                        // branch only reports the status.
                        if (msg[5] == 0) {
                            Tools.showAlert3(ClockActivity.this, getString(R.string.success));
                        } else if (msg[5] == 1) {
                            Tools.showAlert3(ClockActivity.this, getString(R.string.clock_is_not_exists));
                        } else if (msg[5] == 2) {
                            Tools.showAlert3(ClockActivity.this, getString(R.string.clock_params_error));
                        }
                    }
                }
                break;

        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only while started, so replies that arrive after onStop are not delivered to
        // update.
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
        setContentView(R.layout.activity_clock);
        // Asks the band for its clocks at creation; the reply is handled in update, which rebuilds
        // msglist.
        readclock();

        changeTitle(getString(R.string.alarm_clock));
        showBack();
        if(NetTools.isMecare()){
            ImmersionBar.with(this)
                    .statusBarDarkFont(true, 0.2f)
                    .navigationBarDarkIcon(true, 0.2f)
                    .init();
        }else{
            Tools.setBarColor(ClockActivity.this, findViewById(R.id.view));
        }
        showRightText(getString(R.string.add), new MyOnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 10 is not checked in onActivityResult; any RESULT_OK result with
                // data is handled as a clock add or edit.
                Intent intent = new Intent(context, ClockMakeActivity.class);
                startActivityForResult(intent, 10);
            }
        });
        // The add button's listener reads context only when clicked, so assigning it after the
        // listener is registered still works.
        context = this;
        listview = (ListView) findViewById(R.id.listview);
        msglist = new ArrayList<>();
        clockAdapter = new ClockAdapter(context, msglist);
        listview.setAdapter(clockAdapter);
        listview.setOnItemClickListener(clockAdapter);
        listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Kept in a field so that both the dialog's delete button and the later delete
                // reply in update use the same position.
                delIndex = position;
                new MDAlertDialog.Builder(ClockActivity.this)
                        .setHeight(0.21f)
                        .setWidth(0.7f)
                        .setTitleVisible(true)
                        .setTitleText(getString(R.string.prompt))
                        .setTitleTextColor(R.color.black_light)
                        .setContentText(getString(R.string.is_sdelete))
                        .setContentTextColor(R.color.black_light)
                        .setLeftButtonText(ClockActivity.this.getString(R.string.cancel))
                        .setLeftButtonTextColor(R.color.gray)
                        .setRightButtonText(ClockActivity.this.getString(R.string.delete))
                        .setRightButtonTextColor(R.color.black_light)
                        .setTitleTextSize(16)
                        .setContentTextSize(14)
                        .setButtonTextSize(14)
                        .setOnclickListener(new DialogInterface.OnLeftAndRightClickListener<MDAlertDialog>() {
                            @Override
                            public void clickLeftButton(MDAlertDialog dialog, View view) {
                                dialog.dismiss();
                            }

                            @Override
                            public void clickRightButton(MDAlertDialog dialog, View view) {
                                // This local clockInfo shadows the field of the same name, so a
                                // pending add stays untouched.
                                ClockInfo clockInfo = ClockActivity.this.msglist.get(delIndex);
                                // Only sends the delete command; the row is removed when the band
                                // replies with status 0.
                                ClockActivity.this.delClock(clockInfo);
                                dialog.dismiss();
                            }
                        }).build()
                        .show();
                return true;
            }
        });
    }

    private ClockInfo clockInfo;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or empty results carry no data and return here, before the super call.
        if (data == null) return;
        if (resultCode == RESULT_OK) {
            clockInfo = (ClockInfo) data.getSerializableExtra("clockInfo");
            int index = data.getIntExtra("index", 0);
            // An index of -1 marks a new clock: it is sent with setClock and added to the list
            // only on the band's add reply. Any other index, including the default 0 when the
            // extra is missing, edits that row: the change command carries the old time, and the
            // list row is replaced at once.
            if (index == -1) {
                setClock(clockInfo);
            } else {
                changeClock(msglist.get(index), clockInfo);
                msglist.remove(index);
                msglist.add(index, clockInfo);
            }
            clockAdapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        clockAdapter.notifyDataSetChanged();
    }

    public void perMsg(byte[] msg) {


    }

    /**
     * Sends a change whose old and new clock are the same object, so the band receives the clock's
     * current time and week values again.
     */
    public void openClock(ClockInfo c) {
        changeClock(c, c);
    }

    //读
    public void readclock() {
        // Payload 01 01 00 is the read operation; Tools.makeSend builds the final frame from it.
        byte[] sendBt = Tools.makeSend(new byte[]{0x01, 0x01, 0x00});
        BleHandler.getInstance(getApplication()).sendMsg(sendBt);
    }

    //时 分 星期
    public void setClock(ClockInfo c) {
        // Add payload: operation 1, a zero byte, then hour, minute and the getweek value, each
        // cast to a byte, and a trailing zero.
        byte[] sendBt = Tools.makeSend(new byte[]{0x01, 0x01, 0x01, 0x00, (byte) c.c_hour, (byte) c.c_min, (byte) c.getweek(), 0x00});
        BleHandler.getInstance(getApplication()).sendMsg(sendBt);
    }

    int delIndex;

    public void delClock(ClockInfo c) {
        // The delete payload identifies the clock only by hour and minute, so two clocks at the
        // same time cannot be told apart.
        byte[] sendBt = Tools.makeSend(new byte[]{0x01, 0x01, 0x02, (byte) c.c_hour, (byte) c.c_min});
        BleHandler.getInstance(getApplication()).sendMsg(sendBt);
    }

    public void changeClock(ClockInfo oldclock, ClockInfo newclock) {
        // Change payload: operation 3, the old hour and minute, a zero byte, then the new hour,
        // minute and week, and a trailing zero.
        byte[] sendBt = Tools.makeSend(new byte[]{0x01,
                0x01,
                0x03,
                (byte) oldclock.c_hour,
                (byte) oldclock.c_min, 0x00, (byte) newclock.c_hour,
                (byte) newclock.c_min,
                (byte) newclock.getweek(), 0x00});
        BleHandler.getInstance(getApplication()).sendMsg(sendBt);

    }


}
