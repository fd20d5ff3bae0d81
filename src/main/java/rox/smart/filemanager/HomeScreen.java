/*
 * Home menu that goes fullscreen, stores the display size in Help's shared fields, sizes its logo
 * and buttons, and offers start, share, rate and privacy actions. Start asks for storage read
 * permission on Android 6.0 and later and opens the main file screen only if it is granted. A
 * denial closes this screen. All four buttons share one click timestamp, so any accepted tap
 * blocks taps on every button for one second. Back opens the Exit prompt instead of leaving.
 */
package rox.smart.filemanager;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class HomeScreen extends AppCompatActivity {

    ImageView logo,iv_start,iv_rate,iv_share,privacy;
    /**
     * Elapsed-realtime milliseconds of the last accepted tap on any of the four buttons.
     */
    private long mLastClickTime = 0;
    public boolean loadfirst = false;
    private static final int REQUEST_CODE = 101;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.homescreeen);
        Help.FS(HomeScreen.this);
        // The pixel size is written into Help's static fields on every creation of this screen,
        // before the Help.setSize calls below.
        Help.width = this.getResources().getDisplayMetrics().widthPixels;
        Help.height = this.getResources().getDisplayMetrics().heightPixels;

        logo = findViewById(R.id.logohome);
        iv_start = findViewById(R.id.btnstart);
        iv_rate = findViewById(R.id.btnrate);
        iv_share = findViewById(R.id.btnshare);
        privacy = findViewById(R.id.btnprivacy);

        Help.setSize(logo,1080,1193,false);
        Help.setSize(iv_start,669,150,false);
        Help.setSize(iv_rate,153,116,false);
        Help.setSize(iv_share,153,116,false);
        Help.setSize(privacy,153,116,false);



        iv_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, an accepted start tap at 5000 ms makes a share tap at 5600 ms
                // return here, since 600 < 1000. The timestamp is not updated on a rejected tap,
                // so a tap at 6100 ms is accepted.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
               checkPermission();
            }
        });

        iv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                try {
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Dj Name Mixer");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey please check this application\n\n" + " https://play.google.com/store/apps/details?id=rox.smart.filemanager" + "\n\n");
                    // The chooser lets the user pick a sharing app. Any exception from starting it
                    // is only printed.
                    startActivity(Intent.createChooser(sendIntent, "choose one"));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        iv_rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                Uri uri = Uri.parse("market://details?id=" + HomeScreen.this.getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

                // Only ActivityNotFoundException is caught, which is thrown when no app handles
                // the market scheme. The user sees a long toast in that case.
                try {
                    // start the market
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(HomeScreen.this, "couldn't launch the market",
                            Toast.LENGTH_LONG).show();
                }
            }
        });

        privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                Intent home = new Intent(HomeScreen.this, ROX_PrivacyPolicyActivity.class);
                startActivity(home);
            }
        });


    }

   @Override
   public  void onBackPressed() {

        // super.onBackPressed() is not called, so this screen stays open under the Exit prompt.
        loadfirst = false;
        Intent exit = new Intent(this, Exit.class);
        startActivity(exit);
    }

    private void checkPermission() {

        String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE};
        // Runtime permission requests exist only above API 22. On older versions the install-time
        // grant is used, so the main screen opens at once.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            // The result arrives later in onRequestPermissionsResult under REQUEST_CODE.
            requestPermissions(PERMISSIONS, REQUEST_CODE);
        } else {

            onSuccess();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Results with any other request code are ignored.
        switch (requestCode) {
            case REQUEST_CODE: {

                // An empty results array, which Android returns when the request is interrupted,
                // is treated like a denial.
                if (grantResults.length > 0) {

                    boolean granted = true;
                    for (int gr : grantResults) {
                        // Check if request is granted or not
                        if (gr != PackageManager.PERMISSION_GRANTED) {
                            granted = false;
                            break;
                        }
                    }

                    if (granted) {
                        onSuccess();
                    } else {
                        // Any single denied permission closes this screen instead of opening the
                        // main one.
                        finish();
                    }

                } else {
                    finish();
                }
                return;
            }
        }
    }

    public void onSuccess() {
        Intent i = new Intent(HomeScreen.this,ROX_MainActivity.class);
        startActivity(i);
    }
}
