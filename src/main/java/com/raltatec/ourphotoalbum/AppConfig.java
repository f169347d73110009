package com.raltatec.ourphotoalbum;

import android.app.Application;
import android.os.Environment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.util.concurrent.TimeUnit;

public final class AppConfig {

	/**
	 * Assigned in GhumakkadApplication.onCreate and null before that.
	 */
	public static Application app;

	
	public static String syncthingId;
	
	public static final File cameraDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + "/Camera");
	public static final File appPublicDir = Environment.getExternalStoragePublicDirectory("pixkeep");

	public static final String picturesPath = Environment.DIRECTORY_PICTURES + File.separator + "pixkeep";
	/**
	 * The quoted 'Z' is a literal letter, so no time zone offset is written or parsed.
	 */
	public static Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();

	/**
	 * 20 minutes = 1,200,000 ms.
	 */
	public static final long syncIntervalMillis = TimeUnit.MINUTES.toMillis(20L);
	public static int pageSize = 10;
}
