// Stand-in for the Facebook SDK's cancellation.
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {
}
