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

        public Builder setContentUrl(Uri link) {
            this.link = link;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(link);
        }
    }
}
