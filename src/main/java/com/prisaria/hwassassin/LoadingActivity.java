/*
 * Entry point that loads stored user data. With no user data loaded, it sends the user to
 * DownloadInfoActivity. Otherwise it shows a looping red arc while Constants.loadState fetches the
 * game state. On success it starts location updates and opens AppMainFragmentActivity, finishing
 * itself. On failure nothing more happens and the spinner keeps running. The refresh actions and
 * the request screens return here to reload the state.
 */
package com.prisaria.hwassassin;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.prisaria.hwassassin.model.Constants;
import com.prisaria.hwassassin.model.UserData;
import com.prisaria.hwassassin.view.ArcView;

public class LoadingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UserData.load(this);

        if (!UserData.isLoaded()) {
            Log.d("", "Showing Download Info...");
            Intent i = new Intent(this, DownloadInfoActivity.class);
            startActivity(i);
            finish();
        } else {
            setContentView(R.layout.activity_loading);
            // getActionBar returns null when the window has no action bar, so hide is only called
            // when one exists.
            if (getActionBar() != null)
                getActionBar().hide();

            ArcView loading = (ArcView)findViewById(R.id.loadingArc);
            loading.setColor(getResources().getColor(R.color.red));
            // INFINITE repeats keep the arc spinning until this activity finishes.
            loading.getAnimation().setRepeatCount(ValueAnimator.INFINITE);
            loading.startAnimation();

            Constants.loadState(new Constants.APICompletion() {
                @Override
                public void completed(boolean success, String response) {
                    // On failure this screen stays open with the spinner running.
                    if (success) {

                        Constants.startUpdatingLocation(LoadingActivity.this);
                        Intent i = new Intent(LoadingActivity.this, AppMainFragmentActivity.class);
                        startActivity(i);
                        finish();
                    }
                }
            },this);
        }
    }
}
