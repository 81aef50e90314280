package com.facebook;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the sign-in SDK's profile manager: the current profile and its trackers. */
public class ProfileManager {
    private static final ProfileManager instance = new ProfileManager();

    private Profile current;
    final List<ProfileTracker> trackers = new ArrayList<>();

    public static ProfileManager getInstance() {
        return instance;
    }

    public Profile getCurrentProfile() {
        return current;
    }

    /**
     * Unlike the SDK's manager, nothing is cached, and trackers are told directly and even when
     * the profile is unchanged.
     */
    void setCurrentProfile(Profile profile) {
        Profile old = current;
        current = profile;
        for (ProfileTracker tracker : new ArrayList<>(trackers)) {
            tracker.onCurrentProfileChanged(old, profile);
        }
    }
}
