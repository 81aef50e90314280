/*
 * Wraps Google's User Messaging Platform behind a lazily created single instance that holds a
 * ConsentInformation. checkRequireConsentForm refreshes the consent state and tells its listener
 * whether consent is still required. gatherConsent refreshes it and then lets the platform load
 * and show the consent form when one is needed. The query methods read the held
 * ConsentInformation, and the privacy options form is shown directly by the platform.
 */
package org.cocos2dx.javascript.admediation;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

public class GoogleMobileAdsConsentManager {

    public interface OnCheckRequireConsentFormCompleteListener {
        void checkRequireConsentFormComplete(boolean required);
    }

    public interface OnConsentGatheringCompleteListener {
        void consentGatheringComplete(FormError error);
    }

    private ConsentInformation consentInformation;

    private static GoogleMobileAdsConsentManager instance;

    private GoogleMobileAdsConsentManager(Context context) {
        this.consentInformation = UserMessagingPlatform.getConsentInformation(context);
    }

    /**
     * Requests are built with under-age-of-consent tagging turned off.
     */
    private ConsentRequestParameters buildConsentRequestParameters(Activity mainAct) {
       ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(mainAct)
               .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
               .addTestDeviceHashedId("48AF17E63B6D8A1DDA6EFE59A2CC4115")
               .build();

        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        return params;
    }

    /**
     * The context given on the first call creates the instance; contexts passed on later calls are
     * ignored.
     */
    public static GoogleMobileAdsConsentManager getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleMobileAdsConsentManager(context);
        }
        return instance;
    }

    private void loadAndShowConsentFormIfRequired(
            Activity activity, OnConsentGatheringCompleteListener listener) {
        // The platform shows the form only when consent requires it; the listener is called once
        // the form step ends, with the platform's form error passed through.
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                activity, formError -> listener.consentGatheringComplete(formError));
    }

    public boolean canRequestAds() {
        return consentInformation.canRequestAds();
    }

    public void checkRequireConsentForm(
                         Activity mainAct,
                         OnCheckRequireConsentFormCompleteListener listener) {
        ConsentRequestParameters params = buildConsentRequestParameters(mainAct);
        // The held ConsentInformation is replaced with the one for this activity, and later
        // queries and gatherConsent use it.
        consentInformation = UserMessagingPlatform.getConsentInformation(mainAct);
        // If the update fails, the listener is told a form is required unless the consent kept
        // from before already lets ads be requested.
        consentInformation.requestConsentInfoUpdate(
                mainAct,
                params,
                () -> {
                    // The consent information state was updated.
                    // You are now ready to check if a form is available.
                    boolean required = consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED;
                    // Only REQUIRED counts; OBTAINED, NOT_REQUIRED and UNKNOWN all report false.
                    listener.checkRequireConsentFormComplete(required);

                },
                formError -> {
                    // Handle the error.
                    Log.e("TAG", "Consent info update failed: " + formError.getMessage());
                    listener.checkRequireConsentFormComplete(!consentInformation.canRequestAds());
                });
    }

    public void gatherConsent(
            Activity activity, OnConsentGatheringCompleteListener listener) {
        ConsentRequestParameters params = buildConsentRequestParameters(activity);

        // The update must finish before the form step, since whether a form is needed comes from
        // the refreshed state.
        consentInformation.requestConsentInfoUpdate(
                activity,
                params,
                () ->
                        loadAndShowConsentFormIfRequired(
                                activity,
                                listener),
                formError -> {
                    // When the update fails no form is loaded, and the listener gets the update
                    // error instead.
                    listener.consentGatheringComplete(formError);
                });
    }

    public boolean isConsentObtained() {
        // Any status but REQUIRED counts as obtained, so UNKNOWN also returns true.
        return consentInformation.getConsentStatus() != ConsentInformation.ConsentStatus.REQUIRED;
    }

    public boolean isPrivacyOptionsRequired() {
        // True only when the platform reports that a privacy options entry point must be offered.
        return consentInformation.getPrivacyOptionsRequirementStatus()
                == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    public void showPrivacyOptionsForm(
            Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        UserMessagingPlatform.showPrivacyOptionsForm(activity, listener);
    }
}
