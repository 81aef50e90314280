/*
 * Bridges the game's ad calls to Google Mobile Ads interstitial and rewarded placements, and
 * passes privacy choices to several mediation network SDKs. Construction registers the single
 * instance and checks whether a consent form is needed. If it is not, the ads SDK initializes at
 * once; otherwise initialization waits until the consent flow reports that ads may be requested.
 * Static entry points forward to that instance and do nothing or return false before it exists.
 * Ads are created per placement ID into two maps and loaded and shown on the UI thread, and their
 * listener events are routed back by ad unit ID to plugin classes with a matching placement ID.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.util.Log;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.facebook.ads.AdSettings;
import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.google.ads.mediation.inmobi.InMobiConsent;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.ironsource.mediationsdk.IronSource;
import com.unity3d.ads.metadata.MetaData;
import com.vungle.ads.VunglePrivacySettings;

import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import org.cocos2dx.javascript.admediation.AdMobAd;
import org.cocos2dx.javascript.admediation.AdMobAdListener;
import org.cocos2dx.javascript.admediation.AdMobInterAd;
import org.cocos2dx.javascript.admediation.AdMobRewardAd;
import org.cocos2dx.javascript.admediation.GoogleMobileAdsConsentManager;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each ad created here gets this object as its listener, so every load, display, click, hide and
 * reward event passes through the routing methods near the end of the class.
 */
public class AdMediationNative implements AdMobAdListener {

    /**
     * Invoked when an initialization or consent step ends, including when the SDK was not
     * initialized because ads may not be requested.
     */
    public interface CallBack{
        void onInitialized();
    }

    /**
     * Set by the constructor, so the most recently constructed instance is the one every static
     * method forwards to; it stays null until then, and the static getters return false meanwhile.
     */
    private static AdMediationNative _instance = null;

    private AppActivity m_mainActivity = null;

    /**
     * Guards initializeMobileAdsSdk so the SDK setup and MobileAds.initialize run at most once,
     * even if both the startup check and the consent flow reach it.
     */
    private final AtomicBoolean isMobileAdsInitializeCalled =
            new AtomicBoolean(false);

    private GoogleMobileAdsConsentManager googleMobileAdsConsentManager;

    /**
     * Both maps are keyed by placement ID. One ID may sit in both; lookups that return a single
     * answer check the interstitial map first.
     */
    private HashMap<String, AdMobRewardAd> mapAdsReward = new HashMap<String, AdMobRewardAd>();
    private HashMap<String, AdMobInterAd> mapAdsInter = new HashMap<String, AdMobInterAd>();


    /**
     * The order matters: the instance and activity must be set before checkConsentRequireAndInit,
     * whose callback can call initializeMobileAdsSdk, which uses m_mainActivity.
     */
    AdMediationNative(AppActivity mainActivity) {
        _instance = this;

        this.m_mainActivity = mainActivity;

        AdSettings.setDataProcessingOptions(new String[]{ "LDU" }, 0, 0);

        checkConsentRequireAndInit();
    }

    private static final String TAG = "ADMEDIATION";


    /**
     * Stays false until the consent manager's callback arrives, so isGDPRUser reports false for
     * any call made before the check finishes.
     */
    private boolean _isConsentRequired = false;

    private void checkConsentRequireAndInit(){
        Log.d("[AppLovin]","try to checkConsentRequireAndInit ");

        this.googleMobileAdsConsentManager = GoogleMobileAdsConsentManager.getInstance(m_mainActivity);
        // When a form is required, nothing is initialized here; the SDK starts only after
        // _showAppLovinConsentFlow gathers consent and ad requests are allowed.
        googleMobileAdsConsentManager.checkRequireConsentForm(m_mainActivity, (boolean requireConsentForm)->{
            Log.d("[AppLovin]","checkConsentRequireAndInit result requireConsentForm= " + requireConsentForm);
            _isConsentRequired = requireConsentForm;
            if(!requireConsentForm){
                initializeMobileAdsSdk(null);
            }
        });

    }



    /**
     * Each static method below follows one pattern: forward to the instance when it exists,
     * otherwise return false or do nothing.
     */
    public static boolean checkInterstitialAdCreated(String pPlacementID){
        if(_instance!=null) return _instance._checkInterstitialAdCreated(pPlacementID);
        return false;
    }

    public static boolean checkRewardedAdCreated(String pPlacementID){
        if(_instance!=null) return _instance._checkRewardedAdCreated(pPlacementID);
        return false;
    }

    public static void createInterstitialAd(String pPlacementID){
        if(_instance!=null) _instance._createInterstitialAd(pPlacementID);
    }

    public static void createRewardedAd(String pPlacementID){
        if(_instance!=null) _instance._createRewardedAd(pPlacementID);
    }

    public static void destroyAd(String pPlacementID){
        if(_instance!=null) _instance._destroyAd(pPlacementID);
    }

    /**
     * The first caller runs the setup; any later caller gets its callback at once, even if the
     * first MobileAds.initialize has not yet completed.
     */
    private void initializeMobileAdsSdk(CallBack callBack) {

        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            if(callBack != null) {
                callBack.onInitialized();
            }
            return;
        }
        Log.d(TAG, "initializeMobileAdsSdk");

        // The request configuration is applied before initialize so that it covers every ad
        // request made after initialization.
        RequestConfiguration requestConfiguration =
                new RequestConfiguration.Builder()
                        .setTagForChildDirectedTreatment(0)
                        .setTagForUnderAgeOfConsent(0)
                        .build();

        MobileAds.setRequestConfiguration(requestConfiguration);

        MobileAds.initialize(m_mainActivity,
                new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(
                            InitializationStatus initializationStatus) {

                        // Null when called from the startup consent check, where nothing waits on
                        // completion.
                        if(callBack != null) {
                            callBack.onInitialized();
                        }
                    }
                });
    }

    public static boolean isAdReady(String pPlacementID){
        if(_instance!=null) return _instance._isAdReady(pPlacementID);
        return false;
    }

    public static boolean isGDPRUser(){
        if(_instance!=null) return _instance._isGDPRUser();
        return false;
    }

    public static void loadAd(String pPlacementID){
        if(_instance!=null) _instance._loadAd(pPlacementID);
    }

    /**
     * These lifecycle forwards do not depend on _instance, so they work even before this class is
     * constructed.
     */
    public static void onPause(Activity activity) {
        IronSource.onPause(activity);
    }

    public static void onResume(Activity activity) {
        IronSource.onResume(activity);
    }

    /**
     * Lets ad callbacks hand work back to the game's GL thread; silently dropped when no instance
     * exists.
     */
    public static void runOnGLThread(Runnable r){
        if(_instance ==null) return;
        _instance.m_mainActivity.runOnGLThread(r);
    }

    public static void setDoNotSell(boolean pValue){
        if(_instance!=null) _instance._setDoNotSell(pValue);
    }

    /**
     * Applies one consent decision to each network SDK in turn; called both from the game through
     * setHasUserConsent and from the consent flow with the consent manager's result.
     */
    private void setGDPRUserConsent(boolean pValue){

        MetaData metaData = new MetaData(m_mainActivity);
        metaData.set("gdpr.consent", pValue);
        metaData.commit();

        VunglePrivacySettings.setGDPRStatus(pValue,"v1.0.0");

        InneractiveAdManager.setGdprConsent(pValue);
        // Reads the consent string stored under IABTCF_TCString in default shared preferences and
        // forwards it only when one has been saved.
        String userConsentString = PreferenceManager.getDefaultSharedPreferences(m_mainActivity).getString("IABTCF_TCString", null);
        if (userConsentString != null) {
            InneractiveAdManager.setGdprConsentString(userConsentString);
        }

        JSONObject extraParams = new JSONObject();

        // If building the JSON fails, the error is printed and the possibly incomplete object is
        // still passed to InMobiConsent.
        try {
            extraParams.put("gdpr_consent_available", true);
            extraParams.put("gdpr", pValue ? "1" : "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        InMobiConsent.updateGDPRConsent(extraParams);

        IronSource.setConsent(pValue);

    }

    public static void setHasUserConsent(boolean pValue){
        if(_instance!=null) _instance._setHasUserConsent(pValue);
    }

    public static void setIsAgeRestrictedUser(boolean pValue){
        if(_instance!=null) _instance._setIsAgeRestrictedUser(pValue);
    }

    public static void setUserIdentifier(String pValue){
        if(_instance!=null) _instance._setUserIdentifier(pValue);
    }

    public static boolean showAd(String pPlacementID,String pValue){
        if(_instance!=null) return _instance._showAd(pPlacementID,pValue);
        return false;
    }

    public static void showAppLovinConsentFlow(CallBack callBack){
        if(_instance!=null) _instance._showAppLovinConsentFlow(callBack);
    }

    public static void showMediationDebugger(){
        if(_instance!=null) _instance._showMediationDebugger();
    }

    public boolean _checkInterstitialAdCreated(String pPlacementID){
        return mapAdsInter.containsKey(pPlacementID);
    }

    public boolean _checkRewardedAdCreated(String pPlacementID){
        return mapAdsReward.containsKey(pPlacementID);
    }

    /**
     * Creating an ID twice keeps the first ad and its state; a fresh ad is made only after
     * destroyAd removes the old one.
     */
    public void _createInterstitialAd(String pPlacementID){
        AdMobInterAd ad = mapAdsInter.get(pPlacementID);
        if(ad==null)
        {
            ad = new AdMobInterAd(m_mainActivity,pPlacementID);
            ad.setListener(this);
            mapAdsInter.put(pPlacementID,ad);
            Log.d("[AppLovin]","_createInterstitialAd " + pPlacementID);
        }
        else Log.d("[AppLovin]","_createInterstitialAd (already exists) "+pPlacementID);


    }

    public void _createRewardedAd(String pPlacementID){
        AdMobRewardAd ad = mapAdsReward.get(pPlacementID);
        if(ad==null)
        {
            ad = new AdMobRewardAd(m_mainActivity,pPlacementID);
            ad.setListener(this);
            mapAdsReward.put(pPlacementID,ad);
            Log.d("[AppLovin]","_createRewardedAd " + pPlacementID);
        }
        else Log.d("[AppLovin]","_createRewardedAd (already exists) "+pPlacementID);


    }

    /**
     * Clears and removes the ID from both maps, since one ID may have been created as both kinds.
     */
    public void _destroyAd(String pPlacementID){
        AdMobInterAd ad = mapAdsInter.get(pPlacementID);
        if(ad!=null)
        {
            ad.clear();
            mapAdsInter.remove(pPlacementID);
        }

        AdMobRewardAd adr = mapAdsReward.get(pPlacementID);
        if(adr!=null)
        {
            adr.clear();
            mapAdsReward.remove(pPlacementID);
        }
    }

    /**
     * Interstitial wins: if the ID exists in both maps, the rewarded ad's readiness is never
     * checked.
     */
    public boolean _isAdReady(String pPlacementID){
        AdMobInterAd ad = mapAdsInter.get(pPlacementID);
        if(ad!=null) return ad.isAdAvailable();
        AdMobRewardAd adr = mapAdsReward.get(pPlacementID);
        if(adr!=null) return adr.isAdAvailable();
        return false;
    }

    public boolean _isGDPRUser(){
        return _isConsentRequired;
    }

    /**
     * Unlike readiness and showing, loading acts on both maps, so an ID created as both kinds
     * loads two ads. Each load is posted to the UI thread and runs after this method returns.
     */
    public void _loadAd(String pPlacementID){
        AdMobInterAd ad = mapAdsInter.get(pPlacementID);
        if(ad!=null)
        {
            m_mainActivity.runOnUiThread(()->
            {
                ad.loadAd();
            });

        }
        AdMobRewardAd adr = mapAdsReward.get(pPlacementID);
        if(adr!=null)
        {
            m_mainActivity.runOnUiThread(()->
            {
                adr.loadAd();
            });

        }
    }

    /**
     * A true value opts the user out everywhere. For example, true writes gad_rdp as 1, sets
     * privacy.consent to false and sends do_not_sell as "true"; false gives 0, true and "false".
     */
    public void _setDoNotSell(boolean pValue){
        Log.d("[AppLovin]","try to setDoNotSell flag = " + pValue);
        if(m_mainActivity != null) {
            // Written with apply, so the preference is saved asynchronously.
            PreferenceManager.getDefaultSharedPreferences(m_mainActivity).edit().putInt("gad_rdp", pValue ? 1 : 0).apply();

            AppLovinPrivacySettings.setDoNotSell(pValue,m_mainActivity);
            // set do not sell item in Vungle
            VunglePrivacySettings.setCCPAStatus(pValue);
            // set do not sell item in UAD
            MetaData metaData = new MetaData(m_mainActivity);
            // Inverted on purpose: this key records consent, the opposite of the do-not-sell flag.
            metaData.set("privacy.consent",!pValue);
            metaData.commit();

            // The fixed string differs only in the opt-out flag passed in.
            if(pValue) InneractiveAdManager.setUSPrivacyString("1YYN");
            else InneractiveAdManager.setUSPrivacyString("1YNY");

            IronSource.setMetaData("do_not_sell", pValue?"true":"false");
        }

    }

    public void _setHasUserConsent(boolean pValue){
        Log.d("[AppLovin]","try to setHasUserConsent flag = " + pValue);
        if(m_mainActivity != null) {
            setGDPRUserConsent(pValue);
        }
    }

    public void _setIsAgeRestrictedUser(boolean pValue){
        Log.d("[AppLovin]","try to setIsAgeRestrictedUser flag = " + pValue);
    }

    public void _setUserIdentifier(String pValue){

    }

    /**
     * The pValue argument plays no part in choosing or showing the ad.
     */
    public boolean _showAd(String pPlacementID,String pValue){
        AdMobInterAd ad = mapAdsInter.get(pPlacementID);
        if(ad!=null)
        {
            // Availability is checked on the calling thread, but the show is posted to the UI
            // thread, so true means a show was scheduled, not that the ad was displayed.
            if(ad.isAdAvailable())
            {
                m_mainActivity.runOnUiThread(()->
                {
                    ad.showAd();
                });
                return true;
            }
            // An interstitial match ends the search, so an unavailable interstitial returns false
            // even if a rewarded ad under the same ID is ready.
            return false;
        }
        AdMobRewardAd adr = mapAdsReward.get(pPlacementID);
        if(adr!=null)
        {
            if(adr.isAdAvailable())
            {
                m_mainActivity.runOnUiThread(()->
                {
                    adr.showAd();
                });
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Requires the consent manager set by the constructor's consent check, so it must not run
     * before an instance exists; the static wrapper ensures that.
     */
    public void _showAppLovinConsentFlow(CallBack callBack){
        Log.d(TAG,"_showAppLovinConsentFlow");

        this.googleMobileAdsConsentManager.gatherConsent(m_mainActivity, consentError -> {
            // A consent error is only logged; the flow goes on using whatever status the consent
            // manager already holds.
            if (consentError != null) {
                // Consent not obtained in current session.
                Log.w(TAG, String.format("%s: %s", consentError.getErrorCode(), consentError.getMessage()));
            }

            // Consent status is pushed to the network SDKs before initialization, so the networks
            // have it before the first ad request.
            setGDPRUserConsent(this.googleMobileAdsConsentManager.isConsentObtained());
            boolean canRequestAds = this.googleMobileAdsConsentManager.canRequestAds();
            boolean isPrivacyOptionsRequired = this.googleMobileAdsConsentManager.isPrivacyOptionsRequired();
            Log.d(TAG,"_showAppLovinConsentFlow result canRequestAds="+ canRequestAds);
            Log.d(TAG,"_showAppLovinConsentFlow result isPrivacyOptionsRequired="+isPrivacyOptionsRequired);

            // When ads may not be requested, the SDK stays uninitialized, yet callBack still
            // fires, so callers cannot tell the two outcomes apart from the callback alone.
            if (canRequestAds) {
                initializeMobileAdsSdk(()->{
                    if(callBack != null) {
                        callBack.onInitialized();
                    }
                });
            } else {
                if(callBack != null) {
                    callBack.onInitialized();
                }
            }
        });

    }

    public void _showMediationDebugger() {
        Log.d("[AppLovin]","try to showMediationDebugger ");
    }

    /**
     * Each event handler below checks the four plugins in a fixed order and hands the event to the
     * first whose placement ID equals this ad's unit ID; an ad matching none is only logged.
     */
    @Override
    public void onAdClicked(AdMobAd ad)
    {
        Log.d("[AppLovin]","onAdClicked " + AdmobAdtoString(ad));
        String pPlacementID = ad.getAdUnitId();
        // Objects.equals is used because a plugin's placement ID may be null; a null ID simply
        // does not match.
        if(Objects.equals(MaxADRewardADPlugIn.getPlacementID(), pPlacementID))
        {
            MaxADRewardADPlugIn.onAdClicked(ad);
            return;
        }
        if(Objects.equals(MaxADInterstitialADPlugIn.getPlacementID(), pPlacementID))
        {
            MaxADInterstitialADPlugIn.onAdClicked(ad);
            return;
        }

        if(Objects.equals(MaxADInterstitialHighADPlugIn.getPlacementID(), pPlacementID))
        {
            MaxADInterstitialHighADPlugIn.onAdClicked(ad);
            return;
        }
        if(Objects.equals(MaxADRewardHighADPlugIn.getPlacementID(), pPlacementID))
        {
            MaxADRewardHighADPlugIn.onAdClicked(ad);
            return;
        }
    }

    @Override
    public void onAdDisplayFailed(AdMobAd ad, AdError errorCode)
    {
        // Reads errorCode without a null check, so the ad classes must always pass an error
        // object.
        Log.d("[AppLovin]","onAdDisplayFailed " + AdmobAdtoString(ad) + " + errorCode=" + errorCode.getCode() + " :" + errorCode.toString());
        String pPlacementID = ad.getAdUnitId();
        if(Objects.equals(MaxADRewardADPlugIn.getPlacementID(), pPlacementID))
        {
            MaxADRewardADPlugIn.onAdDisplayFailed(ad,errorCode);
            return;
        }
        if(Objects.equals(MaxADInterstitialADPlugIn.getPlacementID(), pPlacementID))
        {
            MaxADInterstitialADPlugIn.onAdDisplayFailed(ad,errorCode);
            return;
        }
        if(Objects.equals(MaxADInterstitialHighADPlugIn.getPlacementID(), pPlacementID))
        {
            MaxADInterstitialHighADPlugIn.onAdDisplayFailed(ad,errorCode);
            return;
        }
        if(Objects.equals(MaxADRewardHighADPlugIn.getPlacementID(), pPlacementID))
        {
            MaxADRewardHighADPlugIn.onAdDisplayFailed(ad,errorCode);
            return;
        }
    }

    @Override
    public void onAdDisplayed(AdMobAd ad)
    {
        Log.d("[AppLovin]","onAdDisplayed " + AdmobAdtoString(ad));
        String pPlacementID = ad.getAdUnitId();
        if(Objects.equals(MaxADRewardADPlugIn.getPlacementID(), pPlacementID))
        {
            MaxADRewardADPlugIn.onAdDisplayed(ad);
            return;
        }
        if(Objects.equals(MaxADInterstitialADPlugIn.getPlacementID(), pPlacementID))
        {
            MaxADInterstitialADPlugIn.onAdDisplayed(ad);
            return;
        }

        if(Objects.equals(MaxADInterstitialHighADPlugIn.getPlacementID(), pPlacementID))
        {
            MaxADInterstitialHighADPlugIn.onAdDisplayed(ad);
            return;
        }

        if(Objects.equals(MaxADRewardHighADPlugIn.getPlacementID(), pPlacementID))
        {
            MaxADRewardHighADPlugIn.onAdDisplayed(ad);
            return;
        }
    }

    @Override
    public void onAdHidden(AdMobAd ad)
    {
        Log.d("[AppLovin]","onAdHidden " + AdmobAdtoString(ad));
        String pPlacementID = ad.getAdUnitId();
        if(Objects.equals(MaxADRewardADPlugIn.getPlacementID(), pPlacementID))
        {
            MaxADRewardADPlugIn.onAdHidden(ad);
            return;
        }
        if(Objects.equals(MaxADInterstitialADPlugIn.getPlacementID(), pPlacementID))
        {
            MaxADInterstitialADPlugIn.onAdHidden(ad);
            return;
        }

        if(Objects.equals(MaxADInterstitialHighADPlugIn.getPlacementID(), pPlacementID))
        {
            MaxADInterstitialHighADPlugIn.onAdHidden(ad);
            return;
        }

        if(Objects.equals(MaxADRewardHighADPlugIn.getPlacementID(), pPlacementID))
        {
            MaxADRewardHighADPlugIn.onAdHidden(ad);
            return;
        }
    }

    /**
     * A load failure is forwarded to the matching plugin; any retry is left to that plugin.
     */
    @Override
    public void onAdLoadFailed(AdMobAd ad, LoadAdError errorCode)
    {
        Log.d("[AppLovin]","onAdLoadFailed " + AdmobAdtoString(ad) + " errorCode=" + errorCode.getCode() + " : " + errorCode.toString());
        String pPlacementID = ad.getAdUnitId();
        if(Objects.equals(MaxADRewardADPlugIn.getPlacementID(), pPlacementID))
        {
            MaxADRewardADPlugIn.onAdLoadFailed(ad,errorCode);
            return;
        }
        if(Objects.equals(MaxADInterstitialADPlugIn.getPlacementID(), pPlacementID))
        {
            MaxADInterstitialADPlugIn.onAdLoadFailed(ad,errorCode);
            return;
        }

        if(Objects.equals(MaxADInterstitialHighADPlugIn.getPlacementID(), pPlacementID))
        {
            MaxADInterstitialHighADPlugIn.onAdLoadFailed(ad,errorCode);
            return;
        }

        if(Objects.equals(MaxADRewardHighADPlugIn.getPlacementID(), pPlacementID))
        {
            MaxADRewardHighADPlugIn.onAdLoadFailed(ad,errorCode);
            return;
        }
    }

    @Override
    public void onAdLoaded(AdMobAd ad)
    {
        Log.d("[AppLovin]","onAdLoaded " + AdmobAdtoString(ad));
        String pPlacementID = ad.getAdUnitId();
        if(Objects.equals(MaxADRewardADPlugIn.getPlacementID(), pPlacementID))
        {
            MaxADRewardADPlugIn.onAdLoaded(ad);
            return;
        }
        if(Objects.equals(MaxADInterstitialADPlugIn.getPlacementID(), pPlacementID))
        {
            MaxADInterstitialADPlugIn.onAdLoaded(ad);
            return;
        }

        if(Objects.equals(MaxADInterstitialHighADPlugIn.getPlacementID(), pPlacementID))
        {
            MaxADInterstitialHighADPlugIn.onAdLoaded(ad);
            return;
        }

        if(Objects.equals(MaxADRewardHighADPlugIn.getPlacementID(), pPlacementID))
        {
            MaxADRewardHighADPlugIn.onAdLoaded(ad);
            return;
        }
    }

    /**
     * Only the two rewarded plugins can receive rewards; a reward event from an interstitial ID is
     * logged and dropped.
     */
    @Override
    public void onUserRewarded(AdMobAd ad)
    {
        Log.d("[AppLovin]","onUserRewarded " + AdmobAdtoString(ad));
        String pPlacementID = ad.getAdUnitId();
        if(Objects.equals(MaxADRewardADPlugIn.getPlacementID(), pPlacementID))
        {
            MaxADRewardADPlugIn.onUserRewarded(ad);
            return;
        }
        if(Objects.equals(MaxADRewardHighADPlugIn.getPlacementID(), pPlacementID))
        {
            MaxADRewardHighADPlugIn.onUserRewarded(ad);
            return;
        }

    }

    /**
     * Builds the log label from network name, ad unit ID and format, for example "AdMob ( net ,
     * unit , format)".
     */
    String AdmobAdtoString(AdMobAd ad){
        return "AdMob ( "+ad.getNetworkName()+" , " + ad.getAdUnitId() + " , " +ad.getFormat()+ ")";
    }
    public static boolean showAd(String pPlacementID,String pValue,String pExtra){
        if(_instance!=null) return _instance._showAd(pPlacementID,pValue,pExtra);
        return false;
    }

    /**
     * Behaves exactly like the two-argument overload; pExtra has no effect on the result.
     */
    public boolean _showAd(String pPlacementID,String pValue,String pExtra){
        return _showAd(pPlacementID,pValue);
    }

}
