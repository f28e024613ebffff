package com.calrarex.optimizemaster;

import android.app.Activity;

/**
 * Common base of the tab and screen activities.
 */
public class BaseActivity extends Activity {

}
