/*
 * Lists pending friend applications, each row with a round avatar loaded by Glide, a display name,
 * and agree and refuse buttons. Button clicks go to a FriendApplyListOnCall with the row position,
 * so setOnCall must be called before any button is pressed. The adapter itself never changes the
 * list. The list is kept by reference and only read.
 */
package com.zalderia.health.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zalderia.health.R;
import com.zalderia.health.model.FriendBean;

import java.util.List;

public class FriendApplyListAdapter extends BaseAdapter {
    private List<FriendBean.DataBean> dataBeans;
    private FriendApplyListOnCall onCall;
    private Context context;
    private RequestOptions requestOptions;

    public FriendApplyListAdapter(Context context, List<FriendBean.DataBean> data) {
        this.context = context;
        this.dataBeans = data;
        // Built once and reused for every row: it uses icon_head both while loading and on error,
        // and crops the image to a circle.
        requestOptions = new RequestOptions().
                error(R.drawable.icon_head).apply(RequestOptions.circleCropTransform()).placeholder(R.drawable.icon_head);
    }

    @Override
    public int getCount() {
        return dataBeans != null ? dataBeans.size() : 0;
    }

    /**
     * getItem always returns null and getItemId always returns 0, so callers must look up an entry
     * through their own list and the position.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        FriendViewHolder applyViewHolder;
        View view;
        if (convertView == null) {
            applyViewHolder = new FriendViewHolder();
            // A new row is inflated only when there is no view to recycle, and its holder goes in
            // the tag.
            view = LayoutInflater.from(context).inflate(R.layout.adapter_friendapplylist, viewGroup, false);
            applyViewHolder.tv_apply_name = view.findViewById(R.id.tv_apply_name);
            applyViewHolder.btn_agree = view.findViewById(R.id.btn_agree);
            applyViewHolder.btn_refuse = view.findViewById(R.id.btn_refuse);
            applyViewHolder.ivAvatar = view.findViewById(R.id.item_friend_apply_iv_head);
            view.setTag(applyViewHolder);
        } else {
            applyViewHolder = (FriendViewHolder) convertView.getTag();
            view = convertView;
        }
        // A row is bound only when the list and its entry are both non-null.
        if (dataBeans != null && dataBeans.get(i) != null) {
            FriendBean.DataBean dataBean = dataBeans.get(i);
            // A new load into the same ImageView replaces the previous request, so a recycled row
            // shows this entry's headImg.
            Glide.with(context).applyDefaultRequestOptions(requestOptions)
                    .load(dataBean.headImg)
                    .into(applyViewHolder.ivAvatar);
            // nickName is used when present; an empty or null nickName falls back to friendName.
            if (TextUtils.isEmpty(dataBean.nickName)) {
                applyViewHolder.tv_apply_name.setText(dataBean.friendName);
            } else {
                applyViewHolder.tv_apply_name.setText(dataBean.nickName);
            }

            // New listeners capture the final position i on every bind, so a recycled button
            // reports its current row. onCall is read only at click time, so a callback set after
            // binding still receives the click.
            applyViewHolder.btn_agree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onCall.setAgree(view, i);
                }
            });
            applyViewHolder.btn_refuse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onCall.setRefuse(view, i);
                }
            });
            return view;
        } else {
            return null;
        }
    }

    public void setOnCall(FriendApplyListOnCall onCall) {
        this.onCall = onCall;
    }

    /**
     * The host supplies this callback to act on agree or refuse for the given position.
     */
    public interface FriendApplyListOnCall {
        void setAgree(View view, int position);

        void setRefuse(View view, int position);
    }

    /**
     * Caches the name, both buttons and the avatar of one application row.
     */
    static class FriendViewHolder {
        TextView tv_apply_name;
        Button btn_refuse;
        Button btn_agree;
        ImageView ivAvatar;
    }
}
