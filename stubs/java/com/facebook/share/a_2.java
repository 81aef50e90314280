package com.facebook.share;

/** Stand-in for the sign-in SDK's share result: the id of the post, or null. */
public class a_2 {
    private final String postId;

    public a_2(String postId) {
        this.postId = postId;
    }

    public String a() {
        return postId;
    }
}
