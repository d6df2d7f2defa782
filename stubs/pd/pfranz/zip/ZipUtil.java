// Stand-in for the pd.pfranz.zip library's ZipUtil, written from its callers in gub.*.
package pd.pfranz.zip;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtil {
	/** Writes a zip archive holding files[i] under the name entryNames[i]; missing files are left out. */
	public static void zipFiles(String zipPath, String[] files, String[] entryNames) throws IOException {
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipPath));
		try {
			for (int i = 0; i < files.length; i++) {
				if (!new File(files[i]).isFile()) {
					continue;
				}
				zip.putNextEntry(new ZipEntry(entryNames[i]));
				InputStream in = new FileInputStream(files[i]);
				try {
					in.transferTo(zip);
				} finally {
					in.close();
				}
				zip.closeEntry();
			}
		} finally {
			zip.close();
		}
	}
}
