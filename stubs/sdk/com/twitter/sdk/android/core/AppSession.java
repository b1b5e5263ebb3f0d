// Stand-in for Twitter Kit (a sign-in service, not served): see README.
package com.twitter.sdk.android.core;

public class AppSession {
}
