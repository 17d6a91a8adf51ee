/*
 * Follows the chain of activities the app starts until none is left, then reports the one in
 * front. The report gives its class, the shown tab on the main screen, the text of every visible
 * view and any web page URL, and a full-size PNG of its window.
 */
package com.prisaria.hwassassin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;

/**
 * The start: `mvn -q test -Dtest=StartApp [-Dkey=KEY]`. Runs the app from LoadingActivity against
 * the game server stand-in, prints the screen in front and writes target/screen.png. Not a test.
 */
public class StartApp extends GameHelper {

    @Test
    public void run() throws Exception {
        Activity front = start(System.getProperty("key"));
        // The loop stops when next() gives null; front then holds the last activity started, or
        // the one start returned if none followed.
        for (Activity started = next(); started != null; started = next())
            front = started;
        waitFor(() -> false); // lets images and animations finish

        System.out.println("Screen: " + front.getClass().getSimpleName());
        if (front instanceof AppMainFragmentActivity)
            System.out.println("Tab: " + shown(front).getClass().getSimpleName());
        View root = front.getWindow().getDecorView();
        print(root);

        // Uses the laid-out size of the decor view; createBitmap throws if either side is 0.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // The path is relative to the working directory, which is the project folder under Maven.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote target/screen.png");
    }

    private static void print(View view) {
        // A hidden view's whole subtree is skipped, since its children are not visible on screen
        // either.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof WebView)
            System.out.println("  [web page " + ((WebView) view).getUrl() + "]");
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
