// Stand-in for MoPub's error codes: the ad service cannot run here.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL
}
