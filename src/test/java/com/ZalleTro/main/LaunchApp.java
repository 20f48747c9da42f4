/*
 * Drives the app's launch under Robolectric and prints each step it takes. It builds whatever
 * activity the manifest names as launcher and then loops over pending events. A started activity
 * with a component ends the run. A showing dialog gets its positive button tapped. A new
 * permission request is answered from the comma-separated answers property, in order, and the
 * result goes back to the activity as if the permission screen had returned it.
 */
package com.ZalleTro.main;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The app's start: does the launcher's and the person's part under Robolectric, the app's host
 * here. Not a test. Run: mvn -q test -Dtest=LaunchApp -Dlocale=th -Dstorage=denied -Danswers=deny,allow
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        // StartActivity reads the locale once, when its class is loaded below.
        Locale.setDefault(Locale.forLanguageTag(System.getProperty("locale", "en")));
        Application app = RuntimeEnvironment.getApplication();
        // The value "granted" pre-grants write storage and "rationale" makes the rationale check
        // return true for it. Anything else, including the default "denied", sets neither, so the
        // first request is made without a dialog.
        String storage = System.getProperty("storage", "denied");
        if (storage.equals("granted")) {
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else if (storage.equals("rationale")) {
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        }
        String given = System.getProperty("answers", "");
        // An empty property gives zero answers instead of split's single empty element;
        // "deny,allow" gives two answers, used one per request.
        String[] answers = given.isEmpty() ? new String[0] : given.split(",");

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class comes from the launch intent's component, so the run follows whatever activity
        // the manifest declares as launcher.
        Class<? extends Activity> start =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(start, launch).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        PermissionsRequest answered = null;
        Intent screen = null;
        int next = 0;
        // Each pass idles the main looper and then handles one event, in this order: a started
        // intent, then a showing dialog, then a new permission request.
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadow.getNextStartedActivity();
            // An intent with no component is treated as the permission screen. It is kept so
            // receiveResult below can answer it, and the loop goes on.
            if (started != null && started.getComponent() == null) {
                screen = started; // the system's permission screen, answered below
                continue;
            }
            if (started != null) {
                System.out.println(started.getComponent().getShortClassName() + " started");
                return;
            }
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // isShowing skips a dialog that was already tapped, because the latest dialog is still
            // returned after it is dismissed.
            if (dialog != null && dialog.isShowing()) {
                ShadowAlertDialog shown = shadowOf(dialog);
                System.out.println("dialog: " + shown.getTitle() + " | " + shown.getMessage()
                        + " | [" + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "]");
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                continue;
            }
            PermissionsRequest request = shadow.getLastRequestedPermission();
            // Getting the same request object back means nothing new was asked since the last
            // answer, so the activity is waiting.
            if (request == null || request == answered) {
                break;
            }
            answered = request;
            System.out.println("request " + Arrays.toString(request.requestedPermissions)
                    + " code " + request.requestCode);
            // When the answers run out, the loop stops with the request left unanswered.
            if (next == answers.length) {
                break;
            }
            // Any word other than "allow" after trimming counts as deny, so "Allow" or "yes" both
            // deny.
            boolean allow = answers[next++].trim().equals("allow");
            System.out.println("answer: " + (allow ? "allow" : "deny"));
            if (allow) {
                // Granting in the app as well makes later permission checks agree with the result
                // array.
                shadowOf(app).grantPermissions(request.requestedPermissions);
            }
            // Every permission in the request gets the same answer.
            int[] results = new int[request.requestedPermissions.length];
            Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            // Android hands the screen's answer to onRequestPermissionsResult.
            shadow.receiveResult(screen, Activity.RESULT_OK, new Intent()
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        }
        // Reached only through a break, when no activity with a component has started.
        System.out.println(start.getSimpleName() + " waits for an answer");
    }
}
