// Stand-in for the pd.pfranz.util library's StreamUtil, written from its callers in gub.*:
// resource streams, URL downloads, file checksums and objects turned into text and back.
package pd.pfranz.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.net.URL;
import java.util.Base64;
import java.util.zip.CRC32;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Objects become text as Base64 of their Java serialization, gzip-compressed first when
 * "compressed" is true (the forms without that flag do not compress). The text holds no commas
 * or spaces, and whitespace in it is ignored when it is read back. Classes are resolved through
 * the plugin class loader (system property "CustomClassLoader") when there is one, so objects of
 * plugin classes can be read. Only the program's own classes and the java.lang, java.util and
 * java.awt values they hold are read back; any other class in the text or file is refused.
 */
public class StreamUtil {
	private static final ObjectInputFilter OBJECT_CLASSES = ObjectInputFilter.Config.createFilter(
			"gub.**;pd.**;java.lang.*;java.util.*;java.awt.*;!*");

	public static InputStream getResourceStream(String name) {
		return ReaderUtil.getResourceStream(name);
	}

	/** A classpath resource when asResource is true, else a file. */
	public static InputStream getStream(String path, boolean asResource) throws IOException {
		if (!asResource) {
			return new FileInputStream(path);
		}
		InputStream in = ReaderUtil.getResourceStream(path);
		if (in == null) {
			throw new FileNotFoundException(path);
		}
		return in;
	}

	/** The body of a GET request; an HTTP error status throws IOException. */
	public static byte[] downloadUrl(String url) throws IOException {
		InputStream in = new URL(url).openStream();
		try {
			return in.readAllBytes();
		} finally {
			in.close();
		}
	}

	/** Saves the body of a GET request to a file; zipped means the body is gzip-compressed. */
	public static void downloadUrl(String url, String dest, boolean zipped) throws IOException {
		InputStream in = new BufferedInputStream(new URL(url).openStream());
		try {
			if (zipped) {
				in = new GZIPInputStream(in);
			}
			copyToFile(in, dest);
		} finally {
			in.close();
		}
	}

	/** The CRC-32 of a file's bytes, or 0 when it cannot be read. */
	public static long getCheckSum(String path) {
		CRC32 crc = new CRC32();
		try {
			InputStream in = new BufferedInputStream(new FileInputStream(path));
			try {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;) {
					crc.update(buf, 0, n);
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return 0;
		}
		return crc.getValue();
	}

	public static void copyFile(String from, String to) throws IOException {
		InputStream in = new FileInputStream(from);
		try {
			copyToFile(in, to);
		} finally {
			in.close();
		}
	}

	/** Cuts a string into pieces of at most size characters. */
	public static String[] splitString(String str, int size) {
		String[] parts = new String[(str.length() + size - 1) / size];
		for (int i = 0; i < parts.length; i++) {
			parts[i] = str.substring(i * size, Math.min(str.length(), (i + 1) * size));
		}
		return parts;
	}

	public static void streamObjectToFile(Object obj, String path, boolean compressed) throws IOException {
		OutputStream out = new BufferedOutputStream(new FileOutputStream(path));
		try {
			out.write(toBytes(obj, compressed));
		} finally {
			out.close();
		}
	}

	public static Object streamFileToObject(String path, boolean compressed) throws IOException {
		InputStream in = new FileInputStream(path);
		try {
			return fromBytes(in.readAllBytes(), compressed);
		} catch (ClassNotFoundException e) {
			throw new IOException(e.toString());
		} finally {
			in.close();
		}
	}

	/** Returns null when the object cannot be serialized. */
	public static String streamObjectToString(Object obj) {
		return streamObjectToString(obj, false);
	}

	public static String streamObjectToString(Object obj, boolean compressed) {
		try {
			return Base64.getEncoder().encodeToString(toBytes(obj, compressed));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Returns null when the text does not hold an object. */
	public static Object streamStringToObject(String str) {
		return streamStringBufferToObject(new StringBuffer(str), false);
	}

	public static Object streamStringBufferToObject(StringBuffer buf) {
		return streamStringBufferToObject(buf, false);
	}

	public static Object streamStringBufferToObject(StringBuffer buf, boolean compressed) {
		try {
			return fromBytes(Base64.getMimeDecoder().decode(buf.toString()), compressed);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** A deep copy made by serializing the object and reading it back; null on failure. */
	public static Object cloneViaSerialization(Object obj) {
		try {
			return fromBytes(toBytes(obj, false), false);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static byte[] toBytes(Object obj, boolean compressed) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		OutputStream out = compressed ? new GZIPOutputStream(bytes) : (OutputStream) bytes;
		ObjectOutputStream oos = new ObjectOutputStream(out);
		oos.writeObject(obj);
		oos.close();
		return bytes.toByteArray();
	}

	private static Object fromBytes(byte[] data, boolean compressed) throws IOException, ClassNotFoundException {
		InputStream in = new ByteArrayInputStream(data);
		if (compressed) {
			in = new GZIPInputStream(in);
		}
		ObjectInputStream ois = new ObjectInputStream(in) {
			protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				Object loader = System.getProperties().get("CustomClassLoader");
				if (loader instanceof ClassLoader) {
					try {
						return Class.forName(desc.getName(), false, (ClassLoader) loader);
					} catch (ClassNotFoundException e) {
						// fall back to the default lookup
					}
				}
				return super.resolveClass(desc);
			}
		};
		ois.setObjectInputFilter(OBJECT_CLASSES);
		try {
			return ois.readObject();
		} finally {
			ois.close();
		}
	}

	/** Writes the rest of the stream into the file; the stream stays open. */
	private static void copyToFile(InputStream in, String dest) throws IOException {
		OutputStream out = new FileOutputStream(dest);
		try {
			in.transferTo(out);
		} finally {
			out.close();
		}
	}
}
