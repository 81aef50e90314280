package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for the consent SDK's consent state (no consent server), kept in the app's shared
 * preferences: an update finds consent REQUIRED for a user in the EEA (system property
 * ump.eea=true) and NOT_REQUIRED elsewhere, keeps an OBTAINED consent, and fails with no active
 * network. Answers arrive on the main looper.
 */
public class ConsentInformation {
    private static final String TAG = "UMP";

    public static final class ConsentStatus {
        public static final int UNKNOWN = 0;
        public static final int NOT_REQUIRED = 1;
        public static final int REQUIRED = 2;
        public static final int OBTAINED = 3;
    }

    public enum PrivacyOptionsRequirementStatus { UNKNOWN, NOT_REQUIRED, REQUIRED }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    private SharedPreferences preferences;

    void setContext(Context context) {
        preferences = context.getSharedPreferences("ump", Context.MODE_PRIVATE);
    }

    void setStatus(int consentStatus, PrivacyOptionsRequirementStatus privacyOptions) {
        preferences.edit().putInt("consentStatus", consentStatus)
                .putString("privacyOptions", privacyOptions.name()).apply();
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        NetworkInfo network = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        Handler main = new Handler(Looper.getMainLooper());
        if (network == null || !network.isConnected()) {
            main.post(() -> onFailure.onConsentInfoUpdateFailure(new FormError(2, "No internet connection.")));
            return;
        }
        main.post(() -> {
            if (getConsentStatus() != ConsentStatus.OBTAINED) {
                // The region comes from the ump.eea system property, not from a consent server as
                // in the UMP SDK, and privacy options stay NOT_REQUIRED even in the EEA, where the
                // UMP SDK can require them.
                boolean eea = Boolean.getBoolean("ump.eea");
                setStatus(eea ? ConsentStatus.REQUIRED : ConsentStatus.NOT_REQUIRED,
                        PrivacyOptionsRequirementStatus.NOT_REQUIRED);
            }
            Log.d(TAG, "consent status " + getConsentStatus());
            onSuccess.onConsentInfoUpdateSuccess();
        });
    }

    public int getConsentStatus() {
        return preferences.getInt("consentStatus", ConsentStatus.UNKNOWN);
    }

    public boolean canRequestAds() {
        return getConsentStatus() == ConsentStatus.NOT_REQUIRED || getConsentStatus() == ConsentStatus.OBTAINED;
    }

    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        return PrivacyOptionsRequirementStatus.valueOf(
                preferences.getString("privacyOptions", PrivacyOptionsRequirementStatus.UNKNOWN.name()));
    }
}
