/*
 * Draws a half-ring progress gauge, 180dp across, centred horizontally at the top of the view.
 * onDraw paints a gray upper half-disc and then a green sector that starts at the left end and
 * sweeps clockwise by startAngle degrees. It adds round caps at the left end and at the sector's
 * tip, then covers the middle with a white disc so only a band wiwidth thick stays visible.
 * calcCircleCoordinateWithCenter turns the sweep into the centre of the tip cap.
 */
package com.zalderia.health.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zalderia.health.tools.Tools;

public class SportConView2 extends View {

    public int type = 1;
    /**
     * Sweep of the green sector in degrees, clockwise from the left end; 0 shows only the left cap
     * and 180 fills the whole top half; it is read on every onDraw.
     */
    public int startAngle = 0;
    /**
     * Band thickness and cap diameter, set to 10dp at the start of each draw.
     */
    float wiwidth;

    public SportConView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }
    Context context;
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        wiwidth = Tools.dip2px(context, 10);
        int height = Tools.dip2px(context, 180);
        int width = Tools.dip2px(context, 180);
        int viewW = getMeasuredWidth();
        Paint paint = new Paint();

        paint.setColor(Color.parseColor("#ececec"));
        // Integer division runs before the float conversion, so an odd leftover width drops half a
        // pixel.
        float X = (viewW - width) / 2;  //计算绘制弧形的左上角坐标
        // Canvas angles run clockwise from 3 o'clock, so a -180 sweep from 0 goes counterclockwise
        // over the top and fills the upper half-disc.
        canvas.drawArc(new RectF(X, 0, X + width, height), 0, -180, true, paint); //绘制背景大扇形 浅灰色
        // The caps sit on the band's mid-radius so they round off its flat ends.
        canvas.drawCircle(X + wiwidth / 2, height / 2, wiwidth / 2, paint);  //绘制背景左侧小圆形

        canvas.drawCircle(X + width - wiwidth / 2, height / 2, wiwidth / 2, paint); // 绘制背景右侧小圆形
        paint.setColor(Color.parseColor("#00ddaa"));

        // Starts at 9 o'clock (-180) and sweeps clockwise, so progress grows from the left end
        // over the top.
        canvas.drawArc(new RectF(X, 0, X + width, height), -180, startAngle, true, paint);
        canvas.drawCircle(X + wiwidth / 2, height / 2, wiwidth / 2, paint);  // 绘制实际进度圆形


        PointF headPoint = new PointF(viewW / 2, height / 2);
        // The canvas sweeps clockwise from 9 o'clock while the helper measures counterclockwise
        // from 3 o'clock, hence 180 - startAngle; startAngle 90 gives 90, the point straight above
        // the centre.
        PointF powerPoint = calcCircleCoordinateWithCenter(headPoint, 180 - startAngle, (width - wiwidth) / 2);//计算柱状图顶部圆心位置
        canvas.drawCircle(powerPoint.x, powerPoint.y, wiwidth / 2, paint);//绘制进度柱状图顶部圆形
        paint.setColor(Color.WHITE);
        // Must stay last: radius width/2 - wiwidth paints over the inner part of both sectors and
        // leaves a band wiwidth thick.
        canvas.drawCircle(viewW / 2, width / 2, width / 2 - wiwidth, paint); // 绘制空心扇形底图，遮住大扇形的大部分

    }

    /**
     * 根据角度和半径，计算目标坐标
     *
     * @param centerPoint 圆心
     * @param angle       角度
     * @param radius      半径 (圆环的半径-圆弧宽度/2)
     * @return 计算半径后的点坐标
     */
    public PointF calcCircleCoordinateWithCenter(PointF centerPoint, float angle, float radius) {

        double centerX = centerPoint.x;
        double centerY = centerPoint.y;

        double radian = Math.PI * angle / 180.0;
        double x = radius * Math.cos(radian);
        double y = radius * Math.sin(radian);

        PointF result = new PointF();
        result.x = (float) (centerX + x);
        // Screen y grows downward, so y is subtracted: angle 0 gives (cx + r, cy) and angle 90
        // gives (cx, cy - r).
        result.y = (float) (centerY - y);
        return result;
    }
}
