/*
 * Shows a bundled HTML privacy policy in a full-screen WebView under a toolbar whose back button
 * closes the screen. onCreate inflates the layout, then ui() binds the views, sizes them against a
 * 1080x1920 reference and configures the WebView. init() then loads the asset page and shows the
 * progress bar until the page finishes. The static helpers scale design pixels to the device's
 * actual display size.
 */
package rox.smart.filemanager;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ROX_PrivacyPolicyActivity extends Activity {

    private Context mContext;
    private long mLastClickTime = 0;
    /**
     * Reference width in design pixels that the sizing helpers divide by; it is public and
     * non-final, so changing it rescales every later call.
     */
    public static int SCALE_WIDTH = 1080;
    public static int SCALE_HEIGHT = 1920;
    private static final String PRIVACY_FILE_NAME = "privacy_policy.html";
    private RelativeLayout relativeToolbar;
    private ImageView ivBack;
    private TextView tvToolbar;
    private WebView wvPrivacyPolicy;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //fullscreen
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.rox_activity_privacy_policy);
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        mContext = this;
        ui();
        init();
    }

    /**
     * Scales a design height to the device. On a 2400-pixel-tall display, 130 becomes
     * 2400*130/1920 = 162, because integer division truncates. Multiplying first keeps precision.
     * The view must already have layout params, or getLayoutParams() returns null and this throws.
     */
    public static void setHeight(Context context, View view, int height) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        view.getLayoutParams().height = metrics.heightPixels * height / SCALE_HEIGHT;
    }

    public static void setHeightWidth(Context context, View view, int width, int height) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        view.getLayoutParams().width = metrics.widthPixels * width / SCALE_WIDTH;
        view.getLayoutParams().height = metrics.heightPixels * height / SCALE_HEIGHT;
    }

    private void ui() {
        relativeToolbar = findViewById(R.id.relative_toolbar);
        ivBack = findViewById(R.id.iv_back);
        tvToolbar = findViewById(R.id.tv_toolbar);
        wvPrivacyPolicy = findViewById(R.id.wv_privacy_policy);
        progressBar = findViewById(R.id.progress_bar);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores taps within 1000 ms of the last accepted one, so a double tap cannot
                // trigger back twice.
                if ((SystemClock.elapsedRealtime() - mLastClickTime) < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                ROX_PrivacyPolicyActivity.this.onBackPressed();
            }
        });

        // Must run after the findViewById calls above, since the helpers write into the views'
        // existing layout params.
        setHeight(mContext, relativeToolbar, 130);
        setHeightWidth(mContext, ivBack, 130, 130);

        //webview settings
        WebSettings webSettings = wvPrivacyPolicy.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);
        wvPrivacyPolicy.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        wvPrivacyPolicy.setScrollbarFadingEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            wvPrivacyPolicy.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            wvPrivacyPolicy.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    private void init() {
        wvPrivacyPolicy.loadUrl("file:///android_asset/" + PRIVACY_FILE_NAME);
        wvPrivacyPolicy.requestFocus();
        progressBar.setVisibility(View.VISIBLE);
        // The client is attached after loadUrl is issued; its onPageFinished hides the spinner
        // made visible just above.
        wvPrivacyPolicy.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                try {
                    progressBar.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
