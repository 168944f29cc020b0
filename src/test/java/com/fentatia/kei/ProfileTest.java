/*
 * Drives the dashboard's profile screens through their drawer items and buttons, then checks both
 * what the screens show and what the server stores, which it reads directly with the same mobile
 * number and token. Most tests start from editor or loadedDashboard, which clear the shared
 * ConfigData user and place lists before logging in, so each test sees freshly loaded data. Crops
 * go through the real crop activity via crop, dates through the real date picker via pickDate, and
 * dialogs are read back through alert and showing. Tests that need a failing upload switch the
 * login to a token the server refuses, so the order of steps inside them matters.
 */
package com.fentatia.kei;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.fentatia.kei.activity.DashboardActivity;
import com.fentatia.kei.fragment.AddGirlChildFragment;
import com.fentatia.kei.fragment.EditUserProfileFragment;
import com.fentatia.kei.fragment.ProductVerificationFragment;
import com.fentatia.kei.model.ConfigData;
import com.fentatia.kei.model.User;
import com.fentatia.kei.utils.Utils;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the dashboard's drawer against the stand-in server: the profile view, the profile editor,
 * the profile photo, girl children and the cheque scan; then the rules they rest on (the date
 * conversions, the IFSC split and join, the child age).
 */
public class ProfileTest extends AppTestCase {
    /**
     * The main account used by most tests; the first test shows it arrives with a complete profile
     * and saved bank details, which the editor then locks.
     */
    private static final String RAVI = "919876543210", RAVI_TOKEN = "tok-ravi-0001";

    /**
     * Each label id is paired by index with its expected text, so both arrays must keep the same
     * length and order; dates appear in the "dd MMM, yyyy" form, and state and district appear as
     * names.
     */
    @Test
    public void profileViewShowsTheUserWithStateAndDistrictNames() throws Exception {
        DashboardActivity d = loadedDashboard(RAVI, RAVI_TOKEN);
        drawer(d, R.id.my_profile);
        settle();
        int[] ids = {R.id.firstName, R.id.emailId, R.id.userLevel, R.id.totalPoints, R.id.cust_id, R.id.dob,
                R.id.gender, R.id.full_address, R.id.city, R.id.district, R.id.state, R.id.pin_code, R.id.education,
                R.id.anniversary, R.id.licence_no, R.id.adhar_no, R.id.pan_no, R.id.bank_account_no,
                R.id.account_type, R.id.bank_name, R.id.ifsc_code, R.id.bank_branch};
        String[] shown = {"Ravi Kumar", "ravi@mail.example", "Gold", "500", "CUST1001", "12 Apr, 1985",
                "male", "12 Market Road", "Pune", "Pune", "Maharashtra", "411001", "Graduate",
                "14 Feb, 2010", "LIC12345", "123412341234", "ABCDE1234F", "001122334455",
                "SAVING", "State Bank", "SBIN0001234", "Pune Camp"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(shown[i], text(d, ids[i]));
        }
        // The edit icon replaces the profile view with the editor.
        d.findViewById(R.id.editAccount).performClick();
        settle();
        assertTrue(screen(d) instanceof EditUserProfileFragment);
    }

    /**
     * Covers the editor end to end: prefilled fields, dependent place spinners, date pickers, the
     * required-field checks in their order, and a save that stores ids and moves to the home
     * screen.
     */
    @Test
    public void editProfileIsPrefilledLoadsPlacesAndSaves() throws Exception {
        DashboardActivity d = editor(RAVI, RAVI_TOKEN);
        assertTrue(((RadioButton) d.findViewById(R.id.radioMale)).isChecked());
        assertEquals("Mr", spinner(d, R.id.titleSpinner).getSelectedItem());
        assertEquals("SAVING", spinner(d, R.id.spinnerAccType).getSelectedItem());
        // The stored IFSC is shown split into two boxes after its fourth character.
        assertEquals("SBIN|0001234", text(d, R.id.ifsc_code1) + "|" + text(d, R.id.ifsc_code2));
        // With bank details already saved, every bank field is disabled.
        for (int locked : new int[]{R.id.spinnerAccType, R.id.bank_name, R.id.bank_account_no, R.id.bank_branch,
                R.id.ifsc_code1, R.id.ifsc_code2}) {
            assertFalse(d.findViewById(locked).isEnabled());
        }
        assertEquals("Maharashtra", spinner(d, R.id.stateSpinner).getSelectedItem());
        assertEquals("Pune", spinner(d, R.id.districtSpinner).getSelectedItem());

        // Picking the second state reloads the city, district and tehsil lists for it; picking a
        // district afterwards reloads only the tehsils.
        spinner(d, R.id.stateSpinner).setSelection(1);
        settle();
        assertEquals(Arrays.asList("Surat", "Ahmedabad"), items(d, R.id.citySpinner));
        assertEquals(Arrays.asList("Surat", "Ahmedabad"), items(d, R.id.districtSpinner));
        assertEquals(Arrays.asList("Choryasi"), items(d, R.id.tehsilSpinner));
        spinner(d, R.id.districtSpinner).setSelection(1);
        settle();
        assertEquals(Arrays.asList("Daskroi"), items(d, R.id.tehsilSpinner));

        // The picker's month is zero-based, so 4 is shown as May and 10 as Nov.
        pickDate(d, R.id.dob, 1986, 4, 9);
        assertEquals("09 May, 1986", text(d, R.id.dob));
        pickDate(d, R.id.anniversary, 2011, 10, 20);
        assertEquals("20 Nov, 2011", text(d, R.id.anniversary));

        // The name is checked before the date of birth: an empty name gives the name message, and
        // once the name is filled an emptied date gives the date message.
        type(d, R.id.name, "");
        d.findViewById(R.id.saveDetails).performClick();
        assertTrue(alert().startsWith("Name can not be empty."));
        type(d, R.id.name, "Ravi K");
        type(d, R.id.dob, "");
        d.findViewById(R.id.saveDetails).performClick();
        assertTrue(alert().startsWith("Date of birth can not be empty."));

        // The date of birth is picked again because the previous step emptied it.
        pickDate(d, R.id.dob, 1986, 4, 9);
        // the state's city list answering after its district list keeps the district chosen
        ((EditUserProfileFragment) screen(d)).setupCitySpinner();
        // idle lets the city spinner's selection listener run before the save reads the choice.
        spinner(d, R.id.citySpinner).setSelection(1);
        idle();
        d.findViewById(R.id.saveDetails).performClick();
        settle();
        assertTrue(screen(d) instanceof ProductVerificationFragment);
        User saved = ConfigData.sharedConfigData().user;
        // The saved user holds the place choices as numeric ids and the dates back in yyyy-MM-dd
        // form, so the screen's date format never reaches the server.
        assertEquals(Arrays.asList("Ravi K", "1986-05-09", "2011-11-20", "2", "202", "22", "Mr", "SAVING"),
                Arrays.asList(saved.getDisplayName(), saved.getDob(), saved.getAnniversary(), saved.getState(),
                        saved.getCity(), saved.getDistrict(), saved.getUserTitle(), saved.getAccount_type()));

        // opened again, the editor shows the saved city
        openEditor(d);
        assertEquals("Ahmedabad", spinner(d, R.id.citySpinner).getSelectedItem());
    }

    /** Leaving the editor or the children's form before the save is answered: the late answer is dropped. */
    @Test
    public void leavingBeforeTheSaveIsAnswered() throws Exception {
        // The save is tapped and the screen left at once, so its answer arrives while the home
        // screen is showing; the screen must stay home.
        DashboardActivity d = editor(RAVI, RAVI_TOKEN);
        d.findViewById(R.id.saveDetails).performClick();
        leave(d);
        assertTrue(screen(d) instanceof ProductVerificationFragment);

        openEditor(d);
        // The same for the children's form: the child is submitted and the form left before the
        // answer.
        d.findViewById(R.id.addGirlChild).performClick();
        settle();
        type(d, R.id.name, "Asha");
        pickDate(d, R.id.dob, 2018, 2, 5);
        d.findViewById(R.id.done).performClick();
        leave(d);
        assertTrue(screen(d) instanceof ProductVerificationFragment);
        // The request itself still reaches the server, so exactly one child is stored; only the
        // screen's reaction to the answer is dropped.
        assertEquals(1, userInfo(RAVI, RAVI_TOKEN).getAsJsonArray("girls").size());
    }

    /** Goes home from the drawer at once, before anything else runs, then lets the answers in. */
    private static void leave(DashboardActivity d) throws Exception {
        cancelProgress();
        NavigationView nav = d.findViewById(R.id.nav_view);
        // Going home through the drawer and then executing the pending fragment transactions
        // directly puts the home screen in place before settle lets any queued answer reach the
        // editor or the form.
        nav.getMenu().performIdentifierAction(R.id.home, 0);
        d.getFragmentManager().executePendingTransactions();
        settle();
    }

    /**
     * The first crop must show in the editor and upload; after switching to a refused token the
     * second upload must report failure; a newly opened dashboard must then fetch and show the
     * uploaded photo.
     */
    @Test
    public void profilePhotoIsCroppedShownUploadedAndServed() throws Exception {
        DashboardActivity d = editor(RAVI, RAVI_TOKEN);
        d.findViewById(R.id.userImage).performClick();
        crop(d, redPng());
        assertTrue(isRed(d.findViewById(R.id.userImage)));
        // The upload is asynchronous, so the alert is polled rather than read once.
        waitFor("the upload's answer", () -> alert().equals("Image uploaded."));

        logIn(RAVI, "expired-token");
        d.findViewById(R.id.userImage).performClick();
        crop(d, redPng());
        waitFor("the failed upload's answer", () -> alert().startsWith("Failed to upload image. Please try again"));

        DashboardActivity again = loadedDashboard(RAVI, RAVI_TOKEN);
        drawer(again, R.id.my_profile);
        waitFor("the uploaded photo", () -> isRed(again.findViewById(R.id.profileImage)));
    }

    @Test
    public void girlChildrenAreSavedWithTheProfile() throws Exception {
        DashboardActivity d = editor(RAVI, RAVI_TOKEN);
        d.findViewById(R.id.addGirlChild).performClick();
        settle();
        assertTrue(screen(d) instanceof AddGirlChildFragment);
        d.findViewById(R.id.done).performClick();
        // An empty form fails on the name first, then on the date of birth.
        assertTrue(alert().startsWith("Name can not be empty."));
        type(d, R.id.name, "Asha");
        d.findViewById(R.id.done).performClick();
        assertTrue(alert().startsWith("Date of birth can not be empty."));

        pickDate(d, R.id.dob, 2018, 2, 5);
        assertEquals("05 Mar, 2018", text(d, R.id.dob));
        // Add another keeps the child, counts it and clears the form for the next one; the save
        // happens only on Done.
        d.findViewById(R.id.addAnother).performClick();
        assertEquals("1 child details added", text(d, R.id.childCount));
        assertEquals("", text(d, R.id.name) + text(d, R.id.dob));
        type(d, R.id.name, "Meera");
        type(d, R.id.schoolName, "City School");
        pickDate(d, R.id.dob, 2021, 0, 10);
        d.findViewById(R.id.done).performClick();
        settle();
        // Both children go to the server in a single save, so exactly one success dialog may be
        // showing.
        assertEquals("one save, one success dialog", 1, showing("Child details has been saved"));
        JsonArray girls = userInfo(RAVI, RAVI_TOKEN).getAsJsonArray("girls");
        assertEquals(2, girls.size());
        // A child saved without a school name is stored with "-" as its school.
        assertEquals("Asha|-", field(girls, 0, "girl_name") + "|" + field(girls, 0, "school_name"));
        assertEquals("Meera|City School", field(girls, 1, "girl_name") + "|" + field(girls, 1, "school_name"));

        User before = ConfigData.sharedConfigData().user;
        // Confirming the success dialog leads home and replaces the shared user object with a
        // newly loaded one; identity, not equality, is compared.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        settle();
        assertTrue(screen(d) instanceof ProductVerificationFragment);
        assertTrue(ConfigData.sharedConfigData().user != before);
    }

    @Test
    public void chequeScanUploadsTheCropAndShowsTheServersAnswer() throws Exception {
        DashboardActivity d = editor(RAVI, RAVI_TOKEN);
        // the editor, once opened, must not take the cheque's crop
        drawer(d, R.id.home);

        drawer(d, R.id.scan_cheque);
        crop(d, redPng());
        waitFor("the upload's answer", () -> alert().equals("Cheque uploaded."));
        // The server's user image stays empty, which shows the crop went to the cheque upload and
        // not to the profile photo.
        assertEquals("", userInfo(RAVI, RAVI_TOKEN).get("user_image").getAsString());

        // A refused token makes the next cheque upload fail with its own message.
        logIn(RAVI, "expired-token");
        drawer(d, R.id.scan_cheque);
        crop(d, redPng());
        waitFor("the failed upload's answer", () -> alert().startsWith("Failed to upload Cheque. Please try again"));
    }

    @Test
    public void girlChildNeedsANamedProfile() throws Exception {
        // A new mobile number gets a token from the OTP call with no profile behind it, so the
        // editor opens empty.
        String mobile = "919800000001";
        String token = server("/public/admin/data/api/otpgen?app_id=nootp&mobile_no=" + mobile).get("token_key").getAsString();
        DashboardActivity d = editor(mobile, token);
        d.findViewById(R.id.addGirlChild).performClick();
        // Adding a child without a saved name is refused with an alert, and the editor stays on
        // screen.
        waitFor("the alert", () -> alert().startsWith("Please update your profile first."));
        assertTrue(screen(d) instanceof EditUserProfileFragment);
    }

    @Test
    public void datesConvertBetweenTheServerAndTheScreen() {
        // formatDate turns yyyy-MM-dd into "dd MMM, yyyy", pads an unpadded month and day (3 and 5
        // become Mar and 05), returns empty for empty, and passes already formatted text through;
        // formatDateForAPI is its inverse with the same pass-through, so converting both ways
        // returns the input.
        assertEquals("12 Apr, 1985", Utils.formatDate("1985-04-12"));
        assertEquals("05 Mar, 2015", Utils.formatDate("2015-3-5"));
        assertEquals("", Utils.formatDate(""));
        assertEquals("05 Mar, 2015", Utils.formatDate("05 Mar, 2015"));
        assertEquals("2015-03-05", Utils.formatDateForAPI("05 Mar, 2015"));
        assertEquals("", Utils.formatDateForAPI(""));
        assertEquals("1985-04-12", Utils.formatDateForAPI("1985-04-12"));
        assertEquals("2010-02-14", Utils.formatDateForAPI(Utils.formatDate("2010-02-14")));
    }

    @Test
    public void ifscIsSplitAfterFourCharactersAndJoinedOnSave() throws Exception {
        String sunita = "919812345678", token = "tok-sunita-0002";
        DashboardActivity d = editor(sunita, token);
        // An account without saved bank details gets both IFSC boxes enabled, and four characters
        // in the first box move focus to the second.
        assertTrue(d.findViewById(R.id.ifsc_code1).isEnabled() && d.findViewById(R.id.ifsc_code2).isEnabled());
        type(d, R.id.ifsc_code1, "SBIN");
        assertTrue(d.findViewById(R.id.ifsc_code2).isFocused());
        d.findViewById(R.id.saveDetails).performClick();
        settle();
        // The two boxes are joined on save; with the second empty, the server stores only the
        // first four characters.
        assertEquals("SBIN", userInfo(sunita, token).get("ifsc_code").getAsString());

        openEditor(d);
        assertEquals("SBIN|", text(d, R.id.ifsc_code1) + "|" + text(d, R.id.ifsc_code2));
        // Each box is locked once it holds saved text: after the partial save only the first box
        // is disabled, after the full save the second as well.
        assertFalse(d.findViewById(R.id.ifsc_code1).isEnabled());
        assertTrue(d.findViewById(R.id.ifsc_code2).isEnabled());
        type(d, R.id.ifsc_code2, "0001234");
        d.findViewById(R.id.saveDetails).performClick();
        settle();
        assertEquals("SBIN0001234", userInfo(sunita, token).get("ifsc_code").getAsString());

        openEditor(d);
        assertEquals("SBIN|0001234", text(d, R.id.ifsc_code1) + "|" + text(d, R.id.ifsc_code2));
        assertFalse(d.findViewById(R.id.ifsc_code2).isEnabled());
    }

    @Test
    public void childAgeIsCountedInYearsAndMonths() throws Exception {
        DashboardActivity d = editor(RAVI, RAVI_TOKEN);
        d.findViewById(R.id.addGirlChild).performClick();
        settle();
        // Each child's birth date is set that many months before today and typed straight into the
        // date field in the screen's format, bypassing the picker; only the last child uses Done,
        // so all three go in one save.
        int[] monthsOld = {38, 11, 60};
        for (int i = 0; i < monthsOld.length; i++) {
            Calendar born = Calendar.getInstance();
            born.add(Calendar.MONTH, -monthsOld[i]);
            type(d, R.id.name, "Girl " + i);
            type(d, R.id.dob, new SimpleDateFormat("dd MMM, yyyy").format(born.getTime()));
            d.findViewById(i < monthsOld.length - 1 ? R.id.addAnother : R.id.done).performClick();
        }
        settle();
        JsonArray girls = userInfo(RAVI, RAVI_TOKEN).getAsJsonArray("girls");
        List<String> ages = new ArrayList<>();
        for (int i = 0; i < girls.size(); i++) {
            // Ages come back from the server as separate year and month fields; 38 months gives 3
            // years 2 months and 11 months gives 0 years 11 months.
            ages.add(field(girls, i, "girl_age_year") + "y" + field(girls, i, "girl_age_month") + "m");
        }
        // a whole number of years counts as one month over
        assertEquals(Arrays.asList("3y2m", "0y11m", "5y1m"), ages);
    }

    /** Logs the user in and opens the dashboard as the brand screen does, once user and states are loaded. */
    private static DashboardActivity loadedDashboard(String mobile, String token) throws Exception {
        ConfigData config = ConfigData.sharedConfigData();
        // The user is cleared and the lists emptied first, so the assertion below proves this
        // dashboard loaded them and not an earlier test.
        config.user = null;
        config.statesList = new ArrayList<>();
        config.cityList = new ArrayList<>();
        config.districtList = new ArrayList<>();
        config.tehsilList = new ArrayList<>();
        DashboardActivity dashboard = dashboard(mobile, token);
        settle();
        assertTrue(config.user != null && !config.statesList.isEmpty());
        return dashboard;
    }

    /** The profile editor, reached from the drawer's profile view and its edit icon. */
    private static DashboardActivity editor(String mobile, String token) throws Exception {
        DashboardActivity d = loadedDashboard(mobile, token);
        openEditor(d);
        return d;
    }

    /**
     * Opens the profile view from the drawer, then its edit icon; each step settles so the
     * fragment and its data are ready before the next tap.
     */
    private static void openEditor(DashboardActivity d) throws Exception {
        drawer(d, R.id.my_profile);
        settle();
        d.findViewById(R.id.editAccount).performClick();
        settle();
    }

    /**
     * Triggers a drawer menu item and runs the main looper, so the resulting fragment change has
     * been made when this returns.
     */
    private static void drawer(DashboardActivity dashboard, int item) {
        NavigationView nav = dashboard.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the crop screen that the activity started: picks the image, taps Crop, returns the result. */
    private static void crop(Activity from, File image) {
        // The activity under test must have started the crop screen for a result; its intent is
        // replayed into a real crop activity.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), started.intent.getComponent().getClassName());
        Activity crop = Robolectric.buildActivity(CropImageActivity.class, started.intent).setup().get();
        // The crop screen in turn asks for a picture with GET_CONTENT, and the file's URI is
        // handed back as that answer.
        ShadowActivity.IntentForResult pick = shadowOf(crop).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(crop).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        // The crop button is taken as the last child of the content view's root layout, so this
        // depends on that layout's order.
        ViewGroup root = (ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0);
        Button cropButton = (Button) root.getChildAt(root.getChildCount() - 1);
        // The button stays disabled until the picked picture has loaded, which happens
        // asynchronously.
        waitFor("the picked image", cropButton::isEnabled);
        cropButton.performClick();
        assertTrue(crop.isFinishing());
        // The crop activity's result code and intent are delivered back to the caller under the
        // original request.
        shadowOf(from).receiveResult(started.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    /**
     * Writes a 300 by 200 red PNG to the cache directory; each call overwrites the same file.
     */
    private static File redPng() throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        File file = new File(app().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static boolean isRed(ImageView view) {
        // A view without a bitmap yet counts as not red, which lets waitFor keep polling it.
        if (!(view.getDrawable() instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        // Only the centre pixel is tested, against loose bounds, so scaling or compression of the
        // image doesn't matter.
        return Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) < 60;
    }

    /**
     * Taps the field to open its picker, sets the date on the latest dialog and confirms; the
     * month is zero-based as in DatePicker.
     */
    private static void pickDate(Activity activity, int field, int year, int month, int day) {
        activity.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The content text of the latest dialog, or "" when it has none. */
    private static String alert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Dialogs without the content text view, such as a date picker, read as empty.
        TextView content = dialog == null ? null : dialog.findViewById(R.id.content_text);
        return content == null ? "" : content.getText().toString();
    }

    /**
     * Counts only dialogs still showing with exactly this text, so a duplicated success dialog is
     * caught even when the latest one is correct.
     */
    private static int showing(String text) {
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView content = dialog.findViewById(R.id.content_text);
            count += dialog.isShowing() && content != null && content.getText().toString().equals(text) ? 1 : 0;
        }
        return count;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text directly without key events; text-change listeners still run, which the IFSC
     * focus move relies on.
     */
    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static Spinner spinner(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /**
     * Reads every adapter item as text, in order.
     */
    private static List<String> items(Activity activity, int id) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < spinner(activity, id).getCount(); i++) {
            items.add(String.valueOf(spinner(activity, id).getItemAtPosition(i)));
        }
        return items;
    }

    private static String field(JsonArray rows, int row, String key) {
        // Row fields are read as strings whatever JSON type the server used.
        return rows.get(row).getAsJsonObject().get(key).getAsString();
    }

    /**
     * Reads the account as the server stores it, independent of the app's state.
     */
    private static JsonObject userInfo(String mobile, String token) throws IOException {
        return server("/public/admin/data/api/userinfo?mobile_no=" + mobile + "&token_key=" + token);
    }

    /** Asks the stand-in server directly, as the account's other devices would. */
    private static JsonObject server(String path) throws IOException {
        // The whole response body is read as UTF-8 and must be a JSON object.
        try (InputStream in = new URL("http://backend.example" + path).openStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}
