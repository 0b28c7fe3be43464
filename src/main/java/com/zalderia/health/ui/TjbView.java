/*
 * Plots a list of points as white dots above a row of five time labels from 00:00 to 24:00.
 * refview replaces the held list with a copy of the caller's entries and invalidates, and onDraw
 * draws nothing while that list is empty. Each entry's "x" and "y" values are parsed as floats: x
 * serves as a pixel offset, and y is scaled so maxvalue reaches the top of the plot.
 */
package com.zalderia.health.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.widget.LinearLayout;

import com.zalderia.health.tools.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TjbView extends LinearLayout {
    Context context;
    List<Map<String, Object>> msglist=new ArrayList();
    public int maxvalue=400;
    List<String> timelist=new ArrayList<>();
    public TjbView(Context context) {
        super(context);
        this.context=context;
        // The literal is 0, a fully transparent color; giving the layout a background lets the
        // framework call onDraw for this ViewGroup.
        setBackgroundColor(00000000);
        invalidate();
        timelist.add("00:00");
        timelist.add("06:00");
        timelist.add("12:00");
        timelist.add("18:00");
        timelist.add("24:00");
    }
    public void refview(List<Map<String, Object>> msglist){
        this.msglist.clear();
        this.msglist.addAll(msglist);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(msglist.size()==0){
            return;
        }
        // 画笔对象
        Paint pt = new Paint();
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        int defwidth=Tools.dip2px(context,20);

        int maxW=width-defwidth;
        // Three defwidth margins are kept below the plot for the label row.
        int maxH=height-defwidth-defwidth*2;

        int itemWidth=maxW/timelist.size();
        int tempH=maxH/4;
        int y=0;

        pt.setColor(Color.LTGRAY);

        y=maxH;

        for (int i=0;i <5;i++){
            int top=defwidth/2 + tempH*i;
        }
        y=maxH;
        int itemOffY=Tools.dip2px(context, 50);
        for(int i=0;i <timelist.size();i++){
            String tt=timelist.get(i);
            pt.setColor(Color.WHITE);
            // Each label box is itemWidth wide and starts at defwidth/2; a width of 520 px with
            // defwidth 20 gives itemWidth 100, so "12:00" is centred in 210..310.
            Rect rectf=new Rect(i*itemWidth+defwidth/2,y + defwidth/2,i*itemWidth+defwidth/2+itemWidth ,defwidth*3+ y);
            onTextDraw(canvas,rectf,tt);
        }

        float heid=tempH*4* 1.0f;
        // Pixels per data unit: height 380 and defwidth 20 give maxH 320 and tempH 80, so with
        // maxvalue 400 this is 0.8.
        Float itemVW = heid / maxvalue;

        for (int i=0;i<msglist.size();i++){
            Map<String, Object> itemMap=msglist.get(i);
            float x_s=Float.parseFloat(itemMap.get("x").toString());
            float y_s=Float.parseFloat(itemMap.get("y").toString());
            float nextx=0;
            float nexty=0;
            if(i>0){
                Map<String, Object> nextMap=msglist.get(i-1);
                nextx = Float.parseFloat(nextMap.get("x").toString());
                nexty = Float.parseFloat(nextMap.get("y").toString());
                pt.setColor(Color.argb(80,255,255,255));
                pt.setStrokeWidth(Tools.dip2px(context,2));
            }
            pt.setColor(Color.WHITE);
            pt.setAntiAlias(true);
            // The baseline is y + defwidth/2; in that example y_s 200 sits 160 px up, at 330 - 160
            // = 170. A missing key throws NullPointerException and a non-numeric value throws
            // NumberFormatException.
            canvas.drawCircle(x_s+itemWidth/3 + defwidth/3, y+defwidth/2-y_s*itemVW, Tools.dip2px(context,2), pt);
        }
    }

    public void onTextDraw(Canvas canvas,Rect rect,String text){
        Paint paint1 = new Paint(Paint.ANTI_ALIAS_FLAG);

        paint1.setStrokeWidth(Tools.dip2px(context,1));
        paint1.setTextSize(Tools.dip2px(context,12));

        paint1.setColor(Color.WHITE);
        // 获取文字高度
        Paint.FontMetricsInt fontMetrics = paint1.getFontMetricsInt();
        // Centres the text vertically: a rect spanning 330..380 with font top -30 and bottom 8
        // gives 330 + 6 + 30 = 366.
        int baseline = rect.top + (rect.bottom - rect.top - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
        // 设置文字水平居中
        paint1.setTextAlign(Paint.Align.CENTER);
        // 绘制文字
        canvas.drawText(text, rect.centerX(), baseline, paint1);
    }
}
