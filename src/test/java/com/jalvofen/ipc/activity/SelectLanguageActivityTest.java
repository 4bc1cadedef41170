/*
 * Drives the app-wide language choice end to end under Robolectric. The more-info screen's
 * language row opens the selection screen, where simplified Chinese is picked and confirmed. The
 * screen that follows must restart the task, show Chinese text and send the back key to the main
 * screen. Afterwards the application's resources are switched back to US English, as a fresh start
 * would load them. A new launch must still show the login screen in Chinese, so the choice has to
 * be stored and not only held in the running configuration.
 */
package com.jalvofen.ipc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.widget.TextView;

import com.jalvofen.ipc.ProgramStart;
import com.jalvofen.ipc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SelectLanguageActivityTest {

    @Test
    public void choosingChineseRestartsTheScreensInChineseAndIsKeptAcrossStarts() throws Exception {
        Activity more = ProgramStart.start(new Intent(RuntimeEnvironment.getApplication(), MoreInfoActivity.class));
        more.findViewById(R.id.language).performClick();
        // getNextStartedActivity returns the intent the click recorded; Robolectric does not start
        // it, so ProgramStart.start builds the selection screen from it.
        Activity select = ProgramStart.start(shadowOf(more).getNextStartedActivity());
        select.findViewById(R.id.simplified_chinese_layout).performClick();
        select.findViewById(R.id.tv_toolbar_right_text).performClick();

        Intent restart = shadowOf(select).getNextStartedActivity();
        // A restart that clears the task leaves no screen on the back stack that was built in the
        // old language.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        more = ProgramStart.start(restart);
        assertEquals("更多", ((TextView) more.findViewById(R.id.tv_toolbar_title)).getText().toString());
        assertEquals("简体中文", SettingsActivityTest.right(more, R.id.language));
        // The back key on the restarted screen must lead to the main screen, since the task below
        // it was cleared.
        more.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(MobileMainActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());

        // a new start of the program, its resources in the phone's language again
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(Locale.US);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        assertTrue(ProgramStart.describe(ProgramStart.launch()).contains("[密码]"));
    }
}
