package com.brilaro.wiz;

import com.brilaro.wiz.node.NodeIndex;
import com.brilaro.wiz.node.NodeWizMeta;
import com.brilaro.wiz.pack.PackFileReader;
import com.brilaro.wiz.pack.PackFileWriter;
import com.brilaro.wiz.root.Head;
import com.brilaro.wiz.root.Tag;
import com.brilaro.wiz.root.TagList;

import io.Files;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

import org.slf4j.LoggerFactory;

import std.Panic;
import std.RefObject;

public class Archive {
	/**
	 * Tries to load the given file as a pack file and returns true, if succeeded.
	 *
	 * @param path the file to check.
	 */
	public static boolean isArchive(Options options, File path) {
		// Any IOException while opening or checking the file turns into false and a debug log
		// entry.
		try {
			PackFileReader reader = PackFileReader.open(options, path);
			try {

				RefObject<NodeIndex.IndexEntry> lastWizMeta = new RefObject<>();
				reader.forEach(t -> {
					if (!t.isDeleted() && t.getType() == NodeType.WizMeta) {
						// When there are several live WizMeta entries, the one at the highest
						// offset is taken as the latest.
						if (lastWizMeta.get() == null || lastWizMeta.get().getOffset() < t.getOffset()) {
							lastWizMeta.set(t);
						}
					}
					return VisitResult.Continue;
				});

				if (lastWizMeta.get() == null) {
					throw new IOException("the pack file does not contain 'NodeWizMeta' which is needed to rebuild a repository");
				}

				// verify without error
				NodeWizMeta wizMeta = (NodeWizMeta) reader.readNode(lastWizMeta.get().getHash());
				// The result is not used; the call only checks that the metadata can be decoded.
				wizMeta.getWizMeta();
			} finally {
				reader.close();
			}
			return true;
		} catch (IOException e) {
			LoggerFactory.getLogger(Archive.class).debug("not an awiz archive: {}. Reason: {}", path, e.toString());
		}
		return false;
	}

	/**
	 * Creates this wiz.dir into a pack file, which is also a valid wiz.dir per definition, within the same physical
	 * directory.
	 *
	 * @param p the path to an existing wiz.dir on filesystem.
	 */
	public static File asArchiveInPlace(Options options, File p) throws IOException {
		Wiz wiz = Wiz.createOrOpen(options, p);
		try {
			// Repacking to a single appended file is expected to leave one pack holding all
			// content, which the loop below picks as the largest file.
			wiz.repack(Repack.toSingleFileAppend());
			List<File> packFiles = Files.listRecursive(new File(p, "packs"));
			File mRes = null;
			for (File file : packFiles) {
				if (!file.isDirectory()) {
					if (mRes == null || mRes.length() < file.length()) {
						mRes = file;
					}
				}
			}

			if (mRes == null) {
				// Only reached if no pack file exists after the repack.
				throw new Panic();
			}

			PackFileWriter writer = PackFileWriter.append(wiz.getOptions(), mRes);
			try {
				NodeWizMeta.WizMeta wizMeta = NodeWizMeta.WizMeta.create(wiz);
				// The metadata is appended to the pack itself so that asWiz can rebuild heads and
				// tags from the archive alone.
				writer.writeWizMeta(wizMeta);
			} finally {
				writer.close();
			}

			// rename the largest pack file to the archive
			File goal = new File(p, "archive.awiz");
			Files.move(mRes, goal, Files.MoveOption.MoveOrReplace);

			// finally delete everything except archive
			for (File file : Files.listChildren(p)) {
				if (!file.equals(goal)) {
					Files.delete(file);
				}
			}

			return goal;
		} finally {
			wiz.close();
		}

	}

	/**
	 * Creates a copy of this wiz.dir to a pack file, with the new ".awiz" extension.
	 *
	 * @param dst the destination. Will be overwritten. Must not be inside the folder of the source wiz.
	 */
	public static void asArchive(Wiz wiz, File dst) throws IOException {
		// The random suffix keeps concurrent conversions into the same directory from colliding.
		File tmpNodePackFile = new File(dst.getParentFile(), "nodes.pack." + UUID.randomUUID());
		try {
			Files.mkdirs(dst.getParentFile());

			// copy all content into one pack file in temporary folder
			wiz.repack(Repack.toExternalFile(tmpNodePackFile, false));

			// inject metadata
			PackFileWriter writer = PackFileWriter.append(wiz.getOptions(), tmpNodePackFile);
			try {
				NodeWizMeta.WizMeta wizMeta = NodeWizMeta.WizMeta.create(wiz);
				writer.writeWizMeta(wizMeta);
			} finally {
				writer.close();
			}

			// finally rename to target
			Files.move(tmpNodePackFile, dst, Files.MoveOption.MoveOrReplace);
		} finally {
			Files.delete(tmpNodePackFile);
		}
	}


	public enum ConvertOption {
		/**
		 * Tries to rename the source archive to the destination if possible using OS and FS capabilities, or copies the file.
		 */
		MoveOrCopy,

		/**
		 * Always creates a copy of the files.
		 */
		Copy,

	}


	/**
	 * Rebuilds a wiz from the given archive. The destination is deleted and recreated first.
	 */
	public static void asWiz(Options options, File src, File dst, ConvertOption opt) throws IOException {
		// create empty folder
		Files.delete(dst);
		Files.mkdirs(dst);

		NodeWizMeta.WizMeta wizMetaPB;
		PackFileReader reader = PackFileReader.open(options, src);
		try {

			// find the latest wizmeta
			RefObject<NodeIndex.IndexEntry> lastWizMeta = new RefObject<>();
			// Same selection rule as isArchive: the live WizMeta with the highest offset wins.
			reader.forEach(t -> {
				if (!t.isDeleted() && t.getType() == NodeType.WizMeta) {
					if (lastWizMeta.get() == null || lastWizMeta.get().getOffset() < t.getOffset()) {
						lastWizMeta.set(t);
					}
				}
				return VisitResult.Continue;
			});

			if (lastWizMeta.get() == null) {
				throw new IOException("the pack file does not contain 'NodeWizMeta' which is needed to rebuild a repository");
			}

			wizMetaPB = ((NodeWizMeta) reader.readNode(lastWizMeta.get().getHash())).getWizMeta();
			// Called before the reader closes; the result is not used.
			reader.getEntriesHash(); // prepare hash
		} finally {
			reader.close();
		}

		// move pack
		File dstFile = new File(dst, src.getName());
		switch (opt) {
			case MoveOrCopy:
				// With MoveOrCopy the src file may no longer exist afterwards.
				Files.move(src, dstFile, Files.MoveOption.MoveOrReplace);
				break;
			case Copy:
				Files.copyFile(src, dstFile);
				break;
			default:
				throw new Panic();
		}

		// rebuild repo
		Repack.finish(options, new File(dst, "packs"), dstFile, null);
		deployMetaData(options, dst, wizMetaPB);
	}

	static void deployMetaData(Options options, File dst, NodeWizMeta.WizMeta wizMetaPB) throws IOException {
		deployMetaData(options, dst, wizMetaPB, null);
	}

	/**
	 * Applies heads, tags and tag lists. If headFilter is set, only the head with that name is applied.
	 */
	static void deployMetaData(Options options, File dst, NodeWizMeta.WizMeta wizMetaPB, String headFilter) throws IOException {
		Wiz wiz = Wiz.createOrOpen(options, dst);
		try {
			for (Head head : wizMetaPB.getHeads()) {
				// With a filter, only the matching head is set, while all tags and tag lists are
				// still applied.
				if (headFilter != null) {
					if (head.getName().equals(headFilter)) {
						wiz.setHead(head.getName(), head.getCommit());
					}
				} else {
					wiz.setHead(head.getName(), head.getCommit());
				}
			}

			for (Tag tag : wizMetaPB.getTags()) {
				wiz.setTag(tag.getName(), tag.getCommit(), tag.getMessage());
			}

			for (TagList tagList : wizMetaPB.getTagLists()) {
				wiz.setTagList(tagList.getName(), tagList.getTags(), tagList.getMessage());
			}
		} finally {
			wiz.close();
		}
	}
}
