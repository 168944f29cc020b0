/*
 * Exercises features reached from the dashboard drawer or called directly: the debug log screen
 * and log sharing, the social share grid, the crop test activity, RequestManager calls and the
 * brand action bar. Drawer tests start from dashboard, which waits until the user's details are
 * shown, and pick items through select, which fails if the menu did not handle the item. Network
 * results are captured by Answer, whose code stays null until the request reports back, so tests
 * poll it with waitFor. Views inside dialogs and activities are located by type with the
 * depth-first find.
 */
package com.fentatia.kei;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentatia.kei.activity.DashboardActivity;
import com.fentatia.kei.activity.ProductCategorySelectorActivity;
import com.fentatia.kei.activity.TestActivity;
import com.fentatia.kei.fragment.ComingSoonFragment;
import com.fentatia.kei.fragment.DebugFragment;
import com.fentatia.kei.model.ConfigData;
import com.fentatia.kei.networking.Api;
import com.fentatia.kei.networking.RequestManager;
import com.google.android.material.navigation.NavigationView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.theartofdev.edmodo.cropper.CropImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;

import cz.msebera.android.httpclient.Header;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The debug logs screen, sharing the debug logs, the social share dialog, the crop test screen,
 * and the public calls no screen makes.
 */
public class ToolsTest extends AppTestCase {
    /**
     * The text every share channel must carry.
     */
    private static final String REWARDS = "Download Rewards App http://rewards-app.example/";

    /** The debug screen shows the previous and the last request that NetworkController logged. */
    @Test
    public void debugScreenShowsTheLastTwoRequestLogs() {
        ConfigData config = ConfigData.sharedConfigData();
        // Clearing the log first makes sure both waits see logs produced here.
        config.debugLogs = null;
        DashboardActivity dashboard = dashboard();
        // Each pass opens the redeem history and waits until debugLogs points at a new string; the
        // reference comparison counts a new log even when its text equals the old one.
        for (int i = 1; i <= 2; i++) {
            String before = config.debugLogs;
            select(dashboard, R.id.redeem_history);
            waitFor("redeem history log " + i, () -> config.debugLogs != null && config.debugLogs != before);
        }
        select(dashboard, R.id.debug);
        idle();

        DebugFragment debug = (DebugFragment) dashboard.getFragmentManager().findFragmentById(R.id.content_frame);
        String shown = ((TextView) debug.getView().findViewById(R.id.logs)).getText().toString();
        // The debug screen shows the previous log, three newlines, then the last one.
        assertEquals(config.previousDebugLogs + "\n\n\n" + config.debugLogs, shown);
        // Splitting on the request URL yields one more piece than there are matches, so 2 means
        // the URL occurs twice in total.
        assertEquals(2, shown.split("URL: /public/gratifunctions/redeemhistory").length - 1);
        // The earlier log also carries the server's response body.
        assertTrue(shown, config.previousDebugLogs.contains("SERVER RESPONSE:\n\n {\"records\":false}"));
    }

    /** The kept log lines go out as a file through the FileProvider; with none, a dialog says so. */
    @Test
    public void shareDebugLogsSendsTheLogFileOrSaysThereIsNone() throws Exception {
        DashboardActivity dashboard = dashboard();
        select(dashboard, R.id.debuglogs);

        // Sharing starts a chooser wrapping a SEND intent whose stream is a content URI under the
        // app's provider authority; reading it back through the content resolver checks that the
        // file carries the log header.
        Intent chooser = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.fentatia.kei.provider", uri.getAuthority());
        try (InputStream in = dashboard.getContentResolver().openInputStream(uri)) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("#### DEVICE: "));
        }

        // the lines went into that file: nothing is left to share
        select(dashboard, R.id.debuglogs);
        assertNull(shadowOf(dashboard).getNextStartedActivity());
        // With no kept lines, no activity starts, and an alert with the no-logs title shows
        // instead.
        AlertDialog none = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(none.isShowing());
        assertEquals("No logs available", shadowOf(none).getTitle().toString());
    }

    /** Each item of the share grid shares the app's link on its channel and closes the grid. */
    @Test
    public void socialShareOffersThreeChannels() throws Exception {
        DashboardActivity dashboard = dashboard();
        // Two share packages are registered with a SEND text/plain filter so the dialog finds them
        // installed; the third channel needs no app.
        String[][] apps = {{"com.google.android.apps.plus", "Google+"}, {"com.facebook.katana", "Facebook"}};
        for (String[] a : apps) {
            ComponentName share = new ComponentName(a[0], a[0] + ".Share");
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, "text/plain");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(app().getPackageManager()).addActivityIfNotPresent(share);
            shadowOf(app().getPackageManager()).addIntentFilterForActivity(share, filter);
        }
        String[] labels = {"Google+", "Facebook", "Message"};
        // The grid closes on each click, so it is reopened for every position.
        for (int position = 0; position < 3; position++) {
            dashboard.displaySocialShareOptions();
            idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            GridView grid = find(dialog.getWindow().getDecorView(), GridView.class);
            assertEquals(3, grid.getChildCount());
            View item = grid.getChildAt(position);
            assertEquals(labels[position], ((TextView) item.findViewById(R.id.text_view)).getText().toString());
            // The position doubles as the item id; the click must close the dialog and start that
            // channel's intent, with the first two aimed at their package and carrying the share
            // text.
            grid.performItemClick(item, position, position);

            assertFalse(dialog.isShowing());
            Intent started = shadowOf(dashboard).getNextStartedActivity();
            if (position < 2) {
                assertEquals(Intent.ACTION_SEND, started.getAction());
                assertEquals(apps[position][0], started.getPackage());
                assertEquals(REWARDS, started.getStringExtra(Intent.EXTRA_TEXT));
            } else {
                // no SMS app here: the user picks one for the smsto: intent
                Intent sms = started.getParcelableExtra(Intent.EXTRA_INTENT);
                assertEquals(Intent.ACTION_SENDTO, sms.getAction());
                assertEquals("smsto:", sms.getDataString());
                assertEquals(REWARDS, sms.getStringExtra("sms_body"));
            }
        }
    }

    /** TestActivity opens the crop screen at once and shows the cropped picture. */
    @Test
    public void testActivityShowsTheCroppedImage() throws Exception {
        TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
        // TestActivity requests the crop as soon as it is set up, with the library's request code.
        ShadowActivity.IntentForResult cropRequest = shadowOf(test).getNextStartedActivityForResult();
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, cropRequest.requestCode);
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropRequest.intent).setup().get();

        // the gallery answers with a picture
        Intent pick = shadowOf(crop).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File picture = new File(app().getCacheDir(), "picked.png");
        // A 40 by 30 red picture, saved as the file the gallery returns.
        Bitmap red = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(crop).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The first button in the crop screen's window is taken as its Crop button.
        Button cropButton = find(crop.getWindow().getDecorView(), Button.class);
        waitFor("the picture in the crop screen", cropButton::isEnabled);
        cropButton.performClick();
        assertTrue(crop.isFinishing());

        // The crop result is handed back under the original request; the picture shown keeps its
        // 40 by 30 size, and its centre pixel at 20,15 must be red.
        shadowOf(test).receiveResult(cropRequest.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        CropImageView view = test.findViewById(R.id.CropImageView);
        waitFor("the cropped picture", () -> view.getDrawable() != null);
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(40, shown.getWidth());
        assertEquals(30, shown.getHeight());
        assertTrue(Color.red(shown.getPixel(20, 15)) > 200 && Color.green(shown.getPixel(20, 15)) < 50);
    }

    /** RequestManager's calls no screen makes reach the server and answer the listener. */
    @Test
    public void publicRequestsAnswerTheListener() throws Exception {
        // baseURL is saved here and put back in finally, so later tests see the value it had
        // before, whatever these calls set.
        String baseUrl = ConfigData.sharedConfigData().baseURL;
        HashMap<String, String> user = new HashMap<>();
        user.put("token_key", "tok-ravi-0001");
        user.put("imei_no", "imei-1");
        user.put("mobile_no", "919876543210");
        HashMap<String, String> logo = new HashMap<>();
        logo.put("image_url", "http://assets.example/public/assets/upload/599c68f0a0692.png");
        Robolectric.buildActivity(ProductCategorySelectorActivity.class).setup();
        try {
            Answer upload = new Answer();
            RequestManager.uploadImage(user, upload);
            waitFor("the upload answer", () -> upload.code != null);
            // the call carries no image; the user's token got it past the server's check
            assertEquals("400 No image received", upload.toString());

            Answer image = new Answer();
            RequestManager.getInstance().getBrandLogoFromServer(logo, image);
            waitFor("the brand logo", () -> image.code != null);
            // The logo call returns raw bytes that must decode as an image.
            assertTrue(image.ok);
            assertNotNull(BitmapFactory.decodeByteArray(image.body, 0, image.body.length));

            Answer brands = new Answer();
            RequestManager.getInstance().getBrandListFromServer(user, brands);
            waitFor("the brand list", () -> brands.code != null);
            assertTrue(brands.ok);
            assertTrue(brands.toString(), brands.toString().startsWith("200 {\"result\":[{\"brand_id\":\"1\",\"brand_name\":\"Acme\""));

            // Each of these calls gets an empty map, the other call's keys or null instead of the
            // details it needs; all four must fail with code 1000 through onFailure, never through
            // onSuccess.
            Answer[] refused = {new Answer(), new Answer(), new Answer(), new Answer()};
            RequestManager.getInstance().getBrandListFromServer(new HashMap<>(), refused[0]);
            RequestManager.getInstance().getBrandLogoFromServer(user, refused[1]);
            RequestManager.uploadImage(logo, refused[2]);
            RequestManager.getInstance().getBrandLogoFromServer(null, refused[3]);
            for (Answer a : refused) {
                assertEquals(Integer.valueOf(1000), a.code);
                assertFalse(a.ok);
            }

            // accepting received points asks the server's receive path, not the undo one
            assertEquals("/public/gratifunctions/receivepoint",
                    retrofit().create(Api.class).acceptPointReceived(new HashMap<>()).request().url().encodedPath());
        } finally {
            ConfigData.sharedConfigData().baseURL = baseUrl;
        }
    }

    /** displayComingSoonFragment and setActionBar, whose logo opens the brand's or the platform's site. */
    @Test
    public void comingSoonScreenAndBrandActionBar() {
        DashboardActivity dashboard = dashboard();
        dashboard.displayComingSoonFragment();
        idle();
        assertTrue(dashboard.getFragmentManager().findFragmentById(R.id.content_frame) instanceof ComingSoonFragment);
        assertEquals("Coming soon", find(dashboard.findViewById(R.id.content_frame), TextView.class).getText().toString());

        // Clearing the logo makes the wait below prove that the brand activity fetched it itself.
        ConfigData.sharedConfigData().imageLogo = null;
        ProductCategorySelectorActivity brand = Robolectric.buildActivity(ProductCategorySelectorActivity.class).setup().get();
        waitFor("the brand logo", () -> {
            // Each poll advances the main looper's clock by 250 ms so delayed work can run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return ConfigData.sharedConfigData().imageLogo != null;
        });
        // Each title is paired with the site its logo must open: one title shows the fetched brand
        // logo, the other the bundled nsu_logo drawable.
        String[][] cases = {{"Generate OTP", "http://www.brand-site.example"}, {"Select Brands", "http://www.nexxtstepup.com"}};
        for (String[] c : cases) {
            brand.setActionBar(c[0]);
            idle();
            ActionBar bar = brand.getActionBar();
            View custom = bar.getCustomView();
            assertTrue(c[0], custom != null && custom.isShown());
            assertEquals(c[0], ((TextView) custom.findViewById(R.id.title)).getText().toString());
            ImageView logo = custom.findViewById(R.id.rightLogo);
            if (c[0].equals("Generate OTP")) {
                // For the first title the very bitmap held in ConfigData is shown, compared by
                // identity.
                assertSame(ConfigData.sharedConfigData().imageLogo, ((BitmapDrawable) logo.getDrawable()).getBitmap());
            } else {
                assertEquals(R.drawable.nsu_logo, shadowOf(logo.getDrawable()).getCreatedFromResId());
            }
            // Tapping the logo opens a VIEW intent for the site paired with the title.
            logo.performClick();
            Intent browser = shadowOf(brand).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals(c[1], browser.getDataString());
        }
    }

    /** Reaches the dashboard as a logged-in user does, with the user's details loaded. */
    private static DashboardActivity dashboard() {
        // The details load asynchronously, so this waits until the drawer header shows the
        // expected display name.
        DashboardActivity dashboard = dashboard("919876543210", "tok-ravi-0001");
        TextView name = dashboard.findViewById(R.id.userDisplayName);
        waitFor("the user's details", () -> "Ravi Kumar".equals(name.getText().toString()));
        return dashboard;
    }

    private static void select(DashboardActivity dashboard, int item) {
        NavigationView navigation = dashboard.findViewById(R.id.nav_view);
        // performIdentifierAction returns false for an item the menu did not handle, which fails
        // the test here.
        assertTrue(navigation.getMenu().performIdentifierAction(item, 0));
    }

    /**
     * Searches depth-first, root first, and returns the first view of the type, or null when none
     * matches.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Records what a request handed to its listener. */
    private static class Answer extends AsyncHttpResponseHandler {
        /**
         * Stays null until the request reports back, which is what the tests wait on.
         */
        Integer code;
        byte[] body;
        /**
         * Set only by onSuccess, so a failure leaves it false.
         */
        boolean ok;

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            code = statusCode;
            body = responseBody;
            ok = true;
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            code = statusCode;
            body = responseBody;
        }

        @Override
        public String toString() {
            // Gives the status and the body as text, for example "400 No image received"; a
            // missing body prints as null.
            return code + " " + (body == null ? null : new String(body, StandardCharsets.UTF_8));
        }
    }
}
