/*
 * Helpers that read one object from a stream, or write one Serializable object to a stream, using
 * standard Java serialization. Each call wraps the given stream for one object and then closes the
 * wrapper, which also closes the caller's stream.
 */
package com.raltatec.ourphotoalbum.android.utils;

import com.raltatec.ourphotoalbum.android.utils.a.AppException;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

public final class SerializationUtil {

    @SuppressWarnings("unchecked")
    public static <T> T readObject(final InputStream iStream) throws IOException {
        ObjectInputStream inputStream = null;
        try {
            // Building the ObjectInputStream reads the serialization header at once, so a bad or
            // empty stream fails here with an IOException that reaches the caller.
            inputStream = new ObjectInputStream(iStream);
            // The cast is unchecked, so the caller's expected type decides T.
            return (T) inputStream.readObject();
        } catch (ClassCastException | ClassNotFoundException exception) {
            throw new AppException(exception);
        } finally {
            // Errors while closing are dropped so that they do not hide the result or the original
            // exception.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ex) {
                    // Ignore
                }
            }
        }
    }

    public static void writeObject(Serializable object, OutputStream oStream) {
        ObjectOutputStream outputStream = null;
        // Unlike readObject, this method declares no checked exception; any IOException from
        // writing the header or the object is rethrown as an unchecked AppException.
        try {
            outputStream = new ObjectOutputStream(oStream);
            outputStream.writeObject(object);
        } catch (IOException exception) {
            throw new AppException(exception);
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ex) {
                    //ignore
                }
            }
        }
    }
}
