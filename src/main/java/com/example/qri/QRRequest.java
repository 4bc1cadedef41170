/*
 * Renders a QR code bitmap whose text carries the account and password given to the constructor, a
 * random sequence id and the device's time zone. createQRImage Base64-encodes the three strings,
 * prefixes every field with its decimal length, and encodes the result with ZXing. It then paints
 * the matrix into an ARGB bitmap, optionally draws a scaled logo in the centre, and optionally
 * writes a JPEG.
 */
package com.example.qri;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;

public class QRRequest {
    private String account = "";
    private String password =  "";
    private String sequenceid =  "";

    public QRRequest(String ssid, String wifiPassword) {
        password = wifiPassword;
        account = ssid;
        // The first five hex characters of a random UUID followed by 0 to 99, giving 6 or 7
        // characters. It is fixed per instance and reused by every createQRImage call and by
        // getSequenceid.
        sequenceid= UUID.randomUUID().toString().substring(0,5)+ String.valueOf(new Random().nextInt(100));
    }
    /**
     * Draws frontBitmap centred over backBitmap, scaled to a fifth of the background width. A null
     * or zero-size background gives null, a null or zero-size logo gives the background unchanged,
     * and a drawing failure gives null.
     */
    private static Bitmap overlayBitmap(Bitmap backBitmap, Bitmap frontBitmap) {
        if (backBitmap == null) {
            return null;
        }

        if (frontBitmap == null) {
            return backBitmap;
        }

        int bgWidth = backBitmap.getWidth();
        int bgHeight = backBitmap.getHeight();
        int fgWidth = frontBitmap.getWidth();
        int fgHeight = frontBitmap.getHeight();

        if (bgWidth == 0 || bgHeight == 0) {
            return null;
        }

        if (fgWidth == 0 || fgHeight == 0) {
            return backBitmap;
        }

        float amplifyRatio = bgWidth / 5.0f;
        float ratio = amplifyRatio / fgWidth;

        Bitmap newBitmap = Bitmap.createBitmap(bgWidth, bgHeight, Bitmap.Config.ARGB_8888);

        try {
            Canvas canvas = new Canvas(newBitmap);
            canvas.drawBitmap(backBitmap, 0, 0, null);
            // Scaling about the centre keeps the centred draw centred. A 500-wide background and a
            // 50-wide logo give a ratio of 100 / 50 = 2, so the logo appears 100 pixels wide.
            canvas.scale(ratio, ratio, bgWidth / 2, bgHeight / 2);
            canvas.drawBitmap(frontBitmap, (bgWidth - fgWidth) / 2, (bgHeight - fgHeight) / 2, null);

            canvas.save(Canvas.ALL_SAVE_FLAG);
            canvas.restore();
        } catch (Exception e) {
            newBitmap = null;
            e.printStackTrace();
        }

        return newBitmap;
    }
    /**
     * Pads values 0 to 9 to two digits. Values of 100 or more come out as three digits, which
     * widens that length prefix.
     */
    private static String formatTwoDigits(int value) {
        if (value < 10) {
            return "0" + String.valueOf(value);
        }
        return String.valueOf(value);
    }

    public Bitmap createQRImage(int widthPix, int heightPix, Bitmap logo,
                                String savePath) {
        BitMatrix matrix;
        try {

            String encodedAccount = Base64.encode(account.getBytes());
            String encodedPassword = Base64.encode(password.getBytes());
            String encodedSequenceId = Base64.encode(sequenceid.getBytes());
            String timezone = "";
            timezone = TimezoneUtil.getTimezoneMinute() + timezone;
            String timezoneId = TimeZone.getDefault().getID();
            // Each field is a two-digit length followed by its text. For example, account "ab"
            // encodes to YWI=, giving 04YWI=. The time zone is the raw offset in minutes as
            // decimal text, such as -300, followed by the zone ID.
            String content = formatTwoDigits(encodedAccount.length())
                    +encodedAccount +formatTwoDigits(encodedPassword.length())
                    +encodedPassword + formatTwoDigits(encodedSequenceId.length()) + encodedSequenceId+ formatTwoDigits(timezone.length())
                    +timezone + formatTwoDigits(timezoneId.length()) + timezoneId;

            if (content == null || "".equals(content)) {
                return null;
            }
            Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // Level H is the highest error correction, so the code can stay readable when the
            // centred logo covers part of it.
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            QRCodeWriter writer = new QRCodeWriter();
            matrix = writer.encode(content, BarcodeFormat.QR_CODE, widthPix, heightPix, hints);
            int width = widthPix;
            int height = heightPix;
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * width + x] = 0xff000000;
                    } else {
                        pixels[y * width + x] = 0xffffffff;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width,height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            if (logo != null) {
                bitmap = overlayBitmap(bitmap,logo);
            }
            // Without savePath the bitmap is returned directly. With a savePath, it is returned
            // only if the JPEG at quality 100 was written, otherwise null.
            boolean check = savePath == null;
            if (!check && bitmap != null) {
                try (FileOutputStream out = new FileOutputStream(savePath)) {
                    check = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                }
            }
                    if (check) {
                return bitmap;
            }
        }catch (WriterException e) {
            e.printStackTrace();
        }catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
    public String getSequenceid() {
        return sequenceid;
    }
}
