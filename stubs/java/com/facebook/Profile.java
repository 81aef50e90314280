package com.facebook;

/** Stand-in for the sign-in SDK's user profile: its id. */
public class Profile {
    private final String id;

    public Profile(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /** Sets the current profile and tells the trackers that track. */
    public static void setCurrentProfile(Profile profile) {
        ProfileManager.getInstance().setCurrentProfile(profile);
    }
}
