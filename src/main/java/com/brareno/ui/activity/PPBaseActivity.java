/*
 * Common Activity superclass for the SDK's screens; it adds no behaviour of its own.
 */
package com.brareno.ui.activity;

import android.app.Activity;

/**
 * The base of the SDK's screens.
 */
public class PPBaseActivity extends Activity {
	public PPBaseActivity() {
	}
}
