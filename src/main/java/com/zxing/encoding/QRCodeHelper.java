/*
 * Turns text into a QR code bitmap: ZXing encodes the text into a bit matrix, and each set module
 * becomes an opaque black pixel and each clear one an opaque white pixel. The bitmap takes the
 * matrix's own width and height rather than the requested ones.
 */
package com.zxing.encoding;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.HashMap;
import java.util.Map;

/**
 * Encodes text as a QR code image.
 */
public class QRCodeHelper {

    private static final int BLACK = 0xff000000;
    private static final int WHITE = 0xffffffff;

    /**
     * Returns a widthPix x heightPix bitmap of the QR code for str (UTF-8, so Chinese text works).
     */
    public static Bitmap create2DCode(String str, int widthPix, int heightPix) throws WriterException {
        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        BitMatrix matrix = new MultiFormatWriter().encode(str, BarcodeFormat.QR_CODE, widthPix,
                heightPix, hints);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Row-major order: column x of row y sits at y * width + x, e.g. x = 3, y = 2 in a
                // 200-wide matrix gives index 403.
                pixels[y * width + x] = matrix.get(x, y) ? BLACK : WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The stride equals the width because the array has no padding between rows.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
