/*
 * Builds a photo book automatically from a book distribution. It loads photo entries in parallel
 * and sorts them by capture time. Each page's photos go into the best-fitting template. The design
 * style is then applied to the remaining pages, and the cover can be filled from candidate photos.
 * layoutClusters drives the flow: one shared CounterState is first advanced to the right page of
 * the first double page. Each cluster goes through utilLayoutCluster, which returns the next page
 * number and advances the counters per area, plane and page in that order. The static
 * autoGeneratorConfig is one configuration shared by every instance.
 */
package de.brilaro.cewe.book;

import com.brilaro.wdg.DecErr;
import com.brilaro.wdg.Dimension;
import com.brilaro.wdg.ImageInfo;
import com.brilaro.wdg.RectF;
import com.brilaro.wdg.UtilBitmap;
import com.brilaro.wdg.ds.DTFaces;
import com.brilaro.wdg.skia.SkiaGraphics;

import de.brilaro.cewe.book.DesignStyleV2.AreaProperties;
import de.brilaro.cewe.book.DesignStyleV2.CounterState;
import de.brilaro.cewe.book.DesignStyleV2.PageProperties;
import de.brilaro.cewe.book.DesignStyleV2.exceptions.ApplicationException;
import de.brilaro.cewe.book.distribution.BookDistribution;
import de.brilaro.cewe.book.layout.ImageEvaluator;
import de.brilaro.cewe.book.layout.ImageMeta;
import de.brilaro.cewe.project.CWProjectPPM;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.resources.LayoutProvider;
import de.brilaro.cewe.resources.designstyle.V2.model.DesignStyleV2;
import de.brilaro.cewe.resources.designstyle.V2.model.Orientation;
import de.brilaro.cewe.wdyppm.v1.AreaImage;
import de.brilaro.cewe.wdyppm.v1.AreaType;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.PlaneType;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.cewe.wdyppm.v1.SubGroupId;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.concurrent.Interrupt;
import de.brilaro.core.lang.ComposedProgress;
import de.brilaro.core.lang.ProgressCallback;
import de.brilaro.core.log.Log;
import de.brilaro.image_decoder.ExifData;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.LoggerFactory;

import std.Result;
import std.datasource.DS;
import std.datasource.DTO;
import std.datasource.DataSource;
import std.datasource.DataSourcePool;
import std.datasource.VFS;
import std.datasource.abstractions.dao.DTEntryType;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.DTLastMod;
import std.datasource.abstractions.dao.DTTakenAt;
import std.datasource.abstractions.dao.Id;
import std.datasource.implementations.DataSourceCache;

public class BookAssistent {
	/**
	 * Fallback configuration that setAutoGeneratorConfig restores when it is given null.
	 */
	public static final AutoGeneratorConfig DefaultAutoGeneratorConfig = new AutoGeneratorConfig();
	/**
	 * Static, so one value is seen by all instances and all threads; replace it through
	 * setAutoGeneratorConfig.
	 */
	public static AutoGeneratorConfig autoGeneratorConfig = DefaultAutoGeneratorConfig;
	/**
	 * The book document whose groups and areas removeAreas and utilLayoutCluster edit.
	 */
	private ProjectDocumentBook ppm;
	private CWResources resources;
	/**
	 * Pool returned by getDSPool, used for area property resolution and for image placement in
	 * page jobs.
	 */
	private DataSourcePool mProjectPool;
	private BookEditor bookEditor;

	/**
	 * Loads one PhotoEntry per id on a fixed pool sized to the processor count. Entries that fail
	 * or lack meta are dropped, so the result can be shorter than fileIds. The list is sorted by
	 * timestamp, so its order does not depend on the order of fileIds.
	 */
	private static List<PhotoEntry> getPhotoEntries(DataSourcePool vfs, List<Id> fileIds, ProgressCallback<Float> callback) throws InterruptedException {
		List<PhotoEntry> photos = new ArrayList<>();
		// Workers check the caller's interrupt flag before doing any work, so tasks still queued
		// stop early once the caller is interrupted.
		Thread callerThread = Thread.currentThread();
		// A one-element array lets the lambdas count finished tasks; it is only changed while
		// holding the callback lock.
		int[] progress = {0};
		ExecutorService executorService = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
		for (Id vdo : fileIds) {
			executorService.submit(() -> {
				if (callerThread.isInterrupted()) {
					throw new InterruptedException();
				}
				PhotoEntry e = getPhotoEntry(vfs, vdo);
				// getPhotoEntry returns null for non-files and failures, and those are not
				// collected.
				if (e != null && e.getMeta() != null) {
					synchronized (photos) {
						photos.add(e);
					}
				}
				if (callback != null) {
					synchronized (callback) {
						progress[0]++;
						// Reports the finished fraction, e.g. 3 of 12 ids done gives 0.25.
						callback.notifyProgress(progress[0] * 1f / fileIds.size() + 0f);
					}
				}
				return null;
			});

		}
		// shutdown rejects new tasks but lets submitted ones run; awaitTermination then blocks for
		// up to 600000 ms, ten minutes.
		executorService.shutdown();
		try {
			executorService.awaitTermination(600000, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			throw e;
		}

		// Ascending by timestamp, so the earliest photo comes first; equal timestamps keep
		// whatever order the worker threads added them in.
		Collections.sort(photos, (o1, o2) -> {
			if (o1 == null && o2 != null) return -1;
			if (o2 == null && o1 != null) return 1;
			if (o1 == null && o2 == null) return 0;
			return Long.compare(o1.getTimestamp(), o2.getTimestamp());
		});
		return photos;
	}


	/**
	 * Returns null for entries that are not regular files and for any exception, which is logged.
	 * The timestamp comes from readExifDate, whose chain is described at getTimestamp.
	 */
	private static PhotoEntry getPhotoEntry(DataSourcePool vfs, Id fileId) {
		try {

			DTO dto = DS.get(vfs, fileId).get();
			if (dto.get(DTEntryType.class).get() != DTEntryType.EntryType.Regular) {
				return null; // not a file
			}
			long t;
			Date date = readExifDate(vfs, dto);
			if (date != null) {
				t = date.getTime();
			} else {
				Result dtLastModifiedAt = dto.get(DTLastMod.class);
				if (dtLastModifiedAt.isOk()) {
					t = (Long) dtLastModifiedAt.get();
				} else {
					File localFile = DS.provideLocalFile(vfs, fileId);
					if (localFile != null) {
						t = localFile.lastModified();
					} else {
						throw new RuntimeException("This vdo doesnt has OperationLocalFile abstraction, provide new code!");
					}
				}
			}
			// The constructor rejects a null id; that exception is caught below and turns into
			// null.
			return new PhotoEntry(vfs, fileId, t);
		} catch (Exception e) {
			LoggerFactory.getLogger(BookAssistent.class).error("getPhotoEntry", e);
		}
		return null;
	}

	/**
	 * Pairs a data-source id with a sort timestamp and the ImageMeta that template choosing works
	 * on.
	 */
	public static class PhotoEntry {
		private Id vdo = null;
		private long timestamp = 0;
		private ImageMeta meta = null;

		/**
		 * Builds an entry with no id and timestamp 0 whose meta is the whole image at the origin,
		 * with no areas of interest. For example, a 4000x3000 dimension gives aspect 1.333 and
		 * midpoint 2000,1500.
		 */
		public PhotoEntry(Dimension d) {
			meta = new ImageMeta() {
				@Override
				public Area getArea() {
					return new Area() {
						@Override
						public int x2() {
							return d.getWidth();
						}

						@Override
						public int y2() {
							return d.getHeight();
						}

						@Override
						public int width() {
							return d.getWidth();
						}

						@Override
						public int height() {
							return d.getHeight();
						}

						@Override
						public float aspect() {
							return (d.getWidth() * 1f) / d.getHeight();
						}

						@Override
						public int midx() {
							return d.getWidth() / 2;
						}

						@Override
						public int midy() {
							return d.getHeight() / 2;
						}

						@Override
						public int x() {
							return 0;
						}

						@Override
						public int y() {
							return 0;
						}
					};
				}

				@Override
				public Area getAreaOfInterest() {
					return null;
				}

				@Override
				public AreaOfInterest getAreaOfInterest(int i) {
					return null;
				}

				@Override
				public int getNumberOfInterestingAreas() {
					return 0;
				}
			};
		}

		/**
		 * Used by getPhotoEntry; the meta comes from ImageEvaluator.unevaluated for the item.
		 */
		PhotoEntry(DataSourcePool vfs, Id item, long lastModifiedAt) throws Exception {
			if (item == null) {
				throw new IllegalArgumentException("null item");
			}
			vdo = item;
			this.timestamp = lastModifiedAt;
			meta = ImageEvaluator.unevaluated(vfs, item);
		}

		public Id getVdo() {
			return vdo;
		}

		public long getTimestamp() {
			return timestamp;
		}

		public ImageMeta getMeta() {
			return meta;
		}
	}

	/**
	 * Private; instances come from create.
	 */
	private BookAssistent(CWResources resources, BookEditor editor, final ProjectDocumentBook ppm, DataSourcePool dsPool) {
		bookEditor = editor;
		this.ppm = ppm;
		this.resources = resources;
		mProjectPool = dsPool;
	}

	/**
	 * Passing null resets the shared configuration to DefaultAutoGeneratorConfig.
	 */
	public static void setAutoGeneratorConfig(AutoGeneratorConfig c) {
		if (c != null) {
			autoGeneratorConfig = c;
		} else {
			autoGeneratorConfig = DefaultAutoGeneratorConfig;
		}
	}

	public static BookAssistent create(CWResources resources, BookEditor editor, final ProjectDocumentBook ppm, DataSourcePool dsPool) {
		return new BookAssistent(resources, editor, ppm, dsPool);
	}


	/**
	 * Lays out each page of the distribution as a cluster, then fills later pages from the design
	 * style, either by jittered photo counts or in one flat call. Returns the page number reached.
	 */
	public int layoutClusters(ProjectDocumentBook newBookDoc, DataSourcePool sourcePool, DataSource sourceProject, CWProjectBook.AutoGeneratorParams params, ProgressCallback<Float> callback, boolean flat) throws IOException, InterruptedException {
		long t = System.currentTimeMillis();

		CounterState counterState = new CounterState();
		LoggerFactory.getLogger(getClass()).info("started clustering: " + (System.currentTimeMillis() - t) + "ms");
		try {
			// Advances the counters to the right page of DoublePage0 before any cluster is laid
			// out, so numbering in later pages starts from there.
			counterState.countTo(params.designStyle, PageProperties.getOrientationEnum(resources, newBookDoc), newBookDoc, GroupId.DoublePage0, PlaneType.RightPageBleed, null);
		} catch (ApplicationException e) {
			throw new IOException(e);
		}

		// Without a provided distribution, an empty one is used; no clusters are built and
		// currentPage stays 1.
		BookDistribution distribution = params.providedBookDistribution;
		if (distribution == null) {
			String bd = BookDistribution.class.getSimpleName();
			String params2 = CWProjectBook.AutoGeneratorParams.class.getSimpleName();
			Log.d(BookAssistent.class, "Got no " + bd + " from " + params2 + ". Continuing with empty instead.");
			distribution = new BookDistribution();
		}

		List<List<PhotoEntry>> clusters = new ArrayList<>();
		// Each non-null side of each double page becomes one cluster, left before right; photos
		// within a page are sorted by time by getPhotoEntries.
		for (BookDistribution.DoublePage doublePage : distribution.getPages()) {
			if (doublePage.getLeft() != null) {
				List<Id> fileIds = new ArrayList<>();
				for (BookDistribution.DoublePage.PageElement pageElement : doublePage.getLeft()) {
					fileIds.add(pageElement.getId());
				}
				List<PhotoEntry> photosPerPage = getPhotoEntries(sourcePool, fileIds, null);
				clusters.add(photosPerPage);

			}
			if (doublePage.getRight() != null) {
				List<Id> fileIds = new ArrayList<>();
				for (BookDistribution.DoublePage.PageElement pageElement : doublePage.getRight()) {
					fileIds.add(pageElement.getId());
				}
				List<PhotoEntry> photosPerPage = getPhotoEntries(sourcePool, fileIds, null);
				clusters.add(photosPerPage);
			}
		}
		// Page numbering as used by utilLayoutCluster: even numbers are left pages, odd ones
		// right. Starting at 1 puts the first cluster on the right page of group 0.
		int currentPage = 1;
		int index = 0;
		for (List<PhotoEntry> photos : clusters) {
			Log.d(getClass(), "currentPage: " + currentPage);
			if (Thread.currentThread().isInterrupted()) {
				throw new InterruptedException();
			}
			// Each cluster gets an equal slice of the progress, e.g. index 2 of 5 maps to 0.4 to
			// 0.6.
			float per = index * 1f / clusters.size();
			float next = (index + 1) / (float) clusters.size();
			ProgressCallback<Float> pageCb = ComposedProgress.interval(callback, per, next);
			Interrupt.check();
			// The returned page number feeds the next cluster; an empty cluster still advances it
			// by one.
			currentPage = utilLayoutCluster(params.designStyle, photos, newBookDoc, sourceProject, currentPage, pageCb, counterState);
			index++;
		}
		LoggerFactory.getLogger(getClass()).info("finished clustering: " + (System.currentTimeMillis() - t) + "ms");
		bookEditor.setDesignStyle(params.designStyle);
		if (!flat) {
			// Example: lastDoublePage 26 and currentPage 9 give remainingPages 14; with an average
			// of 3.5, remainingPhotos is round(49.0) = 49.
			int lastDoublePage = PageProperties.computeCewePageNumber(bookEditor.getLastDoublePage(), PlaneType.RightPageBleed);
			int remainingPages = lastDoublePage - (currentPage + 3);
			float preferredPhotosPerPage = params.averagePhotosPerPage;
			int photosAdjustedToPreferred = 0;
			int remainingPhotos = Math.round(preferredPhotosPerPage * remainingPages);
			// If no cluster advanced the page, two photos are reserved for the cover and the
			// average is recomputed, e.g. 47 / 14 ≈ 3.36.
			if (currentPage == 1) {
				// cover
				remainingPhotos -= 2;
				preferredPhotosPerPage = remainingPhotos / (float) remainingPages;
			}
			// Each page gets the rounded average, randomly raised (rand > 0.8) or lowered (rand <
			// 0.2) by one. photosAdjustedToPreferred stays within -2..2, so the jitter never
			// drifts more than two photos. The last page takes all remaining photos. Counts are
			// clamped to 1..9.
			for (int i = currentPage + 3; i < lastDoublePage; i++) {
				Double rand = Math.random();
				int fillCount;
				if (i != lastDoublePage - 1) {
					fillCount = Math.round(preferredPhotosPerPage);
					// Example: a preferred 3.36 rounds to 3; with rand 0.9 and no earlier drift
					// the page gets 4 and the drift becomes -1.
					if (rand > 0.8 && photosAdjustedToPreferred > -2 && fillCount < 9) {
						fillCount += 1;
						photosAdjustedToPreferred -= 1;
					}
					if (rand < 0.2 && photosAdjustedToPreferred < 2 && fillCount > 1) {
						fillCount -= 1;
						photosAdjustedToPreferred += 1;
					}
				} else { // last page should be filled with the remaining pictures;
					fillCount = remainingPhotos;
				}
				if (fillCount < 1) {
					fillCount = 1;
				}
				if (fillCount > 9) {
					fillCount = 9;
				}
				remainingPhotos -= fillCount;
				remainingPages -= 1;
				// Recomputing the average from what is left spreads earlier jitter over the pages
				// still to come.
				preferredPhotosPerPage = remainingPhotos / (float) remainingPages;
				bookEditor.applyDesignStyle(i, i + 1, fillCount, fillCount, 9);
				// Counting these pages too makes the returned value include the design-style
				// pages.
				currentPage++;
			}

		} else {
			// Flat mode hands the remaining pages to the editor in one call, with -1 in both count
			// positions.
			bookEditor.applyDesignStyle(currentPage + 3, 5, -1, -1, 9);
		}
		LoggerFactory.getLogger(getClass()).info("finished applying designstyles: " + (System.currentTimeMillis() - t) + "ms");
		return currentPage;
	}

	private DataSourcePool getDSPool() {
		return mProjectPool;
	}

	/**
	 * Lays one cluster onto page pageNo and returns pageNo + 1. It clears that side's user areas,
	 * then picks among templates whose photo count matches the cluster size. It applies the layout
	 * and page properties, then queues one job per area of the plane. The jobs run in parallel
	 * afterwards, applying area properties and filling image areas with photos.
	 */
	private int utilLayoutCluster(DesignStyleV2 designStyle, List<PhotoEntry> entries, final ProjectDocumentBook ppm, final DataSource sourceProject, int currentPage, ProgressCallback<Float> callback, CounterState counterState) throws IOException, InterruptedException {
		final int totalCountInCluster = entries.size();
		// An empty cluster leaves the document untouched but still consumes a page number.
		if (entries.size() == 0) {
			return currentPage + 1;
		}
		AtomicInteger progressCount = new AtomicInteger();
		BookEditor bookEditor = this.bookEditor;
		List<Group> groups = bookEditor.getGroups(false);
		final PageProperties.PagePropertiesRuntimeData pagePropertiesRuntimeData = new PageProperties.PagePropertiesRuntimeData();
		final AreaProperties.AreaPropertiesRuntimeData areaPropertiesRuntimeData = new AreaProperties.AreaPropertiesRuntimeData(getDSPool());
		List<Forked.Job> jobs = new ArrayList<>(16);
		int pageNo = currentPage;
		ProgressCallback<Float> photoProgressCallback = null;
		if (callback != null) {
			// Photo progress covers 0 to 1/n of the page callback, e.g. 0 to 0.25 for four photos.
			photoProgressCallback = ComposedProgress.interval(callback, 0.0f / totalCountInCluster, 1f / totalCountInCluster);
			photoProgressCallback.notifyProgress(0f);
		}
		if (Thread.currentThread().isInterrupted()) {
			throw new InterruptedException();
		}
		// Group index is pageNo with its remainder removed, halved: pageNo 5 is the right page of
		// group 2, and pageNo 6 the left page of group 3.
		boolean leftPage = (pageNo % 2) == 0;
		Group group = groups.get((pageNo - (pageNo % 2)) / 2);
		PlaneType type = leftPage ? PlaneType.LeftPageBleed : PlaneType.RightPageBleed;

		Interrupt.check();
		synchronized (ppm) {
			removeAreas(group, leftPage);
		}
		Orientation orientation;
		try {
			if (Thread.currentThread().isInterrupted()) {
				throw new InterruptedException();
			}
			orientation = PageProperties.findMatchingOrientation(designStyle, this.ppm, resources, group.getId(), type);
			LayoutProvider.LayoutFilterRef filter = orientation.getLayoutFilter(resources.getLayoutProvider());
			// Both count bounds are entries.size(), so only templates that take exactly this many
			// photos are candidates; ids that cannot be resolved are printed and skipped.
			List<String> candTmpIds = PageProperties.findMatchingTemplateIds(pagePropertiesRuntimeData, designStyle, this.ppm, group.getId(), type, resources, entries.size(), entries.size(), 9, null);
			List tempToTry = new ArrayList<>(candTmpIds.size());
			for (String tempId : candTmpIds) {
				try {
					tempToTry.add(resources.getLayoutProvider().getTemplateById(tempId, filter));
				} catch (EntityNotFoundException e) {
					e.printStackTrace();
				}
			}
			ProgressCallback<Float> templateChooserCallback = ComposedProgress.interval(photoProgressCallback, 0f, 0.7f);
			TemplateChooser as = new TemplateChooser();

			final int allImgs = tempToTry.size();
			// The first choice after sorting is the fittest; it provides the template and the
			// photo order that suits its areas.
			TemplateChooser.TemplateChoice choice = (TemplateChooser.TemplateChoice) as.sortTemplatesByDegreeOfFitness(tempToTry, entries, templateChooserCallback, allImgs).first();
			PageProperties.applyLayout(this.ppm, group.getId(), type, choice.template, null);
			// Page properties are applied after the layout, which creates the areas they work on.
			PageProperties.applyPageProperties(pagePropertiesRuntimeData, this.ppm, orientation.getEffectiveRuleset(), counterState, group.getId(), type);
			// A copy of the chosen order that the jobs consume with pop.
			LinkedList<PhotoEntry> tobeInsertedImages = new LinkedList<>(choice.photoPermutation);
			if (Thread.currentThread().isInterrupted()) {
				throw new InterruptedException();
			}

			float from = 0.7f; // the first 70 % of the progress belong to the template choice
			float to = 1f;
			ProgressCallback<Float> areaProgressCallback = ComposedProgress.interval(photoProgressCallback, from, to);
			// Only areas on this page's plane are handled; other areas of the double page are
			// skipped.
			for (de.brilaro.cewe.wdyppm.v1.Area a : this.ppm.getGroup(group.getId()).getSortedAreas()) {
				if (Thread.currentThread().isInterrupted()) {
					throw new InterruptedException();
				}
				if (AreaProperties.getAreaPlaneType(a) != type) {
					continue;
				}
				try {
					// Each job gets a copy of the counters taken before this area's increment, so
					// it sees the values for its own position even though jobs run later. The
					// finally block advances the shared counters for every area, even if queuing
					// the job fails.
					final CounterState localCounterState = new CounterState(counterState);
					final de.brilaro.cewe.wdyppm.v1.Area area = a;
					final LinkedList<PhotoEntry> areaPhotos = tobeInsertedImages;
					jobs.add(() -> {
						try {
							AreaProperties.applyAreaProperties(areaPropertiesRuntimeData, ppm, sourceProject, orientation.getEffectiveRuleset(), localCounterState, area);
						} catch (ApplicationException e) {
							throw new RuntimeException(e);
						}

						// The lock on the shared list keeps two jobs from taking the same photo;
						// only image areas consume one, and only while photos remain.
						synchronized (areaPhotos) {
							if (area.getType() == AreaType.Image) {
								if (!areaPhotos.isEmpty()) {
									setAreaImage(getDSPool(), area, areaPhotos.pop());
									if (areaProgressCallback != null) {
										areaProgressCallback.notifyProgress(progressCount.incrementAndGet() * 1f / totalCountInCluster);
									}
								}
							}
						}
					});
				} finally {
					counterState.incrementByArea(orientation.getEffectiveRuleset(), a);
				}
			}
		} catch (ApplicationException e) {
			throw new IOException(e);
		}
		// The plane counter advances after all its areas; the page counter advances only after a
		// right page, so each double page counts once.
		counterState.incrementByPlane(orientation.getEffectiveRuleset(), group.getId(), type);
		if (type == PlaneType.RightPageBleed) {
			counterState.incrementByPage(orientation.getEffectiveRuleset(), group.getId());
		}
		pageNo++;
		// Jobs run only after all counter increments, each using its own copied counter state.
		Forked.forked(jobs, 4);
		return pageNo;
	}

	private void setAreaImage(DataSourcePool pool, de.brilaro.cewe.wdyppm.v1.Area area, PhotoEntry photoEntry) {
		setAreaImage(pool, area, photoEntry.getVdo());
	}

	/**
	 * Sets the image id, then fits a nine-value matrix that keeps face rectangles inside the
	 * area's width and height. Any failure is printed, and the image stays set without a new
	 * matrix.
	 */
	private void setAreaImage(DataSourcePool pool, de.brilaro.cewe.wdyppm.v1.Area area, Id vdo) {
		AreaImage image = area.getAbstraction(AreaImage.class);
		image.setImage(vdo);
		try {
			float[] matrix = new float[9];
			DTFaces.faceRectPreservingCropMatrix(SkiaGraphics.getInstance(), pool, DataSourceCache.getDTO(VFS.getCache(), pool, vdo).get(), new float[]{area.getWidth(), area.getHeight()}).getValues(matrix);
			image.setImageMatrix(matrix);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills the cover's user image areas. Areas overlapping the right page come first, larger
	 * before smaller. Photos come from potentialCoverPhotos followed by usersPhotos in shuffled
	 * order.
	 */
	public void createCover(CWProjectBook.AutoGeneratorParams params, CWProjectPPM<ProjectDocumentBook> project) throws IOException {
		ProjectDocument data = project.getModel().get();
		List<AreaImage> images = new ArrayList<>(8);
		for (de.brilaro.cewe.wdyppm.v1.Area a : data.getGroup(GroupId.Cover).getSubGroup(SubGroupId.USER()).getSortedAreas()) {
			if (a.getType().equals(AreaType.Image)) {
				images.add(a.getAbstraction(AreaImage.class));
			}
		}
		Collections.sort(images, new Comparator<AreaImage>() {
			private boolean front(AreaImage img) {
				RectF r = new RectF();
				img.getArea().get(r);
				return data.getPlaneBounds(img.getArea().getParentGroup().getId(), PlaneType.RightPageBleed).intersect(r);
			}

			private int areaScore(AreaImage img) {
				// Width times height, truncated to int, serves as the size score.
				return (int) (img.getArea().getWidth() * img.getArea().getHeight());
			}

			@Override
			public int compare(AreaImage img1, AreaImage img2) {
				boolean front1 = front(img1);
				boolean front2 = front(img2);
				if (front1 && !front2) {
					return -1;
				}
				if (!front1 && front2) {
					return 1;
				}
				// Negating the comparison sorts by descending size: a 300x200 area precedes a
				// 100x100 one.
				return -Integer.valueOf(areaScore(img1)).compareTo(areaScore(img2));
			}
		});


		DataSourcePool dataSource = DataSourcePool.merge(project.getDSPool());
		dataSource.setCache(VFS.getCache());
		// This is the caller's list itself when provided, so the addAll and remove(0) below change
		// params.potentialCoverPhotos.
		List<Id> toSet = params.potentialCoverPhotos;
		if (toSet == null) {
			toSet = new ArrayList<>();
		}
		if (params.usersPhotos != null) {
			ArrayList<Id> proj1 = new ArrayList<>(params.usersPhotos);
			Collections.shuffle(proj1);
			toSet.addAll(proj1);
		}
		for (AreaImage image : images) {
			// Each id is used once; image areas left over after the ids run out keep their current
			// content.
			if (toSet.isEmpty()) break;
			Id vdo = toSet.remove(0);
			image.setImage(vdo);
			setAreaImage(dataSource, image.getArea(), vdo);
		}

	}

	/**
	 * Scratch rectangle used by removeAreas, shared by every call on this instance.
	 */
	private RectF tmpRectF = new RectF();

	/**
	 * Removes the user areas on the side about to be laid out. An area's side is decided by its
	 * horizontal centre against the right edge of the left-page cut inset. Example: with the cut
	 * at 500, an area with left 400 and width 300 has its centre at 550 and counts as right.
	 */
	private void removeAreas(Group group, boolean isLeft) throws InterruptedException {
		tmpRectF.set(ppm.getPlane(group.getId(), PlaneType.LeftPageCut).getInset().asRectF());

		List<de.brilaro.cewe.wdyppm.v1.Area> areas = group.getSubGroup(SubGroupId.USER()).getSortedAreas();
		for (int i = 0; i < areas.size(); i++) {
			if (Thread.currentThread().isInterrupted()) {
				throw new InterruptedException();
			}
			de.brilaro.cewe.wdyppm.v1.Area a = areas.get(i);
			float cutX = tmpRectF.right;
			if ((a.getLeft() + a.getWidth() / 2.f) < cutX) {
				if (isLeft) {
					ppm.removeArea(a.getId());
				}
			} else {
				if (!isLeft) {
					ppm.removeArea(a.getId());
				}
			}
		}
	}

	/**
	 * Always returns a new Date; the time comes from the chain in getTimestamp, not only from
	 * EXIF.
	 */
	public static Date readExifDate(DataSourcePool vfs, Id vdo) {
		return readExifDate(vfs, DS.get(vfs, vdo).get());
	}

	public static Date readExifDate(DataSourcePool vfs, DTO dto) {
		return new Date(getTimestamp(vfs, dto));
	}

	/**
	 * Tries the taken-at value if it is positive (-1 marks it missing), then the EXIF original
	 * date if it is positive. The last-modified time is the final fallback.
	 */
	private static long getTimestamp(DataSourcePool vfs, DTO dto) {
		long t = dto.get(DTTakenAt.class).get(-1L);
		if (t > 0) {
			return t;
		}
		ImageInfo i = getImageInfo(vfs, dto);
		ExifData exif = i != null ? i.getExif() : null;
		if (exif != null && exif.dateTimeOriginal() != null) {
			t = exif.dateTimeOriginal();
			if (t > 0) {
				return t;
			}
		}
		return dto.get(DTLastMod.class).get();
	}

	/**
	 * A decode error becomes null, and getTimestamp then moves on to the last-modified time.
	 */
	private static ImageInfo getImageInfo(DataSourcePool vfs, DTO dto) {
		Result<ImageInfo, DecErr> info = UtilBitmap.getImageInfo(SkiaGraphics.getInstance(), vfs, dto.get(DTId.class).get(), false);
		if (info.hasErr()) {
			return null;
		}
		return info.get();
	}


	/**
	 * Two weights; the no-argument constructor leaves them at 1.0 and 0.
	 */
	public static class AutoGeneratorConfig {
		public float wImageAreaAspect = 1.0f;
		public float wInterestingAreaAspect = 0;

		public AutoGeneratorConfig() {
		}

		public AutoGeneratorConfig(float wImageAreaAspect, float wInterestingAreaAspect) {
			this.wImageAreaAspect = wImageAreaAspect;
			this.wInterestingAreaAspect = wInterestingAreaAspect;
		}
	}
}
