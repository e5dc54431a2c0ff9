/*
 * Base activity where Back on the task's root screen closes only on a second press within two
 * seconds, with a toast after the first; elsewhere Back behaves normally.
 */
package com.zalvinia.webapp.activities;

import android.content.res.Resources;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zalvinia.webapp.R;

public class BaseActivity extends AppCompatActivity {

	public static final String INTENT_EXTRA_PARAM_NAVIGATE_TO = "navigate_to";

	private long mLastBackTime = 0;

	@Override
	public void onBackPressed() {
		if (isTaskRoot()) {
			if (exitOnBackPressed()) {
				finish();
			} else {
				Resources resources = getResources();
				String appName = resources.getString(R.string.APP_NAME);
				Toast.makeText(this, resources.getString(R.string.GENERAL_CONFIRM_TO_EXIT, appName), Toast.LENGTH_SHORT).show();
			}
		} else {
			super.onBackPressed();
		}
	}

	// private methods

	private boolean exitOnBackPressed() {
		long now = System.currentTimeMillis();

		final long EXIT_DELAY = 2000;
		// Presses at 10000 and 11500 ms are 1500 apart, so the second one exits; mLastBackTime
		// only changes on a press that doesn't exit.
		if (now - mLastBackTime <= EXIT_DELAY) {
			return true;
		} else {
			mLastBackTime = now;
			return false;
		}
	}
}
