/*
 * Covers password recovery by verification code. Each test adds an account to the fake servers,
 * sets the stored language and opens FindPasswordActivity. It then calls sendCode and reset, each
 * of which fills the fields, taps and returns the next toast. The first test proves the change by
 * signing in with the old and the new password. The second checks that an unknown account and a
 * wrong code are refused.
 */
package com.jalvofen.ipc.activity;

import static com.jalvofen.ipc.activity.RegisterActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.galvarix.galvarix_api.server.Servers;
import com.jalvofen.ipc.ProgramStart;
import com.jalvofen.ipc.R;
import com.jalvofen.ipc.StandIns;
import com.jalvofen.ipc.util.SharedPreferenceUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FindPasswordActivityTest {

    @Rule
    public final StandIns standIns = new StandIns();

    @Test
    public void resettingByPhoneAndByEmailReplacesThePassword() throws Exception {
        // Each pair is a language value and an account. The same steps run once with a phone
        // number and once with an email address.
        for (String[] way : new String[][]{{"zh", "13800000001"}, {"en", "old@example.com"}}) {
            Servers.addAccount(way[1], "secret123");
            SharedPreferenceUtil.putString("language", "language", way[0]);
            Activity find = open();
            assertEquals(text(R.string.send_verify_code_success), sendCode(find, way[1]));
            // The code is read back from the fake server as the last one issued for that account.
            assertEquals(text(R.string.setting_success), reset(find, Servers.lastVerificationCode(way[1])));

            // The old password must now fail: signIn returns null and a password_error toast
            // appears. The new password yields an intent that opens MobileMainActivity.
            assertNull(ProgramStart.signIn(way[1], "secret123"));
            assertEquals(text(R.string.password_error), ProgramStart.nextToast());
            Activity main = ProgramStart.start(ProgramStart.signIn(way[1], "newpass123"));
            assertEquals(MobileMainActivity.class, main.getClass());
        }
    }

    @Test
    public void anUnknownAccountOrAWrongCodeIsRefused() throws Exception {
        Servers.addAccount("13800000001", "secret123");
        SharedPreferenceUtil.putString("language", "language", "zh");
        Activity find = open();
        // An unregistered number is refused at the send step, before any code is issued.
        assertEquals(text(R.string.account_not_register), sendCode(find, "13800000009"));
        assertEquals(text(R.string.send_verify_code_success), sendCode(find, "13800000001"));
        // A leading zero makes the entered code differ from the issued one, for example 123456
        // becomes 0123456.
        assertEquals(text(R.string.vercode_error), reset(find, "0" + Servers.lastVerificationCode("13800000001")));
        // The screen stays open after the refusal, so the user can try again.
        assertFalse(find.isFinishing());
    }

    private static Activity open() throws Exception {
        return ProgramStart.start(new Intent(RuntimeEnvironment.getApplication(), FindPasswordActivity.class));
    }

    private static String sendCode(Activity find, String account) throws Exception {
        ((EditText) find.findViewById(R.id.findpwd_account_edit)).setText(account);
        find.findViewById(R.id.findpwd_send_vericode).performClick();
        return ProgramStart.nextToast();
    }

    private static String reset(Activity find, String code) throws Exception {
        ((EditText) find.findViewById(R.id.findpwd_vercode_edit)).setText(code);
        ((EditText) find.findViewById(R.id.findpwd_password_edit)).setText("newpass123");
        ((EditText) find.findViewById(R.id.findpwd_confirm_password_edit)).setText("newpass123");
        find.findViewById(R.id.modify_password).performClick();
        return ProgramStart.nextToast();
    }
}
