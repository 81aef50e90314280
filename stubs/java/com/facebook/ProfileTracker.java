package com.facebook;

/** Stand-in for the sign-in SDK's profile tracker: told of each change while it tracks. */
public abstract class ProfileTracker {

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile newProfile);

    /** Starts tracking. */
    public void c() {
        if (!ProfileManager.d().trackers.contains(this)) {
            ProfileManager.d().trackers.add(this);
        }
    }

    /** Stops tracking. */
    public void d() {
        ProfileManager.d().trackers.remove(this);
    }
}
