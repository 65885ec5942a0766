/*
 * Gives an LRUExecutor cover-preview bitmaps for an advent calendar, keyed by design id. compute
 * renders a new preview, and exists, read, write and remove keep rendered bitmaps as PNG files in
 * the DataSource under an Id derived from the key. To render, compute takes a copy of the project
 * document, applies the keyed design to the cover group, refits one image area, and sizes the
 * bitmap from the screen width and the page orientation. Failures are returned as Result errors,
 * except interruptions, which are rethrown as InterruptedRuntimeException. valueSize reports the
 * byte size of a bitmap and counts error results as zero.
 */
package de.brilaro.cewe.applib.calendar.ui.task.assistent.design;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import com.brilaro.wdg.Dimension;
import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.IGraphics;
import com.brilaro.wdg.Scale;
import com.brilaro.wdg.UtilBitmap;

import de.brilaro.cewe.adventcalendar.ProjectDocumentAdventCalendar;
import de.brilaro.cewe.grendelppm.PreviewWidget;
import de.brilaro.cewe.grendelppm.context.decoder.ImageInputDecoder;
import de.brilaro.cewe.grendelppm.context.style.RenderMode;
import de.brilaro.cewe.grendelppm.widget.WidgetGroup;
import de.brilaro.cewe.grendelppm.widget.WidgetProject;
import de.brilaro.cewe.resources.CWResourcesFactory;
import de.brilaro.cewe.resources.DesignDefinition;
import de.brilaro.cewe.resources.dlp.DLCManager;
import de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.adventcalendar.Page;
import de.brilaro.cewe.svg_designs.Design;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaImage;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.Markers;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.cewe.wdyppm.v1.UtilWDYPPM;
import de.brilaro.core.concurrent.Interrupt;
import de.brilaro.core.lang.InterruptedRuntimeException;
import de.brilaro.dsError.GlobalErrorQueue;
import de.brilaro.lru_executor.LRUExecutor;
import de.brilaro.wdg.android.AndroidBitmap;
import de.brilaro.wdg.android.AndroidGraphics;

import java.util.Collection;

import std.Result;
import std.concurrent.AsyncErr;
import std.datasource.DS;
import std.datasource.DataSource;
import std.datasource.DataSourcePool;
import std.datasource.VFS;
import std.datasource.abstractions.dao.Id;

public class BindingsAdventCalendarDesign implements LRUExecutor.Bindings<String, Result<Bitmap, Exception>>
{
	/**
	 * Storage for persisted bitmaps, also handed to applyToPPM as its data source.
	 */
	private DataSource          mData;
	private ProjectDocument     mProjectDocument;
	private CWResourcesFactory  mRes;
	private DataSourcePool      mDsp;
	private Context             mContext;

	public BindingsAdventCalendarDesign(Context context, CWResourcesFactory res, DataSourcePool dsp, DataSource data,
			ProjectDocumentAdventCalendar projectDocumentAdventCalendar)
	{
		mData = data;
		mProjectDocument = projectDocumentAdventCalendar;
		mRes = res;
		mDsp = dsp;
		mContext = context;
	}

	/**
	 * A null key maps to "none", so the preview without a design still has its own storage Id.
	 */
	private Id keyToId(String key)
	{
		if (key == null)
			key = "none";

		return Id.create(mData, key);
	}

	@Override
	public Result<Bitmap, Exception> compute(String key)
	{
		try
		{
			// Designs are applied to prj, the result of createCopy, and never to mProjectDocument
			// itself.
			ProjectDocument prj = ProjectDocument.createCopy(mProjectDocument);
			DataSourcePool resourceDataProvider = mDsp;
			// With a null key no design is applied and the plain cover is rendered.
			if (key != null)
			{
				String finalKey = key;
				DLCManager dlcManager = mRes.getDlcManager();
				// Blocks on the design lookup through GlobalErrorQueue and turns a failed lookup
				// into an error Result.
				Result<DesignDefinition, AsyncErr> result = GlobalErrorQueue.call(mContext, () -> {
					return dlcManager.getDesign(finalKey).await();
				});

				if (!result.isOk())
				{
					return Result.err(result.getErr().asException());
				}

				final DesignDefinition design = result.get();

				final Design d = new Design(mRes.getResources(), design.getDesignPath(),
						design.getDesignId());
				// applyToPPM returns the names of the design areas it placed on the cover group.
				Collection<String> designAreas = d.applyToPPM(prj, new GroupId[] { GroupId.Cover }, mData);
				for (String designName : designAreas)
				{
					// Scans for the first area that exists, carries an image, and has no
					// alternative-production-content markers.
					if (!prj.hasArea(designName))
					{
						continue;
					}
					Area area = prj.getArea(designName);

					if (!area.hasAbstraction(AreaImage.class))
					{
						continue;
					}

					if (area.getMarkers().get(Markers.Namespace.AREA_ALTERNATIVE_PRODUCTION_CONTENT).getSize() != 0)
					{
						continue;
					}

					AreaImage ai = area.getAbstraction(AreaImage.class);

					// Resets the image matrix using the rotated dimension of the area's image, so
					// the image is refitted to the area.
					UtilWDYPPM.resetMatrixSafely(ai, (id) -> {
						Result<Dimension, ?> res =
								UtilBitmap
										.getRotatedDimension(AndroidGraphics.getInstance(),
												resourceDataProvider,
												ai.getId(), VFS
														.getCache(),
												false);
						return res.get();
					});

					// Only the first matching area is refitted.
					break;
				}
			}

			WidgetProject projectAccess = new WidgetProject(
					new ImageInputDecoder(resourceDataProvider, false), RenderMode.getPreview(),
					new WidgetGroup(prj.getGroup(GroupId.Cover)));

			// Stops before the costly render if the thread has been interrupted.
			Interrupt.check();
			Page constructionManualCoverpage = mRes.getConstructionManualsProvider()
					.getConstructionManualAdventCalendar(mProjectDocument.getArticleIdAsInt()).getProduction().getPage();
			DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();

			// Portrait pages get half the screen width and other pages three quarters. Example: on
			// a 1080 px screen, a 200x300 page gives 540 px, while a 300x200 page gives 1080*3/4 =
			// 810 px.
			int width = metrics.widthPixels;
			if (constructionManualCoverpage.getHeight().doubleValue() > constructionManualCoverpage.getWidth().doubleValue())
			{
				width /= 2;
			}
			else
			{
				width = width * 3 / 4;
			}

			// Keeps the page aspect ratio and truncates to int. Continuing the example, 540*1.5 =
			// 810 and 810*(200/300) = 540.
			int height = (int) (width * (constructionManualCoverpage.getHeight().doubleValue()
					/ constructionManualCoverpage.getWidth().doubleValue()));

			Bitmap bitmap = PreviewWidget.renderWidgetBitmapOrThrow(mContext, width, height, projectAccess);
			return Result.ok(bitmap);
		} catch (Exception e)
		{
			// Interrupt traces are rethrown instead of being returned as error values.
			if (Interrupt.traceContainsInterrupt(e))
			{
				throw new InterruptedRuntimeException(e);
			}
			return Result.err(e);
		} catch (Throwable t)
		{
			if (Interrupt.traceContainsInterrupt(t))
			{
				throw new InterruptedRuntimeException(t);
			}
			return Result.err(new Exception(t));
		}

	}

	@Override
	public boolean exists(String key)
	{
		return DS.exists( mData, keyToId( key ).toPath() ).get();
	}

	@Override
	public Result<Bitmap, Exception> read(String key)
	{
		// Decodes the stored file at full scale and unwraps the platform Bitmap from the
		// AndroidBitmap wrapper.
		IBitmap bmp = UtilBitmap.decodeBitmap(AndroidGraphics.getInstance(),
				mData,  keyToId(key), Scale.none()).get();
		return Result.ok(((AndroidBitmap) bmp).unwrap());
	}

	@Override
	public void write(String key, Result<Bitmap, Exception> obj)
	{
		// Error results are not written to storage.
		if (obj.hasErr())
		{
			return;
		}

		// Stores the bitmap as PNG with quality 85, and get() waits for the encode to finish.
		UtilBitmap.encodeBitmap(AndroidBitmap.wrap(obj.get()),mData,
				keyToId(key).toPath(), IGraphics.IImageFormat.PNG, 85)
				.get();
	}

	@Override
	public void remove(String key)
	{
		DS.delete( mData, keyToId( key ).toPath() );
	}

	@Override
	public long valueSize(Result<Bitmap, Exception> obj)
	{
		// Error results weigh nothing in the executor's size accounting.
		if (!obj.hasErr())
		{
			return obj.get().getAllocationByteCount();
		}
		return 0;
	}
}
