/*
 * Closes a reader when one is given, logging a close failure instead of rethrowing it.
 */
package com.rensara.utils;

import java.io.IOException;
import java.io.Reader;

public class IOUtils {

	public static void closeReader(Reader reader) {
		if (reader != null) {
			try {
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
