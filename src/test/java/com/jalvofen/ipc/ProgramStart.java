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
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;

import com.galvarix.galvarix_api.server.Servers;
import com.jalvofen.ipc.activity.LoginActivity;
import com.mk.p2p.P2pApi;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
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
    private static final List<ActivityController<? extends Activity>> shown = new ArrayList<>();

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
        if (next == null) { // signing in by itself, it waits for the server's answer
            waitFor(splash.getClass().getSimpleName() + " to open a screen",
                    () -> shadowOf(app).peekNextStartedActivity() != null);
            next = shadowOf(app).getNextStartedActivity();
        }
        return start(next);
    }

    /** Creates, starts and shows the activity that the intent names; screens started before are forgotten. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // ButterKnife turns its click handlers back on from a post to the main looper: one that a finished test left
        // unrun would keep them off
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        // each test has its own storage folders, and FileProvider keeps the roots it first found
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        runServices();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ActivityController<? extends Activity> activity = Robolectric.buildActivity(type, intent).setup();
        shown.add(activity);
        shadowOf(Looper.getMainLooper()).idle();
        runServices();
        return activity.get();
    }

    /**
     * Signs in on the login screen with an account of the servers' stand-in; returns what it opens, unstarted, or
     * null when the login screen stays (its toast tells why).
     */
    public static Intent signIn(String account, String password) throws Exception {
        Activity login = start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        ((EditText) login.findViewById(R.id.login_account_edit)).setText(account);
        ((EditText) login.findViewById(R.id.login_password_edit)).setText(password);
        login.findViewById(R.id.login_login).performClick();
        waitFor("an answer to signing in", () -> !ShadowDialog.getLatestDialog().isShowing());
        return shadowOf(login).getNextStartedActivity();
    }

    /** The main screen of a new account of the servers' stand-in, signed in on the login screen, its session up. */
    public static Activity signedIn(String account) throws Exception {
        Servers.addAccount(account, "secret123");
        Activity main = start(signIn(account, "secret123"));
        waitFor("the session's RPC connection", () -> P2pApi.getRpcConnStat() == P2pApi.CONN_STAT_CONNECTED);
        return main;
    }

    /**
     * Robolectric runs no service: the app's services are made once per app, ahead of need, bound to whoever
     * binds them, and handed the start requests made since the last call. Robolectric lists each bindService call
     * among the started services too: as many as were bound since are no start requests (a connection bound again
     * after its unbind is not told apart). A stopped service is destroyed and made anew. Finished activities are
     * destroyed first, as Android does once they leave the screen.
     */
    static void runServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadow = shadowOf(app);
        if (servicesOf != app) {
            servicesOf = app;
            services.clear();
            shown.removeIf(a -> a.get().getApplication() != app);
            binds = 0;
            for (ServiceInfo info : app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
                makeService(info.name);
            }
        }
        for (ActivityController<? extends Activity> a : new ArrayList<>(shown)) {
            if (a.get().isFinishing()) {
                shown.remove(a);
                a.pause().stop().destroy();
            }
        }
        for (Intent intent; (intent = shadow.getNextStoppedService()) != null; ) {
            services.get(intent.getComponent().getClassName()).onDestroy();
            makeService(intent.getComponent().getClassName());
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

    private static void makeService(String name) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Service service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class)).create().get();
        Intent intent = new Intent().setComponent(new ComponentName(app, name));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.onBind(intent));
        services.put(name, service);
    }

    /** Runs the main looper until a toast shows; returns its text and forgets it. */
    public static String nextToast() throws Exception {
        waitFor("a toast", () -> ShadowToast.getLatestToast() != null);
        String text = ShadowToast.getTextOfLatestToast();
        ShadowToast.reset();
        return text;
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
