/*
 * Checks StartActivity's storage gate end to end under Robolectric. Each test launches it through
 * the manifest's launcher intent, then checks what it does. If storage is already granted, it
 * starts MainActivity and finishes. Otherwise it requests read and write with code 1, showing an
 * explanation dialog first when a rationale is due or after a denial. The tests also cover how it
 * handles results, its locale-dependent texts, its SDK cut-off, and the protection level of the
 * declared C2D_MESSAGE permissions.
 */
package com.ZalleTro.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Build;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    /**
     * assertArrayEquals compares in order, so StartActivity must request read before write.
     */
    private static final String[] STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final int G = PackageManager.PERMISSION_GRANTED, D = PackageManager.PERMISSION_DENIED;
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the app as the launcher does, from the manifest's MAIN/LAUNCHER activity. */
    private StartActivity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // This fails if the manifest's launcher points anywhere other than StartActivity.
        assertEquals(StartActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(StartActivity.class, intent).setup().get();
    }

    /** The next activity started, past the system's permission screens; null if none. */
    private static String started(Activity activity) {
        // The loop drains started intents and skips those with no component, which are permission
        // screens. Consumed intents are not returned again.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null) return i.getComponent().getClassName();
        }
        return null;
    }

    private static void assertStorageRequested(PermissionsRequest request) {
        assertArrayEquals(STORAGE, request.requestedPermissions);
        assertEquals(1, request.requestCode);
    }

    /** Checks the showing dialog's texts, taps OK, and checks that both permissions are asked for. */
    private static void tapOk(StartActivity activity, String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(StartActivity.Alert_Title, shadowOf(dialog).getTitle());
        assertEquals(message, shadowOf(dialog).getMessage());
        // Taking the earlier request first lets assertNotSame prove that tapping OK made a new
        // request rather than leaving the launch's one.
        PermissionsRequest before = shadowOf(activity).getLastRequestedPermission();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(before, shadowOf(activity).getLastRequestedPermission());
        assertStorageRequested(shadowOf(activity).getLastRequestedPermission());
    }

    private void assertMainStartedAndGateFinished(StartActivity activity) {
        assertEquals(MainActivity.class.getName(), started(activity));
        // The gate must close itself after handing off to MainActivity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void grantedStorageOpensMainActivityAndFinishes() {
        shadowOf(app).grantPermissions(STORAGE);
        assertMainStartedAndGateFinished(launch());
    }

    @Test
    public void firstLaunchRequestsBothWithoutDialog() {
        StartActivity activity = launch();
        // With no rationale flag set, the request is made at once and no dialog is created.
        assertStorageRequested(shadowOf(activity).getLastRequestedPermission());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void earlierDenialExplainsThenRequests() {
        // Setting the flag on write storage alone is enough to bring up the explanation.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        StartActivity activity = launch();
        // No request is made until OK is tapped.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog can't be dismissed by tapping outside it, so the button is the only way on.
        assertFalse(shadowOf(dialog).isCancelableOnTouchOutside());
        assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        tapOk(activity, StartActivity.SMessage);
    }

    @Test
    public void allGrantedOpensMainActivity() {
        StartActivity activity = launch();
        // The result is delivered directly instead of through a permission screen.
        activity.onRequestPermissionsResult(1, STORAGE, new int[] {G, G});
        assertMainStartedAndGateFinished(activity);
    }

    @Test
    public void anyDenialExplainsAndAsksAgain() {
        StartActivity activity = launch();
        // Write denied and read granted is enough to withhold MainActivity and explain again.
        activity.onRequestPermissionsResult(1, STORAGE, new int[] {G, D});
        assertNull(started(activity));
        tapOk(activity, StartActivity.FMessage);
    }

    @Test
    public void otherRequestCodeChangesNothing() {
        StartActivity activity = launch();
        // A result with code 2 is ignored: nothing is started and the activity stays open.
        activity.onRequestPermissionsResult(2, STORAGE, new int[] {G, G});
        assertNull(started(activity));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void emptyResultOpensMainActivity() {
        StartActivity activity = launch();
        // Empty arrays count as success because no entry is denied.
        activity.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertMainStartedAndGateFinished(activity);
    }

    @Test
    public void textsFollowLocaleReadAtClassLoad() {
        // The static fields are saved and restored so the other tests keep the values read at
        // class load.
        String language = StartActivity.language, country = StartActivity.country;
        String[][] cases = {
                {"zh", "TW", "LINE宇宙世界需要許可權"},
                {"th", "", "ต้องได้รับการอนุญาตจาก LINE FenriBex"},
                {"zh", "CN", "LINE FenriBex need the permissons"}};
        try {
            for (String[] c : cases) {
                // Alert_Title is derived again from these fields on each launch. For example, zh
                // with TW and zh with CN give different titles, and th matches with an empty
                // country.
                StartActivity.language = c[0];
                StartActivity.country = c[1];
                launch();
                assertEquals(c[2], StartActivity.Alert_Title);
            }
        } finally {
            StartActivity.language = language;
            StartActivity.country = country;
        }
    }

    @Test
    public void sdk21AndBelowOpensMainActivityAtOnce() {
        int sdk = Build.VERSION.SDK_INT;
        // LOLLIPOP is API 21; at that level no runtime permission is checked, so MainActivity
        // opens right away.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP);
        try {
            assertMainStartedAndGateFinished(launch());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void c2dMessagePermissionIsDeclaredAtSignatureLevel() throws Exception {
        // Each library's generated Manifest class names a C2D_MESSAGE permission, and each one
        // must resolve in the merged manifest.
        String[] names = {
                com.fenribex.sea.google.Manifest.permission.C2D_MESSAGE,
                com.galmevan.gallerypicker.Manifest.permission.C2D_MESSAGE,
                com.galmevan.ucmobileappname.Manifest.permission.C2D_MESSAGE,
                com.kochava.base.Manifest.permission.C2D_MESSAGE,
                me.leolin.shortcutbadger.Manifest.permission.C2D_MESSAGE,
                universal.tools.notifications.res.Manifest.permission.C2D_MESSAGE};
        for (String name : names) {
            PermissionInfo info = app.getPackageManager().getPermissionInfo(name, 0);
            // Signature protection limits the permission to apps signed with the same certificate.
            assertEquals(PermissionInfo.PROTECTION_SIGNATURE, info.getProtection());
        }
    }
}
