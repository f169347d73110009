/*
 * Wraps a buffered file reader so it can sit in try-with-resources, turning checked I/O errors
 * from opening and closing into AppException.
 */
package com.raltatec.ourphotoalbum.android.utils;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import com.raltatec.ourphotoalbum.android.utils.a.AppException;

/**
 * Easy line reader
 */
public final class LineReader implements Closeable {
	public final BufferedReader reader;
	private LineReader(BufferedReader reader) {
		this.reader = reader;
	}
	
	public static LineReader open(File file) {
		try {
			// A missing or unreadable file surfaces here as an AppException wrapping the
			// FileReader error.
			BufferedReader bufferedReader = new BufferedReader(new FileReader(file));
			return new LineReader(bufferedReader);
		} catch (IOException e) {
			throw new AppException(e);
		}
	}
	
	@Override
	public final void close() {
		try {
			reader.close();
		} catch (IOException e) {
			throw new AppException(e);
		}
	}

}
