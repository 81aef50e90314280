package com.facebook.share;

/** Stand-in for the sign-in SDK's sharer: its result is the id of the post, or null. */
public interface Sharer {
    class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }
    }
}
