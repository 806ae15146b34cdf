// Stand-in for the Facebook SDK's link content: the share stand-in posts nothing, so the link is
// not kept.
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent extends ShareContent {
    public static final class Builder {
        public Builder setContentUrl(Uri contentUrl) {
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent();
        }
    }
}
