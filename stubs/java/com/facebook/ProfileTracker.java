package com.facebook;

/** Stand-in for the sign-in SDK's profile tracker: told of each change while it tracks. */
public abstract class ProfileTracker {

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile newProfile);

    /**
     * Only this call starts tracking, unlike the real class, whose constructor already does.
     */
    public void startTracking() {
        if (!ProfileManager.getInstance().trackers.contains(this)) {
            ProfileManager.getInstance().trackers.add(this);
        }
    }

    public void stopTracking() {
        ProfileManager.getInstance().trackers.remove(this);
    }
}
