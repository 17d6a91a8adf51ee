/*
 * Shows a no-connection layout, and tryAgain sends the user back to LoadingActivity.
 */
package com.prisaria.hwassassin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class NoConnectionActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.no_connection);
	}

	// allow user to tryAgain to connection
	public void tryAgain(View v) {
		Intent i = new Intent(this, LoadingActivity.class);
		startActivity(i);
		// Finishing drops this screen from the back stack, so Back from loading skips it.
		this.finish();
	}
}
