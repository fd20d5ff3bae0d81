/*
 * Static helpers that screens call for logging, short messages, a storage path, store links and a
 * network check. Logging and text toasts pass through class-wide switches, both on as set, while
 * the bitmap toast shows without checking its switch. The snackbar helpers need a Context that is
 * an Activity because they look up its content view, and they fall back to a toast below KitKat.
 * The share, rate and more-apps helpers each start an Intent from the given Context.
 */
package rox.smart.filemanager.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.util.Objects;

import rox.smart.filemanager.R;

public class ROX_AppHelper {

    /**
     * Tag for the single-argument log overloads; the two-argument forms take the caller's own tag.
     */
    private static String log_tag = "J__" + "ROX_AppHelper";
    /**
     * Checked by every log and text-toast call, so clearing these silences those calls without
     * changing callers.
     */
    private static boolean log = true;
    private static boolean toast = true;

    public static void log(String msg) {
        if (log)
            Log.i(log_tag, msg);
    }

    public static void log(int val) {
        if (log)
            Log.i(log_tag, val + "");
    }

    /**
     * Only the exception's toString text is logged, so no stack trace is written.
     */
    public static void log(Exception e) {
        if (log)
            Log.i(log_tag, e.toString());
    }

    public static void log(String tag, String msg) {
        if (log)
            Log.i(tag, msg);
    }

    public static void log(String tag, int val) {
        if (log)
            Log.i(tag, val + "");
    }

    public static void log(String tag, Exception e) {
        if (log)
            Log.i(tag, e.toString());
    }

    public static void toast(Context ctx, String msg) {
        if (toast)
            Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
    }

    public static void toast(Context ctx, int msg) {
        if (toast)
            Toast.makeText(ctx, msg + "", Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the bitmap as a custom toast view with the default duration; the local named toast
     * hides the switch field, which is not consulted here.
     */
    public static void toast(Context ctx, Bitmap bitmap) {

        Toast toast = new Toast(ctx);
        ImageView view = new ImageView(ctx);
        view.setImageBitmap(bitmap);
        toast.setView(view);
        toast.show();
    }

    public static String getAppName(Context context) {
        return context.getString(R.string.app_name);
    }

    /**
     * The cast to Activity throws ClassCastException for a non-Activity context such as the
     * application context; requireNonNull only guards against null.
     */
    public static void showSnackbar(Context context, int msg) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            Snackbar.make(Objects.requireNonNull((Activity) context).findViewById(android.R.id.content), msg, Snackbar.LENGTH_SHORT).show();
        else
            toast(context, context.getResources().getString(msg));
    }

    public static void showSnackbar(Context context, String msg) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            Snackbar.make(Objects.requireNonNull((Activity) context).findViewById(android.R.id.content), msg, Snackbar.LENGTH_SHORT).show();
        else
            toast(context, msg);
    }

    public static void showSnackbarLong(Context context, int msg) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            Snackbar.make(Objects.requireNonNull((Activity) context).findViewById(android.R.id.content), msg, Snackbar.LENGTH_LONG).show();
        else
            toast(context, context.getResources().getString(msg));
    }

    /**
     * Takes an Activity directly, so unlike the other snackbar helpers no cast is needed.
     */
    public static void showSnackbarLong(Activity activity, String msg) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            Snackbar.make(Objects.requireNonNull(activity).findViewById(android.R.id.content), msg, Snackbar.LENGTH_LONG).show();
        else
            toast(activity, msg);
    }

    /**
     * Returns the long Snackbar without showing it, so the caller can attach an action and then
     * call show.
     */
    public static Snackbar getSnackbarWithAction(Context context, int msg) {
        return Snackbar.make(Objects.requireNonNull((Activity) context).findViewById(android.R.id.content), msg, Snackbar.LENGTH_LONG);
    }

    /**
     * Builds external storage root, separator and app name, for example root plus /AppName, and
     * creates only that last directory level when it is absent.
     */
    public static String getOutputPath(Context context) {
        String dir = Environment.getExternalStorageDirectory()
                + File.separator
                + getAppName(context);
        final File dirFile = new File(dir);
        if (!dirFile.exists())
            dirFile.mkdir();

        return dir;
    }

    public static void shareApp(Context context) {
        final String appURL = "https://play.google.com/store/apps/details?id="
                + context.getPackageName();
        // Every format argument passed is the app name, so both %1$s and %2$s resolve to it.
        String msg = "I am using the %1$s app: %1$s. if you want to have a try, please search: \"%2$s\" in play store!, " +
                " Or Click on the link given below to download. ";
        msg = String.format(msg, getAppName(context), getAppName(context),
                getAppName(context));
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        // The store URL is appended after the formatted message, so the shared text ends with the
        // link.
        sharingIntent.putExtra(Intent.EXTRA_TEXT, msg + appURL);
        sharingIntent.setType("text/plain");
        // The chooser asks the user to pick the receiving app rather than opening a default.
        context.startActivity(Intent.createChooser(sharingIntent, "Share Via"));
    }

    public static void rateApp(Context context) {
        try {
            // Tries the market scheme first; if no app handles it, ActivityNotFoundException
            // switches to the web URL of the same listing.
            Uri uri = Uri.parse("market://details?id="
                    + context.getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id="
                    + context.getPackageName());
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }

    /**
     * Opens a store search for the publisher; NO_HISTORY keeps the launched activity off the back
     * stack once left, and any exception, including no handler, is ignored.
     */
    public static void moreApp(Context context) {
        try {
            String hyper_text = "market://search?q="
                    + "pub:Example Studio";
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(hyper_text));
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * True only when the active network is Wi-Fi or mobile and connected; no active network, or
     * any other network type, gives false.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null) {
            if (netInfo.getType() == ConnectivityManager.TYPE_WIFI && netInfo.isConnected()) {
                return true;
            } else return (netInfo.getType() == ConnectivityManager.TYPE_MOBILE
                    && netInfo.isConnected());
        }
        return false;
    }

}
