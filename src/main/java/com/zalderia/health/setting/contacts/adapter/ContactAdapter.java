/*
 * Shows contacts in a RecyclerView, each row with the name, a round one-letter badge coloured from
 * the name, and a checkbox. Items live in one list that callers replace or extend through addAll
 * and add, each followed by a change notification. Bind time sets the checkbox from the contact's
 * isChecked flag, and clicks go to a registered CheckBoxClick. The adapter never writes that flag
 * itself, so the listener must update the model or rebinding restores the old state.
 */
package com.zalderia.health.setting.contacts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalderia.health.R;
import com.zalderia.health.setting.contacts.bean.MyContacts;
import com.zalderia.health.setting.contacts.utils.ColorGenerator;
import com.zalderia.health.setting.contacts.utils.TextDrawable;

import java.util.ArrayList;
import java.util.List;

public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.MyRecycleHolder> {
    private List<MyContacts> contactBeanList;
    private ColorGenerator mColorGenerator = ColorGenerator.MATERIAL;
    private TextDrawable.IBuilder mDrawableBuilder = TextDrawable.builder().round();
    private Context mContext;
    private List<String> list;
    public int maxSize = 30;
    public int currSize = 0;

    public ContactAdapter(Context context,List<MyContacts> resourcesList) {
        super();
        this.mContext = context;
        // A null list becomes an empty one, so later add calls do not fail.
        if (resourcesList == null) {
            this.contactBeanList = new ArrayList<>();
        }else {
            this.contactBeanList=resourcesList;
        }
    }

    /**
     * Replaces the backing list reference rather than appending; a null argument keeps the current
     * list but still refreshes every row.
     */
    public void addAll(List<MyContacts> resourcesList) {
        if (resourcesList != null){
            this.contactBeanList=resourcesList;
        }
        notifyDataSetChanged();
    }
    /**
     * The index must lie between 0 and the current size, as List.add requires; only that one row
     * is animated in.
     */
    public void add(MyContacts resoures,int index) {
        contactBeanList.add(index,resoures);
        notifyItemInserted(index);
    }
    public void add(MyContacts resoures) {
        contactBeanList.add(resoures);
        // The new item is last, so its position is size minus one, e.g. 4 after growing to 5
        // items.
        notifyItemInserted(contactBeanList.size()-1);
    }

    @Override
    public MyRecycleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_item_layout,parent,false);
        return new MyRecycleHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyRecycleHolder holder, final int position) {
        // These guards leave the row as recycled instead of throwing when the list is empty,
        // shorter than position, or holds a null entry.
        if (contactBeanList == null || contactBeanList.size() == 0 ) return;
        if (contactBeanList.size() <= position) return;;
        MyContacts resoures = contactBeanList.get(position);
        if (resoures == null) return;;
        holder.tv_name.setText(resoures.getName());
        int color = mColorGenerator.getColor(resoures.getName());
        // The badge text is the first character of the name, so "Ana" shows "A".
        TextDrawable drawable = mDrawableBuilder.build(String.valueOf(resoures.getName().charAt(0)), color);
        holder.iv_img.setImageDrawable(drawable);
        // Detach any listener from a recycled holder before restoring the checked state
        holder.check_box.setOnCheckedChangeListener(null);
        if (resoures.isChecked) {
            holder.check_box.setChecked(true);
        }else {
            holder.check_box.setChecked(false);
        }

        holder.check_box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The live adapter position is read at click time because the bound position can
                // be stale after inserts; NO_POSITION means the row is no longer in the data.
                int currentPosition = holder.getAdapterPosition();
                if (checkBoxClick != null && currentPosition != RecyclerView.NO_POSITION) {
                    // The checkbox has already toggled when onClick runs, so this passes the new
                    // state.
                    checkBoxClick.onCheckBoxClick(currentPosition,holder.check_box.isChecked());
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        if (contactBeanList != null) {
            return contactBeanList.size();
        }else {
            return 0;
        }
    }

    /**
     * Looks up the three row views once per holder so binding does not search the layout again.
     */
    public  static  class MyRecycleHolder extends RecyclerView.ViewHolder{
        public final TextView tv_name;
        public final ImageView iv_img;
        public final CheckBox check_box;
        public MyRecycleHolder(View itemView) {
            super(itemView);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            iv_img = (ImageView) itemView.findViewById(R.id.iv_img);
            check_box = (CheckBox) itemView.findViewById(R.id.check_box);
        }
    }

    private CheckBoxClick checkBoxClick;
    public void setCheckBoxClick(CheckBoxClick checkBoxClick) {
        this.checkBoxClick = checkBoxClick;
    }
    /**
     * Receives the row position and the checkbox's new checked state.
     */
    public interface CheckBoxClick {
        void onCheckBoxClick(int position,boolean isChecked);
    }
}
