/*
 * Hosts the brand list and the OTP screens by swapping fragments in one container, and records in
 * currentFragment which one is showing. The back button uses that record to step from validate-OTP
 * to generate-OTP to the brand list; on the brand list it asks for a second press to exit. The
 * activity also supplies brand background and logo images. loadBitmap first tries a per-brand file
 * whose directory is remembered in shared preferences; otherwise it downloads the image with
 * Picasso, saves it and records the directory. Loaded bitmaps go both into this activity's fields
 * and into the shared ConfigData instance, where setActionBar reads the logo. File names come from
 * the application's current brand, so a brand must be set before any image is loaded or saved.
 */
package com.fentatia.kei.activity;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TypefaceSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.fentatia.kei.R;
import com.fentatia.kei.application.NextStepUpApplication;
import com.fentatia.kei.fragment.GenerateOtpFragment;
import com.fentatia.kei.fragment.ProductListFragment;
import com.fentatia.kei.fragment.ValidateOtpFragment;
import com.fentatia.kei.model.Brand;
import com.fentatia.kei.model.ConfigData;
import com.fentatia.kei.services.AppLocationService;
import com.fentatia.kei.utils.MVConstants;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ProductCategorySelectorActivity extends AppCompatActivity implements MVConstants {
    /**
     * Holds one of the *_FRAGMENT tags and is set by each display method; onBackPressed branches
     * on it. It starts empty, so a back press before any display call matches no branch and is
     * ignored.
     */
    private String currentFragment = "";
    private static final String PRODUCT_LIST_FRAGMENT = "product_list_fragment";
    private static final String GENERATE_OTP_FRAGMENT = "generate_otp_fragment";
    private static final String VALIDATE_OTP_FRAGMENT = "validate_otp_fragment";
    private static final String PRODUCT_VERIFICATION_FRAGMENT = "product_verification_fragment";
    private GenerateOtpFragment genrateOtpFragment;
    private ValidateOtpFragment validateOtpFragment;
    /**
     * True for three seconds after a back press on the brand list; a second press inside that
     * window really exits.
     */
    private boolean exitEnabled = false;
    public AppLocationService appLocationService;

    /**
     * Written by handleLoadedBitmap and by loadImageFromStorage, and mirrored into ConfigData so
     * other screens can use the same bitmaps.
     */
    public Bitmap imageBackground;
    public Bitmap imageLogo;
    /**
     * Kept in fields because Picasso holds targets only by weak reference; a target held in a
     * local variable could be garbage-collected before onBitmapLoaded runs.
     */
    private Target loadBgtarget, loadLogotarget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Window features must be requested before any setContentView call, so this line has to
        // stay above both layout calls.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {

            actionBar.hide();
        }

        // This replaces the splash layout just set. The product_category layout must contain
        // content_frame, because every fragment transaction here targets that id.
        setContentView(R.layout.product_category);
        appLocationService = new AppLocationService(ProductCategorySelectorActivity.this);
        initialSetup();
        // The brand list is the first screen, which also sets currentFragment for back handling.
        displayProductListFragment();

    }

    @Override
    protected void onStart() {

        super.onStart();

    }

    /**
     * Shows the action bar with a custom view holding the title and a tappable logo on the right.
     * The view is inflated afresh on each call, so the listener and logo always match the latest
     * title.
     */
    public void setActionBar(final String title) {
        getSupportActionBar().show();

        LayoutInflater inflater = getLayoutInflater();

        View v = inflater.inflate(R.layout.action_bar_layout, null);
        getSupportActionBar().setCustomView(v);

        TextView titleTextView = (TextView) v.findViewById(R.id.title);
        ImageView rightLogo = (ImageView) v.findViewById(R.id.rightLogo);
        rightLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent();
                browserIntent.setAction(Intent.ACTION_VIEW);
                browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                // The brand is read when the logo is tapped, not when the bar is built, so a brand
                // change in between opens the newer brand's site.
                final NextStepUpApplication nsuApp = (NextStepUpApplication) getApplicationContext();
                // For the "Select Brands" title, matched ignoring case, the logo opens a fixed
                // site; for any other title it opens the current brand's website URL.
                if (title.equalsIgnoreCase("Select Brands")) {

                    browserIntent.setData(Uri.parse("http://www.nexxtstepup.com"));
                } else {

                    browserIntent.setData(Uri.parse(nsuApp.getBrand().getBrandWebsiteUrl()));

                }
                startActivity(browserIntent);
            }
        });
        if (null != title) {
            titleTextView.setText(title);
        }
        // The fixed drawable is paired with the "Select Brands" title. Other titles use the shared
        // logo bitmap, and if that bitmap is not loaded yet the layout's default image stays.
        if (title.equalsIgnoreCase("Select Brands")) {
            rightLogo.setImageResource(R.drawable.nsu_logo);
        } else {
            if (ConfigData.sharedConfigData().imageLogo != null) {
                rightLogo.setImageBitmap(ConfigData.sharedConfigData().imageLogo);
            }
        }


    }


    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

    }

    /**
     * Opens the dashboard as a new activity instead of swapping a fragment, so currentFragment is
     * left unchanged. This activity finishes only in single-brand mode, where there is no brand
     * list to return to.
     */
    public void displayProductVerificationFragment() {
        Intent dashboard = new Intent(this, DashboardActivity.class);
        startActivity(dashboard);
        final NextStepUpApplication nsuApp = (NextStepUpApplication) getApplicationContext();
        if (nsuApp.singleBrand) {

            this.finish();
        }

    }

    public void displayProductListFragment() {
        getSupportActionBar().setTitle("Select Brand");
        ProductListFragment productListFragment = new ProductListFragment();
        // commit() is asynchronous, so currentFragment is updated before the new fragment is
        // actually attached.
        getFragmentManager().beginTransaction().replace(R.id.content_frame, productListFragment).commit();
        currentFragment = PRODUCT_LIST_FRAGMENT;
    }

    @Override
    public void onBackPressed() {
        // Back press on validate-OTP goes to generate-OTP, on generate-OTP to the brand list, and
        // on the brand list asks to exit. Any other value of currentFragment does nothing.
        if (null != currentFragment) {
            if (currentFragment.equalsIgnoreCase(PRODUCT_LIST_FRAGMENT)) {

                if (exitEnabled) {
                    super.onBackPressed();

                } else {

                    // The dialog only tells the user to press back again. The exit itself depends
                    // on exitEnabled, which is set just below whether or not the dialog is used.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            SweetAlertDialog alert = new SweetAlertDialog(ProductCategorySelectorActivity.this, SweetAlertDialog.NORMAL_TYPE)
                                    .setTitleText("Do you want to exit?")
                                    .setContentText("Press the back button again.")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            // Tapping OK also enables exit, but the pending
                                            // three-second reset still clears the flag.
                                            exitEnabled = true;
                                            sweetAlertDialog.dismissWithAnimation();
                                        }
                                    });
                            alert.show();
                            Button okeyBtn = (Button) alert.findViewById(R.id.confirm_button);

                            okeyBtn.setBackgroundColor(ContextCompat.getColor(ProductCategorySelectorActivity.this, R.color.colorAccent));
                        }
                    });


                    // Example: a press at 0 ms sets the flag and schedules a reset at 3000 ms. A
                    // second press at 2000 ms calls super and exits; a second press at 3500 ms
                    // shows the dialog again.
                    exitEnabled = true;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            exitEnabled = false;
                        }
                    }, 3 * 1000);
                }
            } else if (currentFragment.equalsIgnoreCase(VALIDATE_OTP_FRAGMENT)) {
                displayGenerateOtpFragment();

            } else if (currentFragment.equalsIgnoreCase(GENERATE_OTP_FRAGMENT)) {
                displayProductListFragment();

            }
        }
    }


    /**
     * Writes the bitmap into the app-private imageDir folder under a name built from the current
     * brand. For example, a brand named X gets X.jpg for the background and X_logo.jpg for the
     * logo.
     */
    private String saveToInternalSorage(Bitmap bitmapImage, boolean isBackground) {
        ContextWrapper cw = new ContextWrapper(getApplicationContext());

        // Private app directory "imageDir", created if missing
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
        final NextStepUpApplication nsuApp = (NextStepUpApplication) getApplicationContext();
        final Brand brand = nsuApp.getBrand();
        // The file name comes from the brand current at save time. getBrand() must not be null
        // here, and a different brand writes a different file; the logo's name ends in "_logo".
        File mypath = new File(directory, brand.getbrandName() + (isBackground ? ".jpg" : "_logo.jpg"));
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);
            // Use the compress method on the BitmapImage object to write image to the OutputStream
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            // Write failures are only logged, and the method still returns the directory path
            // below.
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Returns the directory, not the file. loadImageFromStorage rebuilds the file name from
        // the brand, so one stored path serves every brand that has its own files there.
        return directory.getAbsolutePath();
    }

    /**
     * Returns false only when the brand's file cannot be opened or closed. A file that cannot be
     * decoded still returns true with a null bitmap.
     */
    private boolean loadImageFromStorage(String path, boolean isBackground) {

        // A missing file throws FileNotFoundException, an IOException, so a brand that was never
        // saved returns false and triggers a download.
        try {
            if (isBackground) {
                final NextStepUpApplication nsuApp = (NextStepUpApplication) getApplicationContext();
                final Brand brand = nsuApp.getBrand();
                File f = new File(path, brand.getbrandName() + ".jpg");
                FileInputStream stream = new FileInputStream(f);
                imageBackground = BitmapFactory.decodeStream(stream);
                stream.close();

            } else {
                final NextStepUpApplication nsuApp = (NextStepUpApplication) getApplicationContext();
                final Brand brand = nsuApp.getBrand();
                File f = new File(path, brand.getbrandName() + "_logo.jpg");
                FileInputStream stream = new FileInputStream(f);
                imageLogo = BitmapFactory.decodeStream(stream);
                stream.close();

            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Supplies one image, background or logo, per call and reports it through handleLoadedBitmap.
     * A cache hit reports at once. A download reports later on Picasso's callback, after which the
     * image is saved and its directory stored.
     */
    public void loadBitmap(final String imageURL, final boolean isBackground) {
        // This file holds the cached image directory paths.
        SharedPreferences pref = getSharedPreferences("Mobile_Verification_Settings", MODE_PRIVATE);

        // An empty path means nothing has been saved yet, which skips straight to the download.
        String path = "";

        if (isBackground) {
            // The two image kinds use separate preference keys, so the background and the logo are
            // cached independently.
            path = pref.getString("ImagePath", "");
            Log.e("", "load bg bitmap called" + imageURL);
        } else {
            path = pref.getString("ImageLogoPath", "");
            Log.e("", "load logo  bitmap called" + imageURL);
        }


        //Check whether image exists in cache
        if (path != null && !path.equalsIgnoreCase("") && loadImageFromStorage(path, isBackground)) {
            // This also runs when the file exists but cannot be decoded; the null bitmap is then
            // passed on and no download is made.
            Log.e("", "Using image from chache" + imageURL);
            handleLoadedBitmap(isBackground ? imageBackground : imageLogo, isBackground);
            return;
        }

        // Clears the field so a stale bitmap from an earlier brand is not shown while the download
        // runs.
        if (isBackground) {
            imageBackground = null;
        } else {
            imageLogo = null;
        }
        //Load image from webservice
        if (isBackground) {
            // Apart from the field it is stored in, this target matches the logo target below;
            // isBackground is captured from the call.
            loadBgtarget = new Target() {
                @Override
                public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                    Log.e("", "bitmap loaded");
                    // The bitmap is published before it is saved, so the UI can use it even if the
                    // file write fails.
                    handleLoadedBitmap(bitmap, isBackground);

                    // The file is named after the brand current when the download completes, not
                    // the brand current when loadBitmap was called.
                    String path = saveToInternalSorage(bitmap, isBackground);
                    if (!path.equalsIgnoreCase("")) {
                        SharedPreferences pref = getSharedPreferences("Mobile_Verification_Settings", MODE_PRIVATE);
                        final SharedPreferences.Editor editor = pref.edit();
                        // isBackground is true in this branch, so only ImagePath is written here.
                        if (isBackground) {
                            editor.putString("ImagePath", path);
                        } else {
                            editor.putString("ImageLogoPath", path);
                        }
                        // commit() writes the preference synchronously; the next loadBitmap call
                        // will find the path and read the file.
                        editor.commit();

                    }
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    // On failure the field stays null and nothing is cached, so the next
                    // loadBitmap call tries the download again.
                    Log.e("", "bitmap failed");
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                    Log.e("", "on prepared");
                }
            };

            // Picasso may serve the image from its own memory or disk cache before going to the
            // network.
            Picasso.with(this).load(imageURL).into(loadBgtarget);
        } else {
            // Stores logo results under ImageLogoPath and in the logo field.
            loadLogotarget = new Target() {
                @Override
                public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                    Log.e("", "bitmap loaded");
                    handleLoadedBitmap(bitmap, isBackground);
                    String path = saveToInternalSorage(bitmap, isBackground);
                    if (!path.equalsIgnoreCase("")) {
                        SharedPreferences pref = getSharedPreferences("Mobile_Verification_Settings", MODE_PRIVATE);
                        final SharedPreferences.Editor editor = pref.edit();
                        if (isBackground) {
                            editor.putString("ImagePath", path);
                        } else {
                            editor.putString("ImageLogoPath", path);
                        }
                        editor.commit();

                    }
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    Log.e("", "bitmap failed");
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                    Log.e("", "on prepared");
                }
            };

            Picasso.with(this).load(imageURL).into(loadLogotarget);
        }
    }

    /**
     * The only place downloaded or cached images reach the shared ConfigData, so screens that read
     * ConfigData see whichever image arrived last.
     */
    public void handleLoadedBitmap(Bitmap image, boolean isBackground) {
        Log.e("", "Image loaded:" + image);
        if (isBackground) {
            Log.e("", "background bitmap loaded");
            imageBackground = image;
            ConfigData.sharedConfigData().imageBackground = imageBackground;

        } else {
            Log.e("", "logo bitmap loaded");
            imageLogo = image;
            ConfigData.sharedConfigData().imageLogo = imageLogo;
        }
    }

    /**
     * A new fragment is created on each call, so no state from an earlier OTP screen is carried
     * over.
     */
    public void displayGenerateOtpFragment() {
        getSupportActionBar().setTitle("Generate OTP");
        genrateOtpFragment = new GenerateOtpFragment();
        Bundle arguments = new Bundle();
        // The arguments bundle is empty; the fragment gets no data from this activity through its
        // arguments.
        genrateOtpFragment.setArguments(arguments);
        getFragmentManager().beginTransaction().replace(R.id.content_frame, genrateOtpFragment).commit();
        currentFragment = GENERATE_OTP_FRAGMENT;
    }

    /**
     * Reached going forward from generate-OTP; back from here returns to a fresh generate-OTP
     * fragment.
     */
    public void displayValidateOtpFragment() {
        getSupportActionBar().setTitle("Validate OTP");
        validateOtpFragment = new ValidateOtpFragment();
        Bundle arguments = new Bundle();
        validateOtpFragment.setArguments(arguments);
        getFragmentManager().beginTransaction().replace(R.id.content_frame, validateOtpFragment).commit();
        currentFragment = VALIDATE_OTP_FRAGMENT;
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void initialSetup() {
        SpannableString s = new SpannableString("My Title");
        s.setSpan(new TypefaceSpan("MyTypeface.otf"), 0, s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
