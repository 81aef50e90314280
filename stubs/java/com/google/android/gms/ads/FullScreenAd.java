package com.google.android.gms.ads;

import android.app.Activity;

/**
 * The test-ad network's full-screen ad: show reports it shown, gives the reward if any, then
 * reports it dismissed; on a finishing activity, or a second time, it fails to show.
 */
public abstract class FullScreenAd {
    private FullScreenContentCallback callback = new FullScreenContentCallback() {
    };
    private boolean shown = false;

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        // the test-ad network sends no paid events
    }

    public ResponseInfo getResponseInfo() {
        return new ResponseInfo();
    }

    protected void show(Activity activity, Runnable reward) {
        if (activity.isFinishing() || shown) {
            callback.onAdFailedToShowFullScreenContent(new AdError(3, shown
                    ? "The ad has already been shown." : "The activity is finishing."));
            return;
        }
        shown = true;
        callback.onAdShowedFullScreenContent();
        reward.run();
        // Dismissal follows at once inside show, whereas the ads SDK reports it only when the user
        // closes the ad.
        callback.onAdDismissedFullScreenContent();
    }
}
