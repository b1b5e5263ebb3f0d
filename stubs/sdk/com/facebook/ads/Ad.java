// Stand-in for Facebook Audience Network (an ad service, not available here): see README.
package com.facebook.ads;

public interface Ad {
}
