/*
 * Draws an ECG-paper style chart: a white background, a fine grid every 10 px, a coarse grid every
 * 50 px laid over it, and the samples in plist as one connected black trace. The size comes from
 * onSizeChanged, or from make, which sets only the width until the next size change. setDatas
 * replaces or extends the samples and requests a redraw. onDraw rebuilds the whole picture on each
 * call.
 */
package com.zalderia.health.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class Cardiograph2View extends View {

    // 画笔
    protected Paint mPaint;

    // 画布宽高
    protected int mWidth;
    protected int mHeight;

    // 曲线颜色
    protected int mLineColor = Color.parseColor("#000000");
    // 大格颜色
    protected int mGridColor = Color.parseColor("#f6c773");
    
    // 小格颜色
    protected int mSGridColor = Color.parseColor("#f2d39b");
    
    
    
    // 背景颜色
    protected int mBackgroundColor = Color.parseColor("#000000");
    // 栅格宽高
    protected int mGridWidth = 50;
    
    /**
     * Grid steps are raw pixels. Each big cell holds five small ones per side, 50 over 10.
     */
    protected int mSGridWidth = 10;

    protected Path mPath;

    
    
    public List<Integer> plist = new ArrayList<Integer>();
    
    int screenHeight = 0;
    
    Context context;
    
    /**
     * The other constructors chain to this one, the only place where the paint, path and context
     * are set. Drawing relies on context for the display density.
     */
    public Cardiograph2View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // 初始化画笔画布
        mPaint = new Paint();
        mPath = new Path();
    }

    public Cardiograph2View(Context context) {
        this(context, null);
    }

    public Cardiograph2View(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Overrides the width used for grid lines. The next onSizeChanged resets it to the real view
     * width.
     */
    public void make(int length){
    	this.mWidth = length;
    }
    
    /**
     * Sets the samples to draw; reset true replaces the current ones, false appends to them.
     */
    public void setDatas(List<Integer> datas, boolean reset) {
        if (reset) {
            plist.clear();
        }
        plist.addAll(datas);
        invalidate();
    }

    /**
     * Returns the live list, not a copy. Changes made through it are drawn only after something
     * triggers invalidate.
     */
    public List<Integer> getDatas() {
        return plist;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // 获取控件高宽
        this.mWidth = w;
        this.mHeight = h;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void initBackground(Canvas canvas){
    	// 设置背景颜色
    	canvas.drawColor(Color.WHITE);
    	
    	{
    	
    		//垂直方向小格子
            int sdc = mWidth / (mSGridWidth);
            //水平方形小格子
            int sfc = mHeight / (mSGridWidth);
            
            // With width 1085, sdc is 108, so 109 vertical lines run from x 0 to 1080, and the
            // right strip of less than one cell gets no closing line.
            mPaint.setColor(mSGridColor);
            mPaint.setStrokeWidth(2);
            //绘制竖线
            for (int i = 0; i < sdc + 1; i++) {
            	canvas.drawLine((mSGridWidth) * i, 0, (mSGridWidth) * i, mHeight, mPaint);
            }
            //绘制横线
            for (int i = 0; i < sfc + 1; i++) {
            	canvas.drawLine(0, (mSGridWidth) * i, mWidth, (mSGridWidth) * i, mPaint);
            }
            
    	}
    	
    	
    	{
    		//纵线大小格子
            int dc = mWidth / (mGridWidth);
            //水平方向线
            int fc = mHeight / (mGridWidth);
            // Drawn after the fine grid, so the coarse lines, 3 px wide, lie on top of it.
            mPaint.setColor(mGridColor);
            mPaint.setStrokeWidth(3);
            //绘制竖线
            for (int i = 0; i < dc + 1; i++) {
            	canvas.drawLine((mGridWidth) * i, 0, (mGridWidth) * i, mHeight, mPaint);
            }
            //绘制横线
            for (int i = 0; i < fc + 1; i++) {
            	canvas.drawLine(0, (mGridWidth) * i, mWidth, (mGridWidth) * i, mPaint);
            }
    		
    	}
    	
    	{
    		//心电曲线
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(mLineColor);
            //设置线条宽度，单位像素。
            mPaint.setStrokeWidth(5);
            // Each sample steps one density unit along x, so with density 3.0 sample 10 sits at x
            // 30. Samples past mWidth land beyond the right edge.
            DisplayMetrics dm=context.getResources().getDisplayMetrics();
            float density = dm.density;    //屏幕的像素密度
            //画波形每一个点间的线
            for (int i = 0; i < plist.size(); i++) {
            	if (i>0) {
            		Integer y1 = plist.get(i-1);
                    Integer y2 = plist.get(i);
                    // Samples are unscaled pixel offsets from the vertical centre: 40 is drawn 40
                    // px above the middle and -40 the same distance below it.
                    canvas.drawLine((i-1)*density, mHeight/2-y1, i*density, mHeight/2-y2, mPaint);
				}
			}
            
    	}
    	
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        // Everything, grid included, is repainted from scratch on each draw, so the cost grows
        // with view size and sample count.
        initBackground(canvas);
    }
}
