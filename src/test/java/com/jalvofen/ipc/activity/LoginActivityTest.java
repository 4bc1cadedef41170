/*
 * Covers sign-in checks, the account field's icon taps and a failing balance server. logIn fills
 * both fields and taps the login button without waiting, and ProgramStart.nextToast gives the
 * reply. failingBalanceServer starts a local HTTP server that answers every path with 503 and
 * points MKApi.BALANCE_URL at it; the test stops it in finally.
 */
package com.jalvofen.ipc.activity;

import static com.jalvofen.ipc.activity.RegisterActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.galvarix.galvarix_api.MKApi;
import com.galvarix.galvarix_api.server.Servers;
import com.jalvofen.ipc.ProgramStart;
import com.jalvofen.ipc.R;
import com.jalvofen.ipc.StandIns;
import com.jalvofen.ipc.util.SharedPreferenceUtil;
import com.jalvofen.ipc.widget.DrawableListenerEditText;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Rule
    public final StandIns standIns = new StandIns();

    @Test
    public void signingInWithTheRightPasswordOpensTheMainScreen() throws Exception {
        Servers.addAccount("13800000001", "secret123");
        Activity login = ProgramStart.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));

        // An empty password is refused on the phone: a toast appears and no dialog is ever
        // created.
        logIn(login, "13800000001", "");
        assertEquals(login.getString(R.string.username_or_password_empty), ProgramStart.nextToast());
        assertNull("nothing is sent", ShadowDialog.getLatestDialog());

        // A wrong password shows password_error and opens no screen.
        logIn(login, "13800000001", "wrong123");
        assertEquals(login.getString(R.string.password_error), ProgramStart.nextToast());
        assertNull(shadowOf(login).getNextStartedActivity());

        ((CheckBox) login.findViewById(R.id.auto_login_checkbox)).setChecked(false);
        // The auto-login checkbox is off for this sign-in, so the flag read below must be stored
        // as false.
        logIn(login, "13800000001", "secret123");
        ProgramStart.waitFor("the main screen", login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MobileMainActivity.class.getName(), next.getComponent().getClassName());
        ProgramStart.start(next);

        // the account is kept, but with the checkbox off the next start does not sign in by itself
        assertFalse(SharedPreferenceUtil.getBoolean("USERINFO_SFDDER", "NeedAutoLogin", true));
        // Starting the app again lands on the login screen with the saved account already filled
        // in.
        Activity again = ProgramStart.launch();
        assertEquals(LoginActivity.class, again.getClass());
        assertEquals("13800000001", ((EditText) again.findViewById(R.id.login_account_edit)).getText().toString());
    }

    @Test
    public void theAccountFieldsIconsAnswerTapsOnThemAndNotOnTheText() throws Exception {
        Activity login = ProgramStart.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        DrawableListenerEditText account = login.findViewById(R.id.login_account_edit);
        Drawable icon = new ColorDrawable(Color.GRAY);
        // setCompoundDrawables uses each drawable's own bounds, so the icons are given a 40 by 40
        // size first.
        icon.setBounds(0, 0, 40, 40);
        account.setCompoundDrawables(icon, null, icon, null);
        List<String> taps = new ArrayList<>();
        account.setDrawableLeftListener(v -> taps.add("left"));
        account.setDrawableRightListener(v -> taps.add("right"));

        // the field sits inside the page's padding, not at the screen's left edge
        int[] at = new int[2];
        // Taps go to the decor view in screen coordinates, so the field's own position is added to
        // each offset.
        account.getLocationOnScreen(at);
        View page = login.getWindow().getDecorView();
        // Every tap hits the vertical middle of the field.
        int y = at[1] + account.getHeight() / 2;
        tap(page, at[0] + 30, y); // on the left icon
        tap(page, at[0] + account.getWidth() - 50, y); // on the text, just left of the right icon
        tap(page, at[0] + account.getWidth() - 10, y); // on the right icon
        // The tap on the text fires nothing, so only two taps are recorded, in order.
        assertEquals(Arrays.asList("left", "right"), taps);
    }

    /**
     * A down and an up event at the same point, 50 ms apart, sent through the page so normal hit
     * testing picks the view.
     */
    private static void tap(View page, float x, float y) {
        long t = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void aBalanceServerErrorFailsTheSignInAndIsNotKept() throws Exception {
        Servers.addAccount("13800000001", "secret123");
        HttpServer balance = failingBalanceServer();
        try {
            // Even with the right password, the balance server's 503 makes signIn return null and
            // show net_error.
            assertNull(ProgramStart.signIn("13800000001", "secret123"));
            assertEquals(text(R.string.net_error), ProgramStart.nextToast());
            // No address may be saved from the failed sign-in. The empty default shows the key is
            // unset or empty.
            assertEquals("", SharedPreferenceUtil.getString("USERINFO_SFDDER", "RealAaaUrl", ""));
        } finally {
            // The server is stopped in finally so its port is freed even when an assertion fails.
            balance.stop(0);
        }
    }

    /** Points the app at a balance server that answers each request with HTTP 503 and an error page. */
    static HttpServer failingBalanceServer() throws IOException {
        // Port 0 takes a free port, and a backlog of 0 lets the system choose its default.
        HttpServer server = HttpServer.create(new InetSocketAddress(Servers.HOST, 0), 0);
        // The root context matches every path, so any request the app sends gets the 503.
        server.createContext("/", exchange -> {
            byte[] page = "<html><body>503 Service Unavailable</body></html>".getBytes(StandardCharsets.UTF_8);
            // The body length is sent in the headers before the page is written, and the exchange
            // is then closed.
            exchange.sendResponseHeaders(503, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        server.start();
        // The static URL is built from the port actually bound, so it points at this server until
        // something sets it again.
        MKApi.BALANCE_URL = "http://" + Servers.HOST + ":" + server.getAddress().getPort() + "/";
        return server;
    }

    private static void logIn(Activity login, String account, String password) {
        ((EditText) login.findViewById(R.id.login_account_edit)).setText(account);
        ((EditText) login.findViewById(R.id.login_password_edit)).setText(password);
        login.findViewById(R.id.login_login).performClick();
    }
}
