package com.jalvofen.ipc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.galvarix.galvarix_api.server.Servers;
import com.jalvofen.ipc.ProgramStart;
import com.jalvofen.ipc.R;
import com.jalvofen.ipc.StandIns;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Rule
    public final StandIns standIns = new StandIns();

    @Test
    public void signingInWithTheRightPasswordOpensTheMainScreen() throws Exception {
        Servers.addAccount("13800000001", "secret123");
        Activity login = ProgramStart.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));

        logIn(login, "13800000001", "wrong123");
        ProgramStart.waitFor("the wrong password's toast", () -> ShadowToast.getLatestToast() != null);
        assertEquals(login.getString(R.string.password_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());

        logIn(login, "13800000001", "secret123");
        ProgramStart.waitFor("the main screen", login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MobileMainActivity.class.getName(), next.getComponent().getClassName());
        ProgramStart.start(next);
    }

    private static void logIn(Activity login, String account, String password) {
        ((EditText) login.findViewById(R.id.login_account_edit)).setText(account);
        ((EditText) login.findViewById(R.id.login_password_edit)).setText(password);
        login.findViewById(R.id.login_login).performClick();
    }
}
