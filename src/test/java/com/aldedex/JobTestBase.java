/*
 * Shared base for the app's Robolectric tests. Before each test it restarts the cloud and device
 * servers from the stub data file and takes the application. It also puts the app's static globals
 * and a few singleton fields back to their start values, because the sandbox keeps statics between
 * tests. Helpers store the chosen server and a signed-in user the way the app stores them. Others
 * pump the main looper until a condition holds, read the newest toast, and build the activity the
 * current one started. Tests call chooseServer or signIn before building screens that send
 * requests.
 */
package com.aldedex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.aldedex.global.MyGlobal;
import com.aldedex.login.ClassReceiveUserinfoLogin;
import com.rendara.util.SharedPreferencesUtils;
import com.rendara.util.request.RetrofitRequest;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import standin.cloud.CloudServer;
import standin.device.DeviceServer;

/**
 * What the job tests share: the stand-ins on this machine (started once per JVM, their state fresh for each test),
 * the app's static state reset as a new process would have it, a signed-in user, and waiting for the app's
 * answers on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {
    /**
     * Written by chooseServer and signIn; tests build expected page addresses by appending paths
     * to it.
     */
    protected static final String SERVER = "http://test.vendor.example/";
    protected Application app;

    @Before
    public void startStandIns() throws Exception {
        // the sandbox keeps the app's statics between tests: give each test a new process's
        CloudServer.stop();
        DeviceServer.stop();
        CloudServer.start("stubs/cloud-data.json", 80, 5000);
        DeviceServer.start("stubs/cloud-data.json", 8090);
        app = RuntimeEnvironment.getApplication();
        MyGlobal.serverurl = "";
        MyGlobal.loginInfo = null;
        MyGlobal.jumpURL = "";
        MyGlobal.list = null;
        MyGlobal.updateApk = false;
        MyGlobal.isDebugUpdate = false;
        MyGlobal.isGlobalDialogActivity = false;
        MyGlobal.speechRecognitionType = 1537;
        // These fields are private, so they are set by reflection. VoiceFragment's instance gets a
        // fresh object from its no-argument constructor rather than null.
        setStatic("com.aldedex.sql.SqlHelper", "sqlHelper", null);
        setStatic("com.rendara.fragment.record.RecordFragment", "instance", null);
        setStatic("com.rendara.fragment.voice.VoiceFragment", "instance",
                Class.forName("com.rendara.fragment.voice.VoiceFragment").getDeclaredConstructor().newInstance());
    }

    /** The server is chosen (as the server choice screen saves it) and requests go to it. */
    protected void chooseServer() {
        // The preference, the global and the Retrofit base address are set together, so any screen
        // reading one of them talks to the same server.
        SharedPreferencesUtils.putString(app, "selectUrl", SERVER);
        MyGlobal.serverurl = SERVER;
        RetrofitRequest.changeBaseUrl(SERVER);
    }

    /** Alice is signed in, as a successful sign-in leaves the app. */
    protected ClassReceiveUserinfoLogin signIn() {
        chooseServer();
        ClassReceiveUserinfoLogin user = new ClassReceiveUserinfoLogin();
        user.setUid("1001");
        user.setUsername("alice");
        // Stored exactly as given; the cloud page test expects this same value in its password
        // cookie.
        user.setPassword("7acce4566aa81a7f6ac2d94c04341ef0");
        user.setNickname("Alice");
        user.setArea("86");
        user.setPhone("13800000001");
        user.setEmail("alice@mail.example");
        user.setUrl(SERVER);
        // Both the in-memory global and the stored JSON with the login flag are set, so code
        // reading either source sees the same user.
        MyGlobal.loginInfo = user;
        SharedPreferencesUtils.putString(app, "userInfo", JSON.toJSONString(user));
        SharedPreferencesUtils.putBoolean(app, "login", true);
        return user;
    }

    /** Runs the main looper until the condition holds, as the app's answers arrive from other threads. */
    protected static void await(BooleanSupplier condition) {
        // The ten-second budget is wall time. Each round idles the main looper, checks the
        // condition, then sleeps 20 ms so worker threads can post. A condition that is already
        // true returns after one idle, which some tests use as a plain looper flush.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interruption fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    /** The text of the newest toast, shown by MyToast or Toast.makeText. */
    protected static String latestToast() {
        // Idling first makes a toast that was posted to the looper visible before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) return null;
        View view = toast.getView();
        // A custom view is read directly, either as a TextView or through its android message
        // child. Only without one does it fall back to the text Robolectric recorded.
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        if (view != null && view.findViewById(android.R.id.message) != null) {
            return ((TextView) view.findViewById(android.R.id.message)).getText().toString();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** The next activity that this one started, started as Android would. */
    protected static Activity follow(Activity from) {
        // Taking the intent consumes it, so a second call sees the activity started after it.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) throw new AssertionError("no activity started from " + from.getClass().getSimpleName());
        try {
            // The class named by the intent's component is built with that same intent, so its
            // extras reach onCreate as in a real launch.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void setStatic(String className, String field, Object value) throws Exception {
        Field f = Class.forName(className).getDeclaredField(field);
        // setAccessible opens private fields; the fields are static, so the instance argument is
        // null.
        f.setAccessible(true);
        f.set(null, value);
    }
}
