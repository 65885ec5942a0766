/*
 * Static file helpers. They wrap the Filesystem singleton for create, delete and rename, split
 * names at the last dot, list files recursively with exclusions, and pack or unpack zip archives
 * with progress. Packing first lists every regular file below a directory and sums their lengths.
 * It then writes each file as an entry named relative to that directory and reports bytes done
 * over that total to a ProgressCallback. Unpacking takes its total from the caller
 * (getZipTotalUncompressedSize can supply it) and checks each entry path against the destination.
 */
package de.brilaro.core.io;

import de.brilaro.core.io.files.Filesystem;
import de.brilaro.core.lang.ProgressCallback;
import de.brilaro.core.lang.RefLong;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class UtilFile {

	public static boolean mkDirs(File f) {
		return Filesystem.getInstance().mkDirs(f);
	}

	public static boolean delete(File f) {
		return Filesystem.getInstance().delete(f);
	}

	public static boolean deleteRecursive(File f) {
		return Filesystem.getInstance().deleteRecursive(f);
	}

	/**
	 * Turns the boolean result of the Filesystem rename into an IOException that names both paths,
	 * so a failed move cannot pass unnoticed.
	 */
	public static void verifiedRename(File from, File to) throws IOException {
		if (!Filesystem.getInstance().rename(from, to)) {
			throw new IOException("not able to rename "
					+ from
					+ " into "
					+ to);
		}
	}

	/**
	 * Returns the tail from the last dot on, dot included, so "archive.tar.gz" gives ".gz". Null
	 * or a name without a dot gives an empty string.
	 */
	public static String getExt(String src) {
		if (src == null) {
			return "";
		}

		int i = src.lastIndexOf('.');
		if (i == -1) {
			return "";
		}
		return src.substring(i);

	}

	/**
	 * Counterpart of getExt: "archive.tar.gz" gives "archive.tar", a name without a dot comes back
	 * whole, and null gives an empty string.
	 */
	public static String getName(String src) {
		if (src == null) {
			return "";
		}

		int i = src.lastIndexOf('.');
		if (i == -1) {
			return src;
		}
		return src.substring(0, i);
	}

	public static void transfer(InputStream in, File destination)
			throws IOException {
		Filesystem.getInstance().writeToFile(in, destination);
	}

	/**
	 * Returns a new list of the regular files below path at any depth; directories themselves are
	 * never added. A directory named in exceptionFiles is skipped together with everything under
	 * it.
	 */
	public static List<File> createFileList(File path,
			List<File> exceptionFiles, List<String> exceptionExtensions) {
		List<File> files = new ArrayList<File>();
		internalFileList(path, exceptionFiles, files, exceptionExtensions);
		return files;
	}

	private static void internalFileList(File path,
			List<File> exceptionFiles, List<File> files,
			List<String> exceptionExtensions) {
		// listFiles returns null when path is not a readable directory, which ends this branch
		// with nothing added.
		File[] list = path.listFiles();
		if (list == null)
			return;
		for (File f : list) {
			// Matching uses File.equals, so an exception entry must use the same path form as the
			// listed child.
			if (exceptionFiles.contains(f)) {
				continue;
			}
			if (f.isDirectory()) {
				internalFileList(f, exceptionFiles, files, exceptionExtensions);
			} else {
				boolean accept = true;
				for (String ex : exceptionExtensions) {
					// Extensions are compared as plain suffixes of the absolute path, so "tmp"
					// without a dot would also exclude "backuptmp".
					if (f.getAbsolutePath().endsWith(ex)) {
						accept = false;
						break;
					}
				}
				if (accept) {
					files.add(f);
				}
			}
		}

	}

	/**
	 * Packs every file below sourceDir without compression. The sizes summed here are the progress
	 * denominator, and callback must not be null because zip calls it unconditionally.
	 */
	public static void zipDirectory(File sourceDir, File targetZip,
			ProgressCallback<Float> callback) throws IOException {
		List<File> files = createFileList(sourceDir, new ArrayList<File>(0),
				new ArrayList<String>());
		long total[] = new long[] { 0 };
		for (File f : files) {
			if (f.isDirectory()) {
				addFileSize(f, total);
			} else {
				total[0] += f.length();
			}
		}
		RefLong count = new RefLong();
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(targetZip));
		try {
			// STORED entries need their size and CRC before putNextEntry, which is why zip reads
			// each file twice: once in getCRC32 and once for its bytes.
			zos.setMethod(ZipOutputStream.STORED);
			zip(sourceDir, sourceDir, zos, callback, count, total[0]);
		} catch (InterruptedException e) {
			zos.close();
			targetZip.delete();
		} finally {
			zos.close();
		}
	}

	private static void addFileSize(File parent, long[] total) {
		File[] list = parent.listFiles();
		if (list == null) {
			return;
		}
		for (File f : list) {
			if (f.isDirectory()) {
				addFileSize(f, total);
			} else {
				total[0] += f.length();
			}
		}
	}

	/**
	 * Same as the other zipDirectory, but entries are DEFLATED. Files ending in any of the
	 * suffixes are left out of both the size total and the archive.
	 */
	public static void zipDirectory(File sourceDir, File targetZip, ProgressCallback<Float> callback, List<String> suffixes) throws IOException {
		List<File> files = createFileList(sourceDir, new ArrayList<File>(0),
                suffixes);
		long total[] = new long[] { 0 };
		for (File f : files) {
			if (f.isDirectory()) {
				addFileSize(f, total);
			} else {
				total[0] += f.length();
			}
		}
		RefLong count = new RefLong();
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(targetZip));
		try {
			zos.setMethod(ZipOutputStream.DEFLATED);
			zip(sourceDir, sourceDir, zos, callback, count, total[0], suffixes);
		} catch (InterruptedException e) {
			zos.close();
			targetZip.delete();
		} finally {
			zos.close();
		}
	}

	/**
	 * file is the directory to pack now; offset is the root whose path is cut from entry names.
	 */
	private static final void zip(File file, File offset, ZipOutputStream zos,
			ProgressCallback<Float> callback, RefLong done, long total)
			throws IOException, InterruptedException {
        zip(file, offset, zos, callback, done, total, new ArrayList<String>(0));
    }

	private static final void zip(File file, File offset, ZipOutputStream zos,
							ProgressCallback<Float> callback, RefLong done, long total, List<String> suffixes)
			throws IOException, InterruptedException {
		List<File> files = createFileList(file, new ArrayList<File>(0),suffixes);
		if (files == null) {
			return;
		}
		byte[] chunk = new byte[1024 * 32];
		for (File f : files) {
			if (f.isDirectory()) {
				zip(f, offset, zos, callback, done, total, suffixes);
			} else {
				FileInputStream fis = new FileInputStream(f);
				try {
					// The entry name is the path below offset: with offset "/data/src" and file
					// "/data/src/a/b.txt" it is "a/b.txt", and the +1 drops the separator.
					ZipEntry zipEntry = new ZipEntry(f.getPath().substring(
							offset.getPath().length() + 1));
					zipEntry.setSize(f.length());
					zipEntry.setCrc(getCRC32(f));
					zos.putNextEntry(zipEntry);

					int read = 0;
					while ((read = fis.read(chunk)) != -1) {
						zos.write(chunk, 0, read);
					}

					// done is shared by all recursive calls, so the reported fraction rises over
					// the whole archive, e.g. 3000 of 12000 bytes gives 0.25.
					done.set(done.get() + f.length());
					callback.notifyProgress((float) (done.get())
							/ (float) (total));
				} finally {
					fis.close();
				}
				// Interruption is checked only after a whole entry is written and its file closed.
				if (callback.isInterrupted()) {
					throw new InterruptedException();
				}
			}

		}
	}

	/**
	 * Reads the whole file and returns its CRC-32 as an unsigned value in a long, the form
	 * ZipEntry.setCrc takes.
	 */
	public static long getCRC32(File file) throws IOException {
		InputStream inputStream = new BufferedInputStream(new FileInputStream(
				file));
		CRC32 crc = new CRC32();
		int len = 0;
		byte[] buf = new byte[1024 * 64];
		while ((len = inputStream.read(buf)) > 0) {
			crc.update(buf, 0, len);
		}
		inputStream.close();
		return crc.getValue();
	}

	/**
	 * Sums the declared uncompressed size of every entry; the result fits the totalSize parameter
	 * of unzip.
	 */
	public static final long getZipTotalUncompressedSize(File zip)
			throws IOException {
		long res = 0;
		ZipFile zipFile = new ZipFile(zip);
		try {
			Enumeration<? extends ZipEntry> e = zipFile.entries();
			while (e.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) e.nextElement();
				res += entry.getSize();
			}
		} finally {
			zipFile.close();
		}
		return res;
	}

	/**
	 * Extracts every entry below destinationDir; callback may be null here. Progress is the bytes
	 * written so far across all entries, divided by totalSize.
	 */
	public static final void unzip(File zipFile, File destinationDir,
			long totalSize, ProgressCallback<Float> callback)
			throws IOException, InterruptedException {
		ZipFile zip = new ZipFile(zipFile);
		try {
			long counter = 0;
			String destPath = destinationDir.getCanonicalPath();
			Enumeration<?> e = zip.entries();
			while (e.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) e.nextElement();
				File destFile = new File(destinationDir, entry.getName());
				// reject entries that would be written outside the destination directory
				String entryPath = destFile.getCanonicalPath();
				// Canonical paths resolve ".." and links, so this compares real locations;
				// appending the separator stops "/out" from accepting "/outside".
				if (!entryPath.equals(destPath)
						&& !entryPath.startsWith(destPath + File.separator)) {
					throw new IOException("zip entry outside of target directory: "
							+ entry.getName());
				}
				// create the parent directory structure if needed
				if (entry.isDirectory()) {
					if (!destFile.exists()) {
						destFile.mkdirs();
					}
					continue;
				}

				// A file entry may appear without a directory entry of its own, so its parents are
				// created here too.
				if (!destFile.getParentFile().exists()) {
					destFile.getParentFile().mkdirs();
				}
				InputStream in = zip.getInputStream(entry);
				try {
					OutputStream out = new FileOutputStream(destFile);
					try {
						byte[] buffer = new byte[8192];
						int read;
						while (-1 != (read = in.read(buffer))) {
							out.write(buffer, 0, read);
							counter += read;
							if (callback != null) {
								callback.notifyProgress((float) (counter)
										/ (float) (totalSize));
							}
						}

						// The streams are closed and set to null before the interrupt check, so
						// the file is complete on disk and the finally blocks do not close them
						// again.
						in.close();
						in = null;
						out.close();
						out = null;

						if (callback != null && callback.isInterrupted()) {
							throw new InterruptedException();
						}
					} finally {
						if (out != null) {
							out.close();
						}
					}
				} finally {
					if (in != null) {
						in.close();
					}
				}
			}
		} finally {
			zip.close();
		}
	}
}
