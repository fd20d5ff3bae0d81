// Stand-in for the ad-consent SDK: EEA from the device locale's country, a plain yes/no consent dialog.
package com.ayoubfletcher.consentsdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ConsentSDK {

    /** Countries of the European Economic Area (the EU members, Iceland, Liechtenstein, Norway). */
    private static final List<String> EEA_COUNTRIES = Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE",
            "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE",
            "IS", "LI", "NO");

    private final Context context;
    private final String logTag;

    private ConsentSDK(Context context, String logTag) {
        this.context = context;
        this.logTag = logTag;
    }

    public interface ConsentCallback {
        void onResult(boolean isRequestLocationInEeaOrUnknown);
    }

    /** True when the country of the device's locale is in the EEA. */
    public static boolean isUserLocationWithinEea(Context context) {
        Locale locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? context.getResources().getConfiguration().getLocales().get(0)
                : context.getResources().getConfiguration().locale;
        return EEA_COUNTRIES.contains(locale.getCountry().toUpperCase(Locale.ROOT));
    }

    /**
     * Always returns a plain request, whatever was chosen; the real library marks the request
     * non-personalised when the user declined.
     */
    public static AdRequest getAdRequest(Context context) {
        return new AdRequest.Builder().build();
    }

    /**
     * Asks whether ads may be personalised. The dialog is kept in Builder.dialog; either answer
     * calls back with the choice (true for yes).
     */
    public void checkConsent(final ConsentCallback callback) {
        // Asks every user, wherever they are, with its own yes/no dialog instead of the library's
        // consent form, and the callback gets that answer.
        Builder.dialog = new AlertDialog.Builder(context)
                .setTitle("Personalised ads")
                .setMessage("May this app show you ads that are personalised for you?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d(logTag, "Consent: personalised ads");
                        callback.onResult(true);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d(logTag, "Consent: non-personalised ads");
                        callback.onResult(false);
                    }
                })
                .create();
        Builder.dialog.show();
    }

    public static class Builder {

        /** The consent dialog last shown by checkConsent. */
        public static AlertDialog dialog;

        private final Context context;
        private String logTag = "ConsentSDK";

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addCustomLogTag(String logTag) {
            this.logTag = logTag;
            return this;
        }

        public ConsentSDK build() {
            return new ConsentSDK(context, logTag);
        }
    }
}
