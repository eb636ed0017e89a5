/*
 * Declares an empty Activity subclass with no members of its own.
 */
package com.MeldeRix;

import android.app.Activity;

public class AcLive extends Activity {
}
