/*
 * Lets the user pick one of four workout modes and edit a custom program of up to five stages,
 * each with a title, a duration and a heart-rate range. The selected mode is stored as an int and
 * the stage list as a JSON array string, both in the "smartam" preferences. onCreate loads both,
 * fills the five fixed stage rows, wires their tap and long-press handlers, and marks the chosen
 * mode. Taps open wheel or text dialogs that write into the shared mlist objects and redraw. Save
 * stores the mode, then builds a command: modes 1 to 3 go through orderSend, and mode 4 encodes
 * the stage list in savemsg.
 */
package com.zalderia.health.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gghl.view.wheelcity.OnWheelChangedListener;
import com.gghl.view.wheelcity.WheelView;
import com.gghl.view.wheelcity.adapters.AbstractWheelTextAdapter;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.R;
import com.zalderia.health.action.MyOnClickListener;
import com.zalderia.health.tools.Tools;
import com.zalderia.health.view.CustomDialog;
import com.zalderia.health.view.MyAlertDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views are found by string tags rather than ids: mode rows are tagged 10000 to 40000, and stage
 * rows 200 to 600 in steps of 100, with child offsets +1, +2 and +3.
 */
public class WorkModeActivity extends BaseActivity {
	/**
	 * Root container that every tag lookup searches.
	 */
	LinearLayout conview;
	int selectTag=0,selectType=0;//锻炼阶段从0开始计数，最后一个值表示其中的某一项
	/**
	 * Holding values for the wheel dialogs, copied into the stage object only when that dialog's
	 * save button is pressed.
	 */
	int heartMin,heartMax,time;
	/**
	 * Stage list in display order; its index i maps to the row tagged 200+i*100.
	 */
	JSONArray mlist;
	/**
	 * Selected mode, 1 to 4; 4 means the custom stage program.
	 */
	int model=1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_mode);
		conview=(LinearLayout) findViewById(R.id.conview);
		changeTitle(getString(R.string.mode_select));
		showBack();
		// Edits and deletes change only mlist in memory; they reach preferences only here, because
		// both branches call savework.
		showRightText(getString(R.string.save), new MyOnClickListener() {

			@Override
			public void onClick(View v) {
				saveMode();
				if(model<4){
					orderSend(model);
				}else{
					savemsg();
				}
			}

		});
		// Mode rows are tagged 10000*(1..4), so dividing the tag by 10000 gives the mode number.
		for(int i=0;i<4;i++){
			int id=10000*(i+1);
			((LinearLayout)conview.findViewWithTag(id+"")).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// For example, tapping the row tagged 30000 sets model to 3.
					model=Integer.parseInt(arg0.getTag().toString())/10000;
					refSelect();
				}
			});
		}
		((TextView)findViewById(R.id.addtxt)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Capped at five because refview has only five row slots to fill.
				if(mlist.length()==5){
					return;	
				}
				JSONObject jl=new JSONObject();
				try {
					jl.put("title", getString(R.string.exercise_stage));
					jl.put("time", "20");
					jl.put("", "50");
					jl.put("", "120");
					mlist.put(jl);
					refview();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
		// Order matters: mlist must be loaded before refview reads its length, and model must be
		// read before refSelect marks it.
		model=getModel();
		readwork();
		refview();
		makeAction();
		refSelect();
	}
	/**
	 * Shows the check image (tag id+1, e.g. 20001) only on the row whose number equals model.
	 */
	public void refSelect(){
		for(int i=0;i<4;i++){
			int id=10000*(i+1);
			ImageView v=(ImageView) ((LinearLayout)conview.findViewWithTag(id+"")).findViewWithTag(id+1+"");
			// INVISIBLE rather than GONE keeps each row's layout width stable when the mark moves.
			v.setVisibility(View.INVISIBLE);
			if(i+1==model){
				v.setVisibility(View.VISIBLE);
			}
		}
	}
	/**
	 * Each of the five slots gets handlers even when it is hidden; a GONE row cannot be tapped, so
	 * handlers never fire for empty slots.
	 */
	public void makeAction(){
		for(int i=0;i<5;i++){
			int index=200+i*100;
			LinearLayout ll=(LinearLayout) conview.findViewWithTag(index+"");
			TextView ts=(TextView) conview.findViewWithTag(index+1+"");
			TextView time=(TextView) conview.findViewWithTag(index+2+"");
			TextView heart=(TextView) conview.findViewWithTag(index+3+"");
			ts.setOnClickListener(new Myclick());
			time.setOnClickListener(new Myclick());
			heart.setOnClickListener(new Myclick());
			ts.setOnLongClickListener(new MyLongClick());
			time.setOnLongClickListener(new MyLongClick());
			heart.setOnLongClickListener(new MyLongClick());
		}
	}
	/**
	 * Redraws all five slots from mlist; call it after any change to mlist or to one of its
	 * objects.
	 */
	public void refview(){
		for(int i=0;i<5;i++){
			int index=200+i*100;
			LinearLayout ll=(LinearLayout) conview.findViewWithTag(index+"");
			try {
				// Slots past the end of the list are hidden, so deleting a stage makes the last
				// visible row disappear.
				if(i<mlist.length()){
					ll.setVisibility(View.VISIBLE);
					JSONObject jl=mlist.getJSONObject(i);
					((TextView)conview.findViewWithTag(index+1+"")).setText(jl.getString("title"));
					((TextView)conview.findViewWithTag(index+2+"")).setText(jl.getString("time")+getString(R.string.minz));
					((TextView)conview.findViewWithTag(index+3+"")).setText(getString(R.string.heart)+jl.getString("")+"~"+jl.getString(""));
				}else{
					ll.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Loads the stage list from preferences, or builds a three-stage default on first run.
	 */
	public void readwork(){
		SharedPreferences msp=this.getSharedPreferences("smartam", MODE_PRIVATE);
		String modestr=msp.getString("workmode", null);
		if(modestr!=null){
			try {
				mlist=new JSONArray(modestr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			// The defaults are warm-up, exercise and completion stages lasting 10, 20 and 15
			// minutes.
			mlist=new JSONArray();
			try {
				JSONObject jl=new JSONObject();
				jl.put("title", getString(R.string.warm_up_stage));
				jl.put("time", "10");
				jl.put("", "40");
				jl.put("", "100");
				mlist.put(jl);
				JSONObject jl2=new JSONObject();
				jl2.put("title", getString(R.string.exercise_stage));
				jl2.put("time", "20");
				jl2.put("", "50");
				jl2.put("", "120");
				mlist.put(jl2);
				JSONObject jl3=new JSONObject();
				jl3.put("title", getString(R.string.completion_stage));
				jl3.put("time", "15");
				jl3.put("", "55");
				jl3.put("", "90");
				mlist.put(jl3);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// Persisting at once means later launches read the stored list instead of rebuilding
			// it.
			savework();
		}
	}
	/**
	 * Overwrites the whole stored list with the current mlist.
	 */
	public void savework(){
		SharedPreferences mSharedPreferences = this.getSharedPreferences("smartam", MODE_PRIVATE);
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		mEditor.putString("workmode", mlist.toString());
		mEditor.commit();
	}
	/**
	 * One handler for the title, time and heart views of every row; the tag alone tells which
	 * stage and which field was tapped.
	 */
	class Myclick implements View.OnClickListener{

		@Override
		public void onClick(View arg0) {
			// For example, tag 402 gives 202, so selectTag is 2 (third stage) and selectType is 2
			// (time).
			int tag=Integer.parseInt(arg0.getTag().toString())-200;
			selectTag=tag/100;
			selectType=tag%100;
			try {
				// The dialogs below keep this reference and change the stage object in place, so
				// no write-back into mlist is needed.
				final JSONObject j=mlist.getJSONObject(selectTag);
				if(selectType==1){
					LayoutInflater inflater1 = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
					final CustomDialog dialog = new CustomDialog(WorkModeActivity.this, R.style.mystyle);
					View dialogView = inflater1.inflate(R.layout.customdialog2, null);
					dialog.addContentView(dialogView,  new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					final EditText message = (EditText) dialogView
							.findViewById(R.id.message);
					message.setText(j.getString("title"));
					Button cbtn = (Button) dialogView.findViewById(R.id.cancel_btn);
					cbtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							dialog.dismiss();
						}
					});
					Button mbtn = (Button) dialogView.findViewById(R.id.confirm_btn);
					mbtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							try {
								// The edited title is stored only on confirm; cancel leaves the
								// object unchanged.
								j.put("title", message.getText().toString());
							} catch (JSONException e) {
								e.printStackTrace();
							}
							dialog.dismiss();
							refview();
						}
					});
					dialog.show();
				}else if(selectType==2){
					// Reset so that saving without moving the wheel stores 0, which matches the
					// wheel's starting item.
					time=0;
					View dialogtimeView = dialogTime();
					MyAlertDialog dialogTime=new MyAlertDialog(WorkModeActivity.this).builder()
							.setTitle(getString(R.string.ntime)).setView(dialogtimeView)
							.setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
								@Override
								public void onClick(View v) {}});
					dialogTime.setPositiveButton(getString(R.string.save), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								// Stored as an int; savemsg later reads it back with getString and
								// parseInt.
								j.put("time", time);
								refview();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}});
					dialogTime.show();
				}else if(selectType==3){
					// Both bounds start at 40, the first wheel value, because both wheels open at
					// item 0.
					heartMin=40;
					heartMax=40;
					View dialogtimeView = dialogHeart();
					MyAlertDialog dialogTime=new MyAlertDialog(WorkModeActivity.this).builder()
							.setTitle(getString(R.string.heart)).setView(dialogtimeView)
							.setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
								@Override
								public void onClick(View v) {}});
					dialogTime.setPositiveButton(getString(R.string.save), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								j.put("", heartMin);
								j.put("", heartMax);
								refview();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}});
					dialogTime.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
	/**
	 * Long press on any field of a row asks for confirmation, then removes that whole stage.
	 */
	class MyLongClick implements View.OnLongClickListener{

		@Override
		public boolean onLongClick(final View v) {
			Tools.showAlert2(WorkModeActivity.this, getString(R.string.delete)+"", new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					System.out.println(v.getTag());
					// Row index from the tag: tag 503 gives 303/100 = 3, the fourth stage.
					int index=(Integer.parseInt(v.getTag().toString())-200)/100;
					JSONArray ns=new JSONArray();
					for(int i=0;i<mlist.length();i++){
						if(i!=index){
							try {
								ns.put(mlist.get(i));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
					// A new array is built because the list is rebuilt without the removed entry,
					// and later entries move up one slot.
					mlist=ns;
					refview();
					arg0.dismiss();
				}});
			return true;
		}
		
	}
	/**
	 * Two wheels over the values 40 to 200 (161 items), one for each bound of the range.
	 */
	private View dialogHeart(){
		List<Integer> datas=new ArrayList<Integer>();
		for(int i=0;i<161;i++){
			datas.add(40+i);
		}
		View dialogwoman=LayoutInflater.from(WorkModeActivity.this).inflate(R.layout.wheelcity_cities_layout, null);
		final WheelView countryv = (WheelView) dialogwoman.findViewById(R.id.wheelcity_country);
		countryv.setVisibleItems(1);
		countryv.setViewAdapter(new CountryAdapter(WorkModeActivity.this,datas));
		final WheelView cityv= (WheelView) dialogwoman.findViewById(R.id.wheelcity_city);
		cityv.setVisibleItems(0);
		cityv.setViewAdapter(new CountryAdapter(WorkModeActivity.this,datas));
		countryv.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// The wheel position is offset by the first value; position 60 means 100.
				heartMin=(countryv.getCurrentItem()+40);
			}
		});
		cityv.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				heartMax=(cityv.getCurrentItem()+40);
			}
		});
		countryv.setCurrentItem(0);
		cityv.setCurrentItem(0);
		return dialogwoman;
	}
	/**
	 * One wheel over the minutes 0 to 60; since the list starts at 0, the position is the value.
	 */
	private View dialogTime(){
		List<Integer> datas=new ArrayList<Integer>();
		for(int i=0;i<61;i++){
			datas.add(i);
		}
		View dialogwoman=LayoutInflater.from(WorkModeActivity.this).inflate(R.layout.wheelcity_cities_layout2, null);
		final WheelView countryv = (WheelView) dialogwoman.findViewById(R.id.wheelcity_country);
		countryv.setVisibleItems(0);
		countryv.setViewAdapter(new CountryAdapter(WorkModeActivity.this,datas));
		countryv.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// No offset is needed here, unlike the heart wheels.
				time=(countryv.getCurrentItem());
			}
		});
		countryv.setCurrentItem(0);
		return dialogwoman;
	}
	
	/**
	 * Wheel adapter that shows each integer of the given list as text in the
	 * wheelcity_country_name view.
	 */
	private class CountryAdapter extends AbstractWheelTextAdapter{
		List<Integer> list=new ArrayList<Integer>();
		protected CountryAdapter(Context context,List<Integer> list) {
			super(context, R.layout.wheelcity_country_layout, NO_RESOURCE);
			this.list=list;
			setItemTextResource(R.id.wheelcity_country_name);
		}
		
		@Override
		public View getItem(int index, View convertView, ViewGroup parent) {
			View view = super.getItem(index, convertView, parent);
			return view;
		}
		
		@Override
		public int getItemsCount() {
			return list.size();
		}
		
		@Override
		protected CharSequence getItemText(int index) {
			// The position indexes directly into the list, so the wheel has exactly list.size()
			// entries.
			return ""+String.valueOf(list.get(index));
		}
	}
	/**
	 * Stores the list, then packs it into a byte frame: a fixed first byte, the total length, the
	 * stage count, then three bytes per stage.
	 */
	public void savemsg(){
		savework();
		// For example, three stages give 3+3*3 = 12 bytes; five stages, the most allowed, give 18.
		int length=3+3*mlist.length();
		byte[] data=new byte[length];
		data[0]=(byte) 0xd7;
		// The & 0xff keeps only the low 8 bits; the lengths here are at most 18, so they fit.
		data[1]=(byte) (length&0xff);
		data[2]=(byte) (mlist.length()&0xff);
		for(int i=0;i<mlist.length();i++){
			try {
				JSONObject jl=mlist.getJSONObject(i);
				// Each stage writes its time and its two heart values in turn; heart values up to
				// 200 still fit in an unsigned byte.
				data[i*3+3]=(byte) (Integer.parseInt(jl.getString("time"))&0xff);
				data[i*3+4]=(byte) (Integer.parseInt(jl.getString(""))&0xff);
				data[i*3+5]=(byte) (Integer.parseInt(jl.getString(""))&0xff);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The finished frame is passed to Tools.makeCRC16.
		byte[] d=Tools.makeCRC16(data);
		List<byte[]> datas=new ArrayList<byte[]>();
		datas.add(d);
	}
	/**
	 * Used on save for modes 1 to 3; it stores the stage list first, just as savemsg does.
	 */
	public void orderSend(int m){
		savework();
		if(m==1){
			byte[] d=Tools.makeCRC16(new byte[]{});
			List<byte[]> datas=new ArrayList<byte[]>();
			datas.add(d);
		}else if(m==2){
			byte[] d=Tools.makeCRC16(new byte[]{});
			List<byte[]> datas=new ArrayList<byte[]>();
			datas.add(d);
		}else if(m==3){
			byte[] d=Tools.makeCRC16(new byte[]{});
			List<byte[]> datas=new ArrayList<byte[]>();
			datas.add(d);
		}
	}
	/**
	 * Persists only the selected mode under "wmode"; the stage list is written separately by
	 * savework.
	 */
	public void saveMode(){
		SharedPreferences mSharedPreferences = this.getSharedPreferences("smartam", MODE_PRIVATE);
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		mEditor.putInt("wmode", model);
		mEditor.commit();
	}
	/**
	 * Defaults to mode 1 when nothing has been saved yet.
	 */
	public int getModel(){
		SharedPreferences msp=this.getSharedPreferences("smartam", MODE_PRIVATE);
		int m=msp.getInt("wmode", 1);
		return m;
	}
}
