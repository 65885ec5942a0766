package com.brilaro.wiz.pack;

import com.brilaro.wiz.Hash;
import com.brilaro.wiz.Node;
import com.brilaro.wiz.Options;
import com.brilaro.wiz.node.RawNode;
import com.brilaro.wiz.node.StatNode;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.slf4j.LoggerFactory;

/**
 * Manages multiple open pack files and is thread safe. It does not do any node cache or gc handling.
 */
public final class OpenPackFileCache {
	/**
	 * Readers may share the map under the read lock; any change to the map needs the write lock.
	 */
	private final ReentrantReadWriteLock openPackFilesLock = new ReentrantReadWriteLock();
	private final Map<String, PackFileReader> openPackFiles = new HashMap<>();
	private final Options opts;
	private final File root;


	public OpenPackFileCache(File root, Options opts) {
		this.opts = opts;
		this.root = root;
	}

	/**
	 * Evicts all open pack files. They will be closed.
	 */
	public void evict() {
		openPackFilesLock.writeLock().lock();
		try {
			for (PackFileReader reader : openPackFiles.values()) {
				try {
					// A failing close is only logged, so the remaining readers are still closed
					// and the map is always cleared.
					reader.close();
				} catch (IOException e) {
					LoggerFactory.getLogger(getClass()).warn("failed to close {}. Reason: {}", reader, e);
				}
			}
			openPackFiles.clear();
		} finally {
			openPackFilesLock.writeLock().unlock();
		}
	}

	/**
	 * Reads the node from the given pack file.
	 * The pack file is relative to the root.
	 *
	 * @param relativePackFile a relative path with slash separators without leading slash
	 * @param key              the node to read
	 * @return the Node
	 * @throws IOException
	 */
	public Node readFromPackFile(String relativePackFile, Hash key) throws IOException {

		// fast path
		openPackFilesLock.readLock().lock();
		try {
			// The read lock is released before the slow path, so another thread may open the same
			// file first; the slow path therefore checks the map again under the write lock.
			PackFileReader hit = openPackFiles.get(relativePackFile);
			if (hit != null) {
				return hit.readNode(key);
			}
		} finally {
			openPackFilesLock.readLock().unlock();
		}

		// slow path
		openPackFilesLock.writeLock().lock();
		try {
			PackFileReader open = openPackFiles.get(relativePackFile);
			if (open != null) {
				return open.readNode(key);
			}
			// At the limit one random entry is closed before the new one is added, so the map
			// never grows past getMaxOpenPackFiles.
			if (openPackFiles.size() >= opts.getMaxOpenPackFiles()) {
				// naive random eviction approach. this is still thread safe, because entire access path is locked.
				int evictAt = (int) (Math.random() * openPackFiles.size());
				String lastKey = new ArrayList<>(openPackFiles.keySet()).get(evictAt);
				// The evicted reader is closed while the write lock is held, so no fast path
				// reader can be using it.
				openPackFiles.remove(lastKey).close();
			}

			// open new packfile instance and put it to the cache
			File pf = new File(root, relativePackFile);
			PackFileReader hit = PackFileReader.open(opts, pf);
			openPackFiles.put(relativePackFile, hit);
			return hit.readNode(key);
		} finally {
			openPackFilesLock.writeLock().unlock();
		}

	}

	/**
	 * Reads the raw node from the given pack file.
	 *
	 * @param packFile the file to the pack file. Its name and the name of its parent dir will be used
	 *                 to resolve against the repository root.
	 * @param key      the node to read
	 * @param dst      the raw node to read into
	 * @return the raw node
	 * @throws IOException
	 */
	public RawNode readFromPackFile(File packFile, Hash key, RawNode dst) throws IOException {
		// For example, a file at repo/packs/ab/cd.pack resolves to "packs/ab/cd.pack" below the
		// root.
		return readFromPackFile("packs/" + packFile.getParentFile().getName() + "/" + packFile.getName(), key, dst);
	}

	/**
	 * Reads a raw node for the concrete pack file. It is thread safe and functions like {@link #readFromPackFile(String, Hash)}
	 *
	 * @throws IOException
	 */
	public RawNode readFromPackFile(String relativePackFile, Hash key, RawNode dst) throws IOException {
		// fast path
		openPackFilesLock.readLock().lock();
		try {
			PackFileReader hit = openPackFiles.get(relativePackFile);
			if (hit != null) {
				return hit.readRaw(key, dst);
			}
		} finally {
			openPackFilesLock.readLock().unlock();
		}

		// slow path
		openPackFilesLock.writeLock().lock();
		try {
			PackFileReader open = openPackFiles.get(relativePackFile);
			if (open != null) {
				return open.readRaw(key, dst);
			}
			if (openPackFiles.size() >= opts.getMaxOpenPackFiles()) {
				// naive random eviction approach. this is still thread safe, because entire access path is locked.
				int evictAt = (int) (Math.random() * openPackFiles.size());
				String lastKey = new ArrayList<>(openPackFiles.keySet()).get(evictAt);
				openPackFiles.remove(lastKey).close();
			}

			// open new packfile instance and put it to the cache
			File pf = new File(root, relativePackFile);
			PackFileReader hit = PackFileReader.open(opts, pf);
			openPackFiles.put(relativePackFile, hit);
			return hit.readRaw(key, dst);
		} finally {
			openPackFilesLock.writeLock().unlock();
		}
	}

	public StatNode readFromPackFile(String relativePackFile, Hash key, StatNode dst) throws IOException {
		// fast path
		openPackFilesLock.readLock().lock();
		try {
			PackFileReader hit = openPackFiles.get(relativePackFile);
			if (hit != null) {
				return hit.readStat(key, dst);
			}
		} finally {
			openPackFilesLock.readLock().unlock();
		}

		// slow path
		openPackFilesLock.writeLock().lock();
		try {
			PackFileReader open = openPackFiles.get(relativePackFile);
			if (open != null) {
				return open.readStat(key, dst);
			}
			if (openPackFiles.size() >= opts.getMaxOpenPackFiles()) {
				// naive random eviction approach. this is still thread safe, because entire access path is locked.
				int evictAt = (int) (Math.random() * openPackFiles.size());
				String lastKey = new ArrayList<>(openPackFiles.keySet()).get(evictAt);
				openPackFiles.remove(lastKey).close();
			}

			// open new packfile instance and put it to the cache
			File pf = new File(root, relativePackFile);
			PackFileReader hit = PackFileReader.open(opts, pf);
			openPackFiles.put(relativePackFile, hit);
			return hit.readStat(key, dst);
		} finally {
			openPackFilesLock.writeLock().unlock();
		}
	}

	/**
	 * Lock exclusively for write, which can be used to safely close open pack files
	 */
	public void lockWrite() {
		// While held, every read blocks, so pack files can be closed without a read in progress;
		// it must be paired with unlockWrite.
		openPackFilesLock.writeLock().lock();
	}

	public void unlockWrite() {
		openPackFilesLock.writeLock().unlock();
	}
}
