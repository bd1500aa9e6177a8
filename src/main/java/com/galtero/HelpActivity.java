/*
 * An activity screen with no behaviour beyond the framework's Activity.
 */
package com.galtero;

import android.app.Activity;

public class HelpActivity extends Activity {
}
