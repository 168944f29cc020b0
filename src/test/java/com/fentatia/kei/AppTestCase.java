package com.fentatia.kei;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.fentatia.kei.activity.DashboardActivity;
import com.fentatia.kei.activity.ProductCategorySelectorActivity;
import com.fentatia.kei.fragment.SendPointsFragment;
import com.fentatia.kei.model.ConfigData;
import com.fentatia.kei.networking.RequestManager;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import com.sun.net.httpserver.HttpServer;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the stand-in server of stubs/server. Every test class
 * shares these modes, so that one sandbox, and so one server, serves them all.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestCase {
    protected static final String PREFS = "Mobile_Verification_Settings";
    protected static final String[] PERMISSIONS = {android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_PHONE_STATE};

    @BeforeClass
    public static void startServer() {
        BackendServer.start();
    }

    private HttpServer faultyServer;
    private Retrofit realRetrofit;
    private String realBaseUrl;

    @Before
    public void resetServer() {
        BackendServer.reset();
    }

    /**
     * From here to the test's end, a server on this machine answers every request of the app with
     * status 200 and this body, as a faulty backend might.
     */
    protected void answerEveryRequestWith(String body) throws Exception {
        stopFaultyServer();
        faultyServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        faultyServer.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        faultyServer.start();
        String url = "http://" + faultyServer.getAddress().getHostString() + ":" + faultyServer.getAddress().getPort();
        realRetrofit = retrofit();
        realBaseUrl = ConfigData.sharedConfigData().baseURL;
        setRetrofit(realRetrofit.newBuilder().baseUrl(url + "/").build());
        ConfigData.sharedConfigData().baseURL = url;
    }

    @After
    public void stopFaultyServer() throws Exception {
        if (faultyServer != null) {
            faultyServer.stop(0);
            faultyServer = null;
            setRetrofit(realRetrofit);
            ConfigData.sharedConfigData().baseURL = realBaseUrl;
        }
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds: network replies arrive from real sockets. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Idles the main looper until no request to the server is in flight and every reply is handled. */
    protected static void settle() throws Exception {
        Dispatcher calls = ((OkHttpClient) retrofit().callFactory()).dispatcher();
        waitFor("the server's replies", () -> calls.runningCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** The Retrofit that the application injected into RequestManager. */
    protected static Retrofit retrofit() throws Exception {
        Field field = RequestManager.class.getDeclaredField("retrofit");
        field.setAccessible(true);
        return (Retrofit) field.get(RequestManager.getInstance());
    }

    private static void setRetrofit(Retrofit retrofit) throws Exception {
        Field field = RequestManager.class.getDeclaredField("retrofit");
        field.setAccessible(true);
        field.set(RequestManager.getInstance(), retrofit);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Cancels the showing progress HUD, as the back press does that lets the user leave a waiting screen. */
    protected static void cancelProgress() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getClass() == Dialog.class) {
                dialog.cancel();
            }
        }
    }

    /** The screen shown in the activity's content frame. */
    protected static Fragment screen(Activity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Logs the user in and opens the brand screen, which opens the dashboard for a stored token. */
    protected static DashboardActivity dashboard(String mobileNo, String token) {
        logIn(mobileNo, token);
        Activity brand = Robolectric.buildActivity(ProductCategorySelectorActivity.class).setup().get();
        return follow(brand, DashboardActivity.class);
    }

    /** Searches a dealer on the transfer screen: the dealer detail (send points) screen opens. */
    protected static void findDealer(DashboardActivity d, String number) {
        d.displaySearchDealerFragment();
        idle();
        ((EditText) d.findViewById(R.id.dealerNumber)).setText(number);
        d.findViewById(R.id.searchDealer).performClick();
        waitFor("the dealer detail screen", () -> screen(d) instanceof SendPointsFragment);
    }

    /** Starts the activity that the given one started last, as Android would. */
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("Expected " + expected.getSimpleName() + " to be started, got " + next);
        }
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** Logs a seed user in for brand 1, as a verified OTP would. */
    protected static void logIn(String mobileNo, String token) {
        app().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("mobile_no", mobileNo).putString("1token_key", token).commit();
    }

    /** Draws the activity's window into a PNG file and returns it. */
    protected static File screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
