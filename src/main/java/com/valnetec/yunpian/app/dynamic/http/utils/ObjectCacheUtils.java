/*
 * Saves one object to a file with Java serialization and reads it back. cacheObject creates
 * missing parent directories, writes the object and deletes the file if writing fails; readObj
 * returns null when the file is absent or cannot be read or deserialized. Both methods close their
 * streams in finally and log I/O errors instead of rethrowing them, so callers see failure only as
 * a missing file or a null result.
 */
package com.valnetec.yunpian.app.dynamic.http.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

public class ObjectCacheUtils {

	public static void cacheObject(String filePath, Object object) {
		// A null object is ignored, leaving any existing file untouched.
		if (object != null) {
			File file = new File(filePath);
			File fileDir = file.getParentFile();
			if (fileDir != null) {
				if (!fileDir.exists() || !fileDir.isDirectory())
					fileDir.mkdirs();
			} else
				throw new IllegalArgumentException("file directory error");

			ObjectOutputStream objectOutputStream = null;
			FileOutputStream outputStream = null;
			try {
				outputStream = new FileOutputStream(file);
				objectOutputStream = new ObjectOutputStream(outputStream);
				objectOutputStream.writeObject(object);
			} catch (Exception e) {
				e.printStackTrace();
				// Removes the partly written file so a later readObj does not meet a truncated
				// stream.
				file.delete();
			} finally {
				if (objectOutputStream != null)
					try {
						// Closing the object stream also closes the file stream beneath it, so the
						// second close has nothing left to release.
						objectOutputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				if (outputStream != null)
					try {
						outputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
			}
		}
	}

	public static Object readObj(String filePath) {
		File file = new File(filePath);
		Object object = null;
		FileInputStream inputStream = null;
		ObjectInputStream objectInputStream = null;
		if (file.exists()) {

			try {
				inputStream = new FileInputStream(file);
				objectInputStream = new ObjectInputStream(inputStream);
				// The caller must cast the result to the type that was written.
				object = objectInputStream.readObject();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} finally {
				if (objectInputStream != null)
					try {
						objectInputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				if (inputStream != null)
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}

			}
		}
		return object;
	}

}
