// Stand-in for Twitter Kit (a sign-in service, not served): see README.
package com.twitter.sdk.android.tweetui;

import io.fabric.sdk.android.Kit;

public class TweetUi extends Kit {
}
