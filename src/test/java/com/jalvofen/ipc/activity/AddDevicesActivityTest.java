/*
 * Runs both ways of adding a camera from end to end under Robolectric. The first is the QR-code
 * flow, where the app draws a code for the camera to read. The second is the access-point flow,
 * where the phone joins the camera's own Wi-Fi, hands it the home network and switches back. Each
 * test fakes the phone's Wi-Fi state with joinWifi, reaches the add screen through mainScreen and
 * walks the fragment steps with step and click. Child activities are started for result, and the
 * test passes their results back by hand with receiveResult. A third test enters the access-point
 * flow at step four to cover the location permission and the error path when the camera cannot be
 * reached.
 */
package com.jalvofen.ipc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.jalvofen.ipc.ProgramStart;
import com.jalvofen.ipc.R;
import com.jalvofen.ipc.ShadowShownSurfaceView;
import com.jalvofen.ipc.StandIns;
import com.jalvofen.ipc.fragment.adddevicebyap.AddDeviceByApFour;
import com.jalvofen.ipc.fragment.adddevicebyap.IAddDeviceAp;
import com.mk.p2p.Cameras;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collections;

/**
 * Native graphics mode gives bitmaps real pixels, which qrText needs in order to decode the code
 * drawn on step four.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddDevicesActivityTest {

    /**
     * JUnit applies this rule around each test, so each test gets its own instance.
     */
    @Rule
    public final StandIns standIns = new StandIns();

    @Test
    public void addingByQrCodeBindsTheCameraThatReadTheCodeAndTheListShowsIt() throws Exception {
        // The phone must already be on HomeNet, because step three shows the current network name
        // and the assertion below expects it.
        joinWifi("HomeNet");
        Activity main = mainScreen();
        // The click in mainScreen only recorded the add screen's intent, so the test starts that
        // activity itself here.
        Activity add = ProgramStart.start(shadowOf(main).getNextStartedActivity());
        add.findViewById(R.id.connect_by_qrcode).performClick();
        // The QR flow is started for result, so the IntentForResult is kept and used later to
        // route the result back to the add screen.
        ShadowActivity.IntentForResult opened = shadowOf(add).getNextStartedActivityForResult();
        Activity byCode = ProgramStart.start(opened.intent);

        click(byCode, "AddDeviceFragmentOne", R.id.btn_next);
        click(byCode, "AddDeviceFragmentTwo", R.id.btn_next);
        View three = step(byCode, "AddDeviceFragmentThree");
        assertEquals("HomeNet", ((TextView) three.findViewById(R.id.wifi_name)).getText().toString());
        ((EditText) three.findViewById(R.id.wifi_password_edit)).setText("home-pass");
        // Tapping Next while the device name is still empty must be refused with a toast. The flow
        // stays on step three until a name is filled in.
        click(byCode, "AddDeviceFragmentThree", R.id.btn_next);
        assertEquals(byCode.getString(R.string.please_input_device_name), ShadowToast.getTextOfLatestToast());
        ((EditText) three.findViewById(R.id.device_name_edit)).setText("Hall");
        click(byCode, "AddDeviceFragmentThree", R.id.btn_next);

        ImageView qrCode = step(byCode, "AddDeviceFragmentFour").findViewById(R.id.qrcode);
        // The bitmap drawn on step four is decoded to text and handed to the fake camera SN77. The
        // call returns whether the camera accepted it.
        assertTrue(Cameras.readQrCode("SN77", qrText(((BitmapDrawable) qrCode.getDrawable()).getBitmap())));
        click(byCode, "AddDeviceFragmentFour", R.id.btn_next);
        // Binding happens asynchronously, and the QR activity finishing marks its end.
        ProgramStart.waitFor("the binding", byCode::isFinishing);
        assertEquals(byCode.getString(R.string.bind_success), ShadowToast.getTextOfLatestToast());

        // Robolectric does not deliver activity results on its own, so the QR activity's result
        // code and data go to the add screen here. The add screen is expected to finish in answer.
        shadowOf(add).receiveResult(opened.intent, shadowOf(byCode).getResultCode(), shadowOf(byCode).getResultIntent());
        assertTrue(add.isFinishing());
        RecyclerView list = main.findViewById(R.id.devices_recyview);
        // The new card is found by the device name typed on step three. The list then holds
        // exactly one item.
        ProgramStart.waitFor("the new card", () -> ProgramStart.describe(main).contains("Hall"));
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void addingThroughTheAccessPointSendsTheHomeNetworkToTheCameraAndBindsIt() throws Exception {
        joinWifi("HomeNet");
        Context app = RuntimeEnvironment.getApplication();
        WifiManager wifi = app.getSystemService(WifiManager.class);
        // Two networks are visible: the home network with WPA2, and the camera's open access point
        // whose SSID carries its serial.
        shadowOf(wifi).setScanResults(Arrays.asList(ShadowScanResult.newInstance("HomeNet", "02:00:00:00:01:01",
                "[WPA2-PSK-CCMP][ESS]", 2437, -50), ShadowScanResult.newInstance("jalvofen_snSN88", "02:00:00:00:01:02",
                "[ESS]", 2412, -40)));
        // Location permissions are granted up front because Android only hands Wi-Fi scan results
        // to apps that hold them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // The access-point steps reach the camera through this static field, so it must point at
        // SN88's opened access point before the flow starts.
        AddDeviceByApFour.DEVICE_AP_ADDRESS = Cameras.openAccessPoint("SN88");
        StandIns.showQrCode("SN88");
        Activity main = mainScreen();
        Activity add = ProgramStart.start(shadowOf(main).getNextStartedActivity());
        add.findViewById(R.id.connect_by_smartlink).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(add).getNextStartedActivityForResult();
        Activity byAp = ProgramStart.start(opened.intent);

        // The first two steps only need Next. The second one then starts a scanner activity for
        // result.
        click(byAp, R.id.btn_next);
        click(byAp, R.id.btn_next);
        ShadowActivity.IntentForResult scan = shadowOf(byAp).getNextStartedActivityForResult();
        Activity scanner = ProgramStart.start(scan.intent);
        // The scanner reads only once its surface counts as shown. It finishes itself when it has
        // read the camera's code, which is what the wait checks.
        ShadowShownSurfaceView.show(scanner.getWindow().getDecorView());
        ProgramStart.waitFor("the camera's code", scanner::isFinishing);
        shadowOf(byAp).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());

        click(byAp, R.id.btn_next);
        // The next step must have saved a configuration for the camera's access point.
        // WifiConfiguration keeps an SSID in double quotes, hence the quoted match.
        assertTrue(wifi.getConfiguredNetworks().toString().contains("\"jalvofen_snSN88\""));
        // Shadow Wi-Fi does not connect by itself, so the test moves the phone onto the camera's
        // network by hand.
        joinWifi("jalvofen_snSN88");
        ProgramStart.waitFor("the home network list", () -> step(byAp).findViewById(R.id.recy_list_wifi) != null);
        RecyclerView networks = step(byAp).findViewById(R.id.recy_list_wifi);
        // Of the two scan results, exactly one row appears in the list of home networks.
        ProgramStart.waitFor("the networks", () -> networks.getChildCount() == 1);
        networks.getChildAt(0).performClick();
        ((EditText) step(byAp).findViewById(R.id.wifi_password)).setText("home-pass");
        click(byAp, R.id.btn_next);
        // The fake camera appears in Cameras only after it has received the home network and
        // password. Only then is the phone moved back to HomeNet, and the binding finishes after
        // that.
        ProgramStart.waitFor("the camera on the home network", () -> Cameras.get("SN88") != null);
        joinWifi("HomeNet");
        ProgramStart.waitFor("the binding", byAp::isFinishing);
        assertEquals(byAp.getString(R.string.bind_success), ShadowToast.getTextOfLatestToast());

        shadowOf(add).receiveResult(opened.intent, shadowOf(byAp).getResultCode(), shadowOf(byAp).getResultIntent());
        assertTrue(add.isFinishing());
        // A card added this way is named after the camera's access-point SSID.
        ProgramStart.waitFor("the new card", () -> ProgramStart.describe(main).contains("jalvofen_snSN88"));
    }

    @Test
    public void stepFourListsTheHomeNetworksOnceLocationIsGrantedAndLetsTheUserRetryWhenTheCameraIsOutOfReach()
            throws Exception {
        // The phone starts on the camera's access point, as it would be after the earlier steps.
        joinWifi("jalvofen_snSN88");
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(WifiManager.class)).setScanResults(Arrays.asList(ShadowScanResult.newInstance(
                "HomeNet", "02:00:00:00:01:01", "[WPA2-PSK-CCMP][ESS]", 2437, -50)));
        Activity byAp = ProgramStart.start(new Intent(app, AddDeviceByAPActivity.class));
        Bundle accessPoint = new Bundle();
        accessPoint.putString("deviceName", "jalvofen_snSN88");
        ((IAddDeviceAp) byAp).switchFragment(3, accessPoint);
        // Step four asks for a permission by itself. Once that request is recorded, the step is
        // running.
        ProgramStart.waitFor("step four", () -> shadowOf(byAp).getLastRequestedPermission() != null);
        NetworkInfo lost = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED);
        // A Wi-Fi drop is broadcast while the permission request is still pending. The rest of the
        // test shows the step still lists networks after it.
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, lost));
        ProgramStart.waitFor("the Wi-Fi drop", () -> true);

        ShadowActivity.PermissionsRequest asked = shadowOf(byAp).getLastRequestedPermission();
        // Robolectric shows no permission dialog, so the test grants the permissions in the shadow
        // and calls the result callback itself, with the same request code.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        byAp.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The scan-results broadcast makes the step read the single HomeNet result into its list.
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        RecyclerView networks = step(byAp).findViewById(R.id.recy_list_wifi);
        ProgramStart.waitFor("the home network", () -> networks.getChildCount() == 1);

        // Port 0 takes a free loopback port. The socket closes when the try block ends, so the
        // stored address refuses connections and the send must fail every time.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            AddDeviceByApFour.DEVICE_AP_ADDRESS = closed.getLocalSocketAddress();
        }
        networks.getChildAt(0).performClick();
        EditText password = step(byAp).findViewById(R.id.wifi_password);
        password.setText("home-pass");
        click(byAp, R.id.btn_next);
        // The failure is seen as the progress dialog closing. The password field must then be
        // enabled again, so the user can retry, and a net_error toast must be shown.
        ProgramStart.waitFor("the failure", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(password.isEnabled());
        assertEquals(byAp.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Signs in, waits until the device list has at least one item, and taps add device. The
     * started add screen is left in main's shadow for the caller to fetch with
     * getNextStartedActivity.
     */
    private static Activity mainScreen() throws Exception {
        Activity main = ProgramStart.signedIn("13800000001");
        RecyclerView list = main.findViewById(R.id.devices_recyview);
        ProgramStart.waitFor("the list", () -> list.getAdapter().getItemCount() > 0);
        main.findViewById(R.id.ll_add_device).performClick();
        return main;
    }

    /** The phone joins this Wi-Fi network. */
    static void joinWifi(String ssid) {
        // Both WifiManager and ConnectivityManager are updated, so code that reads either one sees
        // the same network. The broadcast then lets registered receivers react.
        Context app = RuntimeEnvironment.getApplication();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(info);
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, network));
    }

    /** The text of the QR code that the picture shows alone. */
    static String qrText(Bitmap picture) throws Exception {
        // getPixels fills the array row by row, with the width as stride. A 300 by 300 bitmap
        // gives 90000 ARGB ints, which RGBLuminanceSource takes as they are.
        int[] pixels = new int[picture.getWidth() * picture.getHeight()];
        picture.getPixels(pixels, 0, picture.getWidth(), 0, 0, picture.getWidth(), picture.getHeight());
        // The PURE_BARCODE hint tells ZXing the image holds the code alone, as step four draws it.
        // decode throws instead of returning when no code is found.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(
                picture.getWidth(), picture.getHeight(), pixels))), Collections.singletonMap(DecodeHintType.PURE_BARCODE, true))
                .getText();
    }

    /**
     * Looks a step up by its fragment tag and asserts that it is not hidden. An unknown tag gives
     * a null fragment and a NullPointerException on the next line.
     */
    private static View step(Activity activity, String tag) {
        Fragment step = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
        assertFalse(tag + " hidden", step.isHidden());
        return step.getView();
    }

    /** The access-point flow's current step. */
    private static View step(Activity activity) {
        // The access-point flow shows its current step in the layout_fragment container, so the
        // fragment found there is the live step.
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.layout_fragment).getView();
    }

    /**
     * Each tap is wrapped in waitFor calls whose condition is already true, so whatever waitFor
     * does before checking runs both before and after the tap.
     */
    private static void click(Activity activity, int id) throws Exception {
        ProgramStart.waitFor("the step", () -> true);
        step(activity).findViewById(id).performClick();
        ProgramStart.waitFor("the click", () -> true);
    }

    private static void click(Activity activity, String tag, int id) throws Exception {
        ProgramStart.waitFor(tag, () -> true);
        step(activity, tag).findViewById(id).performClick();
        ProgramStart.waitFor(tag + " done", () -> true);
    }
}
