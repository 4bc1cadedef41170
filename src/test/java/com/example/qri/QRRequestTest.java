/*
 * Renders the QR image a QRRequest makes, decodes it back with ZXing's QR reader, and checks the
 * exact payload text. Each field is written as a two-digit length followed by its value. Wi-Fi
 * name, password and sequence id are Base64-encoded; the offset and the time zone name are written
 * as plain text.
 */
package com.example.qri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.TimeZone;

/** The QR code that the add-by-QR flow shows the camera: Wi-Fi name, password, sequence id and time zone. */
@RunWith(RobolectricTestRunner.class)
public class QRRequestTest {

    @Test
    public void qrCodeCarriesTheFramedWifiCredentialsAndTimeZone() throws Exception {
        // Pins the default zone so that the offset and zone name in the payload are fixed.
        // Asia/Shanghai is UTC+8, which is 480 minutes.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        QRRequest request = new QRRequest("HomeNet", "secret-pass");
        Bitmap bitmap = request.createQRImage(400, 400, null, null);

        int[] pixels = new int[400 * 400];
        bitmap.getPixels(pixels, 0, 400, 0, 0, 400, 400);
        // PURE_BARCODE fits here because the generated image holds only the code, with no photo
        // around it.
        String payload = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(400, 400, pixels))), Collections.singletonMap(DecodeHintType.PURE_BARCODE, true))
                .getText();

        String ssid = Base64.encode("HomeNet".getBytes());
        String password = Base64.encode("secret-pass".getBytes());
        String sequence = Base64.encode(request.getSequenceid().getBytes());
        // The literal "03480" follows the same length-then-value pattern: a length of 3, then the
        // value 480. "Asia/Shanghai" has 13 characters, so it is written with the prefix "13".
        assertEquals(String.format("%02d%s%02d%s%02d%s03480%02dAsia/Shanghai", ssid.length(), ssid,
                password.length(), password, sequence.length(), sequence, "Asia/Shanghai".length()), payload);
        // The sequence id is generated per request, so the test checks only its minimum length.
        assertTrue(request.getSequenceid().length() >= 6);
    }
}
