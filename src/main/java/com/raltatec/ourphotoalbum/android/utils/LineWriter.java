/*
 * Mirrors LineReader for output: a buffered file writer usable in try-with-resources, with checked
 * I/O errors rethrown as AppException.
 */
package com.raltatec.ourphotoalbum.android.utils;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import com.raltatec.ourphotoalbum.android.utils.a.AppException;

public final class LineWriter implements Closeable{
	
	public final BufferedWriter writer;
	private LineWriter (BufferedWriter writer) {
		this.writer = writer;
	}
	
	public static LineWriter open(File file) {
		try {
			// The false flag truncates existing content instead of appending.
			BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(file, false));
			return new LineWriter(bufferedWriter);
		} catch (IOException e) {
			throw new AppException(e);
		}
	}
	
	@Override
	public final void close() {
		try {
			// Closing flushes text still in the buffer, so skipping it can lose the last lines.
			writer.close();
		} catch (IOException  e) {
			throw new AppException(e);
		}
	}
}
