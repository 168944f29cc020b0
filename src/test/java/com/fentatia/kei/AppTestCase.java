package com.fentatia.kei;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.fentatia.kei.activity.DashboardActivity;
import com.fentatia.kei.activity.ProductCategorySelectorActivity;
import com.fentatia.kei.networking.RequestManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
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

    @Before
    public void resetServer() {
        BackendServer.reset();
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
        Field field = RequestManager.class.getDeclaredField("retrofit");
        field.setAccessible(true);
        Dispatcher calls = ((OkHttpClient) ((Retrofit) field.get(RequestManager.getInstance())).callFactory()).dispatcher();
        waitFor("the server's replies", () -> calls.runningCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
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
