/*
 * Stand-in for the ESC/POS printer library (com.dantsu.escposprinter), written from the app's calls
 * in pt.xd.xdmapi.printer and MobilePrinterController; not the original library.
 */
package com.dantsu.escposprinter.textparser;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.dantsu.escposprinter.EscPosPrinter;

/**
 * Bitmap to the hexadecimal image data that &lt;img&gt;…&lt;/img&gt; takes in formatted text.
 */
public class PrinterTextParserImg {
    private static final String HEX_DIGITS = "0123456789ABCDEF";

    /**
     * Scales the bitmap down to the printer width if it is wider, then converts it to black and
     * white (dark, mostly opaque pixels print). The result is uppercase hexadecimal of the ESC/POS
     * GS v 0 parameters: bytes per row (2 bytes, low first), rows (2 bytes, low first), then the
     * rows, one bit per pixel, most significant bit leftmost, 1 = black.
     */
    public static String bitmapToHexadecimalString(EscPosPrinter printer, Bitmap bitmap) {
        int maxWidth = printer.getPrinterWidthPx();
        if (bitmap.getWidth() > maxWidth) {
            int scaledHeight = Math.max(1, Math.round((float) bitmap.getHeight() * maxWidth / bitmap.getWidth()));
            bitmap = Bitmap.createScaledBitmap(bitmap, maxWidth, scaledHeight, true);
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int bytesPerRow = (width + 7) / 8;
        byte[] data = new byte[4 + bytesPerRow * height];
        data[0] = (byte) (bytesPerRow & 0xFF);
        data[1] = (byte) (bytesPerRow >> 8);
        data[2] = (byte) (height & 0xFF);
        data[3] = (byte) (height >> 8);
        int[] row = new int[width];
        for (int y = 0; y < height; y++) {
            bitmap.getPixels(row, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x++) {
                int pixel = row[x];
                int luminance = (299 * Color.red(pixel) + 587 * Color.green(pixel) + 114 * Color.blue(pixel)) / 1000;
                if (Color.alpha(pixel) >= 128 && luminance < 128) {
                    data[4 + y * bytesPerRow + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        StringBuilder hex = new StringBuilder(data.length * 2);
        for (byte b : data) {
            hex.append(HEX_DIGITS.charAt((b >> 4) & 0x0F)).append(HEX_DIGITS.charAt(b & 0x0F));
        }
        return hex.toString();
    }
}
