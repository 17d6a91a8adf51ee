/*
 * Collects a player's year and a profile photo, registers the player with the server, and then
 * hands over to LoadingActivity. onCreate shows the enter_info screen with the name from the
 * "info" extra, and createAccount swaps to the choose_photo screen. From there the camera or the
 * picker is launched, and onActivityResult decodes the returned file. setImage crops, scales and
 * JPEG-encodes the photo, then sendData uploads it with the name, year and school_id. On success
 * the returned key is saved in UserData, which also lets onResume skip this screen entirely on
 * later launches.
 */
package com.prisaria.hwassassin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.prisaria.hwassassin.model.Constants;
import com.prisaria.hwassassin.model.UserData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class SignInActivity extends Activity {
    
	/**
	 * Request code for LoadingActivity; when a result for it arrives, onActivityResult finishes
	 * this activity.
	 */
	static final int CLOSE_APP = 3;
	
	/**
	 * Container of the photo buttons on choose_photo; it stays null until createAccount runs, is
	 * hidden during an upload and is shown again if the upload fails.
	 */
	private View layout;
	
	private String name;
	private String year;
	/**
	 * Map passed by the launching intent; only "name" and "school_id" are read from it.
	 */
	private HashMap<String,String> info;
	
	/**
	 * JPEG bytes produced by setImage and Base64-encoded by sendData.
	 */
	private byte[] imageData;
	
	private ProgressBar wheel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    Bundle extras = getIntent().getExtras();
	    // The launching intent must carry this map under "info"; without extras this line throws.
	    info = (HashMap<String,String>) extras.get("info");
	
	    setContentView(R.layout.enter_info);
	    TextView nameView = (TextView) findViewById(R.id.nameView);
	    nameView.setText(info.get("name"));
	    // Recreated while the camera or the picker was open: back to the photo screen, with the
	    // year and the camera's file kept by onSaveInstanceState.
	    if(savedInstanceState != null && savedInstanceState.getString("year") != null) {
	    	mCurrentPhotoPath = savedInstanceState.getString("photoPath");
	    	((EditText) findViewById(R.id.yearField)).setText(savedInstanceState.getString("year"));
	    	createAccount(null);
	    }
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// buttonsLayout exists only after createAccount switched to choose_photo, so "year" is
		// saved only past the year step, and onCreate uses its presence to decide whether to
		// restore that screen.
		if(findViewById(R.id.buttonsLayout) != null)
			outState.putString("year", year);
		// Saved in every case, because the camera app can cause this activity to be recreated, and
		// onActivityResult needs the path to decode the picture.
		outState.putString("photoPath", mCurrentPhotoPath);
	}
	
	protected void onResume()
	{
	    super.onResume();
	    // If a stored key is found, sign-in is skipped, and finish keeps this screen off the back
	    // stack.
	    UserData.load(this);
	    if(UserData.isLoaded()) {
	    	Intent i = new Intent(this, LoadingActivity.class);
	        startActivity(i);
	        finish();
	    }
	}
	
	public void takePhoto(View view)
	{
		dispatchTakePictureIntent();
	}

	public void choosePhoto(View view)
	{
		dispatchChoosePictureIntent();
	}
	
	public void skip(View view)
	{
		// Registers without a photo, sending only name and year; a failed request does nothing
		// here.
		Constants.sendAPIRequest("players/add_player", this, new Constants.APICompletion(){
			@Override
			public void completed(boolean success, String response) {
				if(success)
				{
					try {
						// The response must be JSON with a "key" field; otherwise the
						// JSONException lands in the catch and showError runs.
						String key = new JSONObject(response).getString("key");
						UserData.data.put("key", key);
						UserData.save(SignInActivity.this);
						
						Intent i = new Intent(SignInActivity.this, LoadingActivity.class);
				        startActivityForResult(i, CLOSE_APP);
				        finish();
					} catch (Exception e) {
						e.printStackTrace();
						showError();
					}
				}
			}}, "name", this.name, "year", this.year);
	}
	
	static final int REQUEST_IMAGE_CAPTURE = 1;
	static final int PICK_IMAGE = 2;
	
	/**
	 * Absolute path of the file the camera writes into; set before launching the camera and
	 * restored in onCreate after recreation.
	 */
	private String mCurrentPhotoPath;

	private void dispatchTakePictureIntent() {
	    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	    // Ensure that there's a camera activity to handle the intent
	    if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
	        // Create the File where the photo should go
	        try {
	        	String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
	    		// The prefix reads JPEG_yyyyMMdd_HHmmss_, and createTempFile appends a random part
	    		// plus ".jpg", so two shots in the same second still get different files.
	    		String imageFileName = "JPEG_" + timeStamp + "_";
	    		File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
	    		File image = File.createTempFile(imageFileName, ".jpg", storageDir);
	    		mCurrentPhotoPath = image.getAbsolutePath();
	    		// With EXTRA_OUTPUT the camera writes the full picture to this file, so
	    		// onActivityResult decodes the file instead of reading a bitmap from the result
	    		// intent.
	    		takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(image));
	            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
	        } catch (Exception ex) {
	            ex.printStackTrace();
	            // Reached when the file can't be created, for example when the public pictures
	            // directory is unavailable.
	            Toast.makeText(this, "Unable to open the camera, please choose a photo instead", Toast.LENGTH_LONG).show();
	        }
	    }
	}
	
	private void dispatchChoosePictureIntent() {
		Intent intent = new Intent();
		// Show only images, no videos or anything else
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		// Always show the chooser (if there are multiple options available)
		startActivityForResult(Intent.createChooser(intent, "Choose Photo:"), PICK_IMAGE);
	}
	
	public void sendData()
	{		
		// NO_WRAP keeps the Base64 text on one line, without inserted line breaks.
		String str64 = Base64.encodeToString(imageData, Base64.NO_WRAP);
			
		Constants.sendAPIRequest("players/add_player", this, new Constants.APICompletion(){
			@Override
			public void completed(boolean success, String response) {
				if(success)
				{
					try {
						String key = new JSONObject(response).getString("key");
						UserData.data.put("key", key);
						UserData.save(SignInActivity.this);
						
						Intent i = new Intent(SignInActivity.this, LoadingActivity.class);
				        startActivityForResult(i, CLOSE_APP);
				        finish();
					} catch (Exception e) {
						e.printStackTrace();
						showError();
					}
				}
				else
				{
					// Brings the buttons back so that the user can try again.
					layout.setVisibility(View.VISIBLE);
					wheel.setVisibility(View.INVISIBLE);
				}
			}}, "image", str64, "name", name, "year", year, "school_id",info.get("school_id"));
	}
	
	public void showError()
	{
		// Shown when a successful response has no readable key; because the dialog can't be
		// cancelled, only Okay leaves it, moving to IntroActivity and closing this screen.
		AlertDialog.Builder confirmation = new AlertDialog.Builder(this)
         .setTitle("Error")
         .setMessage("You have already created an account for HW Assassin.  Contact the administrator if you think this is wrong.")
         .setPositiveButton("Okay", new DialogInterface.OnClickListener()
         {
             public void onClick(DialogInterface dialog, int whichButton)
             {
             	Intent i = new Intent(SignInActivity.this, IntroActivity.class);
                startActivity(i);
                finish();
             }
         }).setCancelable(false);
		confirmation.create().show();

	}
	
	public void createAccount(View view)
	{
		// The year field and button belong to enter_info, so they must be read before
		// setContentView below replaces the layout.
		EditText yearField = (EditText) findViewById(R.id.yearField);
 
		Button button = (Button) findViewById(R.id.createButton);
 
		button.setVisibility(View.INVISIBLE);
 
		// When called from onCreate with a null view, the year was refilled from the saved state
		// just before, so the value read here is the restored one.
		name = info.get("name");
		year = yearField.getText().toString();
	
		setContentView(R.layout.choose_photo);
		 
		// setImage and sendData use wheel and layout, so a photo can only be processed after this
		// method has run.
		wheel = (ProgressBar)findViewById(R.id.createWheel);
		wheel.setVisibility(View.INVISIBLE);
		layout = findViewById(R.id.buttonsLayout);
	}
	
	public static Bitmap RotateBitmap(Bitmap source, float angle)
	{
	      Matrix matrix = new Matrix();
	      matrix.postRotate(angle);
	      // createBitmap with the matrix sizes the result to the rotated bounds, and filter=true
	      // smooths it.
	      return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
	}
	
	final static int IMG_WIDTH = 260;
	
	private void setImage(Bitmap bitmap)
	{
		layout.setVisibility(View.INVISIBLE);
		wheel.setVisibility(View.VISIBLE);
		
		Bitmap croppedBmp = null;
		
		if(bitmap.getWidth() > bitmap.getHeight())
		{
			// Landscape pictures are cropped to a centered square; for 4000x3000, the offset is
			// 2000-1500=500, so columns 500 to 3499 form a 3000x3000 square, which is then rotated
			// by 270 degrees.
			int offset = (bitmap.getWidth() / 2) - (bitmap.getHeight() / 2);
			croppedBmp = Bitmap.createBitmap(bitmap, offset, 0, bitmap.getHeight(), bitmap.getHeight());
			croppedBmp = RotateBitmap(croppedBmp, 270);
		}
		else
		{
			// Portrait or square pictures are cropped vertically; for 3000x4000, rows 500 to 3499
			// are kept, and no rotation is applied.
			int offset = (bitmap.getHeight() / 2) - (bitmap.getWidth() / 2);
			croppedBmp = Bitmap.createBitmap(bitmap, 0, offset, bitmap.getWidth(), bitmap.getWidth());
		}

		// Scaled without filtering to 260x260 whatever the source size.
		Bitmap compressedBmp = Bitmap.createScaledBitmap(croppedBmp, IMG_WIDTH, IMG_WIDTH, false);
	
		ByteArrayOutputStream baos = new ByteArrayOutputStream();  
		// Quality 60 of 100 keeps the upload small.
		compressedBmp.compress(Bitmap.CompressFormat.JPEG, 60, baos);
	
		imageData = baos.toByteArray();
	
		// The upload starts at once; the spinner stays visible until sendData's callback hides it
		// on failure or the activity finishes on success.
		sendData();
	}
		
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{		
		// A cancelled capture is ignored, so the user stays on the photo screen.
		if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK)
		{
			System.out.println((mCurrentPhotoPath == null) + " == error");
			// decodeFile returns null if the file is missing or can't be decoded.
			Bitmap imageBitmap = BitmapFactory.decodeFile(mCurrentPhotoPath);
			
			if(imageBitmap != null)
				setImage(imageBitmap);
			else
				Toast.makeText(this, "Unable to open image, please choose a different picture", Toast.LENGTH_LONG).show();
		}
		
		else if (requestCode == PICK_IMAGE && data != null && data.getData() != null)
	    {
			Uri uri = data.getData();
			
			// The picker returns a URI rather than a path, and decodeFile needs a file path.
			String path = getRealPathFromURI(uri);
			System.out.println(path);
			
			Bitmap bitmap = BitmapFactory.decodeFile(path);
			
			if(bitmap != null)
			{
				setImage(bitmap);
			}
			else
			{
				CharSequence text = "Unable to open image, please choose a different picture";
				int duration = Toast.LENGTH_LONG;
				Toast toast = Toast.makeText(this, text, duration);
				toast.show();
			}
	    }
		else if(requestCode == CLOSE_APP)
		{
			finish();
		}
	}
	
	/**
	 * Asks the content resolver for the DATA column of the first row; when there is no cursor, or
	 * reading the row fails (empty cursor, missing column), the URI's own path is returned
	 * instead, which only works for file URIs.
	 */
	private String getRealPathFromURI(Uri contentURI) {
	    Cursor cursor = getContentResolver().query(contentURI, null, null, null, null);
	    System.out.println(contentURI.getPath());
	    if (cursor == null) { // No content provider row; fall back to the URI path
	        return contentURI.getPath();
	    } else {
	        try { 
		        cursor.moveToFirst(); 
		        int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA); 
		        String result = cursor.getString(idx); 
		        cursor.close();
		        return result;
	        } catch(Exception e) {
	        	e.printStackTrace();
	        	cursor.close();
	        	return contentURI.getPath();
	        }
	    }
	}
	
	@Override
	public void onBackPressed()
	{
		// super is not called, so Back never leaves this activity; it only re-inflates enter_info
		// so the year can be entered again.
		setContentView(R.layout.enter_info);
	}
}
