/*
 * Stand-in for Millennial Media's MMRequest (see MMAdView in stubs/): an empty ad request.
 */
package com.millennialmedia.android;

public class MMRequest {
}
