/*
 * Runs a timed live temperature test against a BLE device by queuing commands on MyBleService. A
 * start or stop command sets is_syning, and Handler messages 2 and 3 resend it until a device
 * reply clears that flag or three retries pass. A successful reply toggles is_starting. While the
 * test runs, message 0 fires once a second: it sends a reading request and advances the countdown
 * and progress until total_time. Message 1 then sends stop. Temperature replies from SubObserver
 * update the display, converted to Fahrenheit when Tools.readUnit(4, …) returns 1.
 */
package com.zalderia.health.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.R;
import com.zalderia.health.observer.SubObserver;
import com.zalderia.health.service.MyBleService;
import com.zalderia.health.tools.NetTools;
import com.zalderia.health.tools.Tools;
import com.zalderia.health.ui.SimpleRoundProgress;

import java.math.BigDecimal;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class RealTempActivity extends BaseActivity implements Observer,View.OnClickListener{
    private TextView tv_real_countdown_time;
    private SimpleRoundProgress progress;
    private Button btn;
    private TextView tv_real_temp;
    private TextView tv_real_temp_unit;
    private boolean is_starting = false;
    /**
     * Test length in seconds; one message-0 tick is one second, so 600 gives a 10:00 countdown.
     */
    private int total_time = 600;
    private int count = 0;
    private MyBleService myBleService;
    /**
     * True from sending a start or stop command until a matching reply arrives. While true, button
     * clicks are ignored and the retry messages keep resending.
     */
    private boolean is_syning = false;
    /**
     * Retry counter shared by the start retries (message 2) and the stop retries (message 3). It
     * resets only at 3 or on a successful reply.
     */
    private int count_syning;
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Checking is_starting means a tick still queued after the test stopped does nothing.
            if (msg.what == 0&&is_starting){
                count++;
                // Integer scaling of elapsed ticks onto 0..600; with total_time 600 it equals
                // count, so count 300 gives 300.
                progress.setProgress(count*600/total_time);
                tv_real_countdown_time.setText(TimeToString(total_time-count));
                if (count>=total_time){
                    // Stops ticking and sends stop 500 ms later. is_starting stays true until the
                    // device confirms.
                    handler.removeMessages(0);
                    handler.sendEmptyMessageDelayed(1,500);
                    btn.setText(getString(R.string.real_time_temp_test_start));
                }else {
                    sendRealTempmMsg();
                    // Removing before re-posting keeps at most one pending tick.
                    handler.removeMessages(0);
                    handler.sendEmptyMessageDelayed(0,1000);
                }
            }else if(msg.what == 1){
                sendStopMonitoringMsg();
                handler.sendEmptyMessageDelayed(3,2000);
            }else if(msg.what == 2){
                if(is_syning){
                    // Starting from 0, the counter runs 0→1→2→3 with a resend at each step. That
                    // gives three retries after the first send, then retrying stops with is_syning
                    // cleared.
                    if(count_syning == 3){
                        is_syning = false;
                        count_syning = 0;
                    }else {
                        handler.sendEmptyMessageDelayed(2,1000);
                        count_syning++;
                        sendStartMonitoringMsg();//开始监控
                    }
                }
            }else if(msg.what == 3){
                if(is_syning){
                    if(count_syning == 3){
                        is_syning = false;
                        count_syning = 0;
                    }else {
                        handler.sendEmptyMessageDelayed(3,2000);
                        count_syning++;
                        sendStopMonitoringMsg();
                    }
                }
            }
            return false;
        }
    });


    /**
     * Formats seconds as zero-padded mm:ss, for example 125 gives "02:05" and 600 gives "10:00".
     * Minutes are not capped, so 6000 gives "100:00".
     */
    private String TimeToString(int second) {

        String m,s;
        if(second/60 < 10){
            m = "0"+second/60;
        }else{
            m = second/60 +"";
        }
        if(second%60 <10){
            s = "0"+second%60;
        }else{
            s = second%60 +"";
        }
        String FinalTime = m + ":" + s;
        return FinalTime;
    }

    @Override
    public void update(Observable observable, Object data) {
        Map<String, Object> mapTarget = (Map<String, Object>) data;
        final int key = Integer.parseInt(mapTarget.get("key").toString());
        if (key == 1) {
            byte[] value = (byte[]) mapTarget.get("");
            if (value == null) return;
            // Any reply starting 0x03, 0x18 answers a start or stop command. Whether it starts or
            // stops the test depends only on the current is_starting, not on which command was
            // sent. The first tick comes 3 seconds after a start is confirmed.
            if(value[0] == 0x03 && value[1] == 0x18){
                is_syning = false;
                if(value[4] ==0){
                    count_syning = 0;
                    if(!is_starting){
                        count = 0;
                        is_starting = true;
                        btn.setText(getString(R.string.real_time_temp_test_stop));
                        handler.sendEmptyMessageDelayed(0,3000);
                    }else{
                        is_starting = false;
                        btn.setText(getString(R.string.real_time_temp_test_start));
                        handler.removeMessages(0);
                    }
                }else {
                    // is_syning is already cleared above, so the button works again after a failed
                    // reply.
                    Tools.showAlert3(this,getString(R.string.save_failed));
                }
            }else if(value[0] == 0x02 && value[1] == 0x0e){
                // Bytes 4 and 5, read unsigned, are joined with a dot, so 36 and 5 give "36.5". In
                // Fahrenheit this becomes 36.5*1.8+32 = 97.7, rounded half-up to one decimal.
                String temp = (value[4]&0xFF) + "." + (value[5]&0xFF);
                if(Tools.readUnit(4,this)==1){
                    double a1 = Double.parseDouble(temp);
                    double a2 = a1*1.8+32;
                    BigDecimal bigker = new BigDecimal(a2);
                    BigDecimal bigker1 = bigker.setScale(1,BigDecimal.ROUND_HALF_UP);
                    double doubleValue1 = bigker1.doubleValue();
                    temp = doubleValue1 + "";
                    tv_real_temp_unit.setText("");
                }else {
                    tv_real_temp_unit.setText("");
                }
                tv_real_temp.setText(temp);
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_real_temp);
        myBleService = MyBleService.getInstance();
        // Set here before the sends below, which run while the activity is still being created.
        _context = this;
        showBack();
        changeTitle(getString(R.string.real_time_temp_test));
        if (NetTools.isMecare()) {
            ImmersionBar.with(this)
                    .statusBarDarkFont(true, 0.2f)
                    .navigationBarDarkIcon(true, 0.2f)
                    .init();
        } else  Tools.setBarColor(this, findViewById(R.id.view));
        initView();
        // Sends the first start right away and schedules message 2 to resend it if no reply
        // arrives.
        sendStartMonitoringMsg();
        handler.sendEmptyMessageDelayed(2,1000);
    }

    private void initView(){
        tv_real_countdown_time = (TextView) findViewById(R.id.tv_real_countdown_time);
        progress = (SimpleRoundProgress) findViewById(R.id.srp_stroke);
        btn = (Button) findViewById(R.id.btn_real_time_temp_test);
        btn.setOnClickListener(this);
        tv_real_temp = (TextView) findViewById(R.id.tv_real_temp);
        tv_real_temp_unit = (TextView) findViewById(R.id.tv_real_temp_unit);
    }

    private void sendStartMonitoringMsg(){
        // Set before queuing so that onClick and message 3 see the command as pending.
        is_syning = true;
        byte[] msg= new byte[]{};
        myBleService.pushQueue(Tools.makeSend(msg));
    }

    private void sendStopMonitoringMsg(){
        is_syning = true;
        byte[] msg= new byte[]{};
        myBleService.pushQueue(Tools.makeSend(msg));
    }

    private void sendRealTempmMsg(){
        byte[] msg= new byte[]{};
        myBleService.pushQueue(Tools.makeSend(msg));
    }

    @Override
    public void onClick(View view) {
        // Blocks a second command while the previous start or stop is still unconfirmed.
        if(is_syning){
            return;
        }
        int id = view.getId();
        if(id == R.id.btn_real_time_temp_test){
            // Stopping cancels ticks and sends stop after 500 ms; starting sends start and
            // schedules its retry.
            if(is_starting){
                handler.removeMessages(0);
                handler.sendEmptyMessageDelayed(1,500);
            }else {
                sendStartMonitoringMsg();//开始监控
                handler.sendEmptyMessageDelayed(2,1000);
            }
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
    protected void onDestroy() {
        super.onDestroy();
        // If a test is still running, ticks are cancelled and message 1 is posted to the same
        // handler, so a stop command is still queued after the screen closes.
        if(is_starting){
            is_starting = false;
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(1,500);
        }
    }
}
