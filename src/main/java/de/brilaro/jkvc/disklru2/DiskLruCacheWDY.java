package de.brilaro.jkvc.disklru2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import io.Streams;

/**
 * A disk cache of entries with named values, bounded in bytes: when it grows past its size, the
 * entries used least recently are dropped. Each entry is a directory holding one file per value;
 * an edit writes into a copy of the entry that replaces it on commit, so readers never see half
 * an edit. The order of use survives a restart through the directories' modification times.
 */
public final class DiskLruCacheWDY {
	private static final String TMP_SUFFIX = ".tmp";
	/** Before a value's name in its file's name, so that the empty name names a file too. */
	private static final String VALUE_PREFIX = "=";

	private final File directory;
	private final long maxSize;
	/** key -> size in bytes, in order of use (eldest first) */
	private final LinkedHashMap<String, Long> entries = new LinkedHashMap<>(16, 0.75f, true);
	private final Set<String> editing = new HashSet<>();
	private long size;

	private DiskLruCacheWDY(File directory, long maxSize) {
		this.directory = directory;
		this.maxSize = maxSize;
	}

	public static DiskLruCacheWDY open(File directory, int appVersion, long maxSize) throws IOException {
		if (!directory.isDirectory() && !directory.mkdirs()) {
			throw new IOException("cannot create " + directory);
		}
		DiskLruCacheWDY cache = new DiskLruCacheWDY(directory, maxSize);
		File[] dirs = directory.listFiles(File::isDirectory);
		if (dirs != null) {
			Arrays.sort(dirs, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
			for (File dir : dirs) {
				if (dir.getName().endsWith(TMP_SUFFIX)) {
					deleteTree(dir);
				} else {
					long s = sizeOf(dir);
					cache.entries.put(dir.getName(), s);
					cache.size += s;
				}
			}
		}
		cache.trimToSize();
		return cache;
	}

	/** An editor for the entry of key (starting from its values), or null while another edit of it is open. */
	public synchronized Editor edit(String key) throws IOException {
		if (editing.contains(key)) {
			return null;
		}
		File tmp = new File(directory, key + TMP_SUFFIX);
		deleteTree(tmp);
		if (!tmp.mkdirs()) {
			throw new IOException("cannot create " + tmp);
		}
		File current = new File(directory, key);
		File[] files = current.listFiles();
		if (files != null) {
			for (File f : files) {
				Files.copy(f.toPath(), new File(tmp, f.getName()).toPath());
			}
		}
		editing.add(key);
		return new Editor(key, tmp);
	}

	/** A snapshot of the entry of key, or null when there is none. */
	public synchronized Snapshot get(String key) throws IOException {
		File dir = new File(directory, key);
		if (!entries.containsKey(key) || !dir.isDirectory()) {
			return null;
		}
		entries.get(key);
		dir.setLastModified(System.currentTimeMillis());
		return new Snapshot(dir);
	}

	public synchronized boolean remove(String key) throws IOException {
		Long s = entries.remove(key);
		if (s == null) {
			return false;
		}
		size -= s;
		deleteTree(new File(directory, key));
		return true;
	}

	public synchronized void removeAll() throws IOException {
		for (String key : new ArrayList<>(entries.keySet())) {
			if (!editing.contains(key)) {
				remove(key);
			}
		}
	}

	/** Nothing is buffered: every commit is on disk already. */
	public void flush() throws IOException {
	}

	public synchronized void close() throws IOException {
		editing.clear();
	}

	public synchronized long size() {
		return size;
	}

	private synchronized void completeEdit(Editor editor, boolean success) throws IOException {
		editing.remove(editor.key);
		if (!success) {
			deleteTree(editor.dir);
			return;
		}
		File target = new File(directory, editor.key);
		Long old = entries.remove(editor.key);
		if (old != null) {
			size -= old;
		}
		deleteTree(target);
		if (!editor.dir.renameTo(target)) {
			throw new IOException("cannot commit " + editor.key);
		}
		long s = sizeOf(target);
		entries.put(editor.key, s);
		size += s;
		trimToSize();
	}

	private void trimToSize() throws IOException {
		Iterator<Map.Entry<String, Long>> it = entries.entrySet().iterator();
		while (size > maxSize && it.hasNext()) {
			Map.Entry<String, Long> eldest = it.next();
			if (editing.contains(eldest.getKey())) {
				continue;
			}
			size -= eldest.getValue();
			it.remove();
			deleteTree(new File(directory, eldest.getKey()));
		}
	}

	private static long sizeOf(File dir) {
		long s = 0;
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				s += f.length();
			}
		}
		return s;
	}

	private static void deleteTree(File f) throws IOException {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				deleteTree(c);
			}
		}
		if (f.exists() && !f.delete()) {
			throw new IOException("cannot delete " + f);
		}
	}

	/** Writes the values of one entry; nothing is visible before commit. */
	public final class Editor {
		private final String key;
		private final File dir;
		private boolean hasErrors;
		private boolean done;

		private Editor(String key, File dir) {
			this.key = key;
			this.dir = dir;
		}

		private void setText(String name, String text) throws IOException {
			Files.write(new File(dir, VALUE_PREFIX + name).toPath(), text.getBytes(StandardCharsets.UTF_8));
		}

		public void set(String name, String value) throws IOException {
			setText(name, value);
		}

		public void set(String name, long value) throws IOException {
			setText(name, Long.toString(value));
		}

		public void set(String name, double value) throws IOException {
			setText(name, Double.toString(value));
		}

		public void set(String name, boolean value) throws IOException {
			setText(name, Boolean.toString(value));
		}

		/** A stream for the value of name; a failing write makes the commit fail. */
		public OutputStream newOutputStream(String name) throws IOException {
			return new FaultHidingOutputStream(new FileOutputStream(new File(dir, VALUE_PREFIX + name)));
		}

		/** Makes the values visible; fails (and drops them) if one of their streams failed. */
		public void commit() throws IOException {
			if (done) {
				throw new IllegalStateException("edit of " + key + " already completed");
			}
			done = true;
			if (hasErrors) {
				completeEdit(this, false);
				throw new IOException("writing " + key + " failed");
			}
			completeEdit(this, true);
		}

		public void abort() throws IOException {
			if (!done) {
				done = true;
				completeEdit(this, false);
			}
		}

		/** Records write failures instead of throwing them, for commit to act on. */
		public class FaultHidingOutputStream extends FilterOutputStream {
			private final FileOutputStream delegate;

			private FaultHidingOutputStream(FileOutputStream delegate) {
				super(delegate);
				this.delegate = delegate;
			}

			public FileOutputStream getDelegate() {
				return delegate;
			}

			@Override
			public void write(int b) {
				try {
					delegate.write(b);
				} catch (IOException e) {
					hasErrors = true;
				}
			}

			@Override
			public void write(byte[] b, int off, int len) {
				try {
					delegate.write(b, off, len);
				} catch (IOException e) {
					hasErrors = true;
				}
			}

			@Override
			public void flush() {
				try {
					delegate.flush();
				} catch (IOException e) {
					hasErrors = true;
				}
			}

			@Override
			public void close() {
				try {
					delegate.close();
				} catch (IOException e) {
					hasErrors = true;
				}
			}
		}
	}

	/** The values of an entry as they were when it was read; close it when done. */
	public static final class Snapshot implements AutoCloseable {
		private final File dir;
		private final List<InputStream> streams = new ArrayList<>();
		/** The values' files are opened when the snapshot is taken, so a later commit or removal of the entry does not change them. */
		private final Map<String, InputStream> values = new HashMap<>();

		private Snapshot(File dir) throws IOException {
			this.dir = dir;
			File[] files = dir.listFiles();
			if (files != null) {
				try {
					for (File f : files) {
						InputStream in = new FileInputStream(f);
						streams.add(in);
						values.put(f.getName(), in);
					}
				} catch (IOException e) {
					close();
					throw e;
				}
			}
		}

		public long getLong(String name) throws IOException {
			InputStream in = getInputStream(name);
			if (in == null) {
				throw new IOException("no value " + name);
			}
			try {
				return Long.parseLong(new String(Streams.readFully(in), StandardCharsets.UTF_8).trim());
			} catch (NumberFormatException e) {
				throw new IOException("value " + name + " is no long", e);
			}
		}

		/** The stream of the value of name (the same one on each call), or null when the entry has none. */
		public synchronized InputStream getInputStream(String name) {
			return values.get(VALUE_PREFIX + name);
		}

		@Override
		public synchronized void close() {
			for (InputStream in : streams) {
				try {
					in.close();
				} catch (IOException e) {
					// closing a read stream can't lose data
				}
			}
			streams.clear();
		}
	}
}
