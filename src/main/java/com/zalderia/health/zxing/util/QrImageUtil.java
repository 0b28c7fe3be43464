/*
 * Renders text as a QR code bitmap with ZXing. The text is encoded into a BitMatrix at the
 * requested size, copied into black and white ARGB pixels, and an optional logo is drawn over the
 * centre.
 */
package com.zalderia.health.zxing.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * QR code bitmaps (ZXing core).
 */
public class QrImageUtil {

    /** QR code of content, widthPx x heightPx, with logo (may be null) in the middle; null on failure. */
    public static Bitmap createQRImage(Context context, String content, Bitmap logo, int widthPx, int heightPx) {
        // Empty text or a non-positive size returns null before any encoding.
        if (content == null || content.isEmpty() || widthPx <= 0 || heightPx <= 0) {
            return null;
        }
        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // Level H error correction is what lets the code still scan while the centre logo
            // covers some of its modules.
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            // The quiet zone is one module wide instead of ZXing's default.
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, widthPx, heightPx, hints);
            int[] pixels = new int[widthPx * heightPx];
            for (int y = 0; y < heightPx; y++) {
                for (int x = 0; x < widthPx; x++) {
                    // Pixels are row-major with stride widthPx: module (x, y) goes to index y *
                    // widthPx + x.
                    pixels[y * widthPx + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(widthPx, heightPx, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, widthPx, 0, 0, widthPx, heightPx);
            if (logo != null) {
                // The logo is a square one fifth of the shorter side. For 500 x 400 px it is 80 px
                // and drawn at (210, 160).
                int size = Math.min(widthPx, heightPx) / 5;
                Bitmap scaled = Bitmap.createScaledBitmap(logo, size, size, true);
                new Canvas(bitmap).drawBitmap(scaled, (widthPx - size) / 2f, (heightPx - size) / 2f, null);
            }
            return bitmap;
        } catch (Exception e) {
            // Encoding or bitmap failures are printed and reported to the caller as null.
            e.printStackTrace();
            return null;
        }
    }
}
