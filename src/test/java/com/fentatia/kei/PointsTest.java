/*
 * Drives the dashboard activity under Robolectric through point history, point detail, redeem,
 * transfer and redeem history, and checks both the screens and the user records the server returns
 * over HTTP. Each test starts with dashboard(), which grants permissions, clears the shared user
 * and waits for it to reload. Navigation goes through drawer() and then loaded(), which waits
 * until the target fragment is on top, its list has an adapter and no progress HUD shows. alert()
 * reads and dismisses the newest SweetAlertDialog, so each asserted alert is consumed before the
 * next action. rows() and details() render adapters into strings so whole screens compare as
 * lists.
 */
package com.fentatia.kei;

import android.app.Dialog;
import android.app.Fragment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.fentatia.kei.activity.DashboardActivity;
import com.fentatia.kei.adapter.PointHistoryListAdapter;
import com.fentatia.kei.fragment.PointDetailsFragment;
import com.fentatia.kei.fragment.PointHistoryFragment;
import com.fentatia.kei.fragment.ProductVerificationFragment;
import com.fentatia.kei.fragment.RedeemDetailFragment;
import com.fentatia.kei.fragment.RedeemHistoryFragment;
import com.fentatia.kei.fragment.SearchDealerFragment;
import com.fentatia.kei.fragment.SendPointsFragment;
import com.fentatia.kei.model.ConfigData;
import com.fentatia.kei.model.PointHistory;
import com.fentatia.kei.model.RedeemHistory;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Point history and its detail, redeem, transfer, redeem history and its detail, run from the
 * dashboard against the stand-in server; then the rules the history rows rest on.
 */
public class PointsTest extends AppTestCase {
    /**
     * Mobile number and token key of the signed-in user, used both to open the dashboard and to
     * read the server's copy of the user in user(); searching 9876543210, this number without its
     * leading 91, must be refused as oneself.
     */
    private static final String RAVI = "919876543210", RAVI_TOKEN = "tok-ravi-0001";

    @Test
    public void pointHistoryListsRecordsRefreshesAndOpensDetail() {
        DashboardActivity d = dashboard();
        ((TextView) d.findViewById(R.id.productCode)).setText("ABC123");
        // Verifying ABC123 first gives the history one record, dated today, worth 50 points.
        d.findViewById(R.id.verifyProduct).performClick();
        waitFor("the verification result", () -> ShadowDialog.getLatestDialog() instanceof com.fentatia.kei.fragment.CustomDialogClass);
        // Closes the verification result before moving on to the history.
        ShadowDialog.getLatestDialog().findViewById(R.id.okButton).performClick();

        d.findViewById(R.id.viewMore).performClick();
        loaded(d, PointHistoryFragment.class);
        ListView list = d.findViewById(R.id.productList);
        // Each row string is date|code|points|status, so a single string pins all four columns of
        // the only record.
        assertEquals(Arrays.asList(today() + "|ABC123|50|Earned"), rows(list.getAdapter(), list));

        list.getChildAt(0).performClick();
        idle();
        assertTrue(screen(d) instanceof PointDetailsFragment);
        Map<String, String> detail = details(d);
        // The order of keys is the order of rows in the detail list, since details() keeps
        // insertion order.
        assertEquals(Arrays.asList("Date", "Code", "Code Status", "Point", "Point Status", "Channel",
                "Gratificaton Name", "Receiver", "Sender"), new ArrayList<>(detail.keySet()));
        // A dash is what the detail shows for an empty field, as the last test checks.
        assertEquals(Arrays.asList(today(), "ABC123", "Success", "50", "Earned", "MNL", "Acme Primer 1L", "-", "-"),
                new ArrayList<>(detail.values()));

        // back to the history; the server forgets the record; a pull reloads and shows the empty view
        d.onBackPressed();
        loaded(d, PointHistoryFragment.class);
        backend.BackendServer.reset();
        pull(d.findViewById(R.id.swipe_refresh_layout));
        // Read again after the pull into a final local so the lambda below can use it.
        ListView emptied = d.findViewById(R.id.productList);
        // Requiring the HUD to be gone as well keeps the check from passing before the reload has
        // ended.
        waitFor("the reload", () -> emptied.getAdapter().getCount() == 0 && !progressShowing());
        assertEquals(View.VISIBLE, d.findViewById(R.id.emptyElement).getVisibility());
    }

    @Test
    public void redeemAsksPointsAndShowsTheServersAnswer() throws Exception {
        DashboardActivity d = dashboard();
        drawer(d, R.id.point_history);
        loaded(d, PointHistoryFragment.class);
        d.findViewById(R.id.redeem).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View input = dialog.getWindow().getDecorView();
        // Passing null only reads the field: the redeem dialog opens already holding the whole
        // balance of 500.
        assertEquals("500", enter(input, null));
        // An empty entry keeps the dialog open and shows the message inside it.
        enter(input, "");
        assertTrue(dialog.isShowing());
        assertTrue(texts(input).contains("You have not entered anything"));
        // 600 is more than the 500 balance; the dialog closes and the server's refusal is shown,
        // leaving the balance unchanged.
        enter(input, "600");
        assertFalse(dialog.isShowing());
        assertTrue(alert("the server's error").startsWith("You do not have enough points. Your balance is 500"));
        assertEquals(500, user(RAVI, RAVI_TOKEN).get("u_total_point").getAsInt());

        d.findViewById(R.id.redeem).performClick();
        idle();
        // Redeeming 200 of 500 leaves 300, checked against the server below.
        enter(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "200");
        assertEquals("Point transferred successfully!", alert("the success"));
        assertEquals(300, user(RAVI, RAVI_TOKEN).get("u_total_point").getAsInt());
    }

    @Test
    public void transferFindsTheReceiverChecksTheBalanceAndSends() throws Exception {
        DashboardActivity d = dashboard();
        drawer(d, R.id.point_history);
        loaded(d, PointHistoryFragment.class);
        d.findViewById(R.id.transferPoint).performClick();
        idle();
        assertTrue(screen(d) instanceof SearchDealerFragment);

        // A five-digit number fails the length check before any lookup.
        assertTrue(search(d, "98765").startsWith("Please enter valid mobile number."));
        assertTrue(search(d, "9876543210").startsWith("You can not send point(s) to yourself."));
        assertTrue(search(d, "9800000000").startsWith("Receiver not found. Please check the mobile number."));
        ((TextView) d.findViewById(R.id.dealerNumber)).setText("9812345678");
        // A number the server knows leads to the send screen, which shows the receiver's name,
        // email and address as the server holds them.
        d.findViewById(R.id.searchDealer).performClick();
        waitFor("the send screen", () -> screen(d) instanceof SendPointsFragment);
        idle();
        View send = screen(d).getView();
        assertEquals("Sunita Sharma", text(send, R.id.dealerName));
        assertEquals("sunita@mail.example", text(send, R.id.emailId));
        assertEquals("Gujarat, India", text(send, R.id.address));

        // The same id names a button on the history screens but the amount field here.
        EditText points = d.findViewById(R.id.transferPoint);
        d.findViewById(R.id.transferPoints).performClick();
        assertTrue(alert("the empty amount").startsWith("Please enter points."));
        // 501 is one more than the 500 balance.
        points.setText("501");
        d.findViewById(R.id.transferPoints).performClick();
        assertTrue(alert("the balance check").startsWith("Your account has insufficient points."));
        // 99999999999 is larger than an int can hold (2147483647), yet it must still be reported
        // as too much rather than fail to parse.
        points.setText("99999999999");
        d.findViewById(R.id.transferPoints).performClick();
        assertTrue(alert("the balance check of more than an int").startsWith("Your account has insufficient points."));
        // Denying READ_PHONE_STATE with an amount of 500, exactly the balance, gets past the
        // balance check to the permission alert.
        shadowOf(app()).denyPermissions(android.Manifest.permission.READ_PHONE_STATE);
        points.setText("500");
        d.findViewById(R.id.transferPoints).performClick();
        assertTrue(alert("the permission alert").startsWith("Telephone permission required to transfer points"));
        // The field still holds 500, so this click sends the whole balance.
        shadowOf(app()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        d.findViewById(R.id.transferPoints).performClick();
        assertEquals("Point transferred", alert("the transfer"));
        assertTrue(screen(d) instanceof ProductVerificationFragment);
        // The verification screen reloads the totals; 500 - 500 leaves 0.
        waitFor("the points reloaded", () -> "0".equals(text(screen(d).getView(), R.id.totalPoints)));
        assertEquals(0, user(RAVI, RAVI_TOKEN).get("u_total_point").getAsInt());
        // The receiver's total as the server holds it after receiving the 500.
        assertEquals(620, user("919812345678", "tok-sunita-0002").get("u_total_point").getAsInt());
    }

    /** A transfer the server refuses, or a redeem answer that is not JSON, is shown as a failure. */
    @Test
    public void refusedTransferAndUnreadableRedeemAreFailures() throws Exception {
        DashboardActivity d = dashboard();
        findDealer(d, "9812345678");
        idle();
        // With the server answering status false, the transfer must end in the failure alert.
        answerEveryRequestWith("{\"status\":false}");
        ((EditText) d.findViewById(R.id.transferPoint)).setText("100");
        d.findViewById(R.id.transferPoints).performClick();
        assertTrue(alert("the refused transfer").startsWith("Failed to transfer points"));

        drawer(d, R.id.point_history);
        loaded(d, PointHistoryFragment.class);
        // An HTML body is not JSON, so the redeem answer cannot be read.
        answerEveryRequestWith("<html><body>Service unavailable</body></html>");
        d.findViewById(R.id.redeem).performClick();
        idle();
        enter(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "100");
        assertTrue(alert("the unreadable redeem answer").startsWith("Failed to redeem points"));
    }

    /** Android recreates the detail screens from their saved state, as after a rotation. */
    @Test
    public void detailScreensSurviveBeingRecreated() {
        // Loads the user into ConfigData before a second activity is built on its own controller.
        dashboard();
        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class).setup();
        controller.get().displayPointDetailFragment(record("C", "PE", "Success"));
        idle();
        // Recreating with the point detail on top must not throw; the same holds below for the
        // redeem detail.
        controller.recreate();
        controller.get().displayRedeemDetailFragment(new RedeemHistory());
        idle();
        controller.recreate();
        idle();
        // After both recreations the activity shows the verification screen.
        assertTrue(screen(controller.get()) instanceof ProductVerificationFragment);
    }

    @Test
    public void redeemHistoryListsRequestsAndOpensDetail() throws Exception {
        DashboardActivity d = dashboard();
        drawer(d, R.id.redeem_history);
        loaded(d, RedeemHistoryFragment.class);
        // No redeem request exists yet, so the empty view shows.
        assertEquals(View.VISIBLE, d.findViewById(R.id.emptyElement).getVisibility());

        // a redeem request made on another device shows once the screen is opened again
        get("/public/gratifunctions/redeempoints?mobile_no=" + RAVI + "&token_key=" + RAVI_TOKEN + "&redeem_point=100");
        drawer(d, R.id.redeem_history);
        loaded(d, RedeemHistoryFragment.class);
        ListView list = d.findViewById(R.id.productList);
        // Here the columns are date|type|points|rupees: 100 points at the conversion rate of 0.5
        // shown in the detail give 50.
        assertEquals(Arrays.asList(today() + "|Points|100|50"), rows(list.getAdapter(), list));

        list.getChildAt(0).performClick();
        idle();
        assertTrue(screen(d) instanceof RedeemDetailFragment);
        Map<String, String> detail = details(d);
        assertEquals(Arrays.asList("Date", "Mobile", "User Text", "Is Redeemed", "Redeemed On", "Redeemed By", "Redeem Type",
                "Redeem Channel", "Redeem Value", "Redeem Rs", "Conversion Rate", "Redeem Note", "Redeem Message"),
                new ArrayList<>(detail.keySet()));
        assertEquals(Arrays.asList(today(), RAVI, "Redeem 100 points", "N", "-", "-", "Points", "App", "100", "50", "0.5", "-",
                "Redeem request received"), new ArrayList<>(detail.values()));

        // back to the list, whose transfer button opens dealer search
        d.onBackPressed();
        loaded(d, RedeemHistoryFragment.class);
        // On this screen the transferPoint id is a button.
        d.findViewById(R.id.transferPoint).performClick();
        idle();
        assertTrue(screen(d) instanceof SearchDealerFragment);
    }

    @Test
    public void rowsPickCreditOrDebitNameTheStatusAndDashEmptyFields() {
        DashboardActivity d = dashboard();
        // record() sets credit 10 and debit 20, so the figure shown tells which side was picked.
        List<PointHistory> records = Arrays.asList(record("C", "PE", "Success"), record("c", "pr", "Success"),
                record("D", "PS", "Sent"), record("D", "NA", "Redeem requested"), record("X", "HL", "On hold"));
        ListView list = new ListView(d);
        // "C" and "c" both show the credit of 10, so case is ignored, while "D" and "X" show the
        // debit of 20; the auth date appears in the same dd MMM, yy pattern today() uses. The NA
        // record's row shows its status text, while its detail below shows "Not Applicable".
        assertEquals(Arrays.asList("15 Jan, 24|W1|10|Earned", "15 Jan, 24|W1|10|Received", "15 Jan, 24|W1|20|Sent",
                "15 Jan, 24|W1|20|Redeem requested", "15 Jan, 24|W1|20|On hold"),
                rows(new PointHistoryListAdapter(d, new ArrayList<>(records)), list));

        // Detail statuses: PE and pr give Earned and Received, PS gives Sent, NA gives Not
        // Applicable, HL gives On hold.
        String[] statuses = {"Earned", "Received", "Sent", "Not Applicable", "On hold"};
        String[] points = {"10", "10", "20", "20", "20"};
        for (int i = 0; i < records.size(); i++) {
            Map<String, String> detail = detail(d, records.get(i));
            assertEquals(points[i], detail.get("Point"));
            assertEquals(statuses[i], detail.get("Point Status"));
        }

        // empty fields show "-"; an empty point status shows "-" and no point
        PointHistory empty = record("C", "", "");
        empty.setAuthDate("");
        empty.setWinCode("");
        empty.setWinChannel("");
        empty.setGratName("");
        empty.setReceiverMobileNumber("");
        empty.setSenderMobilenumber("");
        Map<String, String> detail = detail(d, empty);
        // Eight keys here against nine for a filled record.
        assertEquals(Arrays.asList("Date", "Code", "Code Status", "Point Status", "Channel", "Gratificaton Name", "Receiver", "Sender"),
                new ArrayList<>(detail.keySet()));
        assertEquals(Arrays.asList("-", "-", "-", "-", "-", "-", "-", "-"), new ArrayList<>(detail.values()));
    }

    /**
     * Builds a record with fixed fields so only the credit/debit flag, point status and status
     * vary between cases.
     */
    private static PointHistory record(String creditOrDebit, String pointStatus, String status) {
        PointHistory p = new PointHistory();
        p.setAuthDate("2024-01-15 10:30:00");
        p.setWinCode("W1");
        p.setStatus(status);
        p.setPointStatus(pointStatus);
        p.setDebitCreditStatus(creditOrDebit);
        p.setCreditPoint("10");
        p.setDebitPoint("20");
        p.setWinChannel("App");
        p.setGratName("Gift");
        p.setReceiverMobileNumber("919812345678");
        p.setSenderMobilenumber(RAVI);
        return p;
    }

    /**
     * Opens the detail screen straight from the activity, without the list, and reads its rows.
     */
    private static Map<String, String> detail(DashboardActivity d, PointHistory record) {
        d.displayPointDetailFragment(record);
        idle();
        return details(d);
    }

    /**
     * Returns the alert's text and dismisses it, leaving the search screen ready for the next
     * number.
     */
    private String search(DashboardActivity d, String number) {
        ((TextView) d.findViewById(R.id.dealerNumber)).setText(number);
        d.findViewById(R.id.searchDealer).performClick();
        return alert("an alert on " + number);
    }

    /**
     * Clearing the user first makes the wait below see a fresh load, not a user left from an
     * earlier test.
     */
    private DashboardActivity dashboard() {
        shadowOf(app()).grantPermissions(PERMISSIONS);
        ConfigData.sharedConfigData().user = null;
        DashboardActivity d = dashboard(RAVI, RAVI_TOKEN);
        waitFor("the user's details", () -> ConfigData.sharedConfigData().user != null && !progressShowing());
        return d;
    }

    private static void drawer(DashboardActivity d, int item) {
        NavigationView nav = d.findViewById(R.id.nav_view);
        // Selects the menu item as a tap would; idling then runs the fragment change it posts.
        nav.getMenu().performIdentifierAction(item, 0);
        idle();
    }

    /** Waits until the given history screen is on top and its load has ended. */
    private static <T extends Fragment> T loaded(DashboardActivity d, Class<T> type) {
        // Runs pending work first so the fragment change has happened before the wait starts.
        idle();
        // The adapter being set and the HUD gone both mark the load as ended; either alone can
        // hold too early.
        waitFor(type.getSimpleName(), () -> type.isInstance(screen(d)) && ((ListView) d.findViewById(R.id.productList)).getAdapter() != null
                && !progressShowing());
        // Lets work posted at the end of the load run before callers read the list.
        idle();
        return type.cast(screen(d));
    }

    /** Whether a progress HUD (a plain Dialog) shows. */
    private static boolean progressShowing() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Comparing the exact class leaves out subclasses such as SweetAlertDialog and
            // CustomDialogClass.
            if (dialog.isShowing() && dialog.getClass() == Dialog.class) {
                return true;
            }
        }
        return false;
    }

    /** Each row of a history list as "date|code|points|status". */
    private static List<String> rows(ListAdapter adapter, ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            // getView with no recycled view builds each row fresh, so rows need not be on screen;
            // couponType holds the code in point history and the type in redeem history.
            rows.add(text(row, R.id.date) + "|" + text(row, R.id.couponType) + "|" + text(row, R.id.points) + "|" + text(row, R.id.pointStatus));
        }
        return rows;
    }

    private static Map<String, String> details(DashboardActivity d) {
        ListView list = d.findViewById(R.id.pointDetailsList);
        // A LinkedHashMap keeps row order so its keys compare as an ordered list; a repeated name
        // would keep only its last value.
        Map<String, String> rows = new LinkedHashMap<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.put(text(row, R.id.name), text(row, R.id.detail));
        }
        return rows;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void pull(View view) {
        long t = SystemClock.uptimeMillis();
        // The touch goes down at y 10, moves to 60 and then 400, and lifts at 400: a 390 px
        // downward drag at x 100.
        int[] ys = {10, 60, 400, 400};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            // Each event is 50 ms after the last, all sharing the down time t.
            MotionEvent e = MotionEvent.obtain(t, t + i * 50, actions[i], 100, ys[i], 0);
            view.dispatchTouchEvent(e);
            // Returns the event to the pool once dispatched.
            e.recycle();
        }
    }

    /** The newest alert's text once it shows; its OK is then pressed. */
    private static String alert(String what) {
        // A one-slot array because the lambda cannot assign a local variable.
        SweetAlertDialog[] shown = new SweetAlertDialog[1];
        waitFor(what, () -> {
            List<Dialog> dialogs = ShadowDialog.getShownDialogs();
            // Scans from the newest dialog and stops at the first SweetAlertDialog still showing.
            for (int i = dialogs.size() - 1; i >= 0 && shown[0] == null; i--) {
                if (dialogs.get(i) instanceof SweetAlertDialog && dialogs.get(i).isShowing()) {
                    shown[0] = (SweetAlertDialog) dialogs.get(i);
                }
            }
            return shown[0] != null;
        });
        String text = ((TextView) shown[0].findViewById(R.id.content_text)).getText().toString();
        // An alert with no content text is read by its title instead.
        if (text.isEmpty()) {
            text = ((TextView) shown[0].findViewById(R.id.title_text)).getText().toString();
        }
        shown[0].findViewById(R.id.confirm_button).performClick();
        // Advances the main looper 200 ms so the dismissal's delayed work runs before the next
        // step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return text;
    }

    /** The user as the server holds it. */
    private static JsonObject user(String mobile, String token) throws Exception {
        return get("/public/admin/data/api/userinfo?mobile_no=" + mobile + "&token_key=" + token);
    }

    private static JsonObject get(String path) throws Exception {
        // The response is parsed as one JSON object; a body that is not an object throws.
        try (InputStream in = new URL("http://backend.example" + path).openStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** Types the text (unless null) into the input dialog and confirms it; returns what it held before. */
    private static String enter(View dialog, String text) {
        // The first EditText found depth-first is taken as the input.
        EditText field = find(dialog, EditText.class);
        String before = field.getText().toString();
        if (text != null) {
            field.setText(text);
            // The first Button in the tree is taken as the confirm button.
            find(dialog, android.widget.Button.class).performClick();
        }
        return before;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Pre-order, depth-first search; returns null when no view of the type exists.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Only TextViews whose own visibility is VISIBLE count, so the message check above matches
        // shown text.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    private static String today() {
        // Today's date in the rows' pattern and default locale, matching records made during the
        // test.
        return new java.text.SimpleDateFormat("dd MMM, yy").format(new java.util.Date());
    }
}
