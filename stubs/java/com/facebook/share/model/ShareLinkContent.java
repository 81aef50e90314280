package com.facebook.share.model;

import android.net.Uri;

/** Stand-in for the sign-in SDK's link to share. */
public class ShareLinkContent {
    final Uri link;

    ShareLinkContent(Uri link) {
        this.link = link;
    }

    @Override
    public String toString() {
        return "link " + link;
    }

    public static class Builder {
        private Uri link;

        /** Sets the link. */
        public Builder h(Uri link) {
            this.link = link;
            return this;
        }

        /** Builds the content. */
        public ShareLinkContent n() {
            return new ShareLinkContent(link);
        }
    }
}
