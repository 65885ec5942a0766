/*
 * Loads bundled font families and seeds a DLCManager with the resources needed by the design
 * styles, fonts and backgrounds listed in the app's resource arrays, then downloads their
 * dependencies in the background. prefetch loads the hardcoded fonts on the caller's thread and
 * blocks until they are done, then hands the rest to a background thread. There, a first parallel
 * batch registers defaults and starts downloads, after which a PrefetchingDone service is
 * published; a second phase fetches style dependencies and runs extra non-blocking jobs. Other
 * modules hook in through addExtraJob and choose whether their job must finish before
 * PrefetchingDone.
 */
package de.brilaro.cewe.applib.core.modules;

import android.content.Context;

import com.brilaro.wdg.IGraphics;
import com.brilaro.wdg.skia.SkiaGraphics;

import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.utils.PerfCtr;
import de.brilaro.cewe.resources.CWFonts;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.resources.designstyle.V2.model.DesignStyleV2;
import de.brilaro.cewe.resources.designstyle.V2.model.OrientationEnum;
import de.brilaro.cewe.resources.designstyle.V2.util.UtilDownload;
import de.brilaro.cewe.resources.dlp.DLCManager;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.lang.InterruptedRuntimeException;
import de.brilaro.core.log.Log;
import de.brilaro.wdg.android.AndroidGraphics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.LoggerFactory;

import std.Result;
import std.concurrent.Exec;
import std.services.Services;

public class ServicePrefetchDLC{
	public static final String ID = ServicePrefetchDLC.class.getName();

	/**
	 * Caps every Forked.forked batch and each style's dependency download, so with 20 fonts at
	 * most 4 load at once.
	 */
	static public final int MAX_SIMULTANEOUS_DOWNLOADS = 4;

	public interface DLCJob{
		void run( final DLCManager dlcMgr );
	}

	/**
	 * Published through Services once the blocking phase ends, whether or not its jobs succeeded.
	 */
	public static final class PrefetchingDone{

	}

	/**
	 * These lists are read when the background phase reaches them, so a job added after that point
	 * is not run by the current prefetch. Blocking jobs run before PrefetchingDone is published;
	 * non-blocking ones run after all style dependency downloads.
	 */
	private static final ArrayList<DLCJob> extraJobs = new ArrayList<>();
	private static final ArrayList<DLCJob> extraBlockingJobs = new ArrayList<>();

	public static void addExtraJob( DLCJob job ){
		addExtraJob( false, job );
	}

	/**
	 * Null jobs are dropped. Each list is its own lock, so the two lists are locked independently.
	 */
	public static void addExtraJob( boolean blocking, DLCJob job ){
		if( job == null )return;
		synchronized( blocking ? extraBlockingJobs : extraJobs ){
			(blocking ? extraBlockingJobs : extraJobs).add( job );
		}
	}

	/**
	 * Returns once the fonts have loaded; everything after that runs on a thread in a new thread
	 * group named after this class. Interruption during the font step is rethrown as
	 * InterruptedRuntimeException.
	 */
	public static void prefetch( final Context ctx, final CWResources cwRes, final DLCManager dlcMgr ) {
		final String[] hardcodedFonts = ctx.getResources().getStringArray( R.array.hardcoded_resourcesbuilder_fonts );

		// may download latest resources
		final List<Forked.Job> fontJobs = new ArrayList<>(hardcodedFonts.length);
		// Fonts are registered as defaults before they load, so the DLCManager already knows them
		// while the jobs run.
		dlcMgr.addDefault(DLCManager.DLCType.FONT, Arrays.asList(hardcodedFonts));

		final IGraphics[] gfx = new IGraphics[] {
				// Order should provide an equivalent font metric
				SkiaGraphics.getInstance(),
				AndroidGraphics.getInstance(),
		};

		// One job per font; an IOException is rethrown unchecked from inside its job.
		for (final String hardcodedFont : hardcodedFonts) {
			fontJobs.add( () -> {
				try {
					CWFonts.addFontFamily(cwRes, hardcodedFont, gfx );
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			} );
		}
		try {
			Forked.forked(fontJobs, MAX_SIMULTANEOUS_DOWNLOADS);
		} catch ( InterruptedException e ) {
			throw new InterruptedRuntimeException(e);
		}

		final String[] designStyles = ctx.getResources().getStringArray( R.array.photobook_styles );
		final String[] fonts = ctx.getResources().getStringArray( R.array.fonts );
		final String[] backgrounds = ctx.getResources().getStringArray( R.array.backgrounds );

		// may download latest resources
		final ThreadGroup tg = new ThreadGroup( Thread.currentThread().getThreadGroup(), ServicePrefetchDLC.class.getName() );
		Forked.forkInto( tg, () -> {
			try {
				long time = PerfCtr.startMeasure();
				try {
					final List<Forked.Job> blocking = new ArrayList<>(32);
					// Each style job loads the style, then registers under the dlcMgr lock the
					// shared defaultDesigns list, the style name, its passepartouts and cliparts
					// (both as CLIPART), backgrounds, fonts and, for each orientation, layout
					// collections. The lock keeps concurrent jobs from calling addDefault at the
					// same time. A style that fails to load is logged and skipped while the other
					// jobs go on.
					for( final String ds : designStyles ) {
						blocking.add( () -> {
							try {
								final DesignStyleV2 samStyle = dlcMgr.getDesignStyle(ds);
								List<String> defaultDesignStyles = new ArrayList<>();
								defaultDesignStyles.add(ds);
								synchronized ( dlcMgr ){
									dlcMgr.addDefault(DLCManager.DLCType.DESIGN, defaultDesigns);
									dlcMgr.addDefault(DLCManager.DLCType.DESIGN_STYLE, defaultDesignStyles);

									dlcMgr.addDefault(DLCManager.DLCType.CLIPART, Arrays.asList(samStyle.gatherRequiredPassepartouts()));
									dlcMgr.addDefault(DLCManager.DLCType.CLIPART, Arrays.asList(samStyle.gatherRequiredCliparts()));
									dlcMgr.addDefault(DLCManager.DLCType.BACKGROUND, Arrays.asList(samStyle.gatherRequiredBackgrounds()));
									dlcMgr.addDefault(DLCManager.DLCType.FONT, Arrays.asList(samStyle.gatherRequiredFonts()));
								}
								for (OrientationEnum orientation : OrientationEnum.values()) {
									synchronized ( dlcMgr ){
										dlcMgr.addDefault( DLCManager.DLCType.LAYOUT_COLLECTION, Arrays.asList(samStyle.gatherRequiredLayoutCollections(orientation)));
									}
								}
							} catch ( DLCManager.DLCManagerException e ) {
								LoggerFactory.getLogger( ServicePrefetchDLC.class ).error( "Could not prefetch designStyle: " + ds, e );
							}
						} );
					}

					for( final String font : fonts ) {
						blocking.add( () -> {
							LoggerFactory.getLogger( ServicePrefetchDLC.class ).info("Trying to download font: " + font);
							// The download is not awaited: the job only attaches a background
							// callback that logs failure and then registers the font, so the batch
							// can end before the downloads do.
							dlcMgr.ensureFont( font ).logErr().whenDone( Exec.inBackground(), result -> {
								if( result.hasErr() ) {
									LoggerFactory.getLogger( ServicePrefetchDLC.class ).info("Download for font failed: " + font);
								}
								return Result.none();
							} );
							synchronized ( dlcMgr ){
								dlcMgr.addDefault( DLCManager.DLCType.FONT, Arrays.asList( font ) );
							}
						} );
					}

					for( final String bg : backgrounds ) {
						blocking.add( () -> {
							LoggerFactory.getLogger( ServicePrefetchDLC.class ).info("Trying to download bg: " + bg);
							// Backgrounds follow the same pattern as fonts: the download result is
							// only logged.
							dlcMgr.getBackground( bg ).logErr().whenDone( Exec.inBackground(), result -> {
								if( result.hasErr() ) {
									LoggerFactory.getLogger( ServicePrefetchDLC.class ).info("Download for bg failed: " + bg);
								}
								return Result.none();
							} );
							synchronized ( dlcMgr ){
								dlcMgr.addDefault( DLCManager.DLCType.BACKGROUND, Arrays.asList( bg ) );
							}
						} );
					}

					for( final DLCJob job : extraBlockingJobs ){
						blocking.add( () -> job.run(dlcMgr) );
					}
					// Blocks this background thread until every job in the batch has ended.
					Forked.forked( blocking, MAX_SIMULTANEOUS_DOWNLOADS );
				} finally {
					// Inside finally, so PrefetchingDone is published even when a job throws or
					// the batch is interrupted.
					signalCompletion(ctx);
					PerfCtr.stopMeasure( "prefetch resources", time );
				}

				// Runs after PrefetchingDone, one style at a time, each with up to 4 parallel
				// downloads; download errors reach the callback and are only logged.
				for( final String ds : designStyles ) {
					try {
						final DesignStyleV2 samStyle = dlcMgr.getDesignStyle(ds);
						UtilDownload.downloadStyleDependencies( dlcMgr, samStyle, MAX_SIMULTANEOUS_DOWNLOADS, false, new UtilDownload.ErrorCallback() {
							@Override
							public void onError( String type, String res, Throwable reason ) {
								Log.e(getClass(), String.format( "Download failed for %s %s (%s)", type, res, reason.toString() ) );
							}
						} );
					} catch ( DLCManager.DLCManagerException e ) {
						// already reported by the blocking prefetch above
					}
				}

				final ArrayList<Forked.Job> jobs = new ArrayList<>(16);
				for( final DLCJob job : extraJobs ){
					jobs.add( () -> job.run(dlcMgr) );
				}

				// Extra non-blocking jobs run last, again at most 4 at a time.
				Forked.forked( jobs, MAX_SIMULTANEOUS_DOWNLOADS);

			} catch( InterruptedException e ) {
				// ignore
			}
		} );
	}

	/**
	 * One shared, mutable list that every style job passes to addDefault for DESIGN; whatever it
	 * holds when a job runs is what gets registered.
	 */
	public static ArrayList<String> defaultDesigns = new ArrayList<String>();

	private static void signalCompletion(Context ctx) {
		Services.provide( AbsApplicationCewe.getInstance(ctx), new PrefetchingDone() ).start();
	}

}
