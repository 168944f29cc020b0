package com.fentatia.kei;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.fentatia.kei.activity.ProductCategorySelectorActivity;
import com.fentatia.kei.activity.SplashActivity;
import com.fentatia.kei.model.ConfigData;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): runs the app from its launcher activity against the stand-in
 * server, taps Allow on the permission request, follows the app to the first screen that waits
 * for the user, and writes a PNG of each screen it reaches.
 */
public class AppStart extends AppTestCase {
    private final File out = new File(System.getProperty("screens.dir", "target/screens"));

    @Test
    public void start() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show(splash, "1-splash");
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        int[] granted = new int[asked.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        shadowOf(app()).grantPermissions(asked);
        splash.onRequestPermissionsResult(4, asked, granted);

        Activity brand = follow(splash, ProductCategorySelectorActivity.class);
        waitFor("the Generate OTP screen", () -> brand.findViewById(R.id.mobileNumber) != null);
        // Picasso hands a loaded image over in batches, 200 ms after it arrives.
        waitFor("the brand logo", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return ConfigData.sharedConfigData().imageLogo != null;
        });
        show(brand, "2-generate-otp");
    }

    private void show(Activity activity, String name) throws Exception {
        File png = screenshot(activity, new File(out, name + ".png"));
        System.out.println("SCREEN " + activity.getClass().getSimpleName() + " (" + name + "): " + png.getAbsolutePath());
    }
}
