/*
 * Shows a full-screen splash, makes sure four runtime permissions are granted, then opens
 * ProductCategorySelectorActivity. If all four are already granted, the forward happens after
 * MVConstants.SPLASH_DURATION on a timer. Otherwise the missing permissions are requested, and
 * onRequestPermissionsResult handles the outcome. It forwards at once when all four end up
 * granted. When Android suggests an explanation, it shows one and offers to ask again; otherwise
 * it shows a dialog whose OK closes the activity.
 */
package com.fentatia.kei.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.fentatia.kei.R;
import com.fentatia.kei.utils.MVConstants;
import com.testfairy.TestFairy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SplashActivity extends AppCompatActivity

{
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult ignores results
     * carrying any other code.
     */
    private final int REQUEST_ID_MULTIPLE_PERMISSIONS = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        ActionBar actionBar = getSupportActionBar();

        if(actionBar != null)
        {
            actionBar.hide();
        }

        TestFairy.begin(this, "YOUR_TESTFAIRY_APP_TOKEN");
        // A false result means a permission request is showing. The forward then happens from
        // onRequestPermissionsResult instead, with no timer.
        if(checkAndRequestPermissions())
        {
            // The handler posts to the main thread. finish() after startActivity removes the
            // splash from the back stack, so back from the next screen does not return here.
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    Intent intent;
                    // The flag defaults to false when it has never been written.
                    SharedPreferences helpSettings = PreferenceManager.getDefaultSharedPreferences(SplashActivity.this);
                    boolean helpSkip = helpSettings.getBoolean("HideHelpOverlay", false);
                    if(!helpSkip)
                    {
                        intent = new Intent(SplashActivity.this, ProductCategorySelectorActivity.class);
                    }
                    else
                    {
                        intent = new Intent(SplashActivity.this, ProductCategorySelectorActivity.class);
                    }

                    SplashActivity.this.startActivity(intent);
                    SplashActivity.this.finish();
                }
            }, MVConstants.SPLASH_DURATION);
        }

    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
    }

    /**
     * Returns true only when all four permissions are granted. Otherwise it requests only the
     * missing ones and returns false. For example, if only CAMERA and READ_PHONE_STATE are
     * missing, the request carries just those two.
     */
    private boolean checkAndRequestPermissions()
    {
        int locationPermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION);
        int camara_permission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA);
        int external_storage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permission_read_phone = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);

        List<String> listPermissionsNeeded = new ArrayList<>();
        if(locationPermission != PackageManager.PERMISSION_GRANTED)
        {
            listPermissionsNeeded.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if(camara_permission != PackageManager.PERMISSION_GRANTED)
        {
            listPermissionsNeeded.add(android.Manifest.permission.CAMERA);
        }
        if(external_storage != PackageManager.PERMISSION_GRANTED)
        {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if(permission_read_phone != PackageManager.PERMISSION_GRANTED)
        {
            listPermissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);
        }

        if(!listPermissionsNeeded.isEmpty())
        {
            // The request is asynchronous; the user's answers arrive in onRequestPermissionsResult
            // with code 4.
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults)
    {
        Log.d("", "Permission callback called-------");

        // A single callback serves the first request and every repeat from the rationale dialog,
        // because all use the same code.
        if(requestCode == REQUEST_ID_MULTIPLE_PERMISSIONS)
        {

            // Pre-filling every entry as granted means permissions that were granted earlier, and
            // so left out of this request, still pass the check below.
            Map<String, Integer> perms = new HashMap<>();
            // Initialize the map with all requested permissions
            perms.put(android.Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
            perms.put(android.Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
            perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
            perms.put(Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);
            // Fill with actual results from user
            if(grantResults.length > 0)
            {
                // permissions and grantResults are parallel arrays, so entry i of one matches
                // entry i of the other. Each result overwrites its pre-filled entry; with CAMERA
                // denied, its entry becomes PERMISSION_DENIED and the all-granted check fails. An
                // empty result array, which Android uses when a request is interrupted, skips all
                // of this, and the splash stays up with nothing scheduled.
                for(int i = 0; i < permissions.length; i++)
                {
                    perms.put(permissions[i], grantResults[i]);
                }
                // Check for all permissions

                if(perms.get(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && perms.get(android.Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager
                        .PERMISSION_GRANTED
                        && perms.get(Manifest.permission.READ_PHONE_STATE) == PackageManager
                        .PERMISSION_GRANTED)
                {

                    // All four are granted here, so the app forwards at once without the splash
                    // delay.
                    Log.d("", "sms & location services permission granted");
                    // process the normal flow
                    SharedPreferences helpSettings = PreferenceManager.getDefaultSharedPreferences(this);
                    boolean helpSkip = helpSettings.getBoolean("HideHelpOverlay", false);
                    Intent i;
                    if(!helpSkip)
                    {
                        i = new Intent(this, ProductCategorySelectorActivity.class);
                    }
                    else
                    {
                        i = new Intent(this, ProductCategorySelectorActivity.class);
                    }
                    startActivity(i);
                    // Must follow startActivity to animate that transition: the new screen slides
                    // in from the right while the splash slides out to the left.
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    finish();
                }
                else
                {
                    Log.d("", "Some permissions are not granted ask again ");
                    //permission is denied (this is the first time, when "never ask again" is not checked) so ask again explaining the usage of permission
                    // shouldShowRequestPermissionRationale will return true
                    //show the dialog saying its necessary and try again
                    if(ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.CAMERA) || ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                            || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE))
                    {
                        // A rationale for any one of the four permissions is enough to show this
                        // explanation. OK re-runs the check, which asks only for what is still
                        // missing; Cancel closes the dialog and leaves the splash showing.
                        showDialogOK("Camera, Location, Storage and Telephone permission required for this app",
                                new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        switch(which)
                                        {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                // A repeat request sends its answers back to
                                                // onRequestPermissionsResult, so the same grant or
                                                // deny handling applies again.
                                                checkAndRequestPermissions();
                                                break;
                                            case DialogInterface.BUTTON_NEGATIVE:
                                                break;
                                        }
                                    }
                                });
                    }
                    //permission is denied (and never ask again is  checked)
                    //shouldShowRequestPermissionRationale will return false
                    else
                    {
                        //quit the app
                        final SweetAlertDialog alert = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                                .setTitleText("Oops!")
                                .setContentText("Go to setting and enable permissions")
                                .setConfirmText("Ok")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener()
                                {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog)
                                    {
                                        sDialog.dismissWithAnimation();
                                        // Closing the splash with no other activity started ends
                                        // this launch; the user has to enable the permissions in
                                        // system settings.
                                        finish();

                                    }
                                });
                        alert.show();
                    }

                }
            }
        }
    }

    /**
     * Both buttons share one listener, which tells them apart by the which argument.
     */
    private void showDialogOK(String message, DialogInterface.OnClickListener okListener)
    {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", okListener)
                .create()
                .show();
    }

}
