/*
 * Stand-in for the sign-in and share services: the look of the share panel. The stand-in has one
 * look. Written from the app's call OnekeyShareTheme.CLASSIC.
 */
package cn.sharesdk.onekeyshare;

public enum OnekeyShareTheme {
	CLASSIC
}
