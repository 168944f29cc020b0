package com.fentatia.kei;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.fentatia.kei.activity.DashboardActivity;
import com.fentatia.kei.activity.ProductCategorySelectorActivity;
import com.fentatia.kei.activity.SplashActivity;
import com.fentatia.kei.application.NextStepUpApplication;
import com.fentatia.kei.fragment.EditUserProfileFragment;
import com.fentatia.kei.fragment.GenerateOtpFragment;
import com.fentatia.kei.fragment.PointHistoryFragment;
import com.fentatia.kei.fragment.ProductVerificationFragment;
import com.fentatia.kei.fragment.RedeemHistoryFragment;
import com.fentatia.kei.fragment.SearchDealerFragment;
import com.fentatia.kei.fragment.ValidateOtpFragment;
import com.fentatia.kei.model.ConfigData;
import com.fentatia.kei.model.PointHistory;
import com.fentatia.kei.model.RedeemHistory;
import com.fentatia.kei.utils.Utils;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

import backend.BackendServer;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Launch, brand, Generate OTP, Validate OTP and back navigation from the launcher, against the
 * stand-in server, and the error report that a failed OTP request sends to the server.
 */
public class LaunchAndLoginTest extends AppTestCase {
    private static final String RAVI = "919876543210";
    private static final String RAVI_TOKEN = "tok-ravi-0001";

    /** The four permissions are asked; granted, the brand screen opens; already held, after 1 s. */
    @Test
    public void launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        assertEquals(Arrays.asList(PERMISSIONS), Arrays.asList(asked));
        shadowOf(app()).grantPermissions(asked);
        splash.onRequestPermissionsResult(4, asked, results(asked.length, PackageManager.PERMISSION_GRANTED));
        follow(splash, ProductCategorySelectorActivity.class);
        assertTrue(splash.isFinishing());

        shadowOf(app()).clearNextStartedActivities();
        SplashActivity next = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNull(shadowOf(next).getLastRequestedPermission());
        idleFor(500);
        assertNull(shadowOf(next).getNextStartedActivity());
        idleFor(500);
        follow(next, ProductCategorySelectorActivity.class);
        assertTrue(next.isFinishing());
    }

    /** The built-in brand, its images, then Generate OTP without a token for brand 1 or the dashboard with one. */
    @Test
    public void brand() {
        prefs().edit().putString("2token_key", RAVI_TOKEN).putString("token_key", RAVI_TOKEN).commit();
        ConfigData.sharedConfigData().imageLogo = null;
        ConfigData.sharedConfigData().imageBackground = null;
        ProductCategorySelectorActivity brand = otpScreen();
        NextStepUpApplication nsu = (NextStepUpApplication) app();
        assertEquals("1", nsu.getBrand().getBrandId());
        assertEquals("https://brand.example", ConfigData.sharedConfigData().baseURL);
        waitForImages("the brand logo and background", () -> ConfigData.sharedConfigData().imageLogo != null
                && ConfigData.sharedConfigData().imageBackground != null);
        assertSame(ConfigData.sharedConfigData().imageLogo, brand.imageLogo);

        // the next start, with nothing in Picasso's memory, takes logo and background at once from
        // the files this one saved
        int logo = ConfigData.sharedConfigData().imageLogo.getPixel(0, 0);
        int background = ConfigData.sharedConfigData().imageBackground.getPixel(0, 0);
        assertNotEquals(logo, background);
        Picasso.with(app()).invalidate(nsu.getBrand().getBrandLogo());
        Picasso.with(app()).invalidate(nsu.getBrand().getBrandBackground());
        ConfigData.sharedConfigData().imageLogo = null;
        ConfigData.sharedConfigData().imageBackground = null;
        otpScreen();
        assertEquals(logo, ConfigData.sharedConfigData().imageLogo.getPixel(0, 0));
        assertEquals(background, ConfigData.sharedConfigData().imageBackground.getPixel(0, 0));

        logIn(RAVI, RAVI_TOKEN);
        ProductCategorySelectorActivity again = Robolectric.buildActivity(ProductCategorySelectorActivity.class).setup().get();
        follow(again, DashboardActivity.class);
        assertTrue(again.isFinishing());
    }

    /** A good number with the chosen country's code reaches the server over TLS, is saved, and Validate OTP opens. */
    @Test
    public void generateOtp() throws Exception {
        ProductCategorySelectorActivity brand = otpScreen();
        assertTrue(retrofit().baseUrl().isHttps());
        requestOtp(brand, "Singapore", "9876543210");
        waitFor("the Validate OTP screen", () -> screen(brand) instanceof ValidateOtpFragment);
        assertNotNull(BackendServer.otpSentTo("659876543210"));
        assertEquals("659876543210", prefs().getString("mobile_no", null));
    }

    /** Generate OTP's checks, each with its own alert, and the server's refusal shown as it says it. */
    @Test
    public void generateOtpAlerts() {
        ProductCategorySelectorActivity brand = otpScreen();
        String[][] cases = {{"India", "", "Please enter mobile number"},
                {"United States", "9876543210", "Country code is not valid"},
                {"India", "0876543210", "Mobile number is not valid"},
                {"India", "9811111111", "{\"error\":\"Mobile number 919811111111 is blocked\"}"}};
        for (String[] c : cases) {
            requestOtp(brand, c[0], c[1]);
            waitForAlert(c[2]).findViewById(R.id.confirm_button).performClick();
            idleFor(150);
        }
        assertTrue(screen(brand) instanceof GenerateOtpFragment);
        assertNull(prefs().getString("mobile_no", null));
    }

    /** "+<number>" shown, the right OTP stores the brand's token and opens the dashboard. */
    @Test
    public void validateOtp() {
        ProductCategorySelectorActivity brand = validateScreen();
        assertEquals("+" + RAVI, ((TextView) brand.findViewById(R.id.mobileNumber)).getText().toString());
        ((EditText) brand.findViewById(R.id.otpNumber)).setText(BackendServer.otpSentTo(RAVI));
        brand.findViewById(R.id.otp_verification_button_fab).performClick();
        waitFor("the dashboard", brand::isFinishing);
        assertEquals(RAVI_TOKEN, prefs().getString("1token_key", null));
        follow(brand, DashboardActivity.class);
    }

    /**
     * Validate OTP's alerts, and the error report: a wrong OTP, refused by the server, is reported
     * to it with the user's number, token, module and description.
     */
    @Test
    public void validateOtpAlertsAndErrorReport() throws Exception {
        ProductCategorySelectorActivity brand = validateScreen();
        brand.findViewById(R.id.otp_verification_button_fab).performClick();
        waitForAlert("Please enter OTP.");

        // Ravi logged in on this phone before: his token for brand 1 is still stored
        logIn(RAVI, RAVI_TOKEN);
        String otp = BackendServer.otpSentTo(RAVI);
        ((EditText) brand.findViewById(R.id.otpNumber)).setText(otp.equals("000000") ? "111111" : "000000");
        brand.findViewById(R.id.otp_verification_button_fab).performClick();
        waitForAlert("Failed to verify OTP, please try again").findViewById(R.id.confirm_button).performClick();
        idleFor(150);
        assertTrue(screen(brand) instanceof ValidateOtpFragment);
        waitFor("the error report", () -> BackendServer.errorLogs().size() == 1);
        JsonObject report = BackendServer.errorLogs().get(0).getAsJsonObject();
        assertEquals(RAVI, report.get("mobile_no").getAsString());
        assertEquals(RAVI_TOKEN, report.get("token_key").getAsString());
        assertEquals("ValidateOTP", report.get("module_name").getAsString());
        assertEquals("Validate OTP failure{\"error\":\"Invalid OTP\"}", report.get("error_desc").getAsString());
        assertTrue(report.get("app_os").getAsString(), report.get("app_os").getAsString().endsWith(" VANILLA_ICE_CREAM"));

        // an answer without a token stores nothing and stays on the screen
        answerEveryRequestWith("{\"status\":\"Success\"}");
        ((EditText) brand.findViewById(R.id.otpNumber)).setText(otp);
        brand.findViewById(R.id.otp_verification_button_fab).performClick();
        waitForAlert("Failed to verify OTP, please try again");
        assertTrue(screen(brand) instanceof ValidateOtpFragment);
        assertFalse(brand.isFinishing());
    }

    /** On both OTP screens, an answer that comes after the user has left its screen is dropped. */
    @Test
    public void leavingTheOtpScreensBeforeTheAnswer() throws Exception {
        ProductCategorySelectorActivity brand = validateScreen();
        ((EditText) brand.findViewById(R.id.otpNumber)).setText(BackendServer.otpSentTo(RAVI));
        brand.findViewById(R.id.otp_verification_button_fab).performClick();
        cancelProgress();
        brand.onBackPressed();
        brand.getFragmentManager().executePendingTransactions();
        settle();
        assertTrue(screen(brand) instanceof GenerateOtpFragment);
        assertNull(prefs().getString("1token_key", null));

        requestOtp(brand, "India", RAVI.substring(2));
        cancelProgress();
        brand.onBackPressed();
        brand.getFragmentManager().executePendingTransactions();
        settle();
        assertFalse(screen(brand) instanceof ValidateOtpFragment);
        assertFalse(brand.isFinishing());
    }

    /** Back on the OTP screens: validation to generation, generation to the brand list, its exit prompt. */
    @Test
    public void backOnTheOtpScreens() {
        ProductCategorySelectorActivity brand = validateScreen();
        brand.onBackPressed();
        idle();
        assertTrue(screen(brand) instanceof GenerateOtpFragment);
        brand.onBackPressed();
        assertEquals("Select Brand", brand.getActionBar().getTitle().toString());
        // the list passes its one brand on to Generate OTP once it is created: the prompt needs a
        // second press before that
        brand.onBackPressed();
        TextView prompt = ShadowDialog.getLatestDialog().findViewById(R.id.content_text);
        assertEquals("Press the back button again.", prompt.getText().toString());
        brand.onBackPressed();
        assertTrue(brand.isFinishing());
    }

    /** Back on the dashboard: the drawer closes first, detail screens go back to their lists, then the exit prompt. */
    @Test
    public void backOnTheDashboard() throws Exception {
        DashboardActivity d = dashboard(RAVI, RAVI_TOKEN);
        DrawerLayout drawer = d.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START);
        d.onBackPressed();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertTrue(screen(d) instanceof ProductVerificationFragment);

        Object[][] steps = {{(Runnable) () -> d.displayPointDetailFragment(new PointHistory()), PointHistoryFragment.class},
                {(Runnable) () -> d.displayRedeemDetailFragment(new RedeemHistory()), RedeemHistoryFragment.class},
                {(Runnable) () -> findDealer(d, "9812345678"), SearchDealerFragment.class},
                {(Runnable) d::displayAddGirlChildFragment, EditUserProfileFragment.class},
                {(Runnable) d::displayPointHistoryFragment, ProductVerificationFragment.class}};
        for (Object[] step : steps) {
            ((Runnable) step[0]).run();
            idle();
            d.onBackPressed();
            settle();
            assertTrue(step[1] + " shown", ((Class<?>) step[1]).isInstance(screen(d)));
        }
        d.onBackPressed();
        idle();
        waitForAlert("Press the back button again.").findViewById(R.id.confirm_button).performClick();
        assertFalse(d.isFinishing());
        d.onBackPressed();
        assertTrue(d.isFinishing());
    }

    /** The permission answers: rationale dialog (Cancel stays, OK asks again for what is missing), or the settings alert. */
    @Test
    public void permissionResults() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION, true);
        PermissionsRequest first = shadowOf(splash).getLastRequestedPermission();
        shadowOf(app()).clearNextStartedActivities();
        splash.onRequestPermissionsResult(4, first.requestedPermissions, results(4, PackageManager.PERMISSION_DENIED));
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Camera, Location, Storage and Telephone permission required for this app", shadowOf(rationale).getMessage().toString());
        rationale.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertSame(first, shadowOf(splash).getLastRequestedPermission());
        assertFalse(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());

        // OK asks again for the two still missing; granting them, the two held ones do not fail the check
        splash.onRequestPermissionsResult(4, first.requestedPermissions, results(4, PackageManager.PERMISSION_DENIED));
        shadowOf(app()).grantPermissions(ACCESS_FINE_LOCATION, CAMERA);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        String[] again = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        assertEquals(Arrays.asList(WRITE_EXTERNAL_STORAGE, READ_PHONE_STATE), Arrays.asList(again));
        splash.onRequestPermissionsResult(4, again, results(2, PackageManager.PERMISSION_GRANTED));
        follow(splash, ProductCategorySelectorActivity.class);

        // refused for good (no rationale): the settings alert, whose OK closes the splash
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION, false);
        SplashActivity refused = Robolectric.buildActivity(SplashActivity.class).setup().get();
        String[] asked = shadowOf(refused).getLastRequestedPermission().requestedPermissions;
        shadowOf(app()).clearNextStartedActivities();
        refused.onRequestPermissionsResult(4, asked, results(asked.length, PackageManager.PERMISSION_DENIED));
        waitForAlert("Go to setting and enable permissions").findViewById(R.id.confirm_button).performClick();
        assertTrue(refused.isFinishing());
        assertNull(shadowOf(refused).getNextStartedActivity());

        // storage and phone refused once more while location is held: the rationale again
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(READ_PHONE_STATE, true);
        SplashActivity once = Robolectric.buildActivity(SplashActivity.class).setup().get();
        String[] missing = shadowOf(once).getLastRequestedPermission().requestedPermissions;
        assertEquals(Arrays.asList(WRITE_EXTERNAL_STORAGE, READ_PHONE_STATE), Arrays.asList(missing));
        once.onRequestPermissionsResult(4, missing, results(2, PackageManager.PERMISSION_DENIED));
        AlertDialog askAgain = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(askAgain.isShowing());
        assertEquals("Camera, Location, Storage and Telephone permission required for this app", shadowOf(askAgain).getMessage().toString());
    }

    /** The number and country code rules Generate OTP checks before sending. */
    @Test
    public void mobileNumberAndCountryCodeRules() {
        assertTrue(Utils.isValidMobileNumber("9876543210"));
        for (String bad : new String[]{null, "", "0876543210", "987654321", "98765432101", "+919876543210", "98765o4321"}) {
            assertFalse(bad, Utils.isValidMobileNumber(bad));
        }
        assertTrue(Utils.isValidCountryCode("91"));
        for (String bad : new String[]{null, "", "1", "+91", "919", "9a"}) {
            assertFalse(bad, Utils.isValidCountryCode(bad));
        }
    }

    private static ProductCategorySelectorActivity otpScreen() {
        ProductCategorySelectorActivity brand = Robolectric.buildActivity(ProductCategorySelectorActivity.class).setup().get();
        idle();
        assertTrue(screen(brand) instanceof GenerateOtpFragment);
        return brand;
    }

    /** Generate OTP for Ravi: the Validate OTP screen. */
    private static ProductCategorySelectorActivity validateScreen() {
        ProductCategorySelectorActivity brand = otpScreen();
        requestOtp(brand, "India", RAVI.substring(2));
        waitFor("the Validate OTP screen", () -> screen(brand) instanceof ValidateOtpFragment);
        return brand;
    }

    private static void requestOtp(Activity brand, String country, String number) {
        Spinner countries = brand.findViewById(R.id.countryCodeSpinner);
        for (int i = 0; i < countries.getCount(); i++) {
            if (country.equals(countries.getItemAtPosition(i).toString())) {
                countries.setSelection(i);
            }
        }
        idleFor(100);
        ((EditText) brand.findViewById(R.id.mobileNumber)).setText(number);
        brand.findViewById(R.id.genearte_otp_btn_fab).performClick();
    }

    private static SharedPreferences prefs() {
        return app().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static int[] results(int count, int result) {
        int[] results = new int[count];
        Arrays.fill(results, result);
        return results;
    }

    /** The showing SweetAlert dialog whose text starts with the message, once it is shown. */
    private static Dialog waitForAlert(String message) {
        Dialog[] found = new Dialog[1];
        waitFor("the alert \"" + message + "\"", () -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                TextView content = dialog.findViewById(R.id.content_text);
                if (dialog.isShowing() && content != null && content.getText().toString().startsWith(message)) {
                    found[0] = dialog;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Picasso hands loaded images to the main thread in batches, 200 ms apart: the clock must move. */
    private static void waitForImages(String what, java.util.function.BooleanSupplier loaded) {
        waitFor(what, () -> {
            idleFor(200);
            return loaded.getAsBoolean();
        });
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
