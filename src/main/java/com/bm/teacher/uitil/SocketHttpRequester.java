/*
 * Writes a multipart/form-data body by hand: each plain field becomes a text part, then each
 * FormFile becomes a part whose bytes are copied through one 8 KB buffer, then a closing delimiter
 * ends the body. The response code is read only after the output stream is closed.
 */
package com.bm.teacher.uitil;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Uploads plain fields and files as one multipart/form-data POST. It blocks, so callers run it off
 * the UI thread.
 */
public class SocketHttpRequester {

	/** True when the server answers 200. */
	public static boolean post(String path, Map<String, String> params, FormFile[] files) throws Exception {
		// Every delimiter below is built from this one value, and it must match the boundary named
		// in the Content-Type header.
		String boundary = "----bmteacher" + System.currentTimeMillis();
		HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = conn.getOutputStream();
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
						+ "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
			}
			byte[] buffer = new byte[8192];
			for (FormFile f : files) {
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f.parameterName
						+ "\"; filename=\"" + f.fileName + "\"\r\nContent-Type: " + f.contentType + "\r\n\r\n")
						.getBytes("UTF-8"));
				InputStream in = new FileInputStream(f.file);
				try {
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
					}
				} finally {
					in.close();
				}
				// CRLF ends the file's bytes so that the next delimiter starts on its own line.
				out.write("\r\n".getBytes("UTF-8"));
			}
			out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		} finally {
			out.close();
		}
		try {
			// Any status but 200 gives false, while I/O failures reach the caller as exceptions.
			return conn.getResponseCode() == HttpURLConnection.HTTP_OK;
		} finally {
			conn.disconnect();
		}
	}
}
