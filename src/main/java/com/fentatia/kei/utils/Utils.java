/*
 * Static helpers used across the app: input checks, SweetAlert error and success dialogs, one
 * shared progress spinner, an internet reachability probe, error-log upload, debug-log sharing,
 * and conversion between the API date form yyyy-MM-dd and the display form dd MMM, yyyy. Error
 * dialogs append the stored mobile number, the user's role from ConfigData when known, and a
 * timestamp. displayAlert shows the spinner, runs the reachability probe on a worker thread, then
 * hides the spinner and posts the dialog to the UI thread. Only one spinner reference is kept, so
 * each showHideProgress(true) should be matched by a showHideProgress(false).
 */
package com.fentatia.kei.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.hypertrack.hyperlog.HyperLog;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.fentatia.kei.R;
import com.fentatia.kei.application.NextStepUpApplication;
import com.fentatia.kei.model.ConfigData;
import com.fentatia.kei.networking.NetworkController;
import com.fentatia.kei.networking.RequestManager;
import com.fentatia.kei.utils.MVConstants.RMConstants;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import cz.msebera.android.httpclient.Header;

import static com.fentatia.kei.utils.MVConstants.EMPTY_STRING;
import static com.fentatia.kei.utils.MVConstants.PREFS_NAME;
import static com.fentatia.kei.utils.MVConstants.PROGRESS_TITLE;
import static com.fentatia.kei.utils.MVConstants.SUCCESS_TITLE;
import static java.text.DateFormat.getDateTimeInstance;

public class Utils {
    /**
     * The tag takes NetworkController's simple name, so log lines written here appear under that
     * class's tag.
     */
    public static final String TAG = NetworkController.class.getSimpleName();
    /**
     * Each show replaces this reference, so a later hide dismisses only the spinner created most
     * recently.
     */
    private static KProgressHUD progressHUD;

    public static boolean isValidMobileNumber(String phoneNumber) {
        // matches needs the whole string to fit: exactly ten digits with a nonzero first digit.
        // "9876543210" passes, while "0123456789" and "+919876543210" fail.
        return phoneNumber != null && phoneNumber.matches("[1-9]{1}[0-9]{9}");
    }

    public static boolean isValidCountryCode(String countryCode) {
        // Exactly two digits, so "91" passes but "1" and "+91" fail.
        return countryCode != null && countryCode.matches("[0-9]{2}");
    }

    public static boolean isValidProductCode(String productCode) {
        // Any non-empty string passes, including one made only of spaces.
        return productCode != null && productCode.length() > 0;
    }

    public static void displayToast(final Activity activity, final String msg, int duration) {
        if (activity == null) {
            return;
        }
        SharedPreferences settings = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String mobileNumber = settings.getString(RMConstants.MOBILE_NUMBER_KEY, EMPTY_STRING);
        ConfigData configData = ConfigData.sharedConfigData();
        // The timestamp uses the default locale's date-time format, so its wording depends on the
        // device settings.
        String currentTime = getDateTimeInstance().format(Calendar.getInstance().getTime());
        String role = EMPTY_STRING;
        if (configData.user != null && configData.user.getUserRole() != null)
            role = "(" + configData.user.getUserRole() + ")";

        if (activity != null && msg != null && msg.length() != 0) {
            // The body is the message, a blank line, "Mo:" with the number and role, then the time
            // on its own line.
            new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("Oops...")
                    .setContentText(msg + "\n\nMo:" + mobileNumber + role + "\n" + currentTime)
                    .show();
        }
    }

    public static void displaySuccessAlert(final Activity activity, final String msg, int duration) {
        // Does nothing for a null activity or a null or empty message.
        if (activity != null && msg != null && msg.length() != 0) {
            new SweetAlertDialog(activity, SweetAlertDialog.SUCCESS_TYPE)
                    .setTitleText(SUCCESS_TITLE)
                    .setContentText(msg)
                    .show();
        }
    }

    public static void displayAlert(final Activity activity, final String title, final String message) {
        if ((activity == null) || message == null || message.length() == 0) {
            return;
        }
        // The spinner goes up first because the probe below can take up to its 15 second connect
        // timeout before the dialog appears.
        showHideProgress(activity, true, PROGRESS_TITLE, EMPTY_STRING);

        SharedPreferences settings = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        final String mobileNumber = settings.getString(RMConstants.MOBILE_NUMBER_KEY, EMPTY_STRING);
        final ConfigData configData = ConfigData.sharedConfigData();
        final String currentTime = getDateTimeInstance().format(Calendar.getInstance().getTime());
        // The probe does network I/O, which Android forbids on the main thread, so it runs on a
        // new worker thread.
        new Thread(new Runnable() {
            public void run() {
                String msg = message;
                if (!Utils.hasActiveInternetConnection()) {
                    // If the probe fails, the caller's message is replaced by this network notice.
                    msg = "Poor Network Signal in your area.";
                }
                final String msgToShow = msg;
                // showHideProgress posts its work to the UI thread itself, so it can be called
                // from this worker thread.
                showHideProgress(activity, false, PROGRESS_TITLE, EMPTY_STRING);
                // Views may only be built and shown on the UI thread, so the dialog is created
                // inside runOnUiThread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String role = EMPTY_STRING;
                        if (configData.user != null && configData.user.getUserRole() != null)
                            role = "(" + configData.user.getUserRole() + ")";
                        SweetAlertDialog dialog = new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText(title)
                                .setContentText(msgToShow + "\n\nMo:" + mobileNumber + role + "\n" + currentTime);
                        // The listener runs once the dialog's views exist; it centers the title
                        // and lets it wrap over several lines.
                        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialog) {
                                TextView txt = ((SweetAlertDialog) dialog).findViewById(R.id.title_text);
                                txt.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                txt.setSingleLine(false);
                            }
                        });
                        dialog.show();
                        int buttonColor = ContextCompat.getColor(activity, R.color.buttoncolor);
                        // The button is looked up after show() because the dialog's views are
                        // created when it is first shown.
                        Button okButton = dialog.findViewById(R.id.confirm_button);
                        okButton.setBackgroundColor(buttonColor);
                    }
                });
            }
        }).start();
    }

    public static boolean hasActiveInternetConnection() {
        HttpURLConnection urlc = null;
        try {
            // Only an HTTP 200 from this request counts as connected; any other status returns
            // false.
            urlc = (HttpURLConnection) (new URL("http://www.google.com").openConnection());
            urlc.setRequestProperty("User-Agent", "Test");
            urlc.setRequestProperty("Connection", "close");
            // Only the connect step gets this timeout; no read timeout is set here.
            urlc.setConnectTimeout(15000);
            urlc.connect();
            return (urlc.getResponseCode() == HttpURLConnection.HTTP_OK);
        } catch (IOException e) {
            Log.e("AsyncHttpClient", "Error checking internet connection", e);
        } finally {
            // The finally block disconnects on every path, including the successful return above.
            if (urlc != null) {
                urlc.disconnect();
            }
        }
        return false;
    }

    /**
     * The name of the Build.VERSION_CODES field whose value is SDK_INT, e.g. "VANILLA_ICE_CREAM"
     * for 35; "" when there is none.
     */
    public static String getVersionCodeName() {
        for (Field field : Build.VERSION_CODES.class.getFields()) {
            try {
                // Only static int fields are compared. If two fields share the SDK_INT value,
                // whichever getFields yields first wins, and that order is not specified.
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == int.class && field.getInt(null) == Build.VERSION.SDK_INT) {
                    return field.getName();
                }
            } catch (IllegalAccessException e) {
                // A field that cannot be read is skipped and the search continues.
                e.printStackTrace();
            }
        }
        return EMPTY_STRING;
    }


    /**
     * Returns without doing anything if any argument is null. The cast requires the app's
     * Application class to be NextStepUpApplication. The token key is the brand id plus "token_key",
     * e.g. brand id "7" gives "7token_key". The phone comes from RMConstants.MOBILE_NUMBER_KEY. The
     * report is sent through RequestManager.sendErrorLogsToServer.
     */
    public static void sendErrorLogToServer(Activity activity, String errorType, final String errorCode, String moduleName, String lineNumber, String errorDescription, String authMedium) {
        if (activity == null || errorType == null || errorCode == null || moduleName == null || lineNumber == null || errorDescription == null || authMedium == null)
            return;
        SharedPreferences settings = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        NextStepUpApplication application = (NextStepUpApplication) activity.getApplicationContext();
        String brandId = application.getBrand().getBrandId();
        // If no token is stored for this brand, the empty default is sent as the token.
        String token = settings.getString(brandId + RMConstants.TOKEN_KEY, EMPTY_STRING);
        String phone = settings.getString(RMConstants.MOBILE_NUMBER_KEY, EMPTY_STRING);
        // All eight values go into the request under their RMConstants names.
        HashMap<String, String> params = new HashMap<>();
        params.put(RMConstants.MOBILE_NUMBER_KEY, phone);
        params.put(RMConstants.TOKEN_KEY, token);
        params.put(RMConstants.ERROR_TYPE_KEY, errorType);
        params.put(RMConstants.ERROR_CODE_KEY, errorCode);
        params.put(RMConstants.MODULE_NAME_KEY, moduleName);
        params.put(RMConstants.LINE_NUMBER_KEY, lineNumber);
        params.put(RMConstants.ERROR_DESCRIPTION_KEY, errorDescription);
        params.put(RMConstants.AUTH_MEDIUM_KEY, authMedium);
        // Both callbacks only write to the log, so the caller never learns whether the report
        // arrived.
        RequestManager.getInstance().sendErrorLogsToServer(params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.d(TAG, "Error log sent");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.e(TAG, "Error log not sent");
            }
        });
    }

    public static void showHideProgress(final Activity activity, final boolean status, final String title, final String message) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A true status builds a new spinner; the label is always PROGRESS_TITLE and
                    // the message becomes the detail line.
                    if (status) {
                        progressHUD = KProgressHUD.create(activity)
                                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                                .setLabel(PROGRESS_TITLE)
                                .setDetailsLabel(message)
                                .setCancellable(true)
                                .setAnimationSpeed(2)
                                .setDimAmount(0.5f);

                        progressHUD.show();
                        // The title argument only appears in this log line; it is never shown on
                        // screen.
                        Log.e("", "Loader started" + status + title);
                    } else {
                        Log.e("", "Loader stopped" + status + title);
                        // The null check covers a hide that arrives before any spinner was ever
                        // shown.
                        if (progressHUD != null)
                            progressHUD.dismiss();
                    }
                }
            });
        }
    }

    public static void shareDebugLogs(final Activity activity) {
        // HyperLog writes its stored entries into a file, and this method shares that file.
        File logsFile = HyperLog.getDeviceLogsInFile(activity);
        // The URI is built before the existence check; getUriForFile throws
        // IllegalArgumentException if the file lies outside the provider's configured paths.
        Uri logFileUri = FileProvider.getUriForFile(activity, "com.fentatia.kei.provider", logsFile);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // With no log file, a plain dialog tells the user there is nothing to share, instead of
        // opening the chooser.
        if (logsFile.exists()) {
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_STREAM, logFileUri);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Sharing debug logs...");
            shareIntent.putExtra(Intent.EXTRA_TEXT, "Sharing File...");
            activity.startActivity(Intent.createChooser(shareIntent, "Share File"));
        } else {
            new AlertDialog.Builder(activity)
                    .setTitle("No logs available")
                    .setMessage("Please, use app to save data.")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                        }
                    }).create()
                    .show();
        }
    }

    public static void logDebug(String tag, String message) {
        // Each message goes both to logcat and to HyperLog's store, and that store is what
        // shareDebugLogs exports.
        Log.d(tag, message);
        HyperLog.d(tag, message);
    }

    public static String formatDate(String dateString) {
        // Both formats use the default locale, so the month abbreviation in the output follows the
        // device language.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat requiredDateFormat = new SimpleDateFormat("dd MMM, yyyy");
        Date date = null;
        try {
            date = simpleDateFormat.parse(dateString);
            // The input is overwritten only when parsing succeeds, so text that is not a date
            // comes back unchanged.
            dateString = requiredDateFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateString;
    }

    public static String formatDateForAPI(String dateString) {
        // This does the reverse of formatDate: it parses the display form and emits yyyy-MM-dd for
        // the API.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat requiredDateFormat = new SimpleDateFormat("dd MMM, yyyy");
        Date date = null;
        try {
            // Parsing MMM depends on the default locale, so a month abbreviation from another
            // language fails, and the input is then returned unchanged.
            date = requiredDateFormat.parse(dateString);
            dateString = simpleDateFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateString;
    }
}
