/*
 * Collects files, downloads and content-provider items that arrive with intents into an in-memory
 * list of DTOs, and exposes that list as a small data source with one shared transaction.
 * addContent runs on a background task and picks a strategy for each URI by scheme and authority.
 * Where needed it copies remote or provider data into a destination folder, resolves the file
 * through the Unix VFS and checks that its content decodes as an image. It then reparents the DTO
 * under this source's id before appending it. Every append passes through the statically
 * registered updaters, which all instances share, and destroy() empties the list.
 */
package de.brilaro.android.core.app2.intent.ds;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.brilaro.wdg.ImageInfo;
import com.brilaro.wdg.skia.ImageDecoder;

import de.brilaro.core.collections.Collections;
import de.brilaro.core.io.UtilHash;
import de.brilaro.core.io.UtilIO;
import de.brilaro.core.lang.Pair;
import de.brilaro.core.log.Log;
import de.brilaro.ds.mediastore.DataSourceMediaStore;
import de.brilaro.ds.mediastore.MediaStoreError;
import de.brilaro.ds.mediastore.MediaStoreIterator;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import std.Destroyable;
import std.Function;
import std.Optional;
import std.RefInt;
import std.Result;
import std.concurrent.Exec;
import std.concurrent.TaskWithProgress;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DTOBuilder;
import std.datasource.DataSource;
import std.datasource.DataSourceTransaction;
import std.datasource.abstractions.dao.DTEntryType;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.DTParentId;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;
import std.datasource.implementations.VFSUnix;

public class DataSourceIntentContent implements DataSource, Destroyable {
	private Context mContext;
	private VFSUnix mDsUnix;
	private DataSourceMediaStore mDsMediaStore;
	private DataSourceIntentContentTransaction mTransaction;
	/**
	 * Grows across addContent calls and is only cleared by destroy(); the background task reads
	 * and writes it.
	 */
	private List<DTO> mContent;

	/**
	 * Static and therefore shared by every instance; registration synchronises on this list.
	 */
	private static List<DTOUpdater> dtoUpdater = new ArrayList<>();

	public DataSourceIntentContent(Context context, VFSUnix vfs, DataSourceMediaStore mgr) {
		this.mContext = context;
		this.mDsUnix = vfs;
		this.mDsMediaStore = mgr;
		this.mContent = new ArrayList<>();
		this.mTransaction = new DataSourceIntentContentTransaction(this, vfs, mgr);
	}

	public List<DTO> getContent() {
		return mContent;
	}

	@Override
	public <T> Result<T, DSErr> execute(IsolationLevel level, Function<Result<T, DSErr>, DataSourceTransaction> f) {
		// Only Default and None are accepted because every call receives the same transaction
		// object built in the constructor; any stricter level returns invalidIsolationLevel
		// without running f.
		if (level != IsolationLevel.Default && level != IsolationLevel.None) {
			return Result.err(DSErr.invalidIsolationLevel(level));
		}
		DataSourceTransaction transaction = mTransaction;
		return f.apply(transaction);
	}

	@Override
	public String getId() {
		return "intent-content";
	}

	@Override
	public void destroy() {
		if (mContent != null) {
			mContent.clear();
		}
	}

	/**
	 * Builds new DTOs instead of changing the given ones, each copy carrying a parent id made from
	 * the same string getId returns; input order is kept.
	 */
	List<DTO> fixDTOParents(List<DTO> dtos) {
		ArrayList<DTO> list = new ArrayList<>(dtos.size());
		for (DTO dto : dtos) {
			list.add(DTOBuilder.define(dto).put(DTParentId.class, new DTParentId(Id.create("intent-content"))).create());
		}
		return list;
	}

	public TaskWithProgress<Pair<Integer, Integer>, Float> addContent(List<Uri> contentUris, Optional<File> inStoreCache) {
		return TaskWithProgress.create(Exec.inBackground(), Float.class, (ctx) -> {
			// Starting at 1 makes each published value the finished fraction including the current
			// URI, e.g. with 4 URIs the reports are 0.25, 0.5, 0.75 and 1.0.
			float done = 1;
			int max = contentUris.size();
			RefInt errors = new RefInt(0);

			for (Uri uri : contentUris) {

				String scheme = uri.getScheme();
				String uriStr = uri.toString();
				String authority = uri.getAuthority();



				File destFile;
				// Without a cache folder, copies go into the public Downloads directory.
				if (inStoreCache.isPresent()){
					destFile = inStoreCache.get();
				}else{
					destFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
				}

				if (scheme.equals("http") || scheme.equals("https")) {
					if (DropboxIntentImporter.isDropboxUri(uriStr)) {
						DropboxIntentImporter.importDropboxData(mDsUnix, uri, destFile)
								.ifOk(content -> {
									addDTOs(fixDTOParents(content));
									return Result.none();
								});
					} else {
						try {
							// Naming the copy after the MD5 of the URL means fetching the same URL
							// again overwrites the same file; the .jpg suffix is fixed whatever
							// the content is.
							File f = new File(destFile, UtilHash.getMD5(uriStr) + ".jpg");
							InputStream in = null;
							try {
								in = openURLInputStream(uriStr);
								UtilIO.transfer(in, f);
								Id abstractionId = VFSUnix.createFromFile(mDsUnix.getId(), f);
								// The DTO is added only inside the ok branch of dtoIsImage, so
								// content that cannot be read as an image is dropped without
								// raising the error count.
								DS.get(mDsUnix, abstractionId)
										.ifOk(dto -> dtoIsImage(mDsUnix, abstractionId)
												.ifOk(meta -> {
													List<DTO> dtos = fixDTOParents(Collections.asList(dto));
													addDTOs(dtos);
													return Result.none();
												}));
							} finally {
								if (in != null) {
									in.close();
								}
							}

						} catch (IOException exception) {
							// A download or copy failure counts one error and the loop moves on to
							// the next URI.
							Log.w(DataSourceIntentContent.class, "failed to download intent content", exception);
							errors.inc();
						}
					}
				} else if (scheme.equals("file")) {
					File f = new File(uri.getPath());
					if (!f.exists()) {
						errors.inc();
						// Returning here ends the whole task with an error, so the remaining URIs
						// are not processed and no pair of counts is produced.
						return Result.err(new DSErr(DSErr.DSErrType.ResourceNotFound, "file " + f.getPath() + " does not exist"));
					}
					Id abstractionId = VFSUnix.createFromFile(mDsUnix.getId(), f);
					DS.get(mDsUnix, abstractionId)
							.ifOk(dto -> dtoIsImage(mDsUnix, abstractionId)
									.ifOk(meta -> {
										List<DTO> dtos = fixDTOParents(Collections.asList(dto));
										addDTOs(dtos);
										return Result.none();
									}));
				} else if (scheme.equals("content")) {
					if ("media".equals(authority)) {
						// this looks like the Android media storage
						Result<MediaStoreIterator, MediaStoreError> media = mDsMediaStore.getMediaStore().getMediaEntriesForContentUri(uri);
						if (media.isOk()) {
							MediaStoreIterator it = media.get();
							// Only the entry at the iterator's position after one move is added; a
							// failed media lookup adds nothing and counts no error.
							it.move(1);
							it.getCurrent()
									.ifOk(
											dto -> {
												List<DTO> content = fixDTOParents(Collections.asList(dto));
												addDTOs(content);
												return Result.none();
											}
									);
						}
					} else if (uri.getPathSegments().size() > 2 && uri.getPathSegments().get(2).contains("file://")) {
						// the content uri wraps a file uri
						File f = new File(Uri.parse(uri.getPathSegments().get(2)).getPath());
						// The wrapped file URI sits in the third path segment and is parsed on its
						// own; a missing target ends the task just as in the file branch.
						if (!f.exists()) {
							errors.inc();
							return Result.err(new DSErr(DSErr.DSErrType.ResourceNotFound, "file " + f.getPath() + " does not exist"));
						}
						Id abstractionId = VFSUnix.createFromFile(mDsUnix.getId(), f);
						DS.get(mDsUnix, abstractionId)
								.ifOk(dto -> dtoIsImage(mDsUnix, abstractionId)
										.ifOk(meta -> {
											List<DTO> dtos = fixDTOParents(Collections.asList(dto));
											addDTOs(dtos);
											return Result.none();
										}));
					} else {
						// probably google / play store
						Result<String, DSErr> displayNameResult = getDisplayNameForUri(uri);
						// Providers that expose no file path are copied through the content
						// resolver into destFile under their display name.
						if (displayNameResult.isOk()) {
							String displayName = displayNameResult.get();

							try {
								InputStream in = null;
								try {
									// keep only the last name segment so the copy stays inside destFile
									File f = new File(destFile, new File(displayName).getName());
									in = mContext.getContentResolver().openInputStream(uri);
									// openInputStream can return null, in which case nothing is
									// copied and no error is counted.
									if (in != null) {
										UtilIO.transfer(in, f);

										Id abstractionId = VFSUnix.createFromFile(mDsUnix.getId(), f);
										// True only when both the VFS lookup and the image check
										// succeed.
										boolean added = DS.get(mDsUnix, abstractionId)
												.ifOk(dto -> dtoIsImage(mDsUnix, abstractionId)
														.ifOk(meta -> {
															List<DTO> content = fixDTOParents(Collections.asList(dto));

															// do not add twice
															List<Id> eIds = new ArrayList<>();
															// Ids already in the list are gathered so that an
															// item shared twice is not added again; matching
															// uses Id equality.
															for (DTO e : mContent) {
																eIds.add(e.getAbstraction(DTId.class).get().getValue());
															}

															List<DTO> fin = new ArrayList<>();
															for (DTO d : content) {
																Id idToCheck = d.getAbstraction(DTId.class).get().getValue();
																boolean isNotInList = true;
																for (Id i : eIds) {
																	if (i.equals(idToCheck)) {
																		isNotInList = false;
																		break;
																	}
																}
																if (isNotInList) {
																	fin.add(d);
																}
															}

															addDTOs(fin);
															return Result.none();
														})).isOk();
										// continue skips the progress report at the bottom of the
										// loop for this URI.
										if (added) {
											continue;
										}
									}
								} finally {
									if (in != null) {
										in.close();
									}
								}
							} catch (Exception e) {
								// Any exception, including one from closing the stream in the
								// finally block, counts one error.
								Log.w(DataSourceIntentContent.class, "failed to retrieve intent content from contentresolver", e);
								errors.inc();
							}
						} else {
							// Without a display name the item cannot be named on disk, so it
							// counts as an error.
							errors.inc();
						}
					}
				}
				ctx.publishProgress(done / max);
				done++;
			}

			// The first value is the whole size of mContent, which includes items from earlier
			// calls, not only the ones added here.
			return Result.ok(Pair.of(mContent.size(), errors.get()));
		});
	}


	/**
	 * Each DTO is replaced by updateDTO's result; updateDTO hands back its input when no updater
	 * matches, so the original is appended in that case.
	 */
	private void addDTOs(List<DTO> dtos) {
		if (dtos == null) {
			return;
		}

		List<DTOUpdater> updaterList = dtoUpdater;

		for (DTO dto : dtos) {
			if (updaterList != null) {
				DTO updated = updateDTO(dto);
				if (updated != null) {
					mContent.add(updated);
				} else {
					mContent.add(dto);
				}
			} else {
				mContent.add(dto);
			}
		}
	}

	private DTO updateDTO(DTO dto) {
		// Updaters are tried in registration order and the first non-null result wins; later
		// updaters never see that DTO.
		for (DTOUpdater updater : dtoUpdater) {
			DTO updated = updater.update(dto);
			if (updated != null) {
				return updated;
			}
		}
		return dto;
	}

	public interface DTOUpdater {
		DTO update(DTO dto);
	}

	/**
	 * Reads the item's content through the data source and decodes image info from the stream;
	 * every import path uses it as the image test.
	 */
	public static Result<ImageInfo, DSErr> dtoIsImage(DataSource ds, Id id) {
		return DS.read(ds, id, (in) -> {
			return Result.ok(ImageDecoder.decodeInfo(in));
		});
	}

	//read the display name of a content uri, e.g. from google photos
	private Result<String, DSErr> getDisplayNameForUri(Uri contentUri) {
		// Queries only the DISPLAY_NAME column and reads the first row.
		String[] projection = {MediaStore.Images.Media.DISPLAY_NAME};
		Cursor cursor = mContext.getContentResolver().query(contentUri, projection, null, null, null);

		try {
			if (cursor != null && cursor.moveToFirst()) {
				int nameIndex = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
				if (nameIndex >= 0) {
					return Result.ok(cursor.getString(nameIndex));
				}
			} else if (cursor != null) {
				// An empty cursor is logged and a null cursor passes silently; both end in the
				// ResourceNotFound error below.
				Log.w(DataSourceIntentContent.class, "failed to retrieve img from google photos");
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return Result.err(new DSErr(DSErr.DSErrType.ResourceNotFound, "could not find DTO for google photos uri"));
	}

	DTO getRootDTO() {
		// The root is a directory entry whose id is this source's id at the root path.
		DTOBuilder builder = DTOBuilder.define(this.getId());
		builder.put(DTId.class, new DTId(Id.create(this.getId(), Path.getRoot())));
		builder.put(DTEntryType.class, new DTEntryType(DTEntryType.EntryType.Directory));
		return builder.create();
	}

	public static void registerDTOUpdater(DTOUpdater dtoUpdater) {
		synchronized (DataSourceIntentContent.dtoUpdater) {
			// contains uses equals, so registering the same updater twice keeps a single entry.
			if (!DataSourceIntentContent.dtoUpdater.contains(dtoUpdater)) {
				DataSourceIntentContent.dtoUpdater.add(dtoUpdater);
			}
		}
	}

	private static InputStream openURLInputStream(String urlString) throws IOException {
		URL url = new URL(urlString);
		// The connection is wrapped by Firebase Performance so the request is measured; it is used
		// read-only, with output disabled and input enabled.
		URLConnection connection = (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
		connection.setDoOutput(false);
		connection.setDoInput(true);
		return connection.getInputStream();
	}
}
