package com.jalvofen.ipc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galvarix.galvarix_api.server.Servers;
import com.jalvofen.ipc.activity.LoginActivity;
import com.mk.p2p.P2pApi;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Starts the program as Android would, with the stand-ins up (StandIns): IPCApplication (from the manifest, made by
 * Robolectric), then the launcher activity, whose splash runs to its end; prints the screen it reaches and what that
 * screen shows.
 * Run it with: mvn -B -q test -Dtest=ProgramStart
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramStart {

    @Rule
    public final StandIns standIns = new StandIns();

    private static Application servicesOf;
    private static final Map<String, Service> services = new HashMap<>();
    private static int binds;

    @Test
    public void start() throws Exception {
        Activity screen = launch();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        System.out.println(describe(screen));
    }

    /** Starts the launcher activity, lets its splash run out, and starts the screen it opens. */
    public static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = start(intent);
        // the splash moves on when its view animation ends: draw a frame each 16 ms, at that frame's time, as
        // the display would (Robolectric draws no frames itself)
        View window = splash.getWindow().getDecorView();
        Canvas display = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        Object attachInfo = ReflectionHelpers.getField(window, "mAttachInfo");
        Intent next = null;
        for (int i = 0; i < 1000 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
            window.draw(display);
            next = shadowOf(app).getNextStartedActivity();
        }
        if (next == null) {
            throw new AssertionError(splash.getClass().getSimpleName() + " opened no screen");
        }
        return start(next);
    }

    /** Creates, starts and shows the activity that the intent names. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        runServices();
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        runServices();
        return activity;
    }

    /**
     * Robolectric runs no service: the app's services are made once per app, ahead of need, bound to whoever
     * binds them, and handed the start requests made since the last call. Robolectric lists each bindService call
     * among the started services too: as many as were bound since are no start requests (a connection bound again
     * after its unbind is not told apart).
     */
    static void runServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadow = shadowOf(app);
        if (servicesOf != app) {
            servicesOf = app;
            services.clear();
            binds = 0;
            for (ServiceInfo info : app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
                Service service = Robolectric.buildService(Class.forName(info.name).asSubclass(Service.class)).create().get();
                Intent intent = new Intent().setComponent(new ComponentName(app, info.name));
                shadow.setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.onBind(intent));
                services.put(info.name, service);
            }
        }
        int bound = shadow.getBoundServiceConnections().size() + shadow.getUnboundServiceConnections().size();
        int notStarts = bound - binds;
        binds = bound;
        for (Intent intent; (intent = shadow.getNextStartedService()) != null; ) {
            if (notStarts-- <= 0) {
                services.get(intent.getComponent().getClassName()).onStartCommand(intent, 0, 1);
            }
        }
    }

    /** Signs in on the login screen with an account the server stand-in makes; returns the main screen once its session is up. */
    public static Activity signIn(String account, String password) throws Exception {
        Servers.addAccount(account, password);
        Activity login = start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        ((EditText) login.findViewById(R.id.login_account_edit)).setText(account);
        ((EditText) login.findViewById(R.id.login_password_edit)).setText(password);
        login.findViewById(R.id.login_login).performClick();
        waitFor("the main screen", login::isFinishing);
        Activity main = start(shadowOf(login).getNextStartedActivity());
        waitFor("the session's RPC connection", () -> P2pApi.getRpcConnStat() == P2pApi.CONN_STAT_CONNECTED);
        return main;
    }

    /**
     * Runs the main looper until the condition holds, for at most 10 s of real time: answers from the stand-ins'
     * threads (HTTP, the camera SDK's callbacks) reach the main thread meanwhile.
     */
    public static void waitFor(String what, BooleanSupplier condition) throws Exception {
        long end = System.nanoTime() + 10_000_000_000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            runServices();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }

    /** The texts and hints of the screen's shown views, one per line. */
    public static String describe(Activity activity) {
        return describe(activity.getWindow().getDecorView());
    }

    /** The texts and hints of the view's shown views, one per line. */
    public static String describe(View view) {
        StringBuilder out = new StringBuilder();
        describe(view, out);
        return out.toString();
    }

    private static void describe(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 || !(view instanceof EditText)
                    ? text.getText().toString() : "[" + text.getHint() + "]";
            if (!shown.trim().isEmpty()) {
                out.append("  ").append(shown.trim().replace('\n', ' ')).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), out);
            }
        }
    }
}
