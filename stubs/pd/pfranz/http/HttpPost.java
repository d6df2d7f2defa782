// Stand-in for the pd.pfranz.http library's HttpPost, written from its callers in gub.*:
// sends a form as a multipart/form-data POST request.
package pd.pfranz.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

public class HttpPost {
	/**
	 * Posts each entry of params as a form field; a java.io.File value is sent as a file upload
	 * under its file name, any other value as its text (UTF-8). An HTTP error status throws
	 * IOException.
	 */
	public static void post(String url, Hashtable params) throws IOException {
		String boundary = "----pfranz" + Long.toHexString(System.currentTimeMillis());
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = conn.getOutputStream();
		for (Enumeration keys = params.keys(); keys.hasMoreElements();) {
			String name = (String) keys.nextElement();
			Object value = params.get(name);
			String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\"";
			if (value instanceof File) {
				File file = (File) value;
				out.write((head + "; filename=\"" + file.getName()
						+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				InputStream in = new FileInputStream(file);
				try {
					in.transferTo(out);
				} finally {
					in.close();
				}
			} else {
				out.write((head + "\r\n\r\n" + value).getBytes("UTF-8"));
			}
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.close();
		InputStream in = conn.getInputStream();
		while (in.read() >= 0) {
		}
		in.close();
	}
}
