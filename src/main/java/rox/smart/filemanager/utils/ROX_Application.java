/*
 * Application subclass that, at process start, sets an empty StrictMode VM policy, swaps Typeface
 * defaults for bundled fonts, configures the global image loader and starts the Mobile Ads SDK. It
 * keeps itself and its application context in static fields so other code can reach them without a
 * Context, which only holds once onCreate has run. The load helpers turn a path, asset name,
 * resource id or content path into a scheme-prefixed URI for the shared ImageLoader, so
 * initImageLoader must run before any of them.
 */
package rox.smart.filemanager.utils;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.Virtualizer;
import android.os.StrictMode;
import android.widget.ImageView;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.lang.reflect.Field;

public class ROX_Application extends Application {

    private static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set at the start so the later startup steps can already use getAppContext; reassigned to
        // the application context at the end.
        mContext = this;
        // An empty builder gives a VM policy with no checks enabled, replacing the current one, so
        // VM-level checks such as file URI exposure no longer apply.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        // Overwrites the Typeface static fields named DEFAULT, MONOSPACE and SERIF so views using
        // those families render with the bundled Roboto files; each name must match a field
        // declared on Typeface.
        FontsOverride.setDefaultFont(this, "DEFAULT", "app_font/Roboto-Regular.ttf");
        FontsOverride.setDefaultFont(this, "MONOSPACE", "app_font/Roboto-Regular.ttf");
        FontsOverride.setDefaultFont(this, "SERIF", "app_font/Roboto-Medium.ttf");
        initImageLoader(getApplicationContext());
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        mContext = getApplicationContext();
        app = this;
    }
    public static final String TAG = "Augendiagnose.JE";

    public static Context getAppContext() {
        return mContext;
    }

    public static String getResourceString(int id) {
        return getAppContext().getResources().getString(id);
    }


    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        // Decoding threads run two steps below normal priority, behind UI work.
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        // Keeps only one decoded size of each image in the memory cache.
        config.denyCacheImageMultipleSizesInMemory();
        // The MD5 generator turns each image URI into a fixed-form disk-cache filename.
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
        // LIFO loads the most recently requested images first.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.writeDebugLogs();

        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config.build());
    }

    public static void loadFromSdcard(String uri, final ImageView view) {
        ImageLoader loader = ImageLoader.getInstance();
        loader.displayImage("file:///" + uri, view);
    }

    public static void loadFromAssets(String fileName, final ImageView view) {
        ImageLoader loader = ImageLoader.getInstance();
        loader.displayImage("assets://" + fileName , view);
    }

    public static void loadFromDrawable(int resource, final ImageView view) {
        ImageLoader loader = ImageLoader.getInstance();
        loader.displayImage("drawable://" + resource , view);
    }

    public static void loadFromWeb(String uri, final ImageView view) {
        ImageLoader loader = ImageLoader.getInstance();
        loader.displayImage(uri, view);
    }

    public static void loadFromCP(String uri, final ImageView view) {
        ImageLoader loader = ImageLoader.getInstance();
        loader.displayImage("content://" + uri, view);
    }



    /**
     * Returns null until onCreate has run.
     */
    public static ROX_Application getInstance() {
        return app;
    }

    private static  ROX_Application app = null;


    public static int max = Integer.MAX_VALUE;
    private static volatile LoudnessEnhancer loudnessEnhancerInstance = null;

    private static volatile Virtualizer virtualizerInstance = null;

    private static volatile BassBoost bassBoostInstance = null;

    private static volatile Equalizer equalizerInstance = null;


    public static  final class FontsOverride {
        public static void setDefaultFont(Context context,
                                          String staticTypefaceFieldName, String fontAssetName) {
            replaceFont(staticTypefaceFieldName, Typeface.createFromAsset(context.getAssets(), fontAssetName));
        }

        // Swaps one of Typeface's static default fonts through reflection.
        public static void replaceFont(String staticTypefaceFieldName, Typeface newTypeface) {
            try {
                // getDeclaredField looks only at Typeface's own fields; an unknown name is caught
                // below, printed, and leaves the font unchanged.
                Field field = Typeface.class.getDeclaredField(staticTypefaceFieldName);
                field.setAccessible(true);
                // A null target works here because the field is static.
                field.set(null, newTypeface);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }
}
