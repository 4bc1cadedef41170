/*
 * Checks that the camera info screen shows what fake camera SN01 reports. It signs in with
 * ModifyDeviceNameActivityTest's helpers and lets SN01 read a QR code carrying HomeNet and a
 * password. It then opens the first card's settings and waits for the settings screen's private
 * mIsAllowEnter flag before it opens the info page.
 */
package com.jalvofen.ipc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.example.qri.QRRequest;
import com.jalvofen.ipc.ProgramStart;
import com.jalvofen.ipc.R;
import com.jalvofen.ipc.StandIns;
import com.mk.p2p.Cameras;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CheckCameraInfoActivityTest {

    @Rule
    public final StandIns standIns = new StandIns();

    @Test
    public void showsTheWifiSignalFirmwareSerialAndAddressesFromTheCamerasDeviceInfo() throws Exception {
        Activity main = ModifyDeviceNameActivityTest.mainScreen();
        // A 300 by 300 code from QRRequest is decoded by AddDevicesActivityTest.qrText and handed
        // to the camera, which puts it on HomeNet.
        Cameras.readQrCode("SN01", AddDevicesActivityTest.qrText(new QRRequest("HomeNet", "pw").createQRImage(300, 300, null, null)));
        Activity settings = ModifyDeviceNameActivityTest.settingsOfTheFirstCard(main);
        // The flag is read by reflection. The info entry is tapped only after it turns true.
        ProgramStart.waitFor("the camera's device info", () -> ReflectionHelpers.<Boolean>getField(settings, "mIsAllowEnter"));
        settings.findViewById(R.id.camera_info).performClick();
        Activity info = ProgramStart.start(shadowOf(settings).getNextStartedActivity());

        assertEquals("HomeNet", text(info, R.id.connected_wifi));
        assertEquals("80%", text(info, R.id.wifi_signal_intensity));
        assertEquals(Cameras.get("SN01").getFirmware(), text(info, R.id.system_version));
        assertEquals("SN01", text(info, R.id.camera_number));
        // Addresses are checked only by their shape: four dotted numbers for IP, and six lowercase
        // hex pairs joined by colons for MAC.
        assertTrue(text(info, R.id.ipaddress).matches("\\d+\\.\\d+\\.\\d+\\.\\d+"));
        assertTrue(text(info, R.id.macaddress).matches("([0-9a-f]{2}:){5}[0-9a-f]{2}"));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
