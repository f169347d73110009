/*
 * Turns files into Gson-deserialized objects, either one object per line or one object for the
 * whole file. The two handle failure differently: the line reader rethrows I/O errors as
 * AppException, while the whole-file reader logs them and returns null.
 */
package com.raltatec.ourphotoalbum.android.utils;

import android.util.Log;

import com.raltatec.ourphotoalbum.android.utils.a.AppException;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads json objects from files
 */
public final class JsonFileUtil {

	public static <T> List<T> readJsonLines(File jsonFile, Gson gson, Class<T> type) {
		try (LineReader lnr = LineReader.open(jsonFile)) {
			String line = null;
			List<T> entries = new ArrayList<T>();
			// Each line must hold one complete JSON value; a parse error on any line propagates,
			// and the entries read so far are discarded.
			while ((line = lnr.reader.readLine()) != null) {
				entries.add(gson.fromJson(line, type));
			}
			return entries;
		} catch (IOException e) {
			throw new AppException(e);
		}
	}

	/**
	 * Reads from json file. Returns null if the file is missing or cannot be read
	 */
	public static <T> T readJsonFile(File fileToRead, Gson gson, Class<T> type) {
		T result = null;
		if (fileToRead != null && fileToRead.exists()) {
			try {
				String json = FileUtils.readFileToString(fileToRead);
				result = gson.fromJson(json, type);
			} catch (IOException | JsonParseException e) {
				Log.e("JSON_UTIL", "Error while reading", e);
			}
		}
		return result;
	}
}
