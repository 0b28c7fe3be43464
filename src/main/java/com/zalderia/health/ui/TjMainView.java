/*
 * Hosts one chart inside the tjbsview layout: a left column of six scale labels and the muview
 * area that holds the chart. loadView creates the chart for a type code from 1 to 9 and adds it.
 * About 5 ms later the main-thread handler runs refview, which writes the scale labels and
 * stretches the chart to fill its parent. refTTT then sets the maximum, rewrites the labels, shows
 * the scale for most types and passes the data list to the chart. loadView must run before refTTT
 * with the same type, because refTTT dereferences the matching chart field.
 */
package com.zalderia.health.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalderia.health.R;
import com.zalderia.health.tools.Tools;
import com.zalderia.health.view.BMPView;

import java.util.List;
import java.util.Map;

public class TjMainView extends LinearLayout {
    Context context;
    int type;
    LinearLayout linearLayout;
    LinearLayout leftview;

    /**
     * Scale top shared by the labels and the chart; it stays 400 until refTTT supplies a value.
     */
    int maxvalue=400;
    /**
     * A single loadView call sets at most one of these; types 8 and 9 both use HRVView but keep it
     * in separate fields.
     */
    TjbView tjbView=null;
    TjzView tjzView=null;
    TjqView tjqView=null;
    TjsView tjsView=null;
    TjpView tjpView=null;
    BMPView bmpView=null;
    CRVVView crvvView=null;
    HRVView hrvView=null;
    HRVView tempView=null;
    public TjMainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(inflater==null){
            // Without an inflater the constructor returns early and leaves linearLayout and
            // leftview null.
            return;
        }
        inflater.inflate(R.layout.tjbsview,this);
        linearLayout=findViewById(R.id.muview);
        leftview=findViewById(R.id.leftview);
        // The scale stays hidden until refTTT shows it, and types 2 and 4 never show it.
        leftview.setVisibility(GONE);

    }

    public void loadView(int type){
        this.type=type;
        if(type==1){
            tjbView=new TjbView(context);
            linearLayout.addView(tjbView);
        }else if (type==2){
            tjzView=new TjzView(context);
            linearLayout.addView(tjzView);
        }else if (type==3){
            tjqView=new TjqView(context);
            linearLayout.addView(tjqView);
        }else if (type==4){
            tjsView=new TjsView(context);
            linearLayout.addView(tjsView);
        }else if (type==5){
            tjpView=new TjpView(context);
            linearLayout.addView(tjpView);
        }else if (type==6){
            bmpView=new BMPView(context);
            linearLayout.addView(bmpView);
        }else if (type==7){
            crvvView=new CRVVView(context);
            linearLayout.addView(crvvView);
        }else if (type==8){
            hrvView=new HRVView(context);
            linearLayout.addView(hrvView);
        }else if (type==9){
            tempView=new HRVView(context);
            linearLayout.addView(tempView);
        }
        // refview is deferred by 5 ms and routed through the main-looper handler instead of being
        // called inline.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(0);
            }
        },5);
    }
    public void refview(){
        int height = getMeasuredHeight();

        int itemHeight=Tools.dip2px(context,20);
        int itemWidth=(height-itemHeight-itemHeight*2)/4;
        // Integer step for six labels from 0 to 5*temp: maxvalue 400 gives 0, 80, ..., 400, while
        // maxvalue 7 gives a step of 1, so the top label reads 5.
        int temp=maxvalue/5;

        // 左侧刻度标签的 tag 为 100~105
        for (int i=0;i<6;i++){
            int top=itemHeight/2;
            // The layout must hold TextViews tagged with the strings "100" to "105"; for type 5 a
            // percent sign is appended.
            TextView textView=findViewWithTag(""+(100+i));
            if(type==5){
                textView.setText(temp*i+"%");
            }else{
                textView.setText(""+temp*i);
            }
        }


        LinearLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // Only the first non-null chart in this order gets the match-parent params.
        if(tjbView!=null){
            tjbView.setLayoutParams(layoutParams);
        }else if(tjzView!=null){
            tjzView.setLayoutParams(layoutParams);
        }else if(tjqView!=null){
            tjqView.setLayoutParams(layoutParams);
        }else if(tjsView!=null){
            tjsView.setLayoutParams(layoutParams);
        }else if(tjpView!=null){
            tjpView.setLayoutParams(layoutParams);
        }else if(bmpView!=null){
            bmpView.setLayoutParams(layoutParams);
        }else if(crvvView!=null){
            crvvView.setLayoutParams(layoutParams);
        }else if(hrvView!=null){
            hrvView.setLayoutParams(layoutParams);
        }else if(tempView!=null){
            tempView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Bound to the main looper so refview touches views on the UI thread whichever thread posted;
     * the message content is ignored.
     */
    Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            refview();
        }
    };

    public void refTTT(List<Map<String, Object>> msglist, int max){
        this.maxvalue=max;
        int size=msglist.size();
        // The labels are rewritten with the new maximum before the chart receives its data.
        refview();
        if(type==1){
            leftview.setVisibility(VISIBLE);
            tjbView.maxvalue=max;
            tjbView.refview(msglist);
        }else if (type==2){
            tjzView.maxvalue=max;
            tjzView.refview(msglist);
        }else if (type==3){
            leftview.setVisibility(VISIBLE);
            tjqView.maxvalue=max;
            tjqView.refview(msglist);
        }else if (type==4){
            tjsView.maxvalue=max;
            // Type 4 needs bTime and eTime to be assigned before this call; no other type reads
            // them.
            tjsView.initTime(bTime,eTime);
            tjsView.refview(msglist);
        }else if (type==5){
            leftview.setVisibility(VISIBLE);
            tjpView.maxvalue=max;
            tjpView.refview(msglist);
        } else if (type==6){
            leftview.setVisibility(VISIBLE);
            bmpView.maxvalue=max;
            bmpView.refview(msglist);
        }else if (type==7){
            leftview.setVisibility(VISIBLE);
            crvvView.maxvalue=max;
            crvvView.refview(msglist);
        }else if (type==8){
            leftview.setVisibility(VISIBLE);
            hrvView.maxvalue=max;
            hrvView.refview(msglist);
        }else if (type==9){
            leftview.setVisibility(VISIBLE);
            tempView.maxvalue=max;
            tempView.refview(msglist);
        }
    }

    public String bTime;
    public String eTime;
}
