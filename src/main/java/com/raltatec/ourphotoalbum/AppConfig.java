/*
 * Holds app-wide static settings: the Application set at startup, storage locations, a shared Gson
 * instance whose Date fields are written and read as UTC text, and the sync interval and page
 * size.
 */
package com.raltatec.ourphotoalbum;

import android.app.Application;
import android.os.Environment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public final class AppConfig {

	/**
	 * Set in the Application's onCreate and null before that, so static users of it must run after
	 * startup.
	 */
	public static Application app;

	
	public static String syncthingId;
	
	/**
	 * Resolved once when the class loads; this call only builds the path and does not create the
	 * folder.
	 */
	public static final File cameraDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + "/Camera");
	public static final File appPublicDir = Environment.getExternalStoragePublicDirectory("pixkeep");

	public static final String picturesPath = Environment.DIRECTORY_PICTURES + File.separator + "pixkeep";
	/**
	 * Dates are written and read in UTC, which the trailing 'Z' marks.
	 */
	public static Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new TypeAdapter<Date>() {
		@Override
		public void write(JsonWriter out, Date date) throws IOException {
			out.value(utcDateFormat().format(date));
		}

		@Override
		public Date read(JsonReader in) throws IOException {
			try {
				return utcDateFormat().parse(in.nextString());
			} catch (ParseException e) {
				// Wraps parse failures so Gson reports them as malformed JSON instead of an I/O
				// error.
				throw new JsonSyntaxException(e);
			}
		}
	}.nullSafe()).create();

	/**
	 * Builds a new formatter on each call because SimpleDateFormat is not thread-safe; every time
	 * is written with milliseconds and a literal Z, in UTC whatever the device zone.
	 */
	private static SimpleDateFormat utcDateFormat() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format;
	}

	/**
	 * Twenty minutes, which is 1,200,000 ms.
	 */
	public static final long syncIntervalMillis = TimeUnit.MINUTES.toMillis(20L);
	public static int pageSize = 10;
}
