/*
 * Checks that the application has asked for X5ProcessInitService as its next started service, and
 * that running that service overwrites the isX5Open preference. The preference is seeded true so
 * that a change to false is visible.
 */
package com.aldedex.server;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.aldedex.JobTestBase;
import com.rendara.util.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

public class X5ProcessInitServiceTest extends JobTestBase {

    @Test
    public void appStartPreloadsTheCoreAndSavesWhetherItIsOn() {
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(X5ProcessInitService.class.getName(), started.getComponent().getClassName());

        // Seeded true so the wait below can only pass once the service writes false.
        SharedPreferencesUtils.putBoolean(app, "isX5Open", true);
        // Built with the very intent the app sent, so any extras it carries reach the service.
        Robolectric.buildService(X5ProcessInitService.class, started).create();
        // no X5 core can load here: the SDK reports the system web view, and that is saved
        await(() -> !SharedPreferencesUtils.getBoolean2(app, "isX5Open"));
    }
}
