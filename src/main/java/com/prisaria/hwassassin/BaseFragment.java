/*
 * Common base for the app's tab fragments: it stores the hosting AppMainFragmentActivity in
 * onCreate and offers empty back-press and activity-result hooks for subclasses to override.
 */
package com.prisaria.hwassassin;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
    AppMainFragmentActivity mActivity;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mActivity = (AppMainFragmentActivity) getActivity();
    }

    public void onBackPressed() {

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {

    }

}
