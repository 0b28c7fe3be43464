/*
 * Crops a user-picked image to a square avatar. onCreate decodes the intent's Uri at reduced size;
 * an unreadable image cancels the result and finishes before any view is built. ClipView keeps the
 * image placement (left, top, scale) in view pixels and lets drags move it within limits. On "ok",
 * clip maps the round window back to bitmap pixels, and save writes the square as a JPEG and
 * returns its file Uri.
 */
package com.zalderia.health.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.gyf.immersionbar.ImmersionBar;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.R;
import com.zalderia.health.action.MyOnClickListener;
import com.zalderia.health.tools.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Avatar crop (UserActivity, for result): shows the image of the intent's data under a round
 * window, which the user moves the image behind; "ok" saves the square under the window as a JPEG
 * and returns its file Uri as the result's data.
 */
public class ClipImageActivity extends BaseActivity {
    /**
     * This caps the longer side of the decoded source, bounding the bitmap held in memory while
     * cropping.
     */
    private static final int MAX_SOURCE_SIDE = 2048;
    /**
     * This caps the side of the saved avatar.
     */
    private static final int MAX_OUT_SIDE = 480;

    private ClipView clipView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clip_image);
        ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).navigationBarDarkIcon(true, 0.2f).init();
        changeTitle(getString(R.string.clip_title));
        showBack();
        Bitmap source = decode(getIntent().getData());
        // A null or unreadable Uri ends the screen with RESULT_CANCELED and a toast.
        if (source == null) {
            Toast.makeText(this, R.string.clip_failed, Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        clipView = new ClipView(this, source);
        ((FrameLayout) findViewById(R.id.clip_container)).addView(clipView,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        showRightText(getString(R.string.ok), new MyOnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        Bitmap clipped = clipView.clip(MAX_OUT_SIDE);
        // The name is the current time in milliseconds, so each save makes a new file in the head
        // folder under app storage.
        File file = new File(FileUtil.checkDirPath(new File(getFilesDir(), "head").getPath()), System.currentTimeMillis() + ".jpg");
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // On any write failure the method toasts and returns without setting a result, leaving
            // the screen open for another try.
            clipped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.clip_failed, Toast.LENGTH_SHORT).show();
            return;
        } finally {
            try {
                if (out != null) out.close();
            } catch (Exception ignored) {
            }
        }
        // The result is set only after the stream is closed in finally.
        setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        finish();
    }

    /** The image of uri, downsampled so that its longer side is at most MAX_SOURCE_SIDE; null if unreadable. */
    private Bitmap decode(Uri uri) {
        if (uri == null) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            if (in == null) return null;
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            int sample = 1;
            // The sample doubles until the longer side fits. For 5000x3000: 5000 > 2048 gives 2,
            // 2500 > 2048 gives 4, then 1250 fits, so the image decodes at about 1250x750.
            while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SOURCE_SIDE) {
                sample *= 2;
            }
            // Fresh options clear inJustDecodeBounds. The stream is reopened because the bounds
            // pass already consumed the first one.
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            in = getContentResolver().openInputStream(uri);
            if (in == null) return null;
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The image scaled to cover a centred square window, moved by dragging, under a round mask. */
    private static class ClipView extends View {
        private final Bitmap bitmap;
        private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path mask = new Path();
        private float scale = 1f, left, top;
        private float frameLeft, frameTop, frameSide;
        private float lastX, lastY;

        ClipView(Context context, Bitmap bitmap) {
            super(context);
            this.bitmap = bitmap;
            maskPaint.setColor(0x99000000);
            linePaint.setColor(Color.WHITE);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // The window is 80% of the shorter side and centred. A 1080x1500 view gives a side of
            // 864, frameLeft 108 and frameTop 318.
            frameSide = Math.min(w, h) * 0.8f;
            frameLeft = (w - frameSide) / 2f;
            frameTop = (h - frameSide) / 2f;
            // The larger ratio makes the image cover the window in both directions. A 1250x750
            // bitmap gets max(0.691, 1.152) = 1.152, drawing 1440x864 at left -180 and top 318.
            scale = Math.max(frameSide / bitmap.getWidth(), frameSide / bitmap.getHeight());
            left = (w - bitmap.getWidth() * scale) / 2f;
            top = (h - bitmap.getHeight() * scale) / 2f;
            mask.reset();
            // With even-odd filling, the full rect plus the circle leaves the circle unpainted, so
            // the dark mask covers only what lies outside the window.
            mask.setFillType(Path.FillType.EVEN_ODD);
            mask.addRect(0, 0, w, h, Path.Direction.CW);
            mask.addCircle(w / 2f, h / 2f, frameSide / 2f, Path.Direction.CW);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.save();
            canvas.translate(left, top);
            canvas.scale(scale, scale);
            canvas.drawBitmap(bitmap, 0, 0, null);
            canvas.restore();
            canvas.drawPath(mask, maskPaint);
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, frameSide / 2f, linePaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Returning true for every event keeps the move stream coming. lastX and lastY hold
            // the previous point, so each move shifts the image by the finger's delta.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                lastX = event.getX();
                lastY = event.getY();
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // the image always covers the window
                left = clamp(left + event.getX() - lastX, frameLeft + frameSide - bitmap.getWidth() * scale, frameLeft);
                // The bounds keep the window inside the image. In the example, left may range from
                // 108 + 864 - 1440 = -468 to 108, while top is pinned at 318 because the scaled
                // height equals the window side.
                top = clamp(top + event.getY() - lastY, frameTop + frameSide - bitmap.getHeight() * scale, frameTop);
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
            }
            return true;
        }

        private static float clamp(float v, float min, float max) {
            return Math.max(min, Math.min(max, v));
        }

        /** The square of the image under the window (the centre square before the first layout), at most maxSide px. */
        Bitmap clip(int maxSide) {
            int x, y, side;
            // frameSide is still 0 before the first layout, so clip falls back to the bitmap's
            // centre square.
            if (frameSide <= 0) {
                side = Math.min(bitmap.getWidth(), bitmap.getHeight());
                x = (bitmap.getWidth() - side) / 2;
                y = (bitmap.getHeight() - side) / 2;
            } else {
                // This is the window side in bitmap pixels, capped by the shorter side: 864 /
                // 1.152 = 750.
                side = Math.min(Math.round(frameSide / scale), Math.min(bitmap.getWidth(), bitmap.getHeight()));
                // This maps the window's left edge into the bitmap and clamps it so the square
                // fits: (108 + 180) / 1.152 = 250, within 0..500.
                x = Math.max(0, Math.min(bitmap.getWidth() - side, Math.round((frameLeft - left) / scale)));
                y = Math.max(0, Math.min(bitmap.getHeight() - side, Math.round((frameTop - top) / scale)));
            }
            Bitmap square = Bitmap.createBitmap(bitmap, x, y, side, side);
            // Crops larger than maxSide are scaled down, so a 750 px square becomes 480x480.
            // Smaller crops are returned at their own size.
            return side > maxSide ? Bitmap.createScaledBitmap(square, maxSide, maxSide, true) : square;
        }
    }
}
