/*
 * Shows a friend list where each row has a round avatar loaded through Glide, a display name and a
 * remark button. Data arrives through the constructor or setNewData, which also refreshes the
 * list, and the caller may register callbacks for avatar taps and remark taps. getView reuses rows
 * through a FriendViewHolder tag and on each bind attaches new click listeners that capture that
 * row's current DataBean, so a recycled row reports the item it now shows rather than the one it
 * showed before.
 */
package com.zalderia.health.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zalderia.health.R;
import com.zalderia.health.model.FriendListBean;

import java.util.ArrayList;
import java.util.List;

public class HomeFriendListAdapter extends BaseAdapter {
    private List<FriendListBean.DataBean> dataList; //.从FriendListBean类由data数组中的DataBean类的集合
    private Context context;
    private RequestOptions requestOptions;
    private OnClickItemRemarkListener onClickItemRemarkListener;
    private OnClickItemHeaderListener onClickItemHeaderListener;

    //. 创建一个适配器HomeFriendListAdapter 新建Context和List<FriendListBean.DataBean> dataList;
    public HomeFriendListAdapter(List<FriendListBean.DataBean> dataList, Context context) {
        this.dataList = dataList;
        this.context = context;
        // Built once and reused for every avatar load: the placeholder and the error image are
        // both icon_head, and the circle crop makes each avatar round.
        requestOptions = new RequestOptions()
                .error(R.drawable.icon_head)//.如果加载失败的图片id
                .apply(RequestOptions.circleCropTransform())//.圆形裁剪
                .placeholder(R.drawable.icon_head);
    }

    @Override
    public int getCount() {
        return null != dataList ? dataList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FriendViewHolder holder;
        View view;
        if (null == convertView) {
            holder = new FriendViewHolder();
            // Inflated against the parent for layout parameters but not attached, leaving the list
            // to add the row itself.
            view = LayoutInflater.from(context).inflate(R.layout.adapter_friendlist, parent, false);
            holder.ivAvatar = view.findViewById(R.id.iv_avatar);  //.头像 ImageView
            holder.tvNickname = view.findViewById(R.id.tv_nickname);  //.昵称 TextView
            holder.btnRemark = view.findViewById(R.id.btn_remark);  //.修改备注按钮 ImageView
            view.setTag(holder);
        } else {
            holder = (FriendViewHolder) convertView.getTag();
            view = convertView;
        }

        // The row is left unbound when the list is null or empty; otherwise the position is
        // assumed to be within the list.
        if (null != dataList && dataList.size()>0) {
            final FriendListBean.DataBean bean = dataList.get(position);  //.从FriendListBean/data/DataBean返回到bean

            //.加载头像
            Glide.with(context).applyDefaultRequestOptions(requestOptions)
                    .load(bean.headImg).into(holder.ivAvatar);  //.将bean的headImg加载到holder的ivAvatar
            //.加载昵称
            if (TextUtils.isEmpty(bean.nickName)) { //.判断是否为空串  或者null
                holder.tvNickname.setText(bean.friendName); //.如果是为空串，将bean字符串属性friendName 的值赋值给holder的tvNickname
            } else {
                holder.tvNickname.setText(bean.nickName); //.如果不是为空串，将bean字符串属性nickName 的值赋值给holder的tvNickname
            }
            holder.ivAvatar.setOnClickListener(new View.OnClickListener() { //.给holder的ivAvatar 设置点击监听器
                @Override
                public void onClick(View v) {
                    // With no avatar listener set the tap does nothing; the listener receives only
                    // the avatar address, not the whole bean.
                    if (null != onClickItemHeaderListener) {
                        onClickItemHeaderListener.onClickItemHeader(bean.headImg);  //.回调头像地址
                    }
                }
            });
            holder.btnRemark.setOnClickListener(new View.OnClickListener() {//.给holder的btnremark 设置监听器
                @Override
                public void onClick(View v) { //.对holder.btnRemark设置点击事件的监听后，当被点击时，通过下面的函数进行有关处理
                    if (null != onClickItemRemarkListener) //.如果设置修改备注的监听不为空
                    {
                        // nickName is passed as stored and may be null or empty, unlike the shown
                        // name, which falls back to friendName in that case.
                        onClickItemRemarkListener.onClickItemRemark(bean.userId, bean.friendName, bean.nickName);  //.需要进行与修改备注有关的事件
                    }
                }
            });
        }
        return view;
    }

    public void setNewData(List<FriendListBean.DataBean> list) {
        // Replacing null with an empty list keeps getCount and getView from ever holding a null
        // list after a refresh; a non-null list is kept by reference, so later changes to it
        // appear after the next notify.
        if (null == list) {  //.如果list为空，使用空集合
            this.dataList = new ArrayList<>();
        } else {
            this.dataList = list;
        }
        this.notifyDataSetChanged();  //.刷新列表
    }

    static class FriendViewHolder {
        ImageView ivAvatar; //.头像
        TextView tvNickname; //.昵称
        ImageView btnRemark; //.修改备注按钮
    }

    /**
     * . 设置修改备注的监听
     */
    public void setOnClickItemRemarkListener(OnClickItemRemarkListener onClickItemRemarkListener) {
        this.onClickItemRemarkListener = onClickItemRemarkListener;
    }

    public interface OnClickItemRemarkListener {
        void onClickItemRemark(int userId, String friendName, String nickName);
    }

    /**
     * . 点击头像的监听
     */
    public void setOnClickItemHeaderListener(OnClickItemHeaderListener onClickItemHeaderListener) {
        this.onClickItemHeaderListener = onClickItemHeaderListener;
    }

    public interface OnClickItemHeaderListener {
        void onClickItemHeader(String headImg);
    }
}
