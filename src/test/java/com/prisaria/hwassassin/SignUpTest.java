package com.prisaria.hwassassin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.prisaria.hwassassin.model.Constants;
import com.prisaria.hwassassin.model.UserData;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Base64;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SignUpTest extends GameHelper {

    /** SignInActivity as the school sign-in opens it, after Create Account with a year. */
    private static ActivityController<SignInActivity> form(String schoolId) {
        // The extra must be a HashMap under "info", the same Serializable shape the school sign-in
        // passes on, as schoolSignInHandsNameAndSchoolIdOn reads back.
        HashMap<String, String> info = new HashMap<String, String>();
        info.put("name", "Ann Lee");
        info.put("school_id", schoolId);
        // setup() takes the activity through create, start and resume, so its views exist before
        // yearField is filled in.
        ActivityController<SignInActivity> signIn = Robolectric.buildActivity(SignInActivity.class, new Intent().putExtra("info", info)).setup();
        ((EditText) signIn.get().findViewById(R.id.yearField)).setText("2019");
        // After this the same activity offers Choose Photo, Take Photo and Skip, and back returns
        // to the form with yearField, as the last test checks.
        click(signIn.get(), "Create Account");
        return signIn;
    }

    /** Picks the file with Choose Photo. */
    private static void choose(SignInActivity signIn, File file) {
        click(signIn, "Choose Photo");
        // The picker intent the activity just started is taken from the application's queue,
        // because Robolectric matches a result to its request by that same intent.
        Intent picker = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The result data is a file URI, as a picker returns the picked item's URI.
        shadowOf(signIn).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** A JPEG photo, red on its left half and blue on its right. */
    private static File photo(int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        Canvas canvas = new Canvas(bitmap);
        // Blue fills the whole bitmap first, and the clip then limits the red fill to the left
        // half. For 400 x 300, columns 0 to 199 are red and 200 to 399 blue.
        canvas.clipRect(0, 0, width / 2, height);
        canvas.drawColor(Color.RED);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG is lossy, which is why the checks compare colour channels against 200 rather
            // than exact values.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    private JSONObject added() throws Exception {
        // The server appends each new account to its players array, so the last entry is the
        // player this test added.
        JSONArray players = server.game.getJSONArray("players");
        return players.getJSONObject(players.length() - 1);
    }

    @Test
    public void schoolSignInHandsNameAndSchoolIdOn() throws Exception {
        // With no saved key the app opens DownloadInfoActivity, whose WebView loads the server's
        // sign-in page.
        Activity download = start(null);
        WebView web = (WebView) download.findViewById(R.id.webView_download);
        assertEquals(Constants.BASE_URL + "download_info", web.getUrl());

        // Calling the page client's onPageStarted with the done URL stands in for submitting the
        // page's GET form. The plus sign decodes to a space, giving the name Ann Lee.
        shadowOf(web).getWebViewClient().onPageStarted(web, Constants.BASE_URL + "download_info/done?name=Ann+Lee&school_id=2001", null);
        Activity signIn = next();
        assertEquals("Ann Lee", text(signIn.getWindow().getDecorView(), R.id.nameView));
        assertEquals("2001", ((HashMap<?, ?>) signIn.getIntent().getSerializableExtra("info")).get("school_id"));
        // The sign-in page's activity finishes itself once it has handed the info on.
        assertTrue(download.isFinishing());
    }

    @Test
    public void introLastPageOpensSchoolSignIn() throws Exception {
        Activity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        ViewPager pager = (ViewPager) intro.findViewById(R.id.pager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        // Waits until the pager holds more than one page view before looking for the Continue
        // button.
        waitFor(() -> pager.getChildCount() > 1);
        click(intro, "Continue");
        assertTrue(next() instanceof DownloadInfoActivity);
    }

    @Test
    public void accountWithChosenPhotoSendsCroppedTurnedJpeg() throws Exception {
        // A 400 x 300 landscape photo, so the crop has to cut 50 columns from each side to get the
        // centre 300 x 300 square.
        choose(form("2001").get(), photo(400, 300));
        assertTrue(next() instanceof LoadingActivity);
        assertTrue(next() instanceof AppMainFragmentActivity);

        JSONObject player = added();
        assertEquals("2019", player.getString("year"));
        // The key the server made for the new account is kept in UserData.data.
        assertEquals(player.getString("key"), UserData.data.getString("key"));
        // The MIME decoder accepts line breaks inside the Base64 text, which the plain decoder
        // rejects.
        byte[] jpeg = Base64.getMimeDecoder().decode(player.getString("image"));
        Bitmap sent = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // The 300 x 300 centre square is scaled to 260 x 260, and after the turn the two halves
        // meet at y 130. So, at the middle column, y 60 lies in blue and y 200 in red.
        assertEquals(260, sent.getWidth());
        assertEquals(260, sent.getHeight());
        // The centre square turned by 270 degrees: the left (red) half ends at the bottom.
        assertTrue(Color.blue(sent.getPixel(130, 60)) > 200);
        assertTrue(Color.red(sent.getPixel(130, 200)) > 200);
    }

    @Test
    public void takenPhotoIsSentAfterRecreationAndUnreadableOneShowsToast() throws Exception {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Capture";
        // Without a resolver entry for ACTION_IMAGE_CAPTURE the package manager reports no camera
        // app; this one gives Take Photo's intent a target.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        ActivityController<SignInActivity> signIn = form("2004");
        // Creates the public Pictures folder beforehand so the photo file there can be made.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();

        // The camera leaves the file empty.
        click(signIn.get(), "Take Photo");
        Intent shot = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // A camera hands its picture back through the EXTRA_OUTPUT file, not the result data, so
        // null data is what a capture gives; here the file is still empty.
        shadowOf(signIn.get()).receiveResult(shot, Activity.RESULT_OK, null);
        assertEquals("Unable to open image, please choose a different picture", ShadowToast.getTextOfLatestToast());

        click(signIn.get(), "Take Photo");
        shot = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Plays the camera: the test JPEG is copied onto the path the activity put in
        // EXTRA_OUTPUT.
        Files.copy(photo(400, 300).toPath(), new File(((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        // Recreating before the result arrives checks that the new instance still knows the photo
        // path and the year; signIn.get() now returns that new instance.
        signIn.recreate();
        shadowOf(signIn.get()).receiveResult(shot, Activity.RESULT_OK, null);
        assertTrue(next() instanceof LoadingActivity);
        assertEquals("2019", added().getString("year"));
        assertTrue(added().has("image"));
    }

    @Test
    public void failedUploadBringsButtonsBack() throws Exception {
        SignInActivity signIn = form("2005").get();
        // Stopping the server before the photo is picked makes the upload request fail.
        server.stop();
        choose(signIn, photo(300, 400));
        assertTrue(next() instanceof NoConnectionActivity);
        assertEquals(View.VISIBLE, signIn.findViewById(R.id.buttonsLayout).getVisibility());
        assertEquals(View.INVISIBLE, signIn.findViewById(R.id.createWheel).getVisibility());
    }

    @Test
    public void skipSendsNameAndYearOnly() throws Exception {
        click(form("2002").get(), "Skip");
        assertTrue(next() instanceof LoadingActivity);
        assertEquals("Ann Lee", added().getString("name"));
        assertFalse(added().has("image"));
    }

    @Test
    public void takenSchoolIdShowsErrorWhoseOkayOpensIntro() throws Exception {
        // Needs the server's data to hold a player with school ID 1001 already; the server then
        // answers with an error body instead of a key.
        choose(form("1001").get(), photo(300, 400));
        // The latest dialog stays null until the error has arrived and been shown, and waitFor
        // hands it back once it is there.
        AlertDialog dialog = waitFor(() -> ShadowAlertDialog.getLatestAlertDialog());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(next() instanceof IntroActivity);
    }

    @Test
    public void fileThatIsNoImageShowsToastAndBackRestoresForm() throws Exception {
        SignInActivity signIn = form("2003").get();
        File notes = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(notes)) {
            out.write("not a picture".getBytes());
        }
        choose(signIn, notes);
        assertEquals("Unable to open image, please choose a different picture", ShadowToast.getTextOfLatestToast());

        signIn.onBackPressed();
        assertNotNull(signIn.findViewById(R.id.yearField));
    }
}
