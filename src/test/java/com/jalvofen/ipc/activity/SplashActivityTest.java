package com.jalvofen.ipc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.jalvofen.ipc.ProgramStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void withNoSavedAccountTheSplashEndsOnTheLoginScreen() throws Exception {
        Activity screen = ProgramStart.launch();

        assertEquals(LoginActivity.class, screen.getClass());
        assertTrue(ProgramStart.describe(screen).contains("[Password]"));
    }
}
