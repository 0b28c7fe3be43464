/*
 * Builds the rows of a settings list that is hosted by SetActivity. The context is cast to
 * SetActivity to read its fields and to call its methods. getView inflates or reuses a row and
 * clears the values left from the row's last use. It then adds a switch listener and passes the
 * position to setFunction, where each index from 0 to 18 picks one feature. Each feature's row
 * appears only when the matching ProductUtil check allows it. Values shown in rows come from
 * SharedPreferences, from Tools readers, from the connected BLE device name and from SetActivity
 * fields. Switch toggles go back to SetActivity, routed by the tag that setFunction stores on the
 * switch.
 */
package com.zalderia.health.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalderia.health.R;
import com.zalderia.health.action.OnChangeListener;
import com.zalderia.health.product.ProductUtil;
import com.zalderia.health.setting.SetActivity;
import com.zalderia.health.tools.BleHandler;
import com.zalderia.health.tools.Tools;
import com.zalderia.health.ui.SwitchButton;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SetAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	private LayoutInflater mInflater;
	private List<String> list;
	private Context	context;


	/**
	 * The context must be a SetActivity, because getView and setFunction cast it to reach that
	 * activity's fields and methods.
	 */
	public SetAdapter(Context context,List<String> list) {
		this.list=list;
		this.context=context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup viewGroup) {
		SetViewHolder holder;
		// Rows are recycled, so the holder stored as the view tag saves a findViewById call for
		// each child on every bind.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_set, viewGroup, false);
			holder = new SetViewHolder();
			holder.brader=convertView.findViewById(R.id.brader);
			holder.imageView=(ImageView)convertView.findViewById(R.id.jiantou);
			holder.switchButton=(SwitchButton)convertView.findViewById(R.id.switchButton);
			holder.title=(TextView)convertView.findViewById(R.id.title);
			holder.contxt=(TextView)convertView.findViewById(R.id.comtxt);
			holder.skinColor=(ImageView)convertView.findViewById(R.id.iv_content);
			holder.lay_item_set = (LinearLayout)convertView.findViewById(R.id.lay_item_set);
			holder.img_icon = (ImageView)convertView.findViewById(R.id.img_icon);
			convertView.setTag(holder);
		} else {
			holder = (SetViewHolder) convertView.getTag();
		}

		holder.title.setText(list.get(i));

		// These resets clear text and state left behind by the row this view last showed. A branch
		// in setFunction that sets no text therefore shows an empty value.
		holder.title.setTextColor(Color.BLACK);
		holder.contxt.setText("");
		holder.skinColor.setVisibility(View.GONE);
		
		// The listener is replaced on each bind and chooses its action from the switch tag. Tag
		// "9" saves the lift-to-brighten setting, tag "18" saves SOS, and tag "1" sends the open
		// or close notice.
		holder.switchButton.setOnChangeListener(new OnChangeListener() {
			@Override
			public void onChange(SwitchButton sb, boolean state) {
				if(sb.getTag().toString().equals("1")){
					if(state){
						((SetActivity)context).sendNotopen();
					}else{
						((SetActivity)context).sendNotclose();
					}
				}else if(sb.getTag().toString().equals("18")){
					((SetActivity)context).saveSos(state);
                }else if (sb.getTag().toString().equals("9")){
					((SetActivity)context).saveFw(state);
				}

			}

		});

		// Runs after the resets, so each branch only has to set the parts it changes.
		setFunction(i, holder);

		return convertView;
	}

	/**
	 * 根据不同产品设置不同的功能
	 */
	private void setFunction(int i, SetViewHolder holder){
		switch (i){
			case 0:
				//表盘
				holder.brader.setVisibility(View.VISIBLE);
				if(ProductUtil.isShowDial(context)){
					holder.contxt.setVisibility(View.GONE);
					holder.lay_item_set.setVisibility(View.VISIBLE);
					holder.img_icon.setImageResource(R.drawable.icon_dial);
					holder.switchButton.setVisibility(View.GONE);
				}else{
					holder.lay_item_set.setVisibility(View.GONE);
				}
				break;
			case 1:
				//主题
				holder.brader.setVisibility(View.GONE);
				// The theme row shows only when the dial row does not. The label adds one to
				// selectTheme, so a selectTheme of 0 shows Theme string followed by "1".
				if (ProductUtil.isShowTheme(context) && !ProductUtil.isShowDial(context)){
					holder.lay_item_set.setVisibility(View.VISIBLE);
					holder.contxt.setVisibility(View.VISIBLE);
					holder.switchButton.setVisibility(View.GONE);
					holder.img_icon.setImageResource(R.drawable.icon_theme);
					holder.contxt.setText(context.getString(R.string.Theme) + (((SetActivity)context).selectTheme + 1));
				}else{
					holder.lay_item_set.setVisibility(View.GONE);
				}
				break;
			case 2:
				//通知
				holder.brader.setVisibility(View.VISIBLE);
				if(ProductUtil.isShowInformation(context)){
					holder.contxt.setVisibility(View.GONE);
					holder.lay_item_set.setVisibility(View.VISIBLE);
					holder.img_icon.setImageResource(R.drawable.icon_notifycation);
					holder.switchButton.setVisibility(View.GONE);
				}else{
					holder.lay_item_set.setVisibility(View.GONE);
				}
				break;
			case 3:// 久坐
				holder.brader.setVisibility(View.GONE);
				if(ProductUtil.isShowLongSitting(context)){
					holder.lay_item_set.setVisibility(View.VISIBLE);
					holder.switchButton.setVisibility(View.GONE);
					holder.img_icon.setImageResource(R.drawable.icon_longsit);
					holder.contxt.setVisibility(View.VISIBLE);
					SharedPreferences preLongSit = context.getSharedPreferences(
							"smartam", Context.MODE_PRIVATE);
					String longSit = preLongSit.getString("longsit", null);
					// If the saved JSON is missing or cannot be parsed, the value stays empty from
					// the reset in getView.
					if (longSit != null) {
						JSONObject jsonObject = null;
						try {
							jsonObject = new JSONObject(longSit);
							int sit = jsonObject.getInt("remindGap");
							// remindGap counts 15-minute steps, so a remindGap of 2 shows 30
							// followed by the minutes string.
							holder.contxt.setText(sit * 15
									+ context.getResources().getString(
									R.string.minz));

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}else{
					holder.lay_item_set.setVisibility(View.GONE);
				}
				break;
			case 4:// 闹钟
				holder.brader.setVisibility(View.GONE);
				holder.contxt.setVisibility(View.GONE);
				holder.lay_item_set.setVisibility(View.VISIBLE);
				holder.switchButton.setVisibility(View.GONE);
				holder.img_icon.setImageResource(R.drawable.icon_alarm);
				int alarmCount = ProductUtil.alarmCount(context);
				// A product with no alarms hides the row that was made visible just above.
				if (alarmCount == 0){
					holder.lay_item_set.setVisibility(View.GONE);
				}
				break;
			case 5:// 自助测量
				holder.contxt.setVisibility(View.VISIBLE);
				holder.lay_item_set.setVisibility(View.VISIBLE);
				holder.switchButton.setVisibility(View.GONE);
				holder.img_icon.setImageResource(R.drawable.icon_heart_self);
				holder.brader.setVisibility(View.GONE);
				// An autoH of 0 shows the close string; any other value, such as 30, shows "30"
				// followed by the minutes string.
				if (((SetActivity)context).autoH == 0) {
					holder.contxt.setText(context.getResources().getString(
							R.string.close));
				} else {
					holder.contxt.setText(String.format("%d%s", ((SetActivity)context).autoH,
							context.getResources().getString(R.string.minz)));
				}
				break;
			case 6:// 体温检测
				holder.brader.setVisibility(View.GONE);
				if(ProductUtil.isShowTemp(context)){
					holder.lay_item_set.setVisibility(View.VISIBLE);
					holder.contxt.setVisibility(View.GONE);
					holder.switchButton.setVisibility(View.GONE);
					holder.img_icon.setImageResource(R.drawable.icon_temp);
				}else{
					holder.lay_item_set.setVisibility(View.GONE);
				}
				break;
			case 7:// 防丢
				holder.brader.setVisibility(View.GONE);
				holder.contxt.setVisibility(View.GONE);
				holder.lay_item_set.setVisibility(View.VISIBLE);
				holder.switchButton.setVisibility(View.GONE);
				holder.img_icon.setImageResource(R.drawable.icon_antilost);
				boolean isShowAntiLost = ProductUtil.isShowAntiLost(context);
				if (!isShowAntiLost){
					holder.lay_item_set.setVisibility(View.GONE);
				}
				break;
			case 8: //心跳报警
				holder.brader.setVisibility(View.GONE);
				if(ProductUtil.isShowHeartAlarm(context)){
					holder.lay_item_set.setVisibility(View.VISIBLE);
					holder.contxt.setVisibility(View.VISIBLE);
					holder.switchButton.setVisibility(View.GONE);
					holder.img_icon.setImageResource(R.drawable.icon_heart_alarm);
					// A stored value of 0 leaves the text empty instead of showing "0".
					if (Tools.readDv(context) != 0) {
						holder.contxt.setText(Tools.readDv(context) + "");
					}
				}else{
					holder.lay_item_set.setVisibility(View.GONE);
				}
				break;
			case 9: //抬手亮屏
				holder.brader.setVisibility(View.GONE);
				if(ProductUtil.isShowLiftBright(context)){
					holder.lay_item_set.setVisibility(View.VISIBLE);
					holder.contxt.setVisibility(View.VISIBLE);
					// The tag routes this switch to saveFw in the listener, and its state starts
					// from the stored value.
					holder.switchButton.setTag("" + i);
					holder.switchButton.setVisibility(View.VISIBLE);
					holder.switchButton.setmSwitchOn(Tools.readFw(context));
					holder.img_icon.setImageResource(R.drawable.icon_bright);
				}else{
					holder.lay_item_set.setVisibility(View.GONE);
				}
				break;
			case 10: //心电手势
				holder.brader.setVisibility(View.GONE);
				if(ProductUtil.isShowECG(context)){
					holder.lay_item_set.setVisibility(View.VISIBLE);
					holder.contxt.setVisibility(View.VISIBLE);
					holder.switchButton.setVisibility(View.GONE);
					holder.img_icon.setImageResource(R.drawable.icon_wearposition);
					if(Tools.readHan(context) == 0){
						holder.contxt.setText(context.getString(R.string.left_hand));
					}else{
						holder.contxt.setText(context.getString(R.string.right_hand));
					}
				}else{
					holder.lay_item_set.setVisibility(View.GONE);
				}
				break;
			case 11: //屏幕强度
				holder.brader.setVisibility(View.GONE);
				holder.contxt.setVisibility(View.VISIBLE);
				holder.lay_item_set.setVisibility(View.VISIBLE);
				holder.switchButton.setVisibility(View.GONE);
				holder.img_icon.setImageResource(R.drawable.icon_bright_screen);

				// defaultNum is 2 for device names that contain "E66" and 1 for other names. It is
				// a field, so with no device or name it keeps whatever value it last held.
				if(BleHandler.getInstance(context).myDevice != null && BleHandler.getInstance(context).myDevice.getName() != null){
					if(BleHandler.getInstance(context).myDevice.getName().contains("E66")){
						defaultNum = 2;
					} else {
						defaultNum = 1;
					}
				}

				int screenintensity = Tools.readInt("screenintensity",context,defaultNum);
				// The stored value -1 means not set. Values 0, 1 and 2 map to low, middle and
				// high, and any other value leaves the text empty.
				if(screenintensity != -1){
					switch (screenintensity){
						case 0:
							holder.contxt.setText(context.getString(R.string.screen_intensity_low));
							break;
						case 1:
							holder.contxt.setText(context.getString(R.string.screen_intensity_middle));
							break;
						case 2:
							holder.contxt.setText(context.getString(R.string.screen_intensity_high));
							break;
					}
				}else{
					holder.contxt.setText(context.getString(R.string._notset));
				}
				break;
			case 12: //消息免打扰
				holder.brader.setVisibility(View.GONE);
				if(ProductUtil.isShowNotitoggle(context)){
					holder.lay_item_set.setVisibility(View.VISIBLE);
					holder.contxt.setVisibility(View.GONE);
					holder.switchButton.setVisibility(View.GONE);
					holder.img_icon.setImageResource(R.drawable.icon_disturb);
				}else{
					holder.lay_item_set.setVisibility(View.GONE);
				}
				break;
			case 13: //回复出厂设置
				holder.brader.setVisibility(View.GONE);
				if(ProductUtil.isShowFactorySetting(context)){
					holder.lay_item_set.setVisibility(View.VISIBLE);
					holder.contxt.setVisibility(View.GONE);
					holder.switchButton.setVisibility(View.GONE);
					holder.img_icon.setImageResource(R.drawable.icon_reset);
				}else{
					holder.lay_item_set.setVisibility(View.GONE);
				}
				break;
			case 14: //关于
				holder.brader.setVisibility(View.GONE);
				if(ProductUtil.isShowSetInfo(context)){
					holder.lay_item_set.setVisibility(View.VISIBLE);
					holder.contxt.setVisibility(View.GONE);
					holder.switchButton.setVisibility(View.GONE);
					holder.img_icon.setImageResource(R.drawable.icon_aboutus);
				}else{
					holder.lay_item_set.setVisibility(View.GONE);
				}
				holder.switchButton.setVisibility(View.GONE);
				break;
			case 15: //拍照
				holder.brader.setVisibility(View.GONE);
				if(ProductUtil.isShowTakePhoto(context)){
					holder.lay_item_set.setVisibility(View.VISIBLE);
					holder.contxt.setVisibility(View.GONE);
					holder.switchButton.setVisibility(View.GONE);
					holder.img_icon.setImageResource(R.drawable.icon_take_photo);
				}else {
					holder.lay_item_set.setVisibility(View.GONE);
				}
				break;
			case 16: //女性经期
				holder.brader.setVisibility(View.GONE);
				// The row also requires the stored sex value to be 1.
				if(ProductUtil.isShowFemalePhysiologicalCycle(context) && Tools.readSex(context)==1){
					holder.lay_item_set.setVisibility(View.VISIBLE);
					holder.contxt.setVisibility(View.GONE);
					holder.switchButton.setVisibility(View.GONE);
					holder.img_icon.setImageResource(R.drawable.icon_female_cycle);
				}else{
					holder.lay_item_set.setVisibility(View.GONE);
				}
				break;
			case 17: //联系人
				holder.brader.setVisibility(View.GONE);
				if(ProductUtil.isShowContacts(context)){
					holder.lay_item_set.setVisibility(View.VISIBLE);
					holder.contxt.setVisibility(View.GONE);
					holder.switchButton.setVisibility(View.GONE);
					holder.img_icon.setImageResource(R.drawable.icon_contacts);
				}else{
					holder.lay_item_set.setVisibility(View.GONE);
				}
				break;
			case 18: //SOS
				holder.brader.setVisibility(View.GONE);
				if (ProductUtil.isHasSos(context)){
					holder.lay_item_set.setVisibility(View.VISIBLE);
					holder.contxt.setVisibility(View.GONE);
					// The tag routes this switch to saveSos in the listener, and its state starts
					// from the stored SOS value.
					holder.switchButton.setTag(""+i);
					holder.switchButton.setVisibility(View.VISIBLE);
					holder.switchButton.setmSwitchOn(Tools.readSos(context));
					holder.img_icon.setImageResource(R.drawable.icon_sos);
				}else{
					holder.lay_item_set.setVisibility(View.GONE);
				}
				break;
			default:
				// Positions past 18 have no feature, so the row is hidden.
				holder.lay_item_set.setVisibility(View.GONE);
		}
	}
	public static class SetViewHolder {
		View brader;
		ImageView imageView;
		TextView title;
		TextView contxt;
		SwitchButton switchButton;
		ImageView skinColor;
        LinearLayout lay_item_set;
        ImageView img_icon;
	}
	/**
	 * Kept across binds and read by case 11 as the default brightness level.
	 */
	private int defaultNum = 1;
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {

		
	}

}
