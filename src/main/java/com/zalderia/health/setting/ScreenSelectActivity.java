/*
 * Lets the user pick one of three screen brightness levels and sends it to the watch. The adapter
 * records the tapped row in select1, and Save, debounced by Tools.isFastClick, queues a brightness
 * command on MyBleService. The device's reply arrives as a BrightnessSettingData event. On result
 * 0 the level is saved under "screenintensity", RESULT_OK is set and the screen closes; otherwise
 * a failure alert shows and the screen stays open.
 */
package com.zalderia.health.setting;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.gyf.immersionbar.ImmersionBar;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.R;
import com.zalderia.health.action.MyOnClickListener;
import com.zalderia.health.adapter.ScreenSelectAdapter;
import com.zalderia.health.event.BrightnessSettingData;
import com.zalderia.health.service.MyBleService;
import com.zalderia.health.tools.NetTools;
import com.zalderia.health.tools.Tools;
import com.zalderia.health.write.ProtocolWriter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ScreenSelectActivity extends BaseActivity{
ListView listview;
ScreenSelectAdapter screenSelectAdapter;
private MyBleService myBleService;
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_screen_select);
		EventBus.getDefault().register(this);
		myBleService = MyBleService.getInstance();
		changeTitle(getString(R.string.screen_intensity));
		_context = this;
		showBack();
		if(NetTools.isMecare()){
			ImmersionBar.with(this).statusBarDarkFont(true,0.2f).navigationBarDarkIcon(true,0.2f).init();
		}else {
			Tools.setBarColor(this, findViewById(R.id.view));
		}
		showRightText(getString(R.string.save),new MyOnClickListener(){
            @Override
            public void onClick(View v) {
                if(!Tools.isFastClick()){
                    unitsave();
                }
            }
        });
		listview = (ListView)findViewById(R.id.listview);
		// Row order fixes the byte sent: low 0, middle 1, high 2.
		List<String> list = new ArrayList<String>();
		list.add(getString(R.string.screen_intensity_low));
		list.add(getString(R.string.screen_intensity_middle));
		list.add(getString(R.string.screen_intensity_high));
		screenSelectAdapter = new ScreenSelectAdapter(_context, list);
		listview.setAdapter(screenSelectAdapter);
		listview.setOnItemClickListener(screenSelectAdapter);
	}

	public void unitsave(){
		// A select1 of -1 means no row was chosen, which shows the not-set toast instead of
		// sending.
		int value=screenSelectAdapter.select1;
		Log.d("uuuu",value+"");
		if(screenSelectAdapter.select1!=-1){
			switch (screenSelectAdapter.select1){
				case 0:
					myBleService.pushQueue(ProtocolWriter.writeForBrightnessSetting((byte)0));
					break;
				case 1:
					myBleService.pushQueue(ProtocolWriter.writeForBrightnessSetting((byte)1));
					break;
				case 2:
					myBleService.pushQueue(ProtocolWriter.writeForBrightnessSetting((byte)2));
					break;
				default:
					break;
			}
		}else{
			Toast.makeText(this, R.string._notset, Toast.LENGTH_LONG).show();
		}
	}
	@Subscribe
	public void onBrightnessSettingData(BrightnessSettingData message){
		// Only a result of 0 counts as success; the value saved is select1 at the time the reply
		// arrives.
		if(message.getResult()==0){
			Tools.showAlert3(ScreenSelectActivity.this, getString(R.string.save_success));
			Tools.saveInt("screenintensity", screenSelectAdapter.select1, _context);
			setResult(-1);
			finish();
		}else{
			Tools.showAlert3(ScreenSelectActivity.this, getString(R.string.save_failed));
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the subscriber registered in onCreate, so no later reply reaches a destroyed
		// screen.
		EventBus.getDefault().unregister(this);
	}
}
