/*
 * Shows one row per notification source with a title, a fixed icon and an on/off switch. Switch
 * states are read from Tools.readNoti on every bind, and each toggle is forwarded to the hosting
 * NotificationActivity, so the context given to the constructor must be that activity. A row's
 * icon is picked from ids by its position, so rows and icons match by order.
 */
package com.zalderia.health.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalderia.health.R;
import com.zalderia.health.action.OnChangeListener;
import com.zalderia.health.setting.NotificationActivity;
import com.zalderia.health.tools.Tools;
import com.zalderia.health.ui.SwitchButton;

import java.util.List;

public class NotificationAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{

	private List<String> list;
	private Context context;
	/**
	 * the inflater to generate the view of each item
	 */
	private LayoutInflater mInflater;
	/**
	 * Reread on every getView call, so each switch shows the stored state at the moment its row is
	 * bound.
	 */
	List<Integer> openList;
	private int[] ids;
	public NotificationAdapter(Context context,List<String> list) {
		this.list = list;
		this.context = context;
		mInflater = LayoutInflater.from(context);
		// Icons are looked up by row position, so every row position must be below 19 to find an
		// icon.
		ids = new int[19];
		ids[0]= R.mipmap.call_phone;//来电
		ids[1]= R.mipmap.information;//短信
		ids[2]= R.mipmap.wechat;//微信
		ids[3]= R.mipmap.qq;//QQ
		ids[4]= R.mipmap.sina;//新浪微博
		ids[5]= R.mipmap.facebook;//FaceBook
		ids[6]= R.mipmap.twitter;//twitter
		ids[7]= R.mipmap.whatsapp;//WhatsApp
		ids[8]= R.mipmap.messenger;//Messenger
		ids[9]= R.mipmap.instagram;//instagram
		ids[10]= R.mipmap.linked_in;//linkedin
		ids[11]= R.mipmap.skype;//Skype
		ids[12]= R.mipmap.line;//Line
		ids[13]= R.mipmap.snapchat;//snapchat
		ids[14]= R.mipmap.icon_push_telegram;//telegram
		ids[15]= R.mipmap.icon_push_mail;//邮件
		ids[16]= R.mipmap.notify_viber;//viber
		ids[17]= R.mipmap.notify_other;
		ids[18]= R.mipmap.icon_push_other;

	}


	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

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
		NotiViewHolder viewholder;
		if(convertView==null){
			convertView = mInflater.inflate(R.layout.item_noti, parent, false);
			viewholder = new NotiViewHolder();
			viewholder.title = (TextView)convertView.findViewById(R.id.title);
			viewholder.switchButton = (SwitchButton)convertView.findViewById(R.id.switchButton);
			viewholder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			convertView.setTag(viewholder);
		}else{
			viewholder = (NotiViewHolder) convertView.getTag();
		}
		openList = Tools.readNoti(context);
		viewholder.title.setText(list.get(position));
		// The new listener replaces any left from a recycled row and reports position+1, the same
		// shifted index used to read openList below; row 0 reports index 1.
		viewholder.switchButton.setOnChangeListener(new OnChangeListener() {

			@Override
			public void onChange(SwitchButton sb, boolean state) {
				((NotificationActivity)context).onChange(position+1, state);
			}

		});
		// the stored switch states are offset by one from the list positions
		if(openList.get(position+1)==1){
			viewholder.switchButton.setmSwitchOn(true);
		}else{
			viewholder.switchButton.setmSwitchOn(false);
		}
		viewholder.iv_icon.setImageResource(ids[position]);
		return convertView;
	}
	public static class NotiViewHolder{
		TextView title;
		SwitchButton switchButton;
		ImageView iv_icon;
	}
}
