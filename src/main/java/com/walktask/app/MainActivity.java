// Stand-in for the app's main screen.
package com.walktask.app;

import android.app.Activity;

/**
 * Empty Activity with no behaviour of its own; the service tests expect notification taps to open
 * it.
 */
public class MainActivity extends Activity {
}
