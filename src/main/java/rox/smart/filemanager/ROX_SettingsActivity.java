/*
 * Settings screen with a check box that stores whether hidden files are shown, rows for sharing
 * the app, rating it and opening the privacy policy, and a back button. onCreate inflates the
 * layout, creates the ROX_SP store, and binds and sizes views through initViews. It then loads the
 * saved flag into the check box before attaching the check box's listener. All click handlers
 * share one mLastClickTime, so any accepted tap blocks every button for a second.
 */
package rox.smart.filemanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import rox.smart.filemanager.utils.ROX_AppHelper;
import rox.smart.filemanager.utils.ROX_SP;
import rox.smart.filemanager.utils.ROX_Ui;

public class ROX_SettingsActivity extends Activity {
    Context mContext;
    private LinearLayout linearToolbar;
    private LinearLayout linearCheck,linearMore,linearShare,linearRate,linearPp;
    ROX_SP sp;
    private ImageView ivBack;
    private CheckBox cbHidden;
    private TextView tvToolbar;
    ImageView logo;
    /**
     * Elapsed-realtime millis of the last accepted tap on any button; starting at 0 lets the first
     * tap pass.
     */
    private long mLastClickTime = 0;
    /**
     * Requires mContext to be set before it runs, since every ROX_Ui sizing call receives it.
     */
    public void initViews(){
        linearToolbar = findViewById(R.id.linear_toolbar);
        linearShare = findViewById(R.id.linear_share);
        linearRate = findViewById(R.id.linear_rate);
        linearPp = findViewById(R.id.linear_pp);
        ivBack = findViewById(R.id.iv_back);
        tvToolbar = findViewById(R.id.tv_toolbar);
        linearCheck = findViewById(R.id.linear_check);
        cbHidden = findViewById(R.id.cb_hidden);
        linearMore = findViewById(R.id.linear_more);
        logo = findViewById(R.id.infologo);

        ROX_Ui.setHeightWidth(mContext,logo,753,744);
        ROX_Ui.setHeight(mContext, linearToolbar, 130);
        ROX_Ui.setHeightWidth(mContext, ivBack, 130, 130);
        ROX_Ui.setHeightWidth(mContext, linearCheck, 1024, 134);
        ROX_Ui.setHeightWidth(mContext, linearMore, 1024, 374);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rox_activity_settings);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mContext = this;
        sp = new ROX_SP(this);
        initViews();

        // The saved value is applied before the listener is attached, so restoring it does not
        // write it back.
        cbHidden.setChecked(sp.getBoolean("SHOW_HIDDEN"));
        cbHidden.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle is persisted at once under SHOW_HIDDEN, the same key read above.
                sp.save("SHOW_HIDDEN",isChecked);
            }
        });

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same 1000 ms debounce as the other buttons, sharing one timestamp.
                if ((SystemClock.elapsedRealtime() - mLastClickTime) < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                onBackPressed();
            }
        });
        linearShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ((SystemClock.elapsedRealtime() - mLastClickTime) < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                ROX_AppHelper.shareApp(mContext);
            }
        });
        linearRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ((SystemClock.elapsedRealtime() - mLastClickTime) < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                ROX_AppHelper.rateApp(mContext);
            }
        });
        linearPp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ((SystemClock.elapsedRealtime() - mLastClickTime) < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // Opens the privacy policy screen on top of this one; backing out of it returns
                // here.
                startActivity(new Intent(mContext,ROX_PrivacyPolicyActivity.class));
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Finishes directly rather than using the default back handling.
        finish();
    }
}
