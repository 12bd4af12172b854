/*
 * Runs the app inside Robolectric as a scriptable device: main starts CloudServer and
 * DeviceServer, passes its arguments through a system property and runs the one test, exiting with
 * 0 or 1. The test restores saved preferences, launches AboutActivity, then applies each step to
 * current and calls follow so that any activity the app starts takes over the screen. At the end
 * it prints the visible text, renders the decor view to a PNG and saves the preferences back for
 * the next run.
 */
package com.aldedex.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aldedex.tpns.AboutActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import standin.cloud.CloudServer;
import standin.device.DeviceServer;

/**
 * The device's part, with Robolectric as the Android host: starts the stand-ins, starts the app as the launcher does
 * (the application, then AboutActivity with MAIN/LAUNCHER, or with a savekey:// link), follows the activities the app
 * opens, and prints the screen that shows (its activity and text) and writes it to target/screen.png.
 * Arguments, in order: an optional savekey://com.aldedex.cloud/... link, then what the user does on the screen that
 * shows: tap:VIEW_ID, text:VIEW_ID=TEXT, back, restart (the launcher again). The app's preferences are kept in
 * target/device-data.json between runs, as a phone keeps them; delete it for a first start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {
    /**
     * The path is relative to the working directory, and the PNG and this file are both written
     * into target/, which must already exist.
     */
    private static final File STORE = new File("target/device-data.json");
    /**
     * Holds the activity on screen: launch and follow replace it, and every step, the print and
     * the screenshot act on it.
     */
    private Activity current;

    public static void main(String[] a) throws Exception {
        // the test runs in Robolectric's class loader, with its own statics: hand the arguments on as a property
        System.setProperty("apphost.args", String.join("\n", a));
        // Both servers read the same data file, start before the test and are stopped only after
        // the whole run.
        CloudServer.start("stubs/cloud-data.json", 80, 5000);
        DeviceServer.start("stubs/cloud-data.json", 8090);
        Result result = new JUnitCore().run(AppHost.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        CloudServer.stop();
        DeviceServer.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        String joined = System.getProperty("apphost.args", "");
        // An empty property means no arguments, because splitting it would give one empty step
        // instead.
        String[] args = joined.isEmpty() ? new String[0] : joined.split("\n");
        Application app = RuntimeEnvironment.getApplication();
        restorePreferences(app);
        int i = 0;
        Intent start = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // Only the first argument may be a link. It switches the start intent to ACTION_VIEW and
        // is consumed, so the step loop begins at index 1.
        if (args.length > 0 && args[0].startsWith("savekey://")) {
            start = new Intent(Intent.ACTION_VIEW, Uri.parse(args[i++]));
        }
        launch(app, start);
        for (; i < args.length; i++) {
            String step = args[i];
            // launch already calls follow, so continue skips a second follow for restart.
            if (step.equals("restart")) {
                launch(app, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
                continue;
            }
            if (step.equals("back")) {
                current.onBackPressed();
            } else if (step.startsWith("tap:")) {
                view(step.substring(4)).performClick();
            } else if (step.startsWith("text:")) {
                // Splits at the first '=' only, so text:VIEW_ID=a=b types "a=b". A step with no
                // '=' has no idText[1] and fails the run.
                String[] idText = step.substring(5).split("=", 2);
                ((EditText) view(idText[0])).setText(idText[1]);
            }
            // Steps that match none of the forms still reach here, so they only give the app time
            // to act.
            follow(app);
        }
        System.out.println("== Showing: " + current.getClass().getName());
        print(current.getWindow().getDecorView());
        View decor = current.getWindow().getDecorView();
        // createBitmap needs a width and height above zero, so the screenshot relies on the decor
        // view having been laid out.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== Screen written to target/screen.png");
        // Preferences are saved only when everything above succeeded; an exception leaves the
        // previous store as it was.
        savePreferences(app);
    }

    private void launch(Application app, Intent intent) {
        // setClass makes the intent explicit, so a link or launcher intent always reaches
        // AboutActivity, whatever its filters say.
        intent.setClass(app, AboutActivity.class);
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // before the first step.
        current = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        follow(app);
    }

    /** Lets the app work for a while and opens each activity it starts, as Android would. */
    private void follow(Application app) {
        // Allows up to 30 quiet rounds of 100 ms looper time plus 100 ms real sleep, about 3 s of
        // waiting when no new activity starts.
        for (int round = 0; round < 30; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            // The activity's own starts are checked first, then starts made through the
            // application context; each call takes the intent off its queue.
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next == null) next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                try {
                    Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                    current = Robolectric.buildActivity(type, next).setup().get();
                    // The loop's increment runs after this, so a new activity gets 29 further
                    // rounds rather than 30.
                    round = 0;
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                continue;
            }
            try {
                // Real time lets work on other threads finish and post its results back to the
                // main looper.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private View view(String idName) {
        // Resolves the name among the app's ids. An unknown name, or a view that is not on this
        // screen, ends in the exception below.
        int id = current.getResources().getIdentifier(idName, "id", current.getPackageName());
        View view = current.findViewById(id);
        if (view == null) throw new IllegalArgumentException("no view " + idName + " on " + current.getClass().getName());
        return view;
    }

    private static void print(View view) {
        // GONE and INVISIBLE views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // An empty field prints its hint in brackets instead; a field with no hint prints
            // [null].
            if (text.length() == 0 && view instanceof EditText) text = "[" + ((EditText) view).getHint() + "]";
            if (text != null && text.length() > 0) System.out.println("  " + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }

    private static void restorePreferences(Application app) throws Exception {
        if (!STORE.exists()) return;
        JSONObject files = JSON.parseObject(new String(Files.readAllBytes(STORE.toPath()), StandardCharsets.UTF_8));
        for (String name : files.keySet()) {
            SharedPreferences.Editor editor = app.getSharedPreferences(name, 0).edit();
            for (Map.Entry<String, Object> e : files.getJSONObject(name).entrySet()) {
                Object v = e.getValue();
                // Only booleans, ints and longs keep their type. Any other value, such as a
                // decimal, is stored as its String.valueOf text.
                if (v instanceof Boolean) editor.putBoolean(e.getKey(), (Boolean) v);
                else if (v instanceof Integer) editor.putInt(e.getKey(), (Integer) v);
                else if (v instanceof Long) editor.putLong(e.getKey(), (Long) v);
                else editor.putString(e.getKey(), String.valueOf(v));
            }
            // commit writes synchronously, so the values are in place before launch starts
            // AboutActivity.
            editor.commit();
        }
    }

    private static void savePreferences(Application app) throws Exception {
        JSONObject files = new JSONObject();
        File dir = new File(app.getDataDir(), "shared_prefs");
        String[] names = dir.list();
        // With no folder, nothing is added and an empty object overwrites the store.
        if (names != null) {
            for (String file : names) {
                String name = file.replace(".xml", "");
                files.put(name, app.getSharedPreferences(name, 0).getAll());
            }
        }
        Files.write(STORE.toPath(), files.toJSONString().getBytes(StandardCharsets.UTF_8));
    }
}
