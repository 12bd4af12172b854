/*
 * Shared start-up for the main-screen tests. startMain signs in only when MyGlobal holds no login
 * and returns a fully set-up MainActivity. showingDialog finds a visible dialog by its text. An
 * @After hook waits for the start-up countdown threads before the next test begins.
 */
package com.aldedex.main;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.aldedex.JobTestBase;
import com.aldedex.global.MyGlobal;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.util.CountdownThread;

/** Alice signed in on the main screen; its start-up checks (1 s and 3 s after start) are over before the next test. */
public abstract class MainScreenTestBase extends JobTestBase {

    protected ActivityController<MainActivity> startMain() {
        // Checking loginInfo lets one test call startMain several times under a single sign-in.
        if (MyGlobal.loginInfo == null) signIn();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** The showing dialog that has a TextView with this id reading the text (null when there is none). */
    protected static Dialog showingDialog(int viewId, String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Dismissed dialogs stay in getShownDialogs, so isShowing filters them out; contains
            // also matches text that has more around it, such as a version inside a longer
            // message.
            View v = d.isShowing() ? d.findViewById(viewId) : null;
            if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return d;
        }
        return null;
    }

    @After
    public void endStartUpChecks() throws InterruptedException {
        // the checks' countdown would post into the next test's main looper
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Each join waits at most 5 s, and a thread still alive after that is left running.
            if (t instanceof CountdownThread) t.join(5000);
        }
    }
}
