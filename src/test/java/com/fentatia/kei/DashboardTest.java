/*
 * Drives the dashboard through Robolectric as a logged-in user would, and checks what each step
 * leaves on screen, in dialogs and on the backend. Each test starts the dashboard with the base
 * class's helper, then acts on views, the drawer and the camera, and waits for asynchronous
 * answers with waitFor before asserting. Tests share ConfigData's singleton, the banner fragment's
 * static page counter and the remote config values, so several of them reset these before or after
 * use. Private helpers find shown dialogs, build QR camera frames and read private or static
 * fields by reflection.
 */
package com.fentatia.kei;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.codemybrainsout.ratingdialog.RatingDialog;
import com.fentatia.kei.activity.BarCodeScannerActivity;
import com.fentatia.kei.activity.DashboardActivity;
import com.fentatia.kei.activity.ProductCategorySelectorActivity;
import com.fentatia.kei.fragment.CustomDialogClass;
import com.fentatia.kei.fragment.DebugFragment;
import com.fentatia.kei.fragment.PointHistoryFragment;
import com.fentatia.kei.fragment.ProductVerificationFragment;
import com.fentatia.kei.fragment.RedeemHistoryFragment;
import com.fentatia.kei.fragment.UserProfileFragment;
import com.fentatia.kei.model.ConfigData;
import com.fentatia.kei.utils.ForceUpdateChecker;
import com.google.android.material.navigation.NavigationView;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The dashboard a logged-in user reaches from the brand screen, product verification by typed
 * code and by QR scan, the ad banners and the forced update.
 */
public class DashboardTest extends AppTestCase {
    /**
     * The mobile number with its country code "91" ahead of the ten digits the OTP screen takes.
     */
    private static final String RAVI = "919876543210";
    private static final String RAVI_TOKEN = "tok-ravi-0001";

    @Test
    public void dashboardStart() {
        // A stored count of 3 makes this start the 4th session: no rating dialog now, and the
        // later second start becomes the 5th, which shows it.
        app().getSharedPreferences("RatingDialog", Context.MODE_PRIVATE).edit().putInt("session_count", 3).commit();
        // ConfigData is a shared singleton, so an empty list here makes the size-3 wait below see
        // this start's load and not a list another test left.
        ConfigData.sharedConfigData().statesList = new ArrayList<>();
        DashboardActivity d = dashboard(RAVI, RAVI_TOKEN);
        View header = ((NavigationView) d.findViewById(R.id.nav_view)).getHeaderView(0);
        // The header fills in only after the user details arrive, so the next assertion would race
        // without this wait.
        waitFor("the user details", () -> "Ravi Kumar".equals(text(header, R.id.userDisplayName)));
        // Email, then total, balance, received, redeemed and earned points, in header order.
        assertEquals(Arrays.asList("ravi@mail.example", "500", "500", "0", "0", "500"), Arrays.asList(text(header, R.id.emailId),
                text(header, R.id.totalPoints), text(header, R.id.balance), text(header, R.id.received),
                text(header, R.id.redeemed), text(header, R.id.earned)));
        waitFor("the states", () -> ConfigData.sharedConfigData().statesList.size() == 3);
        assertEquals("Maharashtra", ConfigData.sharedConfigData().statesList.get(0).getName());
        assertTrue(screen(d) instanceof ProductVerificationFragment);
        assertNull("4th session: no rating dialog", shown(RatingDialog.class));

        NavigationView nav = d.findViewById(R.id.nav_view);
        DrawerLayout drawer = d.findViewById(R.id.drawer_layout);
        // Each row pairs a drawer item with what it must lead to: a fragment class shown in place,
        // or the class name or intent action of a started activity.
        Object[][] items = {{R.id.point_history, PointHistoryFragment.class}, {R.id.redeem_history, RedeemHistoryFragment.class},
                {R.id.my_profile, UserProfileFragment.class}, {R.id.debug, DebugFragment.class}, {R.id.home, ProductVerificationFragment.class},
                {R.id.scan_cheque, CropImageActivity.class.getName()}, {R.id.debuglogs, Intent.ACTION_CHOOSER}};
        for (Object[] item : items) {
            // Opening the drawer each time makes the closed-drawer check below prove that every
            // item closes it.
            drawer.openDrawer(GravityCompat.START);
            nav.getMenu().performIdentifierAction((Integer) item[0], 0);
            idle();
            assertFalse(drawer.isDrawerOpen(GravityCompat.START));
            if (item[1] instanceof Class) {
                assertTrue(item[1] + " shown", ((Class<?>) item[1]).isInstance(screen(d)));
            } else {
                // Each call consumes one started intent, so every row sees only the intent its own
                // item started.
                Intent started = shadowOf(d).getNextStartedActivity();
                // A chooser intent has no component, so its action is compared instead. For
                // example, "debuglogs" yields Intent.ACTION_CHOOSER.
                assertTrue(item[1] + " started", item[1].equals(started.getComponent() != null
                        ? started.getComponent().getClassName() : started.getAction()));
            }
        }
        d.openOptionsMenu();
        idle();
        Menu menu = ((android.widget.Toolbar) d.findViewById(R.id.toolbar)).getMenu();
        assertEquals("Settings", menu.findItem(R.id.action_settings).getTitle().toString());
        // Returns true only if some handler consumed the Settings item.
        assertTrue(menu.performIdentifierAction(R.id.action_settings, 0));

        // A second start, built without the login helper, raises the session count to 5 and shows
        // the rating dialog.
        Robolectric.buildActivity(DashboardActivity.class).setup();
        assertTrue("5th session: the rating dialog", shown(RatingDialog.class) != null);
    }

    @Test
    public void dashboardStartFailures() {
        // a token the server does not know: the logout dialog, whose OK forgets it
        DashboardActivity d = dashboard(RAVI, "tok-stale");
        // The server does not know this token, and the dashboard answers with the "Invalid
        // Token/IMEI" dialog.
        waitFor("the logout dialog", () -> alert("Invalid Token/IMEI") != null);
        alert("Invalid Token/IMEI").findViewById(R.id.confirm_button).performClick();
        // Confirming removes the token stored under "1token_key", the key the OTP login in
        // LaunchAndLoginTest stores for brand 1.
        assertNull(app().getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("1token_key", null));
        assertTrue(d.isFinishing());
        Activity brand = follow(d, ProductCategorySelectorActivity.class);
        waitFor("the Generate OTP screen", () -> brand.findViewById(R.id.mobileNumber) != null);

        // any other failure (here the request refused before it is sent): the error dialog
        dashboard("", RAVI_TOKEN);
        waitFor("the error dialog", () -> alert("Failed to load user details!") != null);
    }

    /** A dashboard that Android restores before a brand is chosen opens, and verifying asks for a brand. */
    @Test
    public void dashboardWithoutABrand() {
        // A null user stands for a dashboard restored before any brand was chosen, when login
        // never filled ConfigData.
        ConfigData.sharedConfigData().user = null;
        DashboardActivity d = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        idle();
        assertTrue(screen(d) instanceof ProductVerificationFragment);
        ((EditText) d.findViewById(R.id.productCode)).setText("ABC123");
        d.findViewById(R.id.verifyProduct).performClick();
        // With no brand chosen, Verify stops at the alert before any request.
        assertTrue(alert("Please select a brand first") != null);
        // "View more" on the home screen opens the point history.
        d.findViewById(R.id.viewMore).performClick();
        idle();
        assertTrue(screen(d) instanceof PointHistoryFragment);
        NavigationView nav = d.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.redeem_history, 0);
        idle();
        assertTrue(screen(d) instanceof RedeemHistoryFragment);
        nav.getMenu().performIdentifierAction(R.id.home, 0);
        idle();
        assertTrue(screen(d) instanceof ProductVerificationFragment);
    }

    @Test
    public void typedCode() throws Exception {
        // Permission, an enabled GPS provider and a last known fix let the verification screen
        // record coordinates with the request. The screen's latitude and longitude fields are
        // checked against 18.52 and 73.85 below.
        shadowOf(app()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(18.52);
        here.setLongitude(73.85);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        DashboardActivity d = dashboard(RAVI, RAVI_TOKEN);
        View header = ((NavigationView) d.findViewById(R.id.nav_view)).getHeaderView(0);
        // Waits for the starting total of 500 so the later 575 shows a real change.
        waitFor("the user details", () -> "500".equals(text(header, R.id.totalPoints)));

        // This code's answer carries msg3, so the result dialog loads that HTML into its web view.
        CustomDialogClass result = verify(d, "GIFT77");
        // getCreatedFromResId tells which drawable resource the icon shows: tick for verified,
        // cross otherwise.
        assertEquals(R.drawable.tick, shadowOf(result.confirmationIcon.getDrawable()).getCreatedFromResId());
        assertEquals("Genuine product: Acme Enamel 1L\n75 points added to your account", result.confirmationMessage.getText().toString());
        assertEquals("<html><body><b>Bonus!</b> Festive offer points added.</body></html>",
                shadowOf(result.webView).getLastLoadDataWithBaseURL().data);
        ProductVerificationFragment screen = (ProductVerificationFragment) screen(d);
        assertEquals(Arrays.asList(18.52, 73.85), Arrays.asList(field(screen, "latitude"), field(screen, "longitude")));
        // 500 plus the 75 points added gives 575, and both the header and the screen's own total
        // must show it.
        waitFor("the new points", () -> "575".equals(text(header, R.id.totalPoints))
                && "575".equals(text(screen.getView(), R.id.totalPoints)));
        result.yes.performClick();

        // After the previous verification the field is empty, so Verify shows the empty-code alert
        // and sends nothing.
        d.findViewById(R.id.verifyProduct).performClick();
        waitFor("the empty code alert", () -> alert("Please enter scratched code first.") != null);

        // the server fails on a broken code record: an alert, and a report of it
        serverTable("codes").put("BROKEN", new JsonObject());
        ((EditText) d.findViewById(R.id.productCode)).setText("broken");
        d.findViewById(R.id.verifyProduct).performClick();
        waitFor("the failure alert", () -> alert("Product verification failed. ") != null);
        waitFor("the error report", () -> BackendServer.errorLogs().size() == 1);
        // A typed code is reported with auth_medium "MNL". A scanned one is recorded with channel
        // "QRC", as qrScan checks.
        assertEquals("MNL", BackendServer.errorLogs().get(0).getAsJsonObject().get("auth_medium").getAsString());

        // the user leaves before the server answers: the late answer is dropped
        ((EditText) d.findViewById(R.id.productCode)).setText("ABC123");
        d.findViewById(R.id.verifyProduct).performClick();
        // The progress dialog is dismissed and the screen left while the request is still pending.
        // The late answer must not bring back a result dialog or change the screen.
        cancelProgress();
        d.displayPointHistoryFragment();
        d.getFragmentManager().executePendingTransactions();
        settle();
        assertTrue(screen(d) instanceof PointHistoryFragment);
    }

    /** Success and Used are verified (tick), anything else not (cross); msg3 picks the large layout. */
    @Test
    public void verificationResults() {
        DashboardActivity d = dashboard(RAVI, RAVI_TOKEN);
        // Each row holds a code, the expected icon resource and the expected message, with a line
        // break between title and detail.
        Object[][] cases = {{"ABC123", R.drawable.tick, "Genuine product: Acme Primer 1L\n50 points added to your account"},
                {"USED01", R.drawable.tick, "Code already used\nCode USED01 was verified on 2024-01-15 10:30:00."},
                {"NOPE99", R.drawable.cross, "Invalid code\nCode NOPE99 is not a genuine product code."}};
        for (Object[] c : cases) {
            CustomDialogClass result = verify(d, (String) c[0]);
            assertEquals((String) c[0], c[1], shadowOf(result.confirmationIcon.getDrawable()).getCreatedFromResId());
            assertEquals(c[2], result.confirmationMessage.getText().toString());
            // None of these answers carries msg3, so the web view stays gone and the dialog keeps
            // its small layout.
            assertEquals("small layout without msg3", View.GONE, result.webView.getVisibility());
            result.yes.performClick();
        }
        CustomDialogClass withMsg3 = verify(d, "QR0001");
        assertEquals(View.VISIBLE, withMsg3.webView.getVisibility());
        // A positive layout height marks the large layout that makes room for the msg3 content.
        assertTrue("large layout with msg3", withMsg3.webView.getLayoutParams().height > 0);
    }

    @Test
    public void qrScan() throws Exception {
        // The camera feature and a back-facing camera at index 0 let the dashboard start the
        // scanner instead of showing the no-camera alert.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ShadowCamera.addCameraInfo(0, camera(Camera.CameraInfo.CAMERA_FACING_BACK));
        DashboardActivity d = dashboard(RAVI, RAVI_TOKEN);
        d.findViewById(R.id.qrScan).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(d).getNextStartedActivityForResult();
        assertEquals(BarCodeScannerActivity.class.getName(), scan.intent.getComponent().getClassName());
        // Building the scanner from the recorded intent gives it the same extras the dashboard
        // sent.
        BarCodeScannerActivity scanner = Robolectric.buildActivity(BarCodeScannerActivity.class, scan.intent).setup().get();
        Camera camera = (Camera) field(scanner, "camera");
        // The frame is drawn at the preview size so its byte layout matches what the preview
        // callback expects.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // One frame with the code is enough for the scanner to set its result and finish.
        shadowOf(camera).invokePreviewCallback(nv21("QR0001", size.width, size.height));
        assertTrue(scanner.isFinishing());
        // Robolectric does not route results between activities, so the scanner's result is handed
        // to the dashboard by hand.
        shadowOf(d).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());

        CustomDialogClass result = waitForResult();
        assertEquals(R.drawable.tick, shadowOf(result.confirmationIcon.getDrawable()).getCreatedFromResId());
        assertEquals("Genuine product: Acme Gloss 4L\n100 points added to your account", result.confirmationMessage.getText().toString());
        // Reads the point history back from the server to check that the scan was recorded as QR
        // code "QR0001" on channel "QRC".
        JsonObject history = JsonParser.parseString(get("/public/gratifunctions/pointhistory?mobile_no=" + RAVI
                + "&token_key=" + RAVI_TOKEN)).getAsJsonObject();
        JsonObject row = history.getAsJsonArray("status").get(0).getAsJsonObject();
        assertEquals(Arrays.asList("QR0001", "QRC"), Arrays.asList(row.get("win_code").getAsString(), row.get("win_channel").getAsString()));
    }

    @Test
    public void qrScanWithoutRearCamera() {
        DashboardActivity d = dashboard(RAVI, RAVI_TOKEN);
        // The feature is turned off after the dashboard starts, so the check happens at the click,
        // not at start.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
        d.findViewById(R.id.qrScan).performClick();
        assertTrue(alert("Rear Facing Camera Unavailable") != null);

        // a front camera only: the scanner gives up and the dashboard shows why
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // A camera exists, but only a front-facing one.
        ShadowCamera.addCameraInfo(0, camera(Camera.CameraInfo.CAMERA_FACING_FRONT));
        d.findViewById(R.id.qrScan).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(d).getNextStartedActivityForResult();
        BarCodeScannerActivity scanner = Robolectric.buildActivity(BarCodeScannerActivity.class, scan.intent).setup().get();
        // The scanner cancels from setup alone, without any frame.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scanner).getResultCode());
        shadowOf(d).receiveResult(scan.intent, Activity.RESULT_CANCELED, shadowOf(scanner).getResultIntent());
        // The dashboard turns the cancelled result into a toast with the reason.
        assertEquals("Rear Facing Camera Unavailable", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void banners() {
        // An empty list makes the wait below see the three banners of this start.
        ConfigData.sharedConfigData().adBannerUrls = new ArrayList<>();
        // A snapshot of earlier tests' timer threads, so this screen's own timer can be told apart
        // from them later.
        Set<Thread> earlierTimers = timers();
        DashboardActivity d = dashboard(RAVI, RAVI_TOKEN);
        ViewPager pager = d.findViewById(R.id.pager);
        waitFor("the banners", () -> pager.getAdapter().getCount() == 3);
        // The banner timers of earlier tests' screens share the fragment's static page counter,
        // which ran on past the end while the list was empty: start it afresh.
        ReflectionHelpers.setStaticField(ProductVerificationFragment.class, "currentPage", 0);
        // Index 0 is the first page the pager created, whose image is checked once its bitmap has
        // loaded.
        ImageView page = pager.getChildAt(0).findViewById(R.id.image);
        waitFor("the banner image", () -> page.getDrawable() instanceof BitmapDrawable);
        ViewGroup indicator = d.findViewById(R.id.indicator);
        waitFor("the indicator dots", () -> indicator.getChildCount() == 3);
        int first = pager.getCurrentItem();
        // Only the screen's timer moves the pager, so a change of item shows that the timer runs.
        waitFor("the pager to move on", () -> pager.getCurrentItem() != first);
        idle();
        // The dot for the current page must be fully opaque.
        assertEquals(1f, indicator.getChildAt(pager.getCurrentItem()).getAlpha(), 0f);

        // the screen's banner timer ends with it
        Set<Thread> screenTimers = timers();
        screenTimers.removeAll(earlierTimers);
        // Exactly one new timer belongs to this screen.
        assertEquals(1, screenTimers.size());
        d.displayPointHistoryFragment();
        idle();
        // Leaving for the point history must stop that timer thread.
        waitFor("the banner timer to end", () -> !screenTimers.iterator().next().isAlive());
    }

    /**
     * Finds live threads of java.util.Timer, whose default thread names start with "Timer-".
     */
    private static Set<Thread> timers() {
        Set<Thread> timers = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Timer-") && thread.isAlive()) {
                timers.add(thread);
            }
        }
        return timers;
    }

    @Test
    public void forcedUpdate() {
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        try {
            // Update required with a current version of "2.0.0", above the app's own, and a store
            // version code of 2, together force the update flow.
            remoteConfig.fetchedValues.put(ForceUpdateChecker.KEY_UPDATE_REQUIRED, true);
            remoteConfig.fetchedValues.put(ForceUpdateChecker.KEY_CURRENT_VERSION, "2.0.0");
            AppUpdateManager.storeVersionCode = 2;
            DashboardActivity d = dashboard(RAVI, RAVI_TOKEN);
            ShadowActivity.IntentForResult update = shadowOf(d).getNextStartedActivityForResult();
            // 781 is the request code the update flow is started with.
            assertEquals(781, update.requestCode);
            // A cancelled result stands for the user declining the update, which must start the
            // same request again.
            shadowOf(d).receiveResult(update.intent, Activity.RESULT_CANCELED, null);
            idle();
            assertEquals("declined: asked again", 781, shadowOf(d).getNextStartedActivityForResult().requestCode);
        } finally {
            // Clearing and activating restores the defaults so later tests start the dashboard
            // without a forced update.
            remoteConfig.fetchedValues.clear();
            remoteConfig.activateFetched();
            AppUpdateManager.storeVersionCode = 0;
        }
    }

    /** An update is needed only when required and the current version is not the app's 1.0.0. */
    @Test
    public void updateNeededComparison() {
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        // Each row holds update-required, current version, and whether an update is expected.
        Object[][] cases = {{true, "2.0.0", true}, {true, "1.0.0", false}, {false, "2.0.0", false}};
        try {
            for (Object[] c : cases) {
                remoteConfig.fetchedValues.put(ForceUpdateChecker.KEY_UPDATE_REQUIRED, c[0]);
                remoteConfig.fetchedValues.put(ForceUpdateChecker.KEY_CURRENT_VERSION, c[1]);
                // check reads the activated values, so the fetched ones are activated for each
                // row.
                remoteConfig.activateFetched();
                List<String> urls = new ArrayList<>();
                // The listener adds a URL only when an update is needed, so a non-empty list means
                // it was called.
                ForceUpdateChecker.with(app()).onUpdateNeeded(urls::add).check();
                assertEquals(Arrays.toString(c), c[2], !urls.isEmpty());
            }
        } finally {
            remoteConfig.fetchedValues.clear();
            remoteConfig.activateFetched();
        }
    }

    /** Types the code, taps Verify and returns the result dialog. */
    private static CustomDialogClass verify(DashboardActivity d, String code) {
        ((EditText) d.findViewById(R.id.productCode)).setText(code);
        d.findViewById(R.id.verifyProduct).performClick();
        // The result dialog comes after the server answers, so the helper waits for it.
        return waitForResult();
    }

    private static CustomDialogClass waitForResult() {
        waitFor("the result dialog", () -> shown(CustomDialogClass.class) != null);
        return shown(CustomDialogClass.class);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Dialog> T shown(Class<T> type) {
        // Scans from the newest dialog back and skips closed ones, so an earlier closed result
        // dialog of the same class is never returned.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (type.isInstance(dialogs.get(i)) && dialogs.get(i).isShowing()) {
                return (T) dialogs.get(i);
            }
        }
        return null;
    }

    /** The showing SweetAlert dialog whose text starts with the given message, or null. */
    private static Dialog alert(String message) {
        // Scans oldest first and returns the first showing dialog whose content text starts with
        // the message. Prefix matching lets longer server texts match their opening words.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView content = dialog.findViewById(R.id.content_text);
            if (dialog.isShowing() && content != null && content.getText().toString().startsWith(message)) {
                return dialog;
            }
        }
        return null;
    }

    private static Camera.CameraInfo camera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        return info;
    }

    /** A camera preview frame (NV21) showing the text as a QR code in its middle. */
    private static byte[] nv21(String text, int width, int height) throws Exception {
        // The code takes three quarters of the shorter side and is centred. For a 640x480 preview,
        // side is 360, left is 140 and top is 60.
        int side = Math.min(width, height) * 3 / 4;
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // NV21 stores a full-size luma plane followed by a chroma plane half its size, so 640x480
        // needs 460800 bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        // 128 is neutral chroma. The loop below overwrites only the luma bytes.
        Arrays.fill(frame, (byte) 128);
        int left = (width - qr.getWidth()) / 2;
        int top = (height - qr.getHeight()) / 2;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                boolean dark = x >= left && y >= top && x - left < qr.getWidth() && y - top < qr.getHeight() && qr.get(x - left, y - top);
                // Dark modules get luma 0 and everything else 255, a high-contrast grey image the
                // decoder reads from luma alone.
                frame[y * width + x] = (byte) (dark ? 0 : 255);
            }
        }
        return frame;
    }

    /** A GET to the stand-in server. */
    private static String get(String path) throws Exception {
        try (InputStream in = new URL("http://backend.example" + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, JsonObject> serverTable(String name) throws Exception {
        // The codes table is a static map on BackendServer, read through field.
        return (Map<String, JsonObject>) field(BackendServer.class, name);
    }

    /** A private field of an object, or a static one of a class (the scanner's camera, the server's codes). */
    private static Object field(Object owner, String name) throws Exception {
        // A Class argument selects a static field, and get then receives null as its instance.
        Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        Field field = type.getDeclaredField(name);
        // setAccessible is needed because the fields read here are private.
        field.setAccessible(true);
        return field.get(owner instanceof Class ? null : owner);
    }
}
