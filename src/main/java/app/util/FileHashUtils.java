package app.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * File helpers: MD5 of bytes or files (lower-case hex, the form the server keys files by),
 * whole-file reads, copy, delete and name/extension parts of a path.
 */
public class FileHashUtils {

	/** MD5 of the given bytes as 32 lower-case hex chars. */
	public static String md5(byte[] data) throws NoSuchAlgorithmException {
		// MD5 must be provided by every Java platform, so getInstance does not fail in practice.
		MessageDigest digest = MessageDigest.getInstance("MD5");
		return toHex(digest.digest(data));
	}

	/** MD5 of a file's content as 32 lower-case hex chars, read in blocks. */
	public static String getFileMd5(String filePath) throws IOException, NoSuchAlgorithmException {
		MessageDigest digest = MessageDigest.getInstance("MD5");
		try (InputStream in = new FileInputStream(filePath)) {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1)
				digest.update(buf, 0, n);
		}
		return toHex(digest.digest());
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes)
			sb.append(String.format("%02x", b & 0xff));
		return sb.toString();
	}

	public static byte[] readFileBytes(File file) throws IOException {
		try (InputStream in = new FileInputStream(file)) {
			byte[] data = new byte[(int) file.length()];
			int off = 0, n;
			// read may return fewer bytes than asked, so it loops until the array is full or the
			// stream ends.
			while (off < data.length && (n = in.read(data, off, data.length - off)) != -1)
				off += n;
			return data;
		}
	}

	/** Copies src to dest (dest is replaced); true when done. */
	public static boolean copyFile(File src, File dest) throws IOException {
		File parent = dest.getParentFile();
		if (parent != null && !parent.exists())
			parent.mkdirs();
		try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1)
				out.write(buf, 0, n);
		}
		// Returns true whenever the copy finishes. Any failure throws instead.
		return true;
	}

	/** Deletes the file at the path if it exists; true when it is gone. */
	public static boolean deleteFile(String filePath) {
		if (filePath == null)
			return false;
		File f = new File(filePath);
		// A path that does not exist counts as deleted and returns true.
		return !f.exists() || f.delete();
	}

	/** Last part of a path: "a/b/c.jpg" gives "c.jpg". */
	public static String getFileName(String filePath) {
		if (filePath == null)
			return null;
		// Both '/' and '\' count as separators. With neither, i is -1 and the whole string is
		// returned.
		int i = Math.max(filePath.lastIndexOf('/'), filePath.lastIndexOf('\\'));
		return filePath.substring(i + 1);
	}

	/** Extension without the dot ("c.JPG" gives "JPG"), or null when the name has none. */
	public static String getFileExtension(String fileName) {
		String name = getFileName(fileName);
		if (name == null)
			return null;
		int i = name.lastIndexOf('.');
		// A trailing dot gives null. For example, "a." gives null and ".bashrc" gives "bashrc".
		return i < 0 || i == name.length() - 1 ? null : name.substring(i + 1);
	}
}
