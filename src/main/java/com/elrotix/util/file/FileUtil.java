/*
 * Reads a whole input stream into a byte array in 8192-byte chunks and closes the stream even when
 * a read throws.
 */
package com.elrotix.util.file;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {

	/**
	 * Reads the stream to its end and closes it.
	 */
	public static final byte[] getBytes(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			// read returns -1 only at end of stream, and each n may be smaller than the buffer.
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
