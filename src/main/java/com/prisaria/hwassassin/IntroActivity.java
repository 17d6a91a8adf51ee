/*
 * Shows a ViewPager with one page per intro image and its caption, plus one final page. getItem
 * builds a fresh IntroFragment for each position and sets imageID and textString directly on it.
 * The extra last page gets -1 as its image and an empty string as its text.
 */
package com.prisaria.hwassassin;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

/**
 * Pages through the parts of the game; the last page leads on to the sign-in.
 */
public class IntroActivity extends FragmentActivity {

    /**
     * Images and captions are paired by position. texts is bounds-checked separately, so a
     * position with no caption gets an empty string.
     */
    private static final int[] images = {R.drawable.intro_profile, R.drawable.intro_1, R.drawable.intro_map, R.drawable.intro_players};
    private static final String[] texts = {
            "Your profile shows your rank, your experience and the target you hunt.",
            "The kill feed plays the video of every kill.",
            "The map marks where each kill happened.",
            "The players list ranks everyone by experience."};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                IntroFragment page = new IntroFragment();
                // The page after the last image is the final one, marked by -1.
                page.imageID = position < images.length ? images[position] : -1;
                page.textString = position < texts.length ? texts[position] : "";
                return page;
            }

            @Override
            public int getCount() {
                // For example, four images give five pages: positions 0 to 3 hold the images and
                // position 4 is the final page.
                return images.length + 1;
            }
        });
    }
}
