// Stand-in for the Crashlytics kit, which is not served.
package com.crashlytics.android;

public class Crashlytics {
}
