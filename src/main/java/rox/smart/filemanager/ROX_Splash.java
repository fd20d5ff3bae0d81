/*
 * Splash screen that gates entry to ROX_MainActivity on storage permission and, where needed, ad
 * consent. A grant, or an older release, leads to onSuccess. Any denial shows a toast and closes
 * the task. onSuccess records the install source, then either runs the consent dialog or goes
 * straight to a 3-second delay before opening the main screen. A flag in the consentpreff
 * preferences file keeps the dialog from appearing again once answered.
 */
package rox.smart.filemanager;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ayoubfletcher.consentsdk.ConsentSDK;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ROX_Splash extends AppCompatActivity {
    ImageView logo;
    ImageView text;
    Context context;
    public static ArrayList<String> packArr2;
    /**
     * Set by onSuccess from isStoreVersion; being static, the value outlives this activity after
     * it finishes.
     */
    public static boolean isFromPlayStore;
    public static boolean packageisLoad2;
    private ConsentSDK consentSDK;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.rox_activity_splash);
        context = this;
        logo = findViewById(R.id.logo);
        text = findViewById(R.id.text);
        permission();
    }

    /**
     * On Android 6 and later, read-storage access is requested at runtime. The answer comes back
     * in onRequestPermissionsResult under request code 123. Older releases grant it at install.
     */
    private void permission() {
        //for android 6+

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] PERMISSIONS = {
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                requestPermissions(PERMISSIONS, 123);
            } else {
                onSuccess();
            }
        } else {
            onSuccess();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 123) {
            // An empty result array means the request was interrupted, and it is treated the same
            // as a denial.
            if (grantResults.length > 0) {
                // Proceed only if every requested permission is granted
                for (int grantResult : grantResults) {
                    if (grantResult == PackageManager.PERMISSION_DENIED) {
                        Toast.makeText(context, " First   You Didn't allow the Important permission !", Toast.LENGTH_SHORT).show();
                        closeNow();
                        return;
                    }
                }
                onSuccess();
            } else {
                Toast.makeText(context, " First   You Didn't allow the Important permission !", Toast.LENGTH_SHORT).show();
                closeNow();
            }
        }
    }


    private void closeNow() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // finishAffinity closes this and the activities below it in the same task; before
            // Jelly Bean only this one can be finished.
            finishAffinity();
        } else {
            finish();
        }
    }


    public void onSuccess() {
        // Evaluated before any branch, so it is set whether or not consent is asked.
        isFromPlayStore = isStoreVersion(this);

        initConsentSDK(ROX_Splash.this);
        // The dialog is shown only when no answer is stored, a network is up and the library
        // places the user in the EEA. Short-circuiting means the EEA check runs only after the
        // first two pass. In every other case startup just waits 3 s.
        if (!isConsentDone() && isNetworkAvailable() && ConsentSDK.isUserLocationWithinEea(ROX_Splash.this)) {
            consentSDK.checkConsent(new ConsentSDK.ConsentCallback() {
                @Override
                public void onResult(boolean userPrefersAdPersonalization) {
                    // Marks consent done so later launches skip the dialog, then dismisses the
                    // library's static dialog before the same 3000 ms delay as the other branch.
                    setPref();
                    ConsentSDK.Builder.dialog.dismiss();
                    // Handler() with no argument binds to the current thread's looper, here the
                    // main thread, so the next activity starts on the UI thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //Start Main Activity
                            Intent goToMainActivity = new Intent(ROX_Splash.this, ROX_MainActivity.class);
                            startActivity(goToMainActivity);
                            // finish removes the splash from the back stack, so pressing back on
                            // the main screen does not return here.
                            finish();
                        }
                    }, 3000);
                }
            });
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    //Start Main Activity
                    Intent goToMainActivity = new Intent(ROX_Splash.this, ROX_MainActivity.class);
                    startActivity(goToMainActivity);
                    finish();
                }
            }, 3000);
        }

    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Null means there is no active network; a network that exists but is not connected also
        // counts as unavailable.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private void initConsentSDK(Context context) {
        consentSDK = new ConsentSDK.Builder(this)
                .addCustomLogTag("CUSTOM_TAG")
                .build();

    }



    /**
     * Writes isDone asynchronously with apply(); isConsentDone reads the same file and key,
     * defaulting to false.
     */
    void setPref() {
        SharedPreferences sharedPreferences = getSharedPreferences("consentpreff", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("isDone", true);
        editor.apply();
    }

    boolean isConsentDone() {
        SharedPreferences sharedPreferences = getSharedPreferences("consentpreff", MODE_PRIVATE);
        return sharedPreferences.getBoolean("isDone", false);
    }


    /**
     * Returns true only when the installer package name is non-empty and one of the two listed;
     * any exception, such as an unknown package, yields false.
     */
    public static boolean isStoreVersion(Context context) {
        List<String> validInstallers = new ArrayList<>(Arrays.asList("com.android.vending", "com.google.android.feedback"));
        try {
            final String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            return !TextUtils.isEmpty(installer) && validInstallers.contains(installer);
        } catch (final Exception ignored) {
        }
        return false;
    }

}
