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

/**
 * Common frame of the day charts TjMainView hosts (same geometry as TjpView): five time labels
 * along the bottom, maxvalue reaching the top, and points given as maps of numeric strings
 * ("x" a pixel offset from the 00:00 label). A point without a needed key is not drawn.
 */
abstract class HourChartView extends LinearLayout {
    Context context;
    List<Map<String, Object>> msglist = new ArrayList<>();
    public int maxvalue = 400;
    final Paint pt = new Paint(Paint.ANTI_ALIAS_FLAG);

    int defwidth;
    int itemWidth;
    /** y of the zero line */
    int baseY;
    /** pixels per unit of value */
    float unit;

    HourChartView(Context context) {
        super(context);
        this.context = context;
        setBackgroundColor(0);
        setWillNotDraw(false);
    }

    public void refview(List<Map<String, Object>> msglist) {
        this.msglist.clear();
        this.msglist.addAll(msglist);
        invalidate();
    }

    String[] labels() {
        return new String[]{"00:00", "06:00", "12:00", "18:00", "24:00"};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (msglist.size() == 0) {
            return;
        }
        defwidth = Tools.dip2px(context, 20);
        String[] labels = labels();
        itemWidth = (getMeasuredWidth() - defwidth) / labels.length;
        int maxH = getMeasuredHeight() - defwidth * 3;
        baseY = maxH + defwidth / 2;
        unit = maxvalue > 0 ? (maxH / 4 * 4f) / maxvalue : 0;
        for (int i = 0; i < labels.length; i++) {
            Rect rect = new Rect(i * itemWidth + defwidth / 2, maxH + defwidth / 2,
                    i * itemWidth + defwidth / 2 + itemWidth, defwidth * 3 + maxH);
            onTextDraw(canvas, rect, labels[i]);
        }
        drawPoints(canvas);
    }

    abstract void drawPoints(Canvas canvas);

    /** screen x of an "x" offset: 0 is the centre of the first label */
    float px(float x) {
        return x + itemWidth / 2f + defwidth / 2f;
    }

    float py(float value) {
        return baseY - value * unit;
    }

    /** the value of key as a float, or NaN when it is missing or not a number */
    static float value(Map<String, Object> map, String key) {
        Object o = map.get(key);
        if (o == null) {
            return Float.NaN;
        }
        try {
            return Float.parseFloat(o.toString());
        } catch (NumberFormatException e) {
            return Float.NaN;
        }
    }

    /** Joins consecutive points whose "y" is above zero and draws a dot on each. */
    void drawLineDots(Canvas canvas) {
        float lastX = Float.NaN;
        float lastY = Float.NaN;
        for (Map<String, Object> map : msglist) {
            float x = value(map, "x");
            float y = value(map, "y");
            if (Float.isNaN(x) || Float.isNaN(y) || y <= 0) {
                lastX = Float.NaN;
                continue;
            }
            if (!Float.isNaN(lastX)) {
                pt.setColor(Color.argb(80, 255, 255, 255));
                pt.setStrokeWidth(Tools.dip2px(context, 3));
                canvas.drawLine(px(lastX), py(lastY), px(x), py(y), pt);
            }
            pt.setColor(Color.WHITE);
            canvas.drawCircle(px(x), py(y), Tools.dip2px(context, 4), pt);
            lastX = x;
            lastY = y;
        }
    }

    void onTextDraw(Canvas canvas, Rect rect, String text) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(Tools.dip2px(context, 12));
        paint.setColor(Color.WHITE);
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        int baseline = rect.top + (rect.bottom - rect.top - fm.bottom + fm.top) / 2 - fm.top;
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, rect.centerX(), baseline, paint);
    }
}
