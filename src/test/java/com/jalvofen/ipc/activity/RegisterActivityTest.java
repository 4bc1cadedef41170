/*
 * Tests the register screen. sendCode and register fill its fields, press its buttons and return
 * the next toast, so each check compares a toast with a string resource read by text. The language
 * stored in preferences sets the kind of account: the zh runs use phone numbers and the en runs an
 * email address. The tests cover the full path to a working sign-in, each refused input, and a
 * code request whose screen closes before the server answers.
 */
package com.jalvofen.ipc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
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
public class RegisterActivityTest {

    @Rule
    public final StandIns standIns = new StandIns();

    @Test
    public void registeringByPhoneAndByEmailMakesAnAccountThatSignsIn() throws Exception {
        // Each pair is a language and an account of the kind that language takes; each run
        // registers with the code the server last sent to that account.
        for (String[] way : new String[][]{{"zh", "13800000002"}, {"en", "new@example.com"}}) {
            SharedPreferenceUtil.putString("language", "language", way[0]);
            Activity register = open();
            assertEquals(text(R.string.send_verify_code_success), sendCode(register, way[1]));
            assertEquals(text(R.string.register_success),
                    register(register, Servers.lastVerificationCode(way[1]), "secret123"));
            // A successful registration closes the screen.
            assertTrue(register.isFinishing());
            Activity main = ProgramStart.start(ProgramStart.signIn(way[1], "secret123"));
            assertEquals(MobileMainActivity.class, main.getClass());
        }
    }

    @Test
    public void theAccountTheCodeAndThePasswordAreChecked() throws Exception {
        Servers.addAccount("13800000001", "secret123");
        SharedPreferenceUtil.putString("language", "language", "zh");
        Activity register = open();
        // A ten-digit number is refused as a wrong phone number.
        assertEquals(text(R.string.phone_error_retry), sendCode(register, "1380000000"));
        assertEquals(text(R.string.account_registered), sendCode(register, "13800000001"));
        assertEquals(text(R.string.send_verify_code_success), sendCode(register, "13800000002"));
        String code = Servers.lastVerificationCode("13800000002");
        // "pw" is refused even with the right code.
        assertEquals(text(R.string.please_input_account_password), register(register, code, "pw"));
        // A leading 0 makes a code that cannot match the one sent.
        assertEquals(text(R.string.vercode_error), register(register, "0" + code, "secret123"));
        register = open(); // the button of the first counts down
        // Sending again soon for the same number, from a fresh screen, gives the too-frequent
        // toast.
        assertEquals(text(R.string.frequent_sending_vercode), sendCode(register, "13800000002"));

        SharedPreferenceUtil.putString("language", "language", "en");
        register = open();
        // Under en the account is read as an email address, and "new@example" is refused for its
        // format.
        assertEquals(text(R.string.account_format_error), sendCode(register, "new@example"));
    }

    @Test
    public void leavingBeforeTheServerAnswersStillSendsTheCode() throws Exception {
        SharedPreferenceUtil.putString("language", "language", "zh");
        Activity register = open();
        synchronized (Servers.class) { // the servers' stand-in answers under this lock: once the screen is gone
            ((EditText) register.findViewById(R.id.register_account_edit)).setText("13800000002");
            register.findViewById(R.id.register_send_vericode).performClick();
            register.finish();
            ProgramStart.waitFor("the screen to close", register::isDestroyed);
        }
        // The toast still shows after the screen is gone, so the answer is handled without the
        // screen.
        assertEquals(text(R.string.send_verify_code_success), ProgramStart.nextToast());
    }

    static String text(int id) {
        // Strings come from the application, so this works with no screen open.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static Activity open() throws Exception {
        return ProgramStart.start(new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class));
    }

    private static String sendCode(Activity register, String account) throws Exception {
        ((EditText) register.findViewById(R.id.register_account_edit)).setText(account);
        register.findViewById(R.id.register_send_vericode).performClick();
        return ProgramStart.nextToast();
    }

    /**
     * Both password fields get the same value and the terms box is checked, so any refusal comes
     * from the code or the password itself.
     */
    private static String register(Activity register, String code, String password) throws Exception {
        ((EditText) register.findViewById(R.id.register_vercode_edit)).setText(code);
        ((EditText) register.findViewById(R.id.register_password_edit)).setText(password);
        ((EditText) register.findViewById(R.id.register_confirm_password_edit)).setText(password);
        ((CheckBox) register.findViewById(R.id.service_clause_checkbox)).setChecked(true);
        register.findViewById(R.id.register).performClick();
        return ProgramStart.nextToast();
    }
}
