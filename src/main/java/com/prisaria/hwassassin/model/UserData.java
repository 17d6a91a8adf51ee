/*
 * Keeps the signed-in user's JSON in a static field, stored as user.dat in the app's internal
 * files directory. load reads the file, isLoaded reports whether a stored key was found, and save
 * writes the current data back.
 */
package com.prisaria.hwassassin.model;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;

public class UserData {
	
	public static JSONObject data;
	
	/**
	 * Set only in load, and nothing shown here resets it to false.
	 */
	private static boolean loaded = false;
	
	public static void load(Context context) {
		File file = new File(context.getFilesDir(), "user.dat");
		if(file.exists())
		{
			try {
				data = new JSONObject(FileUtils.readFileToString(file));
				
				// Only counts as loaded when a key is present
				data.getString("key");
				Log.d("", "key loaded");
				loaded = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if(!loaded)
		{
			// When nothing valid was loaded, data starts empty, so callers can put "key" and save.
			data = new JSONObject();
		}
	}
	
	public static boolean isLoaded()
	{
		return loaded;
	}
	
	public static void save(Context context)
	{
		File file = new File(context.getFilesDir(), "user.dat");
		try {
			// FileWriter replaces the whole file with the current JSON.
			FileWriter fw = new FileWriter(file);
			try {
				fw.write(data.toString());
			} finally {
				fw.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
