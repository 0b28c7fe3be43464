/*
 * Draws a blood-pressure style chart inside a transparent LinearLayout: five fixed time labels
 * along the bottom and, above them, a chain of white dots joined by translucent lines. Callers
 * pass points to refview, which replaces the list and triggers a redraw. onDraw draws nothing
 * while the list is empty. Each point is a map whose "x" is a pixel offset and whose "y" is scaled
 * against maxvalue.
 */
package com.zalderia.health.view;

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

/**
 * 血压图示
 */
public class BMPView extends LinearLayout {

	Context context;
	
	//数据点
	List<Map<String,Object>>  msglist = new ArrayList<Map<String,Object>>();
	
	/**
	 * Value that maps to the top of the plot area: unith divides the plot height by it, so a y
	 * equal to maxvalue reaches the top.
	 */
	public int maxvalue = 400;
	
	public BMPView(Context context) {
		super(context);
		this.context = context;
		this.setBackgroundColor(0); 
		invalidate();
		
		// timelist is declared below, but its field initializer runs before this constructor body,
		// so the list already exists here.
		timelist.add("00:00");
		timelist.add("06:00");
		timelist.add("12:00");
		timelist.add("18:00");
		timelist.add("24:00");

	}
	
	//显示的时间
	List<String> timelist = new ArrayList<String>();
	
	public void refview(List<Map<String,Object>>  sbpdpmsg) {
		// Copies the entries into the view's own list, so later changes to the caller's list are
		// not drawn until refview is called again.
		msglist.clear();
		msglist.addAll(sbpdpmsg);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (msglist.size()==0) {
			return;
		}

		Paint paint = new Paint();
		
		
		int margin = Tools.dip2px(context, 20);
		
		
		
		// The plot height leaves three margins, used by the labels beneath the baseline. The width
		// is split into one column per time label.
		int hcha = getMeasuredHeight()-margin-margin*2;
		int wcha = getMeasuredWidth()-margin;
		
		//灰线
		paint.setColor(Color.LTGRAY);
		
		int lindw = wcha/timelist.size();
		int lindh = hcha/4;
		
		int lines = 4;
		
		int cxg = 0;
		int cy = 0;
		// Only the last pass matters: cy ends as 4*lindh, the plot height rounded down to a
		// multiple of four. For example, hcha 403 gives lindh 100 and cy 400.
		for (int i = 0; i < lines+1; i++) {
			cy = (i)*lindh+cxg;
		}
		
		for (int i = 0; i < timelist.size(); i++) {
			
			
			String cxstr = timelist.get(i);
			paint.setColor(Color.WHITE);
			
			//时间文字
			onTextDraw(canvas, new Rect(margin/2+i*lindw, margin/2+hcha,margin/2+i*lindw+lindw, hcha+margin*3), cxstr);
			
		}
		
		//数据波形
		float unith=cy*1.0f/maxvalue;//每个数值在坐标上所占的像素数  
        // With cy 400 and maxvalue 400, unith is 1.0, so a y of 120 is drawn 120 px above the
        // baseline margin/2+hcha. x is added unscaled after centring in the first column.
        for (int i = 0; i < msglist.size(); i++) {
        	Map<String,Object> cmap = msglist.get(i);
        	// A point without an "x" or "y" key makes toString throw NullPointerException, and a
        	// non-numeric value throws NumberFormatException.
        	float x = Float.parseFloat(cmap.get("x").toString());  
            float y = Float.parseFloat(cmap.get("y").toString());  
            
            
            
            //画线
            if (i>0) {
            	// Joins this point to the previous one. The dot is drawn afterwards so it sits on
            	// top of the line.
            	cmap = msglist.get(i-1);
            	float x2 = Float.parseFloat(cmap.get("x").toString());  
                float y2 = Float.parseFloat(cmap.get("y").toString());  
                paint.setColor(Color.argb(80, 255, 255, 255));
        		paint.setStrokeWidth(Tools.dip2px(context, 3));
        		
        		canvas.drawLine(margin/2+lindw/2+x, margin/2+hcha-unith*y, margin/2+lindw/2+x2, margin/2+hcha-unith*y2, paint);
			}
            
          paint.setColor(Color.WHITE);
          paint.setAntiAlias(true);
          canvas.drawCircle(margin/2+lindw/2+x, margin/2+hcha-unith*y, Tools.dip2px(context, 4), paint);
        	
		}
		
	}

	
	//显示文字
	public void onTextDraw(Canvas canvas,Rect rect,String text){
		// Centres the text in rect both ways. fontMetrics.top is negative, so subtracting it moves
		// the baseline down from the top of the vertically centred text box.
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStrokeWidth(Tools.dip2px(context, 1));
		paint.setTextSize(Tools.dip2px(context, 12));
		paint.setColor(Color.WHITE);//文字为白色
		//获取画笔的基本尺寸
		Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt(); 
		//计算文字的基线
		int baseline = rect.top+(rect.bottom-rect.top-fontMetrics.bottom+fontMetrics.top)/2-fontMetrics.top;
		//居中
		paint.setTextAlign(Paint.Align.CENTER);
		//画字
		canvas.drawText(text, rect.centerX(), baseline, paint);
	}
	

}
