/*
 * Converts a project document's pages (groups of areas) into order-text page models, where each
 * visible area becomes one or more placed objects: PDFs for text, SVGs, drawings, borders and
 * overlays, JPEG images with optional alpha masks, videos behind QR codes, and referenced content,
 * plus supplements and one background. convertGenericPage drives the work: it filters each area by
 * visibility, id and bounds, then calls produceNormalArea and produceArtificalXTCIAreas.
 * Positioned objects take their size, rotation, centre and next z value from relocate or
 * relocateRect, using one counter for the page. Rendered files are shared across areas through the
 * context's production cache and reuseFile keys, so identical content is rendered once per
 * context. After the area loop, alpha masks that refer to the same object are merged, and when a
 * refinement is set, text drawn into a shared refinement PDF is added to the first page as a
 * spot-colour object.
 */
package de.brilaro.cewe.ppm;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;

import com.brilaro.wdg.Dimension;
import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.ICanvas;
import com.brilaro.wdg.IGraphics;
import com.brilaro.wdg.IGraphics.IImageFormat;
import com.brilaro.wdg.IMatrix;
import com.brilaro.wdg.IPaint;
import com.brilaro.wdg.IXfermode;
import com.brilaro.wdg.ImageInfo;
import com.brilaro.wdg.MetaTags;
import com.brilaro.wdg.PixelFormat;
import com.brilaro.wdg.Rect;
import com.brilaro.wdg.RectF;
import com.brilaro.wdg.RectPointsF;
import com.brilaro.wdg.Scalar;
import com.brilaro.wdg.Scale;
import com.brilaro.wdg.UtilBitmap;
import com.brilaro.wdg.VideoInfo;
import com.brilaro.wdg.bitmap.BitmapLookAndFeel;
import com.brilaro.wdg.bitmap.VideoCreatorQueue;
import com.brilaro.wdg.ffmpeg.MediaFileFactory;
import com.brilaro.wdg.ffmpeg.VideoRecoder;
import com.brilaro.wdg.skia.SkiaGraphics;

import de.brilaro.bellerophonjni.api.PDFOutputContext;
import de.brilaro.cewe.UtilArea;
import de.brilaro.cewe.cart.ProducerContext;
import de.brilaro.cewe.cart.XTCIFulfillmentProcessor;
import de.brilaro.cewe.ordertxt.model.TxTBackground;
import de.brilaro.cewe.ordertxt.model.TxTContent;
import de.brilaro.cewe.ordertxt.model.TxTDocument;
import de.brilaro.cewe.ordertxt.model.TxTImage;
import de.brilaro.cewe.ordertxt.model.TxTMetafile;
import de.brilaro.cewe.ordertxt.model.TxTObject;
import de.brilaro.cewe.ordertxt.model.TxTPDF;
import de.brilaro.cewe.ordertxt.model.TxTPage;
import de.brilaro.cewe.ordertxt.model.TxTSVG;
import de.brilaro.cewe.ordertxt.model.TxTSVGCalendarium;
import de.brilaro.cewe.ordertxt.model.TxTSupplement;
import de.brilaro.cewe.ordertxt.model.TxTThumbnail;
import de.brilaro.cewe.ordertxt.model.TxTVideo;
import de.brilaro.cewe.ordertxt.model.TxtAlphaMask;
import de.brilaro.cewe.ordertxt.model.TxtSpotPdf;
import de.brilaro.cewe.ppm.validation.ProductionEmojiEmbeddingFailedException;
import de.brilaro.cewe.ppm.validation.ProductionException;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.project.CWProjectPPM;
import de.brilaro.cewe.project.CWProjectPPMPreviews;
import de.brilaro.cewe.project.CWProjectPPMPreviews.PreviewRequest;
import de.brilaro.cewe.render.model.RDrawing;
import de.brilaro.cewe.render.model.RImage;
import de.brilaro.cewe.render.model.RObject;
import de.brilaro.cewe.render.renderelements.AbsRenderElementProduction;
import de.brilaro.cewe.render.renderelements.RE_DrawingProduction;
import de.brilaro.cewe.render.renderelements.RenderFactory;
import de.brilaro.cewe.resources.AddonCategory;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaBorder;
import de.brilaro.cewe.wdyppm.v1.AreaDecoration;
import de.brilaro.cewe.wdyppm.v1.AreaDrawing;
import de.brilaro.cewe.wdyppm.v1.AreaHtml;
import de.brilaro.cewe.wdyppm.v1.AreaHtmlWithAddress;
import de.brilaro.cewe.wdyppm.v1.AreaImage;
import de.brilaro.cewe.wdyppm.v1.AreaProductionBackground;
import de.brilaro.cewe.wdyppm.v1.AreaSVG;
import de.brilaro.cewe.wdyppm.v1.AreaSVGCalendarium;
import de.brilaro.cewe.wdyppm.v1.AreaType;
import de.brilaro.cewe.wdyppm.v1.BackgroundAlignment;
import de.brilaro.cewe.wdyppm.v1.BackgroundFading;
import de.brilaro.cewe.wdyppm.v1.BackgroundHue;
import de.brilaro.cewe.wdyppm.v1.BackgroundRotation;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.IHtmlTextEditorPPM;
import de.brilaro.cewe.wdyppm.v1.Markers;
import de.brilaro.cewe.wdyppm.v1.PlaneType;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.cewe.wdyppm.v1.PropertiesReferencedContent;
import de.brilaro.cewe.wdyppm.v1.PropertiesRefinement;
import de.brilaro.cewe.wdyppm.v1.PropertiesVideo;
import de.brilaro.cewe.wdyppm.v1.RefinementType;
import de.brilaro.cewe.wdyppm.v1.UtilWDYPPM;
import de.brilaro.cewe.wdyppm.v1.border.BorderColorStroke.BorderSettingsColorStroke;
import de.brilaro.cewe.wdyppm.v1.border.BorderSettings;
import de.brilaro.cewe.wdyppm.v1.previews.OrderPreview;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.cewe.xtci.enums.OrderPartBackgroundAlignment;
import de.brilaro.cewe.xtci.enums.OrderPartBackgroundFading;
import de.brilaro.cewe.xtci.enums.OrderPartBackgroundHue;
import de.brilaro.cewe.xtci.enums.OrderPartBackgroundRotation;
import de.brilaro.cewe.xtci.model.AddOn;
import de.brilaro.cewe.xtci.model.IDObject;
import de.brilaro.cewe.xtci.model.Splits;
import de.brilaro.core.codec.binary.Base64;
import de.brilaro.core.lang.Function;
import de.brilaro.core.lang.HashCalculator;
import de.brilaro.core.lang.NotYetImplementedException;
import de.brilaro.core.lang.Objects;
import de.brilaro.core.lang.ProgressCallback;
import de.brilaro.core.lang.RefInt;
import de.brilaro.core.log.Log;
import de.brilaro.image_decoder.ExifData;
import de.brilaro.svg.OutputContext;
import de.brilaro.svg.SVGDocument;
import de.brilaro.svg_binding.SVGInputBinding;
import de.brilaro.xml.serializer.reflection.XMLHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import std.None;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DSHandle;
import std.datasource.DTO;
import std.datasource.DataSourcePool;
import std.datasource.VFS;
import std.datasource.abstractions.dao.Id;

public class WDYPPM2OrderTxT {

	/**
	 * Tags that transferTags leaves out when it copies metadata from the source image into each
	 * rendered JPEG in produceImage, so the output keeps the source's other tags but not these
	 * four.
	 */
	private static final String[] ExifTagsToIgnore = {
			"Orientation",
			"ColorSpace",
			"ImageWidth",
			"ImageLength"
	};

	/**
	 * Named after the runtime class, so a subclass logs under its own name; several static methods
	 * log through LoggerFactory directly because they cannot reach this instance field.
	 */
	protected Logger logger = LoggerFactory.getLogger(getClass().getName());


	/**
	 * Returns null when the area has no background or its projected corners miss the bounds shrunk
	 * by two units on each side. The background id is the integer parsed from the last segment of
	 * the background id, so a non-numeric segment throws NumberFormatException. A missing
	 * alignment is an error, while fading, hue and rotation may map to null.
	 */
	protected TxTBackground produceBackground(ProducerContext c, AreaProductionBackground areaProductionBackground, RectF bounds) {
		if(areaProductionBackground.getBackground() == null){
			return null;
		}
		RectPointsF rectPointsF = new RectPointsF();
		UtilWDYPPM.calculateProjection(areaProductionBackground.getArea(), rectPointsF);
		RectF borderBounds = new RectF(bounds);
		// Example: bounds 0,0,1000,800 become 2,2,998,798, so an area that only touches the outer
		// two-unit rim is not produced.
		borderBounds.left += 2;
		borderBounds.top += 2;
		borderBounds.right -= 2;
		borderBounds.bottom -= 2;
		if (!rectPointsF.intersects(borderBounds)) {
			LoggerFactory.getLogger(getClass()).warn("will not produce {} as it is not in the given bounds ({}) ", areaProductionBackground.getArea().getId(), bounds);
			return null;
		}
		TxTBackground txtBackground = new TxTBackground();
		txtBackground.setBackgroundId(Integer.parseInt(areaProductionBackground.getBackground().getLastSegment()));
		txtBackground.setFading(getFadingFrom(areaProductionBackground.getMulticolorFading()));
		txtBackground.setHue(getHueFrom(areaProductionBackground.getMulticolorHue()));
		if (areaProductionBackground.getAlignment() == null) {
			throw new InternalError("productionbackground without alignment is invalid");
		}
		txtBackground.setAlignment(getAlignFrom(areaProductionBackground.getAlignment()));
		txtBackground.setRotation(getRotationFrom(areaProductionBackground.getRotation()));
		return txtBackground;
	}

	/**
	 * Maps each rotation constant one to one; null stays null so the order part can omit rotation,
	 * and any constant not listed throws InternalError.
	 */
	protected static OrderPartBackgroundRotation getRotationFrom(BackgroundRotation rotation) {
		if (rotation == null) {
			return null;
		}
		switch (rotation) {
			case R0:
				return OrderPartBackgroundRotation.R0;
			case R90:
				return OrderPartBackgroundRotation.R90;
			case R180:
				return OrderPartBackgroundRotation.R180;
			case R270:
				return OrderPartBackgroundRotation.R270;
			default:
				throw new InternalError();
		}
	}


	/**
	 * Same pattern as getRotationFrom: null passes through, the three fading levels map by name,
	 * anything else throws InternalError.
	 */
	protected static OrderPartBackgroundFading getFadingFrom(BackgroundFading fading) {
		if (fading == null) {
			return null;
		}
		switch (fading) {
			case F0:
				return OrderPartBackgroundFading.F0;
			case F1:
				return OrderPartBackgroundFading.F1;
			case F2:
				return OrderPartBackgroundFading.F2;
			default:
				throw new InternalError();
		}
	}


	/**
	 * Matches by degree rather than by name: it returns the first order-part hue whose getDegree
	 * equals the input's degree, and throws InternalError when no constant has that degree.
	 */
	protected OrderPartBackgroundHue getHueFrom(BackgroundHue hue) {
		if (hue == null) {
			return null;
		}
		for (OrderPartBackgroundHue orderPartBackgroundHue : OrderPartBackgroundHue.values()) {
			if (orderPartBackgroundHue.getDegree() == hue.getDegree()) {
				return orderPartBackgroundHue;
			}
		}
		throw new InternalError();

	}


	/**
	 * There is no null check, so a null alignment makes the switch throw NullPointerException;
	 * produceBackground rejects null before calling. Both CENTER2 and CROP_CENTER_SINGLE_PAGE map
	 * to CENTER2.
	 */
	protected OrderPartBackgroundAlignment getAlignFrom(BackgroundAlignment alignment) {
		switch (alignment) {
			case CENTER:
				return OrderPartBackgroundAlignment.CENTER;
			case LEFT:
				return OrderPartBackgroundAlignment.LEFT;
			case RIGHT:
				return OrderPartBackgroundAlignment.RIGHT;
			case CENTER2:
			case CROP_CENTER_SINGLE_PAGE:
				return OrderPartBackgroundAlignment.CENTER2;
		}
		throw new InternalError();
	}

	/**
	 * Builds one page for group g: it sets the page size from pageBounds in tenths of a
	 * millimetre, walks the group's sorted areas, collects supplements, the background and
	 * produced objects, then merges alpha masks and adds the refinement spot PDF. refZ drives
	 * progress only; z order comes from the separate idOffset counter.
	 */
	protected TxTPage convertGenericPage(ProducerContext c, AreaCustomizer customizer, Group g, int positionInBook, RectF pageBounds, RectF absolutePlaneBounds, RectF absoluteOrDocBounds, RefInt refZ, float progressMax) throws Exception {
		TxTPage txTPage = new TxTPage();
		txTPage.setPosition(positionInBook);
		txTPage.setObjects(new ArrayList<TxTObject>());
		txTPage.setWidth(Scalar.UnitLength.length(pageBounds.width(), Scalar.UnitLength.TenthsOfAMillimeter));
		txTPage.setHeight(Scalar.UnitLength.length(pageBounds.height(), Scalar.UnitLength.TenthsOfAMillimeter));

		// potential refinement support

		PDFOutputContext pdfContext = null;
		RefinementType refinementType = null;
		File file = null;

		// Only the first refinement property counts; a document with none, or whose first entry is
		// NONE, gets no refinement PDF and pdfContext stays null for every text area.
		List<PropertiesRefinement> properties = ((ProjectDocument) c.getProject().getModel().get()).getProperties(PropertiesRefinement.class);
		boolean hasRefinement = !properties.isEmpty() && properties.get(0).getRefinementType() != RefinementType.NONE;
		if (hasRefinement) {
			refinementType = properties.get(0).getRefinementType();
			file = c.newFile(ProducerContext.FileType.PDF);
			// The refinement PDF is one page of the same size as the page, converted from tenths
			// of a millimetre to points, and all refined text areas of this page draw into it
			// through renderTextAsRefinement.
			pdfContext = new PDFOutputContext(
					IHtmlTextEditorPPM.mm10_to_pt(txTPage.getWidth().getAs(Scalar.UnitLength.TenthsOfAMillimeter).floatValue()),
					IHtmlTextEditorPPM.mm10_to_pt(txTPage.getHeight().getAs(Scalar.UnitLength.TenthsOfAMillimeter).floatValue()),
					new FileOutputStream(file),
					"refinementPdf"
			);
		}

		LoggerFactory.getLogger(getClass()).info("convertGenericPage {} ({}) @{}x{}", positionInBook, g.getId(), txTPage.getWidth(), txTPage.getHeight());
		XTCIFulfillmentProcessor.FulfillmentProgress p; 
		// The group-level progress only announces which group is being prepared; p is then
		// replaced by a plain progress object that carries the per-area fraction.
		p = new XTCIFulfillmentProcessor.GroupProducerProgress(c.getProject().getId()).setCurrentGrpId(g.getId());
		p.setCurrentStage(XTCIFulfillmentProcessor.PurchaseProgressStage.PREPARE);
		c.notifyProgress(p);

		p = new XTCIFulfillmentProcessor.FulfillmentProgress();
		p.setCurrentStage(XTCIFulfillmentProcessor.PurchaseProgressStage.PREPARE);

		// Shared z counter for this page: each relocate or relocateRect call draws the next value
		// from it, so objects get rising z values in area order, starting above the seed of 10.
		RefInt idOffset = new RefInt(10);
		for (Area a : g.getSortedAreas()) {
			try {
				if (!a.isVisible()) {
					continue;
				}

				if (customizer != null) {
					// The customized area replaces a for the rest of this iteration, including the
					// id used in warnings and in the out-of-memory message.
					a = customizer.customize(c, a);
				}

				if (c.isInterrupted()) {
					throw new InterruptedException();
				}

				// A refZ of -1 turns per-area progress off; otherwise the shared counter rises by
				// one per area and is divided by progressMax. Example: refZ at 4 and progressMax
				// 20 report 5 / 20 = 0.25.
				if (refZ.get() != -1) 
					c.notifyProgress(p.setProgress(refZ.incrementAndGet(1) / progressMax));


				// Areas whose id starts with "artwork", in any letter case, are skipped before
				// they can add supplements or objects.
				if (a.getId().toLowerCase().startsWith("artwork")) {
					LoggerFactory.getLogger(getClass()).warn("found area which follows artwork-pattern, will not produce {}", a.getId());
					continue;
				}

				// produce supplements
				if (areaIntersects(a,absoluteOrDocBounds, false, false)){
					List<TxTSupplement> txTSupplements = WDYPPM2OrderTxT.produceAreaSupplements(a);
					if (txTPage.getSupplements() == null && txTSupplements.size() > 0) {
						txTPage.setSupplements(new ArrayList<TxTSupplement>());
					}
					if (txTSupplements.size() > 0) {
						txTPage.getSupplements().addAll(txTSupplements);
					}
				}


				// produce background
				if (a.getType() == AreaType.ProductionBackground) {//special case, production background area
					// An out-of-bounds background is skipped, but a second background on the same
					// page is a hard error; background areas never reach produceNormalArea.
					TxTBackground txTBackground = produceBackground(c, a.getAbstraction(AreaProductionBackground.class), absoluteOrDocBounds);
					if (txTBackground == null) {
						continue;
					}
					if (txTPage.getBackground() != null) {
						throw new IllegalStateException("page has already a background, this looks like a broken document");
					}
					txTPage.setBackground(txTBackground);
					continue;
				}


				// produce objects
				List<TxTObject> objects = produceNormalArea(c, a, absoluteOrDocBounds, pageBounds, idOffset, pdfContext, refinementType);
				// A missing, empty or null-headed result only logs a warning; the page is still
				// produced without that area, and produceArtificalXTCIAreas below runs anyway.
				if(objects == null || objects.isEmpty() || objects.get(0) == null) {
					logger.warn("not able to produce " + a.getId() + " (" + a.getType() + ")");

				} else {
					for(TxTObject object : objects) {
						if (object != null) {
							txTPage.getObjects().add(object);
						} else {
							logger.warn("object " + a.getId() + " produced null-objects");
						}
					}
				}

				// The objects just produced are passed on so decoration masks are added only when
				// a real image was produced for this area.
				List<TxTObject> extras = produceArtificalXTCIAreas(c, a, absoluteOrDocBounds, pageBounds, idOffset, objects);
				if (extras != null && extras.size() > 0) {
					txTPage.getObjects().addAll(extras);
				}
			} catch (OutOfMemoryError e) {
				throw new Exception("OOM on page " + g.getId() + " for area " + a.getId(), e);
			}

		}

		// Merges alpha masks pairwise: when i and j refer to the same object, j is removed first
		// because j > i, so index i still points at the first mask, and the merged mask is
		// appended at the end. Example: masks at 2 and 5 merge, both go, the result is appended,
		// and i-- together with the loop's i++ re-examines index 2, which now holds the next
		// object.
		for (int i = 0; i < txTPage.getObjects().size(); i++) {
			TxTObject obj = txTPage.getObjects().get(i);
			if (!(obj instanceof TxtAlphaMask)) {
				continue;
			}
			TxtAlphaMask alphaMask = (TxtAlphaMask) obj;
			for (int j = i + 1; j < txTPage.getObjects().size(); j++) {
				TxTObject other = txTPage.getObjects().get(j);
				if (!(other instanceof TxtAlphaMask)) {
					continue;
				}

				TxtAlphaMask alphaMask2 = (TxtAlphaMask) other;
				TxtAlphaMask res = tryMergeAlphaMasks(c, alphaMask, alphaMask2);
				if (res != null) {
					txTPage.getObjects().remove(j);
					txTPage.getObjects().remove(i);
					txTPage.getObjects().add(res);
					i--;
					break;
				}
			}
		}

		// potential refinement support
		if (pdfContext != null && txTPage.getPosition() == 0) { // the refinement is only placed on the first page
			pdfContext.close();

			TxtSpotPdf spotPdf = new TxtSpotPdf();
			// Object positions are centres, so half the page width and height centre the spot PDF
			// on the page.
			spotPdf.setX(Scalar.UnitLength.length(txTPage.getWidth().doubleValue()/2, Scalar.UnitLength.TenthsOfAMillimeter));
			spotPdf.setY(Scalar.UnitLength.length(txTPage.getHeight().doubleValue()/2, Scalar.UnitLength.TenthsOfAMillimeter));
			spotPdf.setWidth(txTPage.getWidth());
			spotPdf.setHeight(txTPage.getHeight());
			spotPdf.setFile(file);
			spotPdf.setSpotColor(refinementType.getValue());

			txTPage.getObjects().add(spotPdf);
		}
		return txTPage;
	}

	/**
	 * Returns null unless both masks carry the same non-null reference; otherwise the two mask
	 * images are combined into one new JPEG mask with that reference.
	 */
	protected static TxtAlphaMask tryMergeAlphaMasks(ProducerContext c, TxtAlphaMask alphaMask, TxtAlphaMask alphaMask2) {
		if (alphaMask.getRefObject() == null || alphaMask2.getRefObject() == null) {
			return null;
		}

		if (alphaMask.getRefObject().intValue() != alphaMask2.getRefObject().intValue()) {
			return null;
		}

		IBitmap x = SkiaGraphics.getInstance().decodeFile(alphaMask.getFile());
		IBitmap y = SkiaGraphics.getInstance().decodeFile(alphaMask2.getFile());
		// The canvas takes the larger width and height of the two, and each mask is stretched to
		// the full canvas, so masks of different sizes are scaled to one common size.
		IBitmap t = SkiaGraphics.getInstance().createBitmap(Math.max(x.getWidth(), y.getWidth()), Math.max(x.getHeight(), y.getHeight()));
		t.eraseColor(Color.WHITE); // never forget to erase!
		ICanvas canvas = t.getGraphics().createCanvas(t);
		IPaint paint = canvas.getGraphics().createPaint();
		paint.setFilterBitmap(true);
		// MULTIPLY over the white canvas keeps the product of both masks, so a pixel is light only
		// where both masks are light. Example: grey 200 and grey 128 give about 200 × 128 / 255 ≈
		// 100.
		paint.setXfermode(paint.getGraphics().createXfermode(IXfermode.Mode.MULTIPLY));

		IBitmap[] bitmaps = new IBitmap[]{x, y};
		for (int i = 0; i < 2; i++) {
			IBitmap src = bitmaps[i];
			canvas.drawBitmap(src, new Rect(0, 0, src.getWidth(), src.getHeight()), new Rect(0, 0, t.getWidth(), t.getHeight()), paint);
		}
		canvas.destroy();
		paint.destroy();
		x.destroy();
		y.destroy();

		// The merged mask is stored as 8-bit grey JPEG at the context's compression quality, and
		// all intermediate bitmaps are destroyed before returning.
		IBitmap gray = UtilBitmap.convertPixelFormat(t, PixelFormat.GRAY8);
		t.destroy();
		File f = c.newFile(ProducerContext.FileType.JPG);
		gray.getGraphics().encodeFile(gray, f, IImageFormat.JPEG, c.getHintCompressionQuality());
		gray.destroy();

		TxtAlphaMask res = new TxtAlphaMask();
		res.setRefObject(alphaMask.getRefObject());
		res.setFile(f);

		Log.d(WDYPPM2OrderTxT.class, String.format("merged alpha masks (%s)+(%s)=(%s)", alphaMask.toString(), alphaMask2.toString(), res.toString()));
		return res;
	}

	/**
	 * Any Throwable, including a missing teaser or an encoder failure, is only logged, so the
	 * document is still produced without a thumbnail.
	 */
	public static void setProjectThumbnail(TxTDocument txTDocument, ProducerContext c) {
		IBitmap teaser;
		try {
			CWProject p = c.getProject();
			if (p instanceof CWProjectPPM) {
				teaser = getCWProjectPPMThumbnail((CWProjectPPM) p);
			} else {
				teaser = getCWProjectThumbnail(p);
			}

			File file = c.newFile(ProducerContext.FileType.PNG);
			SkiaGraphics.getInstance().encodeFile(teaser, file, IImageFormat.PNG, c.getHintCompressionQuality());

			txTDocument.setThumbnail(new TxTThumbnail(file));

		} catch (Throwable e) {
			LoggerFactory.getLogger(WDYPPM2OrderTxT.class).warn("not able to load preview for " + c.getProject().getId(), e);
		}
	}

	private static IBitmap getCWProjectThumbnail(CWProject p) throws Throwable {
		return (IBitmap) p.loadExtraImage(CWProject.EXTRA_IMAGE_TEASER_ID).get();
	}

	/**
	 * An order-preview model uses its own preview element; any other model is rendered as the
	 * first group's single-page cut at 400, so a document with no groups throws here and
	 * setProjectThumbnail logs it.
	 */
	private static IBitmap getCWProjectPPMThumbnail(CWProjectPPM p) throws Throwable {
		PreviewRequest req;
		if (p.getModel().get() instanceof OrderPreview) {
			OrderPreview model = (OrderPreview) p.getModel().get();
			req = new PreviewRequest(model.getOrderPreviewElement());
		} else {
			GroupId groupId = ((ProjectDocument) p.getModel().get()).getGroups().get(0).getId();
			req = new PreviewRequest(groupId, PlaneType.SinglePageCut, 400);
		}
		return CWProjectPPMPreviews.getOrRenderPreview(p, req);
	}

	/**
	 * A null metafile only logs a warning; out-of-memory is the only failure that leaves this
	 * method, and it is wrapped into an Exception.
	 */
	public static void setProjectMetaFile(TxTDocument txTDocument, ProducerContext c) throws Exception {
		try {
			TxTMetafile txtMetaFile = WDYPPM2OrderTxT.produceProjectFile(c);
			if (txtMetaFile == null) {
				LoggerFactory.getLogger(WDYPPM2OrderTxT.class.getSimpleName()).warn("not able to add project-meta-file");
			} else {
				txTDocument.setMetafile(txtMetaFile);
			}
		} catch (OutOfMemoryError e) {
			throw new Exception("OOM on setting project metafile", e);

		}
	}

	/**
	 * Exports the project into a new RCWX file from the context; an error result or any exception
	 * yields null rather than a failure.
	 */
	private static TxTMetafile produceProjectFile(ProducerContext c) {
		try {
			final CWProject<?> p = c.getProject();
			File file = c.newFile(ProducerContext.FileType.RCWX);
			Result<None, DSErr> exportRes = p.getProjects().exportRCWX(p.getId(), file).logErr();
			if(exportRes.hasErr()){
				return null;
			}
			exportRes.get();
			return new TxTMetafile(file);

		} catch (Exception e) {
			LoggerFactory.getLogger(WDYPPM2OrderTxT.class.getSimpleName()).error("not able to add project-meta-file", e);
			return null;
		}
	}

	/**
	 * Collects add-ons from the visible areas of one group and merges equal article ids through
	 * aggregateSupplements.
	 */
	public static List<TxTSupplement> produceAreaSupplements(Group p) {
		List<TxTSupplement> l = new ArrayList<TxTSupplement>();
		for (Area a : p.getSortedAreas()) {
			if (!a.isVisible()) {
				continue;
			}
			l.addAll(produceAreaSupplements(a));
		}
		return aggregateSupplements(l);
	}

	/**
	 * Covers every group; invisible areas add nothing because the per-area overload returns an
	 * empty list for them.
	 */
	public static List<TxTSupplement> produceAreaSupplements(ProjectDocument p) {
		List<TxTSupplement> res = new ArrayList<TxTSupplement>();
		for (Group g : p.getGroups()) {
			for (Area a : g.getSortedAreas()) {
				res.addAll(produceAreaSupplements(a));
			}
		}
		return aggregateSupplements(res);
	}

	/**
	 * Each marker in the ADDONS namespace is parsed as an article id with quantity 1; a
	 * non-numeric marker throws NumberFormatException.
	 */
	public static List<TxTSupplement> produceAreaSupplements(Area a) {
		List<TxTSupplement> res = new ArrayList<TxTSupplement>();
		if (!a.isVisible()) {
			return res;
		}
		Markers.MarkerSet<String> addonMarkers = a.getMarkers().get(Markers.Namespace.ADDONS);
		for (String addon : addonMarkers) {
			int addonId = Integer.parseInt(addon);
			TxTSupplement txTArtwork = new TxTSupplement();
			txTArtwork.setArticleId(addonId);
			txTArtwork.setQuantity(1);
			res.add(txTArtwork);
		}

		return aggregateSupplements(res);
	}

	/**
	 * Sums quantities per article id and returns them sorted by id through the TreeMap. The first
	 * supplement seen for an id is kept and its quantity is increased in place. Example: ids 5, 3,
	 * 5 with quantity 1 give [3 ×1, 5 ×2].
	 */
	public static List<TxTSupplement> aggregateSupplements(List<TxTSupplement> suppl) {
		// aggregate for each addon
		TreeMap<Integer, TxTSupplement> map = new TreeMap<Integer, TxTSupplement>();
		for (TxTSupplement s : suppl) {
			TxTSupplement have = map.get(s.getArticleId());
			if (have == null) {
				map.put(s.getArticleId(), s);
			} else {
				have.setQuantity(have.getQuantity() + s.getQuantity());
			}
		}
		// create result
		return new ArrayList<TxTSupplement>(map.values());
	}

	/**
	 * The two flags are passed to calculateProjection to include the area's x and y position; the
	 * bounds are shrunk by two units on each side as in produceBackground, and a miss is logged as
	 * a warning.
	 */
	protected static boolean areaIntersects(Area a, RectF absoluteOrDocBounds, boolean includePosX, boolean includePosY) {
		RectPointsF rectPointsF = new RectPointsF();
		UtilWDYPPM.calculateProjection(a, rectPointsF, includePosX, includePosY);

		RectF borderBounds = new RectF(absoluteOrDocBounds);
		borderBounds.left += 2;
		borderBounds.top += 2;
		borderBounds.right -= 2;
		borderBounds.bottom -= 2;

		// check, if the area really intersects with the given bounds
		if (!rectPointsF.intersects(borderBounds)) {
			LoggerFactory.getLogger(WDYPPM2OrderTxT.class).warn("will not produce {} as it is not in the given bounds ({}) ", a.getId(), absoluteOrDocBounds);
			return false;
		}
		return true;
	}

	/**
	 * Alpha masks are excluded, so only a real image counts; a null list counts as no image.
	 */
	protected boolean containsTxtImage(List<TxTObject> objects) {
		if (objects == null){
			return false;
		}
		for (TxTObject o:objects) {
			if (o instanceof TxTImage && !(o instanceof TxtAlphaMask)) {
				return true;
			}
		}
		return false;
	}

	// is for all the abstractions, which do not produce an TxTObject directly, e.g. borders, overlays on join, decorations, ...
	protected List<TxTObject> produceArtificalXTCIAreas(ProducerContext c, Area a, RectF absoluteOrDocBounds, RectF absolutePlaneBounds, RefInt zIncr, List<TxTObject> produced) throws Exception {
		if (!areaIntersects(a,absoluteOrDocBounds, true, true)){
			return null;
		}
		// Offset from document coordinates to plane coordinates. Example: plane left 500 and
		// document left 0 give -500, so an area at left 600 with width 200 is centred at 600 + 100
		// - 500 = 200.
		float distanceX = -absolutePlaneBounds.left - absoluteOrDocBounds.left;
		float distanceY = -absolutePlaneBounds.top - absoluteOrDocBounds.top;
		List<TxTObject> produce = new ArrayList<TxTObject>();
		if (a.hasAbstraction(AreaBorder.class)) {
			// The border needs a separate test with only the x position included; a drawing's
			// clipping area is not tested here.
			if (areaIntersects(a,absoluteOrDocBounds, true, false)){
				TxTObject border = produceAreaBorder(c, a, a.getAbstraction(AreaBorder.class), distanceX, distanceY, zIncr);
				if (border != null) {
					produce.add(border);
				}
			}
		} else if (a.hasAbstraction(AreaDrawing.class)) {
			Area clipArea = getDrawingClippingArea(a);
			if (clipArea != null) {
				if (clipArea.hasAbstraction(AreaBorder.class)) {
					TxTObject border = produceAreaBorder(c, clipArea, clipArea.getAbstraction(AreaBorder.class), distanceX, distanceY, zIncr);
					if (border != null) {
						produce.add(border);
					}
				}
			} else {
				Log.e(WDYPPM2OrderTxT.class, "Found orphaned drawing");
			}
		}


		if (a.hasAbstraction(AreaDecoration.class)) {
			if (!areaIntersects(a,absoluteOrDocBounds,false, true)){
				return produce;
			}
			AreaDecoration areaDecoration = a.getAbstraction(AreaDecoration.class);
			Id mask = areaDecoration.getMask();
			// A mask is added only when an image, not just a mask, was produced for this area. A
			// mask on a non-image area throws, and an empty image area gets no mask.
			if (mask != null && containsTxtImage(produced)) {
				// only the decoration mask is applied, other image effects are ignored
				if (!a.hasAbstraction(AreaImage.class)) {
					throw new NotYetImplementedException("masks only supported for images");
				}
				AreaImage areaImage = a.getAbstraction(AreaImage.class);
				if (!areaImage.isEmpty()) {
					TxtAlphaMask alphaMask = produceAlphaMask(c, a, mask, distanceX, distanceY, zIncr);
					if (alphaMask != null) {
						produce.add(alphaMask);
					}
				}
			}
			Id overlay = areaDecoration.getOverlay();
			if (overlay != null) {
				if (!areaIntersects(a,absoluteOrDocBounds,false, true)){
					return produce;
				}
				// The overlay covers the area's rectangle enlarged by UtilEditor for the
				// decoration, is rendered as a PDF through produceSVGRect and keeps the area's
				// rotation.
				de.brilaro.cewe.wdyppm.v1.Rect rect = new de.brilaro.cewe.wdyppm.v1.Rect(a.getLeft(), a.getTop(), a.getLeft() + a.getWidth(), a.getTop() + a.getHeight());
				rect = UtilEditor.enlargeForDecoration(a, rect);
				TxTPDF res = produceSVGRect(c, rect, a.getRotation(), overlay, distanceX, distanceY, zIncr, a);
				if (res != null) {
					produce.add(res);
				}
			}
		}
		return produce;
	}

	/**
	 * Renders the decoration mask SVG as an 8-bit grey JPEG for this area. The mask's reference is
	 * the area id's hashCode, the same value produceImage sets as the image's unique id, which
	 * links mask and image. A cache hit returns a new mask that points at the cached file.
	 */
	protected TxtAlphaMask produceAlphaMask(ProducerContext c, Area area, Id mask, float distanceX, float distanceY, RefInt zIncr) throws Exception {
		// TODO optimize double rendering resources
		HashCalculator hc = Objects.getHashCalculator();
		area.hashIntrinsic(hc);
		hc.update(c.getProductionDensity().getAs(Scalar.UnitDensity.DotsPerMillimeter).intValue());
		// Without the salt this key would equal produceImage's key for the same area and density,
		// which hashes the same two inputs.
		hc.update(-592914102); // fixed salt for alpha mask keys
		String key = hc.getHash();
		LoggerFactory.getLogger(getClass()).info("produceAlphaMask: {} referring to {} ({})", area.getId(), mask, key);
		if (c.getProductionCache().containsKey(key)) {
			TxTObject p = c.getProductionCache().get(key);
			TxtAlphaMask res = new TxtAlphaMask();
			res.setFile(p.getFile());
			res.setRefObject(area.getId().hashCode());
			XTCIFulfillmentProcessor.AreaProducerProgress progress = new XTCIFulfillmentProcessor.AreaProducerProgress(c.getProject().getId());
			progress.setProducedArea(p.getFile(), area.getId());
			c.notifyProgress(progress);
			LoggerFactory.getLogger(getClass()).info("produceAlphaMask success: {} from cache", area.getId());
			return res;
		}
		float hintOverscale = c.getHintOverscale();
		if (c.getProductionDensity() == null) {
			throw new RuntimeException("the current context does not provide a productionDensity. This is the callers fault.");
		}
		// Pixels per area unit. Example: overscale 1 and 12 dots per millimetre give 1.2, so an
		// area 1000 units high becomes 1200 pixels high; a result of zero or less in either
		// direction returns null.
		float scale = (hintOverscale * c.getProductionDensity().getAs(Scalar.UnitDensity.DotsPerMillimeter).intValue()) / 10f;
		int targetHeight = (int) (area.getHeight() * scale);
		int targetWidth = (int) (area.getWidth() * scale);

		if (targetHeight <= 0) {
			logger.warn("produceAlphaMask: height of the img is invalid: " + targetHeight);
			return null;
		}

		if (targetWidth <= 0) {
			logger.warn("produceAlphaMask: width of the img is invalid: " + targetWidth);
			return null;
		}

		TxtAlphaMask res = new TxtAlphaMask();
		res.setRefObject(area.getId().hashCode());
		// The mask SVG is decoded at exactly the target size, with stylesheets applied without a
		// binding.
		Bitmap bmp = DS.read(c.getVFSPool(), mask, myInputStream -> {
			try (SVGDocument doc = new SVGDocument(myInputStream);
				 SVGInputBinding binding = new SVGInputBinding(c.getVFSPool())) {
				doc.applyStylesheets(null);
				return Result.ok(doc.createBitmap(targetWidth, targetHeight, false, binding));
			}
		}).get();

		// Drawing the mask onto white turns transparent parts white before inversion.
		Bitmap tmp = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
		tmp.eraseColor(Color.WHITE);
		android.graphics.Paint p = new android.graphics.Paint();
		p.setFilterBitmap(false);
		Canvas cv = new Canvas(tmp);
		cv.drawBitmap(bmp, 0, 0, p);

		p = new android.graphics.Paint();
		// Each RGB channel becomes 255 minus its value and alpha is forced to 255. Example: a
		// white pixel (255) becomes 0 and a black one becomes 255, so the mask's dark shapes end
		// up light in the grey output.
		p.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(new float[]{-1, 0, 0, 0, 255, //
				0, -1, 0, 0, 255, //
				0, 0, -1, 0, 255, //
				0, 0, 0, 0, 255})));
		// The decoded bitmap is cleared and reused as the target, so only one extra bitmap is
		// needed for the inversion.
		bmp.eraseColor(Color.TRANSPARENT);
		cv = new Canvas(bmp);
		cv.drawBitmap(tmp, 0, 0, p);
		tmp.recycle();
		// wrap the android bitmap via reflection
		final Class<?> aBmp = Class.forName("de.brilaro.wdg.android.AndroidBitmap");
		@SuppressWarnings("JavaReflectionMemberAccess") final Method wrapMethod = aBmp.getDeclaredMethod("wrap", Class
				.forName("android.graphics.Bitmap"));
		IBitmap ibitmap = (IBitmap) wrapMethod.invoke(aBmp, bmp);
		// The copy is owned by the Skia graphics, so the wrapper and the Android bitmap can be
		// released before the grey conversion.
		IBitmap asRgba8888 = UtilBitmap.copy(SkiaGraphics.getInstance(), ibitmap);
		ibitmap.destroy();
		bmp.recycle();

		// The mask is encoded at a fixed quality of 95, not at the context's compression hint.
		IBitmap b = SkiaGraphics.getInstance().createBitmap(targetWidth, targetHeight, PixelFormat.GRAY8);
		UtilBitmap.convertPixelFormat(asRgba8888, b);
		asRgba8888.destroy();
		res.setFile(c.newFile(ProducerContext.FileType.JPG));
		b.getGraphics().encodeFile(b, res.getFile(), IImageFormat.JPEG, 95);
		LoggerFactory.getLogger(getClass()).info("produceAlphaMask success: {}", area.getId());
		b.destroy();
		return res;
	}

	/**
	 * Dispatches on area type and returns null for areas outside the document bounds or with zero
	 * width or height. Some branches return a one-element list that holds null when the producer
	 * declines; convertGenericPage treats a null first element as a failed area.
	 */
	protected List<TxTObject> produceNormalArea(ProducerContext c, Area a, RectF absoluteOrDocBounds, RectF absoluteOrPlaneBounds, RefInt zIncr, PDFOutputContext pdfContext, RefinementType refinementType) throws Exception {
		if (!areaIntersects(a,absoluteOrDocBounds, false, false) || a.getWidth() == 0 || a.getHeight() == 0){
			return null;
		}
		// Same plane offset as in produceArtificalXTCIAreas; every producer below passes it on to
		// relocate.
		float distanceX = -absoluteOrPlaneBounds.left - absoluteOrDocBounds.left;
		float distanceY = -absoluteOrPlaneBounds.top - absoluteOrDocBounds.top;
		TxTObject txTObject;
		List<TxTObject> oi = null;
		switch (a.getType()) {
			case Html:
				txTObject = produceHTML(c, a.getAbstraction(AreaHtml.class), distanceX, distanceY, zIncr, pdfContext, refinementType);
				if (txTObject != null) {
					oi = Arrays.asList(txTObject);
				}
				break;
			case HtmlWithAddress:
				// Areas of this type produce nothing here.
				return null;
			case SVG:
				// Plain SVG areas become PDF objects, while calendarium areas go through
				// produceSVG, which returns the calendarium subtype and keeps the area id.
				return Arrays.asList(produceSVGasPDF(c, a.getAbstraction(AreaSVG.class), distanceX, distanceY, zIncr));
			case SVGCalendarium:
				return Arrays.asList(produceSVG(c, a.getAbstraction(AreaSVGCalendarium.class), distanceX, distanceY, zIncr));
			case Image:
				AreaImage ai = a.getAbstraction(AreaImage.class);

				// handle QRCode for AreaVideo
				if (isQRCodeForVideo(ai)) {
					return Arrays.asList(produceVideoAsQRCode(c, ai, getAreaVideoFromQRCode(ai), distanceX, distanceY, zIncr));
				}

				// check if the image has alternative content
				if (ai.getArea().getMarkers().get(Markers.Namespace.AREA_ALTERNATIVE_PRODUCTION_CONTENT).getSize() > 0) {
					return Arrays.asList(produceAlternativeContentAsPDF(c.getCWResources(), ai.getArea(), distanceX, distanceY, zIncr));
				}

				// that is the case for all other content-areas
				return produceImage(c, ai, distanceX, distanceY, zIncr);
			case Drawing:
				// The clipping area is looked up again here; when none exists the list holds null
				// and the drawing is skipped with a warning.
				return Arrays.asList(produceDrawingAsPDF(c, a.getAbstraction(AreaDrawing.class), getDrawingClippingArea(a), distanceX, distanceY, zIncr));
			// Background areas are consumed in convertGenericPage, and the other two types are not
			// produced here.
			case ProductionBackground:
			case ImageArtwork:
			case SVGArtwork:
				// do nothing, they are handled before
				return null;
			default:
				throw new IllegalArgumentException("not supported " + a.getType());
		}
		return oi;
	}

	/**
	 * Searches the clipping/entangled area which belongs to the given AreaDrawing.
	 * Returns null if the drawing is orphaned.
	 */
	private Area getDrawingClippingArea(Area areaDrawing) {
		//try to grab the belonging area:
		for (String drawingEntangleMarker : areaDrawing.getMarkers().get(Markers.Namespace.AREA_SET_ENTANGLED)) {
			for (Area brother : areaDrawing.getParentGroup().getSortedAreas()) {
				if (brother.getMarkers().get(Markers.Namespace.AREA_SET_ENTANGLED).has(drawingEntangleMarker)
						&& !brother.getId().equals(areaDrawing.getId())) {
					return brother;
				}
			}
		}
		LoggerFactory.getLogger(getClass()).warn("cannot find a clipping entangled area for the drawing " + areaDrawing.getId());
		return null;
	}

	/**
	 * True only when the area's subtype markers include the video-storage QR code subtype.
	 */
	protected boolean isQRCodeForVideo(AreaImage i) {
		if (i.getArea().getMarkers().get(Markers.Namespace.AREA_SUBTYPE, AreaSubType.class).has(AreaSubType.QR_CODE_FOR_VIDEO_STORAGE)) {
			return true;
		}
		return false;
	}

	/**
	 * The QR area must have exactly one area-set meta marker; the first video property whose
	 * areaSetMeta equals it is returned, and zero, several or unmatched markers throw
	 * IllegalArgumentException.
	 */
	protected PropertiesVideo getAreaVideoFromQRCode(AreaImage i) {
		final ProjectDocument document = i.getArea().getParentDocument();

		// find linked PropertiesVideo
		final Markers markers = i.getArea().getMarkers();
		if (markers.get(Markers.Namespace.AREA_SET_META).getSize() == 0) {
			throw new IllegalArgumentException("the given qrcode '" + i.getArea()
					.getId() + "' must belong to exact one loose area set, but does not have any at all.");
		}
		if (i.getArea().getMarkers().get(Markers.Namespace.AREA_SET_META).getSize() > 1) {
			String anySets = "";
			for (String markerValue : i.getArea().getMarkers().get(Markers.Namespace.AREA_SET_META)) {
				anySets += markerValue + ",";
			}
			throw new IllegalArgumentException("the given qrcode '" + i.getArea()
					.getId() + "' must belong to exact one loose area set, but has: " + anySets);
		}
		final String qrcodesMetaArea = i.getArea()
				.getMarkers()
				.get(Markers.Namespace.AREA_SET_META)
				.iterator()
				.next();
		for (PropertiesVideo pv : document.getProperties(PropertiesVideo.class)) {
			if (pv.getAreaSetMeta().equals(qrcodesMetaArea)) {
				return pv;
			}
		}
		throw new IllegalArgumentException("the given qrcode refers to the AREA_SET_META " + qrcodesMetaArea + " which is not connected to any PropertiesVideo");
	}

	/**
	 * Builds the canvas wrapper by reflection around the page's Android canvas, so
	 * RE_DrawingProduction can draw into the PDF page; any reflective failure is rethrown
	 * unchecked.
	 */
	private ICanvas androidPDFCanvas(final PdfDocument.Page page) {
		try {
			// look up the android canvas wrapper by reflection
			final Class<?> c = Class.forName("de.brilaro.wdg.android.AndroidCanvas");
			final Constructor<?> ctor = c.getDeclaredConstructor(Canvas.class);
			return (ICanvas) ctor.newInstance(page.getCanvas());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static void validatePdfHasNoEmbeddedEmojis(File spotPdf, Area area) throws IOException {
		// only check large PDFs
		if (spotPdf.length() < 7_000_000) {
			return;
		}
		final Pattern emojiFontNamePattern = Pattern.compile("/FontName.*Emoji");
		try (final BufferedReader reader = new BufferedReader(new FileReader(spotPdf))) {
			String line;
			while ((line = reader.readLine()) != null) {
				if (emojiFontNamePattern.matcher(line).find()) {
					String message = "area " + area.getId() + " contains an emoji that could not be embedded properly into PDF file.";
					LoggerFactory.getLogger(WDYPPM2OrderTxT.class).warn(message);
					throw new ProductionEmojiEmbeddingFailedException(area, message);
				}
			}
		}
	}


	/**
	 * Writes the whole document; the stream is closed even when writing fails.
	 */
	private static void savePdfToFile(PdfDocument document, File spotPdf) throws IOException {
		try (final FileOutputStream out = new FileOutputStream(spotPdf)) {
			document.writeTo(out);
		}
	}

	/**
	 * Renders a drawing, clipped by its entangled area, into a one-page Android PDF. It returns
	 * null when the drawing has no uri or no clipping area, and on a cache hit it only relocates a
	 * new object onto the cached file.
	 */
	protected TxTPDF produceDrawingAsPDF(ProducerContext c, AreaDrawing drawingAbstraction, Area clippingArea, float offx, float offy, RefInt zIncr) throws IOException {
		if (drawingAbstraction.getDrawing() == null) {
			logger.warn("areaDrawing " + drawingAbstraction.getArea().getId() + " has no uri, cannot produce that");
			return null;
		}
		if (clippingArea == null) {
			logger.warn("areaDrawing [@Mira & @Tobin]: I cannot produce an AreaDrawing without its clipping/entangled area. Affected area is {}." +
					" This area is ignored and will not be produced!", drawingAbstraction.getArea().getId());
			return null;
		}

		HashCalculator hc = Objects.getHashCalculator();
		drawingAbstraction.getArea().hashIntrinsic(hc);
		// clippingArea and productionDensity are not part of the key
		String key = hc.getHash();
		if (c.getProductionCache().containsKey(key)) {
			TxTObject p = c.getProductionCache().get(key);
			TxTPDF res = new TxTPDF();
			relocate(drawingAbstraction.getArea(), res, offy, offx, zIncr);
			res.setFile(p.getFile());
			LoggerFactory.getLogger(getClass()).info("produceDrawingAsPDF success: {} from cache", drawingAbstraction.getArea().getId());
			return res;
		}
		LoggerFactory.getLogger(getClass()).info("produceDrawingAsPDF: {}", drawingAbstraction.getArea().getId());
		File spotPdf = c.newFile(ProducerContext.FileType.PDF);
		TxTPDF res = new TxTPDF();
		relocate(drawingAbstraction.getArea(), res, offy, offx, zIncr);

		final RDrawing drawing = (RDrawing) WDYPPM2Render.convert(c.getProject(), drawingAbstraction.getArea());
		final RObject clipObject = WDYPPM2Render.convert(c.getProject(), clippingArea);
		// Fixed factor applied both to the page size and to the renderer, so the drawing fills the
		// page it is given.
		final float scale = 0.28352708F;

		final PdfDocument document = new PdfDocument();
		// The page size is truncated to whole units, so a drawing shorter than the reciprocal of
		// the scale gets a zero-height page.
		final PdfDocument.Page page = document.startPage(new PdfDocument.PageInfo.Builder((int) (drawing.getWidth() * scale), (int) (drawing.getHeight() * scale), 1).create());
		RE_DrawingProduction renderer;
		try {
			renderer = new RE_DrawingProduction();
			renderer.render(androidPDFCanvas(page), drawing, scale, clipObject, c.getVFSPool());
		} catch (Exception e) {
			throw new IOException("failed to render drawing", e);
		} finally {
			// The page is finished even when rendering fails, before the wrapped IOException
			// leaves the method.
			document.finishPage(page);
		}
		savePdfToFile(document, spotPdf);

		res.setFile(spotPdf);
		LoggerFactory.getLogger(getClass()).info("produceDrawingAsPDF success: {}", drawingAbstraction.getArea().getId());
		return res;
	}

	/**
	 * Builds pages that hold only referenced content: for each group accepted by the filter, areas
	 * with an alternative-content marker become content objects. Free content with a null article
	 * id is dropped, and a group with none gets no page. Each group starts its own z counter at 0,
	 * and the pages have no position set.
	 */
	public static List<TxTPage> transformProjectGroups(ProjectDocument model, Function<GroupId, Boolean> groupFilter, CWResources cpr) {
		List<TxTPage> pages = new ArrayList<TxTPage>();
		for (Group g : model.getGroups()) {
			if (!groupFilter.apply(g.getId())) {
				continue;
			}
			List<TxTObject> cont = new ArrayList<TxTObject>();
			RefInt zIncr = new RefInt(0);
			for (Area a : g.getSortedAreas()) {
				if (a.getMarkers().get(Markers.Namespace.AREA_ALTERNATIVE_PRODUCTION_CONTENT).getSize() > 0) {
					RectF pageBounds = model.getPlaneBounds(g.getId(), PlaneType.SinglePageBleed);
					// The offsets are the negated origin of the bleed plane, so content is
					// positioned relative to the page including bleed.
					TxTContent txtCnt = produceAlternativeContentAsPDF(cpr, a, -pageBounds.left, -pageBounds.top, zIncr);
					if (txtCnt.getArticleId() != null) {
						cont.add(txtCnt);
					}
				}
			}
			if (!cont.isEmpty()) {
				TxTPage page = new TxTPage();
				page.setObjects(cont);
				pages.add(page);
			}
		}
		return pages;
	}

	/**
	 * Turns an area that refers to one referenced-content property into a content object with
	 * file, content id, position and article id. Exactly one marker is required, and the article
	 * id comes either from the property directly or by mapping its price class.
	 */
	public static TxTContent produceAlternativeContentAsPDF(CWResources cpr, Area a, float offx, float offy, RefInt zIncr) {
		Markers.MarkerSet<String> markers = a.getMarkers().get(Markers.Namespace.AREA_ALTERNATIVE_PRODUCTION_CONTENT);
		if (markers.getSize() != 1) {
			LoggerFactory.getLogger(WDYPPM2OrderTxT.class).error("Area has wrong content-marker count: " + a.getId());
			throw new RuntimeException("Area has wrong content-marker count: " + a.getId());
		}
		String key = markers.iterator().next();
		PropertiesReferencedContent refContent = a.getParentDocument().getProperties(PropertiesReferencedContent.class, key);

		TxTContent content = new TxTContent();
		content.setFile(new File(refContent.getContentPath()));//set content file

		content.setContentId(refContent.getContentId());//set addressed content

		relocate(a, content, offy, offx, zIncr);//set properties

		AddOn articleAddOn = null;
		// A non-zero article id is used as is, but its add-on must exist in the article provider
		// or the call fails.
		if (refContent.getArticleId() != null && refContent.getArticleId() != 0) {//when new-project
			content.setArticleId(refContent.getArticleId());
			try {
				articleAddOn = cpr.getArticleProvider().getAddOnById(refContent.getArticleId());
			} catch (EntityNotFoundException e) {
				throw new RuntimeException("Addon not found for refContent: " + key, e);
			}
		} else if (refContent.getPriceClass() != null) {//when old-project
			//free content
			if (refContent.getPriceClass().equals("00")) {
				content.setArticleId(null);
				return content;
			}
			//mapping from priceclass to article
			try {
				// Searches the design-content add-ons of the project's article for one whose
				// product class equals the price class and whose linked articles include that
				// article; the first match wins, and no match throws.
				int articleId = a.getParentDocument().getArticleIdAsInt();
				List<AddOn> designContentAddons = cpr.getArticleProvider().getAddOnsByArticle(articleId, AddonCategory.DesignContent);
				Integer oldContentMappedToNewId = null;
				for (AddOn addon : designContentAddons) {
					// Assigned before the class check, so articleAddOn is non-null as soon as any
					// design-content add-on exists, even one that does not match.
					articleAddOn = addon;
					if (!refContent.getPriceClass().equals(addon.getProductClass())) {
						continue;
					}
					for (IDObject rl : addon.getLinkedArticles().getLinkedArticles()) {
						if (rl.getId() == articleId) {
							oldContentMappedToNewId = addon.getId();
							break;
						}
					}
					if (oldContentMappedToNewId != null) {
						//map the refcontent to the first matching addon
						break;
					}
				}
				if (oldContentMappedToNewId != null) {
					content.setArticleId(oldContentMappedToNewId);
				} else {
					throw new RuntimeException("No matching addon for refContent: " + key);
				}
			} catch (EntityNotFoundException e) {
				throw new RuntimeException("Cannot lookup missing data for ref-content: " + key, e);
			}
		} else {
			// A property with neither an article id nor a price class cannot be priced and is
			// rejected.
			throw new RuntimeException("PropertiesReferencedContent is missing too much data: " + key);
		}
		if (articleAddOn == null) {
			throw new RuntimeException("articleAddOn not set -> broken code!");
		}

		return content;
	}

	/**
	 * Produces the video object behind a QR code area: the video is either split unchanged or
	 * transcoded and then split, and the splits are cached under a key of the video settings. It
	 * returns null when there is no video uri or the area has no size.
	 */
	protected TxTVideo produceVideoAsQRCode(final ProducerContext c, AreaImage ai, final PropertiesVideo p, float offx, float offy, RefInt zIncr) throws IOException {
		if (p.getVideoURI() == null || p.getVideoURI().toString().isEmpty()) {
			logger.warn("propertiesVideo declared by qrCode " + ai.getArea().getId() + " has no uri, cannot produce that");
			return null;
		}
		// The key covers only the video and its encoding settings, not the area, so several QR
		// codes for the same video reuse one set of splits.
		HashCalculator hc = Objects.getHashCalculator();
		hc.update(p.getVideoURI().toString());
		hc.update(p.getMaxQuadraticSize());
		hc.update(p.getTranscode());
		hc.update(p.getTargetBitrate());
		String key = hc.getHash();
		// A cached video does not return early; only its splits are reused, and a new object with
		// this area's position and z is still built below.
		TxTVideo video = (TxTVideo) c.getProductionCache().get(key);
		if (video != null) {
			LoggerFactory.getLogger(getClass())
					.info("produceVideoAsQRCode found reusable rendered video: {}&{} from cache", ai.getArea().getId(), ai.getArea()
							.getId());
		}
		LoggerFactory.getLogger(getClass()).info("processing video: {}", p.getVideoURI());

		Id id = p.getVideoURI();
		String videoFileName = c.getName(id);
		// Gives the file name an extension when it has none. Example: name "holiday" with last
		// segment "clip.mov" becomes "holiday.mov"; without a dot in the segment it becomes
		// "holiday.mp4".
		if (videoFileName.indexOf('.') < 0) {
			// ensure the file name has an extension
			int extpos = id.getLastSegment().lastIndexOf('.');
			if (extpos >= 0) {
				videoFileName += id.getLastSegment().substring(extpos);
			} else {
				videoFileName += ".mp4";
			}
		}

		// With a scale of 1 this only checks that the area has a positive size in its own units; a
		// width of 0.5 truncates to 0 and returns null.
		float scale = 1;
		int targetHeight = (int) (ai.getArea().getHeight() * scale);
		int targetWidth = (int) (ai.getArea().getWidth() * scale);

		if (targetHeight <= 0) {
			logger.warn("produceVideoAsQRCode: height of the vid is invalid: " + targetHeight);
			return null;
		}

		if (targetWidth <= 0) {
			logger.warn("produceVideoAsQRCode: width of the vid is invalid: " + targetWidth);
			return null;
		}
		Splits splits;

		if (video != null) {
			// REUSE
			LoggerFactory.getLogger(getClass()).info("produceVideoAsQRCode: reusing splits");
			splits = video.getSplits();
		} else {
			// TRANSCODE OR NOT TO TRANSCODE

			Area metaArea = getFirstMetaArea(ai.getArea());
			// Preview for progress reporting, in order: the property's preview uri, the image of
			// the first meta area, else the video itself.
			Id previewId;
			if (p.getPreviewURI() != null) {
				previewId = p.getPreviewURI();
			} else if (metaArea != null && metaArea.hasAbstraction(AreaImage.class)) {
				previewId = metaArea.getAbstraction(AreaImage.class).getImage();
			} else {
				previewId = id;
			}

			XTCIFulfillmentProcessor.VideoProducerProgress pp = new XTCIFulfillmentProcessor.VideoProducerProgress(c.getProject().getId())
					.setVideoUri(previewId);

			pp.setCurrentStage(XTCIFulfillmentProcessor.PurchaseProgressStage.PREPARE);

			try {
				if (p.getTranscode()) {
					File vidFile = DS.provideLocalFile(c.getVFSPool(), id);
					VideoRecoder recoder = MediaFileFactory.createVideoRecoder(vidFile);
					LoggerFactory.getLogger(getClass()).info("produceVideoAsQRCode: transcoding using {}", recoder);

					VideoRecoder.VideoCodecOptionsBuilder opts = recoder.createOptionsBuilder();

					StreamConfiguration streams = determineVideoConfig(recoder);
					opts.setAudioCodec(streams.audio);
					opts.setVideoCodec(streams.video);
					opts.setContainer(streams.format);
					// The bitrate window is the target plus or minus 1000, or exactly the target
					// for MPEG4. Example: a target of 2,000,000 allows 1,999,000 to 2,001,000.
					int maxStreamOverhead = 1000;
					if (streams.video == VideoRecoder.Codec.MPEG4) {
						maxStreamOverhead = 0;
					}
					opts.setMinimumBitrate(p.getTargetBitrate() - maxStreamOverhead);
					opts.setAverageBitrate(p.getTargetBitrate());
					opts.setMaximumBitrate(p.getTargetBitrate() + maxStreamOverhead);

					VideoInfo vi = VideoCreatorQueue.decodeVideoInfo(c.getVFSPool(), id).get();
					// The frame rate is capped at 30; a lower source rate is kept.
					opts.setFramesPerSecond((int) Math.min(vi.getFramesPerSecond(), 30));
					Scale videoScale = Scale.maxQuadratic(p.getMaxQuadraticSize());
					Dimension target = vi.getUnrotatedSize();
					// The source size, before rotation, is scaled to fit the maximum square size
					// and then adjusted by nextValidSize.
					target = nextValidSize(target, videoScale.apply(target));
					opts.setMaxFrameWidth(target.getWidth());
					opts.setMaxFrameHeight(target.getHeight());

					VideoRecoder.VideoCodecOptions options = opts.build();
					LoggerFactory.getLogger(getClass())
							.info("produceVideoAsQRCode: min={}kbit/sec, avg={}kbit/sec, max={}kbit/sec, audio={}, video={}, container={}, fps={}, size={}",
									options.getMinimumBitrate()/1024,
									options.getAverageBitrate()/1024,
									options.getMaximumBitrate()/1024,
									options.getAudioCodec(), options.getVideoCodec(), options.getContainer(),
									options.getFramesPerSecond(), target);
					File target2 = c.newFile(".mp4");
					// Rough source bitrate in bits per second. Example: 10,000,000 bytes over 100
					// s give 800,000, and 800,000 × 1.2 = 960,000 is below a target of 1,000,000,
					// so the source is split without recoding. A length that truncates to 0 s
					// makes this division throw, and the catch below then splits the source
					// unencoded.
					long estimatedBitRate = (vidFile.length() * 8) / (vi.getLength().getAs(Scalar.UnitTime.SECONDS).longValue());
					if ((estimatedBitRate * 1.2) < p.getTargetBitrate()) {
						// do not recode a video, which is already very low in bitrate
						LoggerFactory.getLogger(getClass()).info("produceVideoAsQRCode: should recode, however detected that the source bitrate is lower, equal or less than 20% larger then the source bitrate ({}), hence ignoring", estimatedBitRate);
						pp.setVideoUri(previewId);
						splits = c.newSplitFile(id, pp);
					} else {
						try {
							// The callback reports to the context only when the whole percent
							// changes, and forwards the context's interruption flag so the recoder
							// can stop.
							recoder.recodeVideo(vidFile.getAbsolutePath(), target2.getAbsolutePath(), options, new ProgressCallback<Float>() {
								private int lastProgress = -1;

								@Override
								public void notifyProgress(Float value) {
									if (lastProgress != (int) (value * 100)) {
										LoggerFactory.getLogger(getClass()).info("produceVideoAsQRCode video: {}%", lastProgress);
										lastProgress = (int) (value * 100);
										c.notifyProgress(pp.setProgress(lastProgress));
									}
								}

								@Override
								public boolean isInterrupted() {
									return c.isInterrupted();
								}

								@Override
								public void interrupt() {

								}
							});
						} catch (Exception e1) {
							throw new IOException(e1);
						}
						LoggerFactory.getLogger(getClass()).info("produceVideoAsQRCode: splitting transcoded video {}", target2);
						// The transcoded file is wrapped as a VFS id and split without a progress
						// object.
						splits = c.newSplitFile(VFS.wrap(target2), null);
					}
				} else {
					LoggerFactory.getLogger(getClass())
							.info("produceVideoAsQRCode: splitting without transcoding, because it has been disabled.");
					splits = c.newSplitFile(id, pp);
				}
			} catch (Throwable e) {
				LoggerFactory.getLogger(getClass())
						.info("produceVideoAsQRCode: failed to transcode, thus ignoring and sending unencoded. Reason: ", e);
				splits = c.newSplitFile(id, pp);
			}
			// Progress is set to 100 after every path that did not come from the cache.
			c.notifyProgress(pp.setProgress(100));
		}

		// CREATE XTCI ELEMENT
		TxTVideo txTVideo = new TxTVideo();
		relocate(ai.getArea(), txTVideo, offy, offx, zIncr);
		txTVideo.setFile(new File(videoFileName));
		txTVideo.setSplits(splits);
		txTVideo.setText(videoFileName);
		DS.get(c.getVFSPool(), p.getVideoURI()).ifOk(meta -> {
			txTVideo.setText(DS.getReadableName(meta));
			return Result.none();
		});

		// put to production cache
		TxTObject alreadyExisted = c.getProductionCache().put(key, txTVideo);
		if (alreadyExisted != null) {
			LoggerFactory.getLogger(getClass()).warn("produceVideo collision in production cache with key {} new file {}, old file {}", key, txTVideo
					.getFile(), alreadyExisted.getFile());
		}

		LoggerFactory.getLogger(getClass())
				.info("produceVideoAsQRCode success: {}&{} from {}", ai.getArea().getId(), ai.getArea().getId(), p
						.getVideoURI());
		return txTVideo;
	}

	/**
	 * Returns the first of UtilArea's meta areas for the given area, or null when it has none.
	 */
	private Area getFirstMetaArea(Area area/*typically the qrarea*/) {
		List<Area> metaAreas = UtilArea.getAllMetaAreas(area);
		if (metaAreas.isEmpty()) {
			return null;
		}
		return metaAreas.get(0);
	}

	/**
	 * Depending on the actual transcoder/ platform we must meet a criteria on
	 * how to lock the format of the target video. Thus we enforce a minimum size
	 * and align width and height to a multiple of 16.
	 */
	private Dimension nextValidSize(Dimension orig, Dimension maxScaledSize) {
		float w = maxScaledSize.getWidth();
		float h = maxScaledSize.getHeight();
		if (w < 96) {
			h = 96f / (w / h);
			w = 96;
		}
		if (h < 64) {
			w = (w / h) * 64;
			h = 64;
		}
		if (w % 16 != 0) {
			for (int i = ((int) w) - 1; i >= w - 16; i++) {
				if (i % 16 == 0) {
					w = i;
					break;
				}
			}
		}
		if (h % 16 != 0) {
			for (int i = ((int) h) - 1; i >= h - 16; i++) {
				if (i % 16 == 0) {
					h = i;
					break;
				}
			}
		}
		LoggerFactory.getLogger(getClass())
				.info("scaling video to {}x{} from {}x{}", w, h, orig.getWidth(), orig.getHeight());
		w = (int) w;
		h = (int) h;
		return new Dimension((int) w, (int) h);
	}

	/**
	 * The audio codec, video codec and container picked together by determineVideoConfig.
	 */
	private static class StreamConfiguration {
		final VideoRecoder.Codec audio;
		final VideoRecoder.Codec video;
		final VideoRecoder.MediaContainerFormat format;

		public StreamConfiguration(VideoRecoder.Codec audio, VideoRecoder.Codec video, VideoRecoder.MediaContainerFormat format) {
			this.audio = audio;
			this.video = video;
			this.format = format;
		}
	}

	/**
	 * Prefers passthrough audio, otherwise the last audio codec the recoder lists. Video prefers
	 * H264, then MPEG4, otherwise the last video codec. The container is MP4 when both codecs can
	 * be written into it, else the first container that takes the audio codec, which must also
	 * take the video codec. Any missing piece throws.
	 */
	private StreamConfiguration determineVideoConfig(VideoRecoder recoder) {
		Set<VideoRecoder.Codec> supportedCodecs = recoder.getCodecs();


		VideoRecoder.Codec audio = null;
		VideoRecoder.Codec video = null;
		if (supportedCodecs.contains(VideoRecoder.Codec.PassthroughAudio)) {
			audio = VideoRecoder.Codec.PassthroughAudio;
		} else {
			VideoRecoder.Codec bestCodec = null;
			for (VideoRecoder.Codec next : recoder.getCodecs()) {
				if (next.getType() == VideoRecoder.CodecType.Audio) {
					bestCodec = next;
				}
			}
			audio = bestCodec;
		}

		if (supportedCodecs.contains(VideoRecoder.Codec.H264)) {
			video = VideoRecoder.Codec.H264;
		} else if (supportedCodecs.contains(VideoRecoder.Codec.MPEG4)) {
			video = VideoRecoder.Codec.MPEG4;
		} else {
			VideoRecoder.Codec bestCodec = null;
			for (VideoRecoder.Codec next : recoder.getCodecs()) {
				if (next.getType() == VideoRecoder.CodecType.Video) {
					bestCodec = next;
				}
			}
			video = bestCodec;

		}


		if (audio == null) {
			throw new RuntimeException("the transcoder does not support any audio codec");
		}

		if (video == null) {
			throw new RuntimeException("the transcoder does not support any video codec");
		}

		Set<VideoRecoder.MediaContainerFormat> containersWithAudio = recoder.getContainers(audio);
		Set<VideoRecoder.MediaContainerFormat> containersWithVideo = recoder.getContainers(video);

		if (containersWithAudio.size() == 0) {
			throw new RuntimeException("the transcoder does not support writing " + audio + " into any container");
		}

		if (containersWithVideo.size() == 0) {
			throw new RuntimeException("the transcoder does not support writing " + video + " into any container");
		}


		VideoRecoder.MediaContainerFormat mpeg4 = VideoRecoder.MediaContainerFormat.MP4;
		VideoRecoder.MediaContainerFormat container = null;
		if (containersWithAudio.contains(mpeg4) && containersWithVideo.contains(mpeg4)) {
			container = mpeg4;
		} else {
			// otherwise fallback to the first audio container ...
			container = containersWithAudio.iterator().next();
			if (!containersWithVideo.contains(container)) {
				throw new RuntimeException("cannot choose a common container for " + audio + " and " + video);
			}
		}

		return new StreamConfiguration(audio, video, container);
	}

	/**
	 * Grows the area so a stroke of the given width in millimetres fits around it: OUTSIDE by the
	 * full stroke on each side, CENTER by half, INSIDE not at all. Example: a 1 mm OUTSIDE stroke
	 * moves a 1000×500 area at 0,0 to -10,-10 with size 1020×520.
	 */
	protected static void modifyVirtualAreaForColorStroke(final Area a, final BorderSettingsColorStroke settings) {
		// factor to translate from mm to tenth of mm
		final int MM2TENTH_OF_MM = 10;

		final float strokeSize = settings.width().get() * MM2TENTH_OF_MM;
		float drawOffset;

		switch (settings.position().get()) {
			case OUTSIDE:
				drawOffset = strokeSize;
				break;
			case CENTER:
				drawOffset = strokeSize / 2;
				break;
			case INSIDE:
				drawOffset = 0;
				break;
			default:
				throw new IllegalStateException("unknown border position: " + settings.position().get().name());
		}

		a.setLeft(a.getLeft() - drawOffset);
		a.setTop(a.getTop() - drawOffset);
		a.setWidth(a.getWidth() + 2 * drawOffset);
		a.setHeight(a.getHeight() + 2 * drawOffset);
	}


	/**
	 * Produces a one page pdf containing the stroked border of the given area.
	 */
	protected static void produceStrokeBorderAsPdf(final File spotPdf, final Area a, final BorderSettingsColorStroke colorStroke) throws IOException {
		final double MM_TO_PT = 0.28346456692913385;
		final float MM2TENTH_OF_MM = 10;
		final float strokeSize = colorStroke.width().get() * MM2TENTH_OF_MM;
		try (PDFOutputContext ctx = new PDFOutputContext(a.getWidth() * MM_TO_PT, a.getHeight() * MM_TO_PT, new FileOutputStream(spotPdf), true,
				"produceAreaBorder"
		)) {
			Matrix mat = new Matrix();
			mat.setScale((float) MM_TO_PT, (float) MM_TO_PT);
			ctx.setMatrix(mat);
			final float alpha = 1f; // we write a spotcolor, the alpha should keep 1
			final float[] argb = {colorStroke.colorRed().get(), colorStroke.colorGreen().get(), colorStroke.colorBlue().get(), alpha};
			RenderFactory.strokeRect(ctx, 0, 0, a.getWidth(), a.getHeight(), strokeSize, argb);
		}

	}

	/**
	 * Produces a color-stroke border as its own PDF object. A detached SVG-typed copy of the
	 * area's geometry is enlarged for the stroke and drawn; the original area is not changed.
	 * Other border types and a missing abstraction throw, and a missing border setting returns
	 * null.
	 */
	protected TxTObject produceAreaBorder(ProducerContext c, Area area, AreaBorder areaBorder, float distanceX, float distanceY, RefInt zIncr) throws Exception {
		LoggerFactory.getLogger(getClass()).info("produceAreaBorder: {}", area.getId());
		BorderSettings border = areaBorder.getBorderSettings();
		if (border == null) {
			logger.warn("produceAreaBorder: " + area.getId() + " does not have a defined border");
			return null;
		}

		Area borderArea = area.getParentDocument().createDetachedArea(AreaType.SVG, area.getZ());
		borderArea.setLeft(area.getLeft());
		borderArea.setTop(area.getTop());
		borderArea.setWidth(area.getWidth());
		borderArea.setHeight(area.getHeight());
		borderArea.setRotation(area.getRotation());


		BorderSettingsColorStroke colorStroke = null;
		if (area.hasAbstraction(AreaBorder.class)) {
			final BorderSettings borderSettings = area.getAbstraction(AreaBorder.class).getBorderSettings();
			if (!(borderSettings instanceof BorderSettingsColorStroke)) {
				throw new IllegalStateException("unimplemented border type");
			}
			colorStroke = (BorderSettingsColorStroke) borderSettings;
		}

		if (colorStroke != null) {
			modifyVirtualAreaForColorStroke(borderArea, colorStroke);
		} else {
			throw new IllegalStateException();
		}

		// The key is built from the original area, the density and the tag "border", which keeps
		// it apart from the image and HTML keys of the same area.
		HashCalculator hc = Objects.getHashCalculator();
		area.hashIntrinsic(hc);
		hc.update(c.getProductionDensity().getAs(Scalar.UnitDensity.DotsPerMillimeter).doubleValue());
		hc.update("border");
		String key = hc.getHash();

		if (c.getProductionCache().containsKey(key)) {
			TxTPDF ppdf = new TxTPDF();
			// Positioned from the enlarged copy, so a grown border keeps the area's centre and
			// gets the larger size.
			relocate(borderArea, ppdf, distanceY, distanceX, zIncr);
			ppdf.setFile(c.getProductionCache().get(key).getFile());
			LoggerFactory.getLogger(getClass()).info("produceAreaBorder from cache: {}", area.getId());
			return ppdf;
		}

		File spotPdf = c.newFile(ProducerContext.FileType.PDF);
		produceStrokeBorderAsPdf(spotPdf, borderArea, colorStroke);

		TxTPDF ppdf = new TxTPDF();
		relocate(borderArea, ppdf, distanceY, distanceX, zIncr);
		ppdf.setFile(spotPdf);

		c.getProductionCache().put(key, ppdf);
		LoggerFactory.getLogger(getClass()).info("produceAreaBorder success: {}", area.getId());
		return ppdf;
	}

	/**
	 * Renders an SVG into a rectangle-sized PDF that is reused across areas. The key combines the
	 * SVG id, the rectangle size and, for SVG areas, the stylesheet hash, and the file is
	 * converted only when reuseFile's file does not yet exist. The rectangle size is truncated to
	 * whole units for rendering.
	 */
	protected TxTPDF produceSVGRect(ProducerContext c, de.brilaro.cewe.wdyppm.v1.Rect rect, int rotation, Id fileSVG, float distanceX, float distanceY, RefInt zIncr, Area areaWithStylesheet) throws IOException {

		String reuseKey = fileSVG.toJson() + String.format("---%fx%f", rect.getWidth(), rect.getHeight());
		if (areaWithStylesheet.hasAbstraction(AreaSVG.class)) {
			reuseKey += "-";
			final Id stylesheet = areaWithStylesheet.getAbstraction(AreaSVG.class).getStyleSheet();
			if (stylesheet != null) {
				reuseKey += stylesheet.hashCode();
			} else {
				reuseKey += "__";
			}
		}

		LoggerFactory.getLogger(getClass()).info("produceSVGRect: {} {}", fileSVG, rect.toString());
		File pdf = c.reuseFile(reuseKey, ProducerContext.FileType.PDF);

		if (!pdf.exists()) {
			convertSvgToPdf(pdf, c.getVFSPool(), fileSVG, (int) rect.getWidth(), (int) rect.getHeight(), areaWithStylesheet);
		}

		TxTPDF ppdf = new TxTPDF();
		relocateRect(rect, rotation, ppdf, distanceX, distanceY, zIncr);
		ppdf.setFile(pdf);
		return ppdf;
	}

	/**
	 * Loads the area's SVG, moves the root's element children into one group transformed by the
	 * area's inner matrix, optionally removes transfer layers and user texts, and writes the
	 * result to tempFile or to a new temporary file. Load failures become IOException.
	 */
	protected File injectInnerMatrixAsSVGTransform(final ProducerContext c, final AreaSVG a, File tempFile, final boolean RemoveVirtualAreas) throws IOException {
		Result<Document, DSErr> result = DS.read(c.getVFSPool(), a.getSVG(), in -> {
			try {
				return Result.ok(XMLHelper.load(in));
			} catch (Exception e) {
				return Result.err(DSErr.auto(e));
			}
		});
		if(result.hasErr()){
			throw new IOException(result.getErr().asException());
		}
		Document document = result.get();

		// move all child elements into a transformed group
		final List<Element> elements = new ArrayList<Element>();
		// Children are collected first and removed afterwards, because removing a node while
		// walking the siblings would end the walk at the removed node.
		for (Node n = document.getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				elements.add((Element) n);
			}
		}

		for (Element e : elements) {
			document.getDocumentElement().removeChild(e);
		}

		float[] matrix = new float[9];
		a.getInnerMatrix(matrix);

		Element g = document.createElement("g");
		Attr transform = document.createAttribute("transform");
		// A row-major 3×3 matrix maps to SVG's matrix(a,b,c,d,e,f) as a=m0, b=m3, c=m1, d=m4,
		// e=m2, f=m5, and the US locale keeps a decimal point regardless of the device locale.
		transform.setValue(String.format(Locale.US, "matrix(%f,%f,%f,%f,%f,%f)", matrix[0], matrix[3],
				//
				matrix[1], matrix[4], matrix[2], matrix[5]));
		g.setAttributeNode(transform);

		for (Element e : elements) {
			g.appendChild(e);
		}
		document.getDocumentElement().appendChild(g);

		if (RemoveVirtualAreas) {
			CalendarSVGUtils.removeTransferLayersAndUserTexts(document.getDocumentElement());
		}
		if (tempFile == null) {//create missing file
			tempFile = File.createTempFile("svg2pdf", "svg");
		}
		try {
			XMLHelper.transform(document, new FileOutputStream(tempFile));
		} catch (Exception e) {
			throw new IOException(e);
		}
		return tempFile;
	}

	/**
	 * Converts the area's SVG to a PDF file reused by key, and returns a calendarium object
	 * carrying the area id when the area has that abstraction, otherwise a plain SVG object.
	 */
	protected TxTSVG produceSVG(ProducerContext c, AreaSVG a, float distanceX, float distanceY, RefInt zIncr) throws IOException {
		LoggerFactory.getLogger(getClass()).info("produceSVG: {}", a.getArea().getId());
		if (a.getSVG() == null) {
			logger.warn("produceSVG " + a.getArea().getId() + " has no uri, cannot produce that");
			return null;
		}
		// Key example: svg hash 123, no stylesheet, identity matrix and a 1000×500 area give
		// "123-0=,1.0,0.0,0.0,0.0,1.0,0.0,0.0,0.0,1.0,1000x500".
		String key = a.getSVG().hashCode() + "-" + (a.getStyleSheet() != null ? a.getStyleSheet().hashCode() : 0) + "=";
		float[] fa = new float[9];
		a.getInnerMatrix(fa);
		for (int i = 0; i < 9; i++) {
			key += "," + fa[i];
		}
		key += String.format(",%dx%d", (int) a.getArea().getWidth(), (int) a.getArea().getHeight());
		File f = c.reuseFile(key, ProducerContext.FileType.PDF);

		if (!f.exists()) {
			convertSvgToPdf(f, c.getVFSPool(), a.getSVG(), a.getArea().getWidth(), a.getArea().getHeight(), a.getArea());
		}

		TxTSVG ppdf = null;

		if (a.getArea().hasAbstraction(AreaSVGCalendarium.class)) {
			TxTSVGCalendarium cal = new TxTSVGCalendarium();
			ppdf = cal;
			cal.setAreaId(a.getArea().getId());
		} else {
			ppdf = new TxTSVG();
		}

		relocate(a.getArea(), ppdf, distanceY, distanceX, zIncr);
		ppdf.setFile(f);
		LoggerFactory.getLogger(getClass()).info("produceSVG success: {}", a.getArea().getId());
		return ppdf;
	}

	/**
	 * Uses the same key as produceSVG, so both methods share one PDF file for the same SVG,
	 * stylesheet, matrix and size.
	 */
	protected TxTPDF produceSVGasPDF(ProducerContext c, AreaSVG a, float distanceX, float distanceY, RefInt zIncr) throws IOException {
		LoggerFactory.getLogger(getClass()).info("produceSVGasPDF: {}", a.getArea().getId());
		if (a.getSVG() == null) {
			logger.warn("produceSVGasPDF " + a.getArea().getId() + " has no uri, cannot produce that");
			return null;
		}
		String key = a.getSVG().hashCode() + "-" + (a.getStyleSheet() != null ? a.getStyleSheet().hashCode() : 0) + "=";
		float[] fa = new float[9];
		a.getInnerMatrix(fa);
		for (int i = 0; i < 9; i++) {
			key += "," + fa[i];
		}
		key += String.format(",%dx%d", (int) a.getArea().getWidth(), (int) a.getArea().getHeight());
		File f = c.reuseFile(key, ProducerContext.FileType.PDF);

		if (!f.exists()) {
			convertSvgToPdf(f, c.getVFSPool(), a.getSVG(), a.getArea().getWidth(), a.getArea().getHeight(), a.getArea());
		}


		TxTPDF ppdf = new TxTPDF();
		relocate(a.getArea(), ppdf, distanceY, distanceX, zIncr);
		ppdf.setFile(f);
		LoggerFactory.getLogger(getClass()).info("produceSVGasPDF success: {}", a.getArea().getId());
		return ppdf;
	}

	/**
	 * Renders an SVG into a one-page PDF whose page is the given size in tenths of a millimetre
	 * converted to points. For SVG areas the area's stylesheet and inner matrix are applied,
	 * otherwise the default stylesheets and an identity matrix.
	 */
	protected static void convertSvgToPdf(final File pdf, final DSHandle vfsPool, final Id path, final double size_mm_width, final double size_mm_height, final Area a) throws IOException {
		LoggerFactory.getLogger(WDYPPM2OrderTxT.class).info("convertSvgToPdf {}", path.toString());
		try {
			final double targetWidth = IHtmlTextEditorPPM.mm10_to_pt((float) size_mm_width);
			final double targetHeight = IHtmlTextEditorPPM.mm10_to_pt((float) size_mm_height);
			DS.read(vfsPool, path, in -> {
				try (SVGDocument doc = new SVGDocument(in);
					 SVGInputBinding binding = new SVGInputBinding(vfsPool)) {
					Id style = null;
					float[] matrix = null;
					if (a.hasAbstraction(AreaSVG.class)) {
						AreaSVG areaSVG = a.getAbstraction(AreaSVG.class);
						style = areaSVG.getStyleSheet();
						matrix = new float[9];
						areaSVG.getInnerMatrix(matrix);
					}
					if (style != null) {
						doc.applyStylesheets(binding, style.toString());
					} else {
						doc.applyStylesheets(null);
					}
					try (OutputStream out = new FileOutputStream(pdf)) {
						try (PDFOutputContext ctx = new PDFOutputContext(targetWidth, targetHeight, out, path.toString())) {
							Matrix mat = new Matrix();
							if (matrix != null) {
								mat.setValues(matrix);
							}
							// The inner matrix is applied first and then scaled from the
							// document's own size to the page. Example: a document 200 wide on a
							// 283.46 pt page is scaled by about 1.417.
							mat.postScale((float) (targetWidth / doc.documentSize()[0]), (float) (targetHeight / doc.documentSize()[1]));
							ctx.setMatrix(mat);
							try (OutputContext oc = new OutputContext(ctx, binding)) {
								doc.render(oc);
							}
						}
					}
				}
				return Result.none();
			}).get();
			LoggerFactory.getLogger(WDYPPM2OrderTxT.class).info("success convertSvgToPdf {}", path.toString());
		} catch (Throwable t) {
			// Production errors leave unchanged so callers can report them; any other failure
			// becomes IOException.
			if (t instanceof ProductionException) {
				throw (ProductionException) t;
			}
			throw new IOException(t);
		}
	}

	/**
	 * Renders an image area into a JPEG at print density and adds an alpha mask when the rendering
	 * has transparent pixels. Results are cached by area and density, and a cache hit returns a
	 * new object with this call's position and z that points at the cached file.
	 */
	protected List<TxTObject> produceImage(ProducerContext c, AreaImage a, float distanceX, float distanceY, RefInt zIncr) throws Exception {
		if (a.getImage() == null) {
			logger.warn("areaimage " + a.getArea().getId() + " has no uri, cannot produce that");
			return null;
		}


		HashCalculator hc = Objects.getHashCalculator();
		a.getArea().hashIntrinsic(hc);
		hc.update(c.getProductionDensity().getAs(Scalar.UnitDensity.DotsPerMillimeter).intValue());
		String key = hc.getHash();
		// The alpha mask is cached under its own key derived from the image key, so a cache hit
		// can also return the mask.
		String alphaKey = key + "_alpha";
		LoggerFactory.getLogger(getClass()).info("produceImage: {} referring to {} ({} uid:{})", a.getArea().getId(), a.getImage(), key, a.getArea().getId().hashCode());
		if (c.getProductionCache().containsKey(key)) {
			TxTObject p = c.getProductionCache().get(key);
			TxTImage res = new TxTImage();
			relocate(a.getArea(), res, distanceY, distanceX, zIncr);
			res.setUniqueId(a.getArea().getId().hashCode()); //used for matching the mm with alphaMask
			setOptimizationBasedOnEffects(a, res);
			res.setFile(p.getFile());
			Result<DTO, DSErr> result = DS.get(c.getVFSPool(), a.getImage());
			if (result.isOk()) {
				res.setText(DS.getReadableName(result.get()));
			}

			XTCIFulfillmentProcessor.AreaProducerProgress progress = new XTCIFulfillmentProcessor.AreaProducerProgress(c.getProject().getId());
			progress.setProducedArea(p.getFile(), a.getArea().getId());
			c.notifyProgress(progress);
			LoggerFactory.getLogger(getClass()).info("produceImage success: {} from cache", a.getArea().getId());

			TxtAlphaMask alpha = (TxtAlphaMask) c.getProductionCache().get(alphaKey);

			// When the mask file still exists, a new mask with this area's reference is used;
			// otherwise the cached mask object is added as it is.
			if (alpha != null) {
				File f = alpha.getFile();
				if (f.exists()) {
					TxtAlphaMask alpha2 = new TxtAlphaMask();
					alpha2.setFile(f);
					alpha2.setRefObject(a.getArea().getId().hashCode());
					alpha = alpha2;
				}
			}

			// Return the list of TxTObject. The OrderProcessor will then create the Relations between them.
			ArrayList<TxTObject> list = new ArrayList<TxTObject>(2);
			list.add(res);
			if (alpha != null) {
				list.add(alpha);
			}
			return list;
		}

		ProjectDocument projectDocument = (ProjectDocument) c.getProject().getModel().get();

		float hintOverscale = c.getHintOverscale();
		if (c.getProductionDensity() == null) {
			throw new RuntimeException("the current context does not provide a productionDensity. This is the callers fault.");
		}
		// Same pixels-per-unit formula as produceAlphaMask; it only decides whether the area is
		// large enough, while rendering uses the clamped scale.
		float printScale = (hintOverscale * c.getProductionDensity().getAs(Scalar.UnitDensity.DotsPerMillimeter).intValue()) / 10f;
		int targetHeight = (int) (a.getArea().getHeight() * printScale);
		int targetWidth = (int) (a.getArea().getWidth() * printScale);

		if (targetHeight <= 0) {
			logger.warn("produceImageArea: height of the img is invalid: " + targetHeight);
			return null;
		}

		if (targetWidth <= 0) {
			logger.warn("produceImageArea: width of the img is invalid: " + targetWidth);
			return null;
		}

		IGraphics g = SkiaGraphics.getInstance();
		float clampedScale = clampScale(c, a, printScale);

		File f = null;
		IBitmap alphaBmp = null;
		TxtAlphaMask txtAlphaMask = null;
		TxTImage res = new TxTImage();
		res.setUniqueId(a.getArea().getId().hashCode());//used for matching the mm with alphaMask
		// The area is converted to a render model and drawn at the clamped scale, so the bitmap
		// may be smaller than the print size when the source has fewer pixels.
		RImage rImage = (RImage) WDYPPM2Render.convert(c.getProject(), a.getArea());

		IBitmap bufferImg = RenderFactory.renderImage(g, rImage, c.getVFSPool(), clampedScale);
		try {
			LoggerFactory.getLogger(getClass()).info("created buffer {}x{}", bufferImg.getWidth(), bufferImg.getHeight());
			f = c.newFile(ProducerContext.FileType.JPG);
			g.encodeFile(bufferImg, f, IImageFormat.JPEG, c.getHintCompressionQuality());
			// Metadata transfer failures return false and are otherwise ignored.
			transferMetaData(c.getVFSPool(), rImage.getFile(), f);

			if (UtilBitmap.containsTransparentPixels(bufferImg)) {
				logger.info("producing alpha-mask for an image which has transparent pixels based on file " + a.getImage());

				alphaBmp = UtilBitmap.extractAlpha(bufferImg);
				try {
					// The mask file comes from reuseFile with the alpha key, so the same key
					// always writes to the same file.
					File file = c.reuseFile(alphaKey, ProducerContext.FileType.JPG);

					g.encodeFile(alphaBmp, file, IImageFormat.JPEG, c.getHintCompressionQuality());
					TxtAlphaMask local = new TxtAlphaMask();
					local.setFile(file);
					local.setRefObject(a.getArea().getId().hashCode());
					c.getProductionCache().put(alphaKey, local);

					txtAlphaMask = local;

				} finally {
					// The alpha bitmap is destroyed even when encoding fails; the render buffer
					// has its own finally below.
					alphaBmp.destroy();
				}
			}

			XTCIFulfillmentProcessor.AreaProducerProgress progress = new XTCIFulfillmentProcessor.AreaProducerProgress(c.getProject().getId());
			progress.setProducedArea(f, a.getArea().getId());
			c.notifyProgress(progress);

			relocate(a.getArea(), res, distanceY, distanceX, zIncr);
			res.setFile(f);
		} finally {
			bufferImg.destroy();
		}

		Result<DTO, DSErr> result = DS.get(c.getVFSPool(), a.getImage());
		if (result.isOk()) {
			res.setText(DS.getReadableName(result.get()));
		}

		// Effects switch optimization off first; the EXIF scan runs only while optimization is
		// still on and reads the JPEG just written, which now carries the source's transferred
		// tags.
		setOptimizationBasedOnEffects(a, res);
		// only scan the exif data, when the optimization is still enabled
		if (res.isOptimize()) {
			// avoid optimization by exif scanning
			setOptimizationBasedOnExif(a, res);
		}

		// A second image with the same key replaces the cached entry and only logs the collision.
		TxTObject beforeInCache = c.getProductionCache().put(key, res);
		if (beforeInCache != null) {
			LoggerFactory.getLogger(getClass()).warn("produceImage collision in production cache with key {} new file {}, old file {}", key, res
					.getFile(), beforeInCache.getFile());
		}
		LoggerFactory.getLogger(getClass()).info("produceImage success: {}", a.getArea().getId());

		// Return the list of TxTObject. The OrderProcessor will then create the Relations between them.
		ArrayList<TxTObject> list = new ArrayList<TxTObject>(2);
		list.add(res);
		if (txtAlphaMask != null) {
			list.add(txtAlphaMask);
		}
		return list;
	}

	private void setOptimizationBasedOnEffects(AreaImage a, TxTImage res) {
		// images with effects are not optimized
		if (a.getImageEffects() != null && a.getImageEffects().size() > 0) {
			res.setOptimize(false);
		}
	}

	/**
	 * Switches optimization off when any EXIF value contains the bytes of either program name; a
	 * missing EXIF block leaves it unchanged, and a read failure becomes RuntimeException.
	 */
	private void setOptimizationBasedOnExif(AreaImage a, TxTImage res) {
		try {
			byte[][] bytePatterns = {
					"Lightroom".getBytes(StandardCharsets.UTF_8),
					"Photoshop".getBytes(StandardCharsets.UTF_8)
			};
			final ExifData exif = MetaTags.loadFromFile(res.getFile().getAbsolutePath());
			if(exif == null){
				return;
			}
			for (byte[] x : exif.asMap().values()) {
				for (byte[] y : bytePatterns) {
					if (arrayContains(x, y)) {
						res.setOptimize(false);
						return;
					}
				}
			}
		} catch (IOException e) {
			// not able to evaluate exif for tags
			throw new RuntimeException(e);
		}
	}

	/**
	 * Naive byte substring search. Example: haystack "xPhotoshop" and needle "Photoshop" match at
	 * i = 1; a needle longer than the haystack returns false at once.
	 */
	private static boolean arrayContains(byte[] haystack, byte[] needle) {
		if (needle.length > haystack.length) {
			return false;
		}
		outer:
		for (int i = 0; i < haystack.length; i++) {
			for (int z = 0; z < needle.length; z++) {
				if (i + z >= haystack.length || haystack[i + z] != needle[z]) {
					continue outer;
				}
			}
			return true;
		}
		return false;
	}


	/**
	 * Copies the source image's tags except ExifTagsToIgnore into the file; any failure, including
	 * a missing source, returns false instead of throwing.
	 */
	private boolean transferMetaData(DataSourcePool pool, Id id, File file) throws IOException {
		try {
			return DS.read(pool, id, in -> {
				return Result.ok(MetaTags.transferTags(in, file, ExifTagsToIgnore));
			}).logErr().get();
		} catch (Throwable th) {
			return false;
		}
	}

	private void transferAndClose(InputStream in, File f) throws IOException {
		try {
			boolean success = MetaTags.transferTags(in, f, ExifTagsToIgnore);
			if (!success) {
				LoggerFactory.getLogger(getClass()).warn("failed to transfer tags from {} to {}", f);
			}
		} finally {
			in.close();
		}
	}

	/**
	 * Picks the render scale for an image: it lowers the print scale when the source has too few
	 * pixels, raises it so each side gets at least one pixel, and goes back to the print scale
	 * when rounding would change the aspect ratio by more than 0.01.
	 */
	private float clampScale(ProducerContext c, AreaImage a, float scale) throws IOException {
		// ensure we have at least one pixel per column and row, while keeping the ratio.
		float areaPxWidth = AbsRenderElementProduction.round(a.getArea()
				.getWidth() * scale);
		float areaPxHeight = AbsRenderElementProduction.round(a.getArea()
				.getHeight() * scale);
		IMatrix x = SkiaGraphics.getInstance().createMatrix();
		float[] fPrematrix = new float[9];
		a.getImageMatrix(fPrematrix);
		x.setValues(fPrematrix);

		ImageInfo imageInfo = UtilBitmap.decodeInfo(SkiaGraphics.getInstance(), c.getVFSPool(), a.getImage(), new BitmapLookAndFeel.LoadFlag[0]).get();
		Dimension origDim = imageInfo.getRotatedSize();

		// Mapping the unit vectors through the image matrix with its translation zeroed gives the
		// image's scale along each axis as the length of each result.
		float[] x_point = new float[]{1, 0};
		float[] y_point = new float[]{0, 1};

		IMatrix xtmp = SkiaGraphics.getInstance().createMatrix();
		fPrematrix[2] = 0;
		fPrematrix[5] = 0;
		xtmp.setValues(fPrematrix);

		xtmp.mapPoints(x_point);//map (0,1,0) matrix and retrieve the scale value out of the result point
		xtmp.mapPoints(y_point);
		float preScaleX = (float) Math.sqrt(x_point[0] * x_point[0] + x_point[1] * x_point[1]);
		float preScaleY = (float) Math.sqrt(y_point[0] * y_point[0] + y_point[1] * y_point[1]);

		int inPixelX = (int) (origDim.getWidth() * scale * (preScaleX));
		int inPixelY = (int) (origDim.getHeight() * scale * (preScaleY));

		LoggerFactory.getLogger(getClass())
				.info("areaSize {}x{} needs source image of {}x{}. The max resolution is {}x{}", areaPxWidth, areaPxHeight, inPixelX, inPixelY, origDim.getWidth(), origDim.getHeight());

		float clampedScale = scale;
		// Example: a 1000×800 source at scale 1.2 with pre-scale 1 needs 1200×960 pixels, more
		// than it has, so the scale drops to 1 / 1 = 1.
		if (inPixelX > origDim.getWidth() || inPixelY > origDim.getHeight()) {
			clampedScale = 1f / Math.min(preScaleX, preScaleY);
			LoggerFactory.getLogger(getClass()).info("clamping printscale to {}, because source image has not more pixels", clampedScale);
		}

		// Example: a width of 0.4 units at scale 1 rounds to 0, so the scale becomes 1 / 0.4 = 2.5
		// to give one pixel.
		if (AbsRenderElementProduction.round(a.getArea().getWidth() * clampedScale) == 0) {
			clampedScale = 1.0f / a.getArea().getWidth();
			LoggerFactory.getLogger(getClass())
					.info("calculated scale would cause to small rendering for width {}->0. Increased to {}", a.getArea()
							.getWidth() * clampedScale, clampedScale);

		}

		if (AbsRenderElementProduction.round(a.getArea().getHeight() * clampedScale) == 0) {
			clampedScale = 1.0f / a.getArea().getHeight();
			LoggerFactory.getLogger(getClass())
					.info("calculated scale would cause to small rendering for height {}->0. Increased to {}", a.getArea()
							.getHeight() * clampedScale, clampedScale);

		}


		// rounding the number of rows and cols may change the ratio
		float areaRatio = areaPxWidth / areaPxHeight;
		float ratio = ((float) (AbsRenderElementProduction.round(a.getArea().getWidth() * clampedScale))) / AbsRenderElementProduction
				.round(a.getArea().getHeight() * clampedScale);
		if (Math.abs(ratio - areaRatio) > 0.01f) {
			// we assume that we had some RoundingError
			LoggerFactory.getLogger(getClass())
					.warn("acme scale bug directive active: neededRatio {} but would produce {}", areaRatio, ratio);
			ratio = ((float) (AbsRenderElementProduction.round(a.getArea().getWidth() * scale)))
					/ AbsRenderElementProduction.round(a.getArea().getHeight() * scale);
			LoggerFactory.getLogger(getClass()).warn("...increased scale to {}. New ratio would be {}", scale, ratio);
			clampedScale = scale;
		}
		return clampedScale;
	}


	/**
	 * Generate pdf for an Area Text
	 *
	 * @param c                     the current producer context
	 * @param a                     the area (property of type text) to be rendered
	 * @param distanceX             the x-offset of the area
	 * @param distanceY             the y-offset of the area
	 * @param zIndex                the zIndex value for the object, the method increases this value automatically
	 * @param refinementPdfContext  the current refinement PDFOutputContext, may be null
	 * @param refinementType        the current refinement type. if not null and supported, then the text will be put on the refinement PDF
	 * @return null, if the provided area does not have any visible text.
	 * @throws Exception
	 */
	protected TxTObject produceHTML(ProducerContext c, AreaHtml a, float distanceX, float distanceY, RefInt zIndex, PDFOutputContext refinementPdfContext, RefinementType refinementType) throws Exception {
		if ((!a.hasVisibleText() && !a.hasVisibleBackground()) || !a.getArea().isVisible()) {
			logger.warn("areatext " + a.getArea().getId() + " is completely empty");
			return null;
		}

		final AreaHtmlWithAddress addressAbstraction = a.getArea().getAbstractionOrNull(AreaHtmlWithAddress.class);
		// A placeholder address stops the whole page rather than being skipped.
		if (addressAbstraction != null && addressAbstraction.isPlaceholderAddress()) {
			throw new RuntimeException("Address-Area holds a dummy address!");
		}

		return produceHTML_asPDF(c, a, distanceX, distanceY, zIndex, refinementPdfContext, refinementType);
	}


	/**
	 * Produces the text area's PDF, cached by area and density. Refined text is drawn into the
	 * shared refinement PDF before the cache check returns, so a cached area still reaches the
	 * refinement page.
	 */
	private TxTObject produceHTML_asPDF(ProducerContext c, AreaHtml a, float distanceX, float distanceY, RefInt zIndex, PDFOutputContext refinementPdfContext, RefinementType refinementType) throws Exception {
		LoggerFactory.getLogger(getClass()).info("produceHTML_asPDF: {}", a.getArea().getId());

		HashCalculator hc = Objects.getHashCalculator();
		a.getArea().hashIntrinsic(hc);
		hc.update(c.getProductionDensity().getAs(Scalar.UnitDensity.DotsPerMillimeter).intValue());
		String key = hc.getHash();

		if (c.getProductionCache().containsKey(key)) {
			TxTPDF ppdf = new TxTPDF();
			relocate(a.getArea(), ppdf, distanceY, distanceX, zIndex);
			ppdf.setFile(c.getProductionCache().get(key).getFile());
			LoggerFactory.getLogger(getClass()).info("produceHTML_asPDF from cache: {}", a.getArea().getId());
			renderTextAsRefinement(c, a, distanceX, distanceY, refinementPdfContext);
			return ppdf;
		}

		renderTextAsRefinement(c, a, distanceX, distanceY, refinementPdfContext);

		// When the text goes onto the refinement PDF, the normal PDF holds only the background,
		// and without a visible background no object is produced.
		final boolean skipPdf = isRefinedAreaWithoutTextPdf(refinementType, a);
		if (skipPdf && !a.hasVisibleBackground()) {
			return null;
		}

		File file = c.newFile(ProducerContext.FileType.PDF);
		// The PDF page is the area's size converted from tenths of a millimetre to points.
		try (FileOutputStream fout = new FileOutputStream(file);
			 PDFOutputContext out = new PDFOutputContext(
					 IHtmlTextEditorPPM.mm10_to_pt(a.getArea().getWidth()),
					 IHtmlTextEditorPPM.mm10_to_pt(a.getArea().getHeight()),
					 fout,
					 String.format("RenderHtml(%s)", a.getArea().getId())
			 )) {
			// only render the text, when it is not put on the refinement PDF, otherwise we only need the background
			RenderFactory.renderHtml(out, a, !skipPdf, true);
		}

		TxTObject px = new TxTPDF();
		relocate(a.getArea(), px, distanceY, distanceX, zIndex);
		px.setFile(file);
		TxTObject beforeInCache = c.getProductionCache().put(key, px);
		if (beforeInCache != null) {
			LoggerFactory.getLogger(getClass()).warn("produceHTMLAsPDF collision in production cache with key {} new file {}, old file {}", key, px.getFile(), beforeInCache.getFile());
		}

		LoggerFactory.getLogger(getClass()).info("produceHTML_asPDF success: {}", a.getArea().getId());
		return px;
	}

	/**
	 * True for a refined area with any refinement type except NONE and DIGITAL_EMBOSSING; those
	 * two keep the text in the normal PDF.
	 */
	private boolean isRefinedAreaWithoutTextPdf(RefinementType refinementType, AreaHtml a) {
		return refinementType != null && refinementType != RefinementType.NONE && refinementType != RefinementType.DIGITAL_EMBOSSING && a.isRefinementEnabled() ;
	}

	/**
	 * Draws the area's visible text in black into the shared refinement PDF at the area's place on
	 * the page; it does nothing without a context, without refinement on the area, or without
	 * visible text.
	 */
	private void renderTextAsRefinement(ProducerContext c, AreaHtml a, float distanceX, float distanceY, PDFOutputContext refinementPdfContext) throws Exception {
		if (refinementPdfContext != null && a.isRefinementEnabled()) {
			if (!a.hasVisibleText()) {
				return;
			}

			IHtmlTextEditorPPM editor = IHtmlTextEditorPPM.editHTML(a);
			editor.setColor(Color.BLACK); // the color for the Refinement is always Black.
			editor.invalidate();

			Matrix original = refinementPdfContext.getMatrix();
			try {
				// pre-operations put the translation to the area's position first and the rotation
				// about the area's centre after it, so the text is rotated in area space and then
				// moved onto the page.
				Matrix copy = new Matrix(original);
				copy.preTranslate(IHtmlTextEditorPPM.mm10_to_pt(a.getArea().getLeft() + distanceX), IHtmlTextEditorPPM
						.mm10_to_pt(a.getArea().getTop() + distanceY));
				copy.preRotate(a.getArea().getRotation(), IHtmlTextEditorPPM.mm10_to_pt(a.getArea().getWidth() / 2),
						IHtmlTextEditorPPM.mm10_to_pt(a.getArea().getHeight() / 2));
				refinementPdfContext.setMatrix(copy);

				RenderFactory.renderHtml(refinementPdfContext, a, true, false);
			} finally {
				// Restored in finally so the next area starts from the page matrix even when
				// rendering fails.
				refinementPdfContext.setMatrix(original);
			}
		}
	}

	/**
	 * Sets size and rotation from the area, takes the next z, and places the object by its centre
	 * plus the plane offset, in tenths of a millimetre. Note the Y-before-X parameter order.
	 * Example: left 600, width 200 and distanceX -500 give x = 200.
	 */
	protected static void relocate(Area x, TxTObject ppdf, float distanceY, float distanceX, RefInt zIncr) {
		ppdf.setHeight(Scalar.UnitLength.length(x.getHeight(), Scalar.UnitLength.TenthsOfAMillimeter));
		ppdf.setWidth(Scalar.UnitLength.length(x.getWidth(), Scalar.UnitLength.TenthsOfAMillimeter));
		ppdf.setRotation(x.getRotation());
		ppdf.setZ(zIncr.incrementAndGet());
		ppdf.setX(Scalar.UnitLength.length(x.getLeft() + x.getWidth() / 2 + distanceX, Scalar.UnitLength.TenthsOfAMillimeter));
		ppdf.setY(Scalar.UnitLength.length(x.getTop() + x.getHeight() / 2 + distanceY, Scalar.UnitLength.TenthsOfAMillimeter));
	}

	/**
	 * Same as relocate for a plain rectangle with an explicit rotation, but the offsets come in
	 * X-then-Y order.
	 */
	protected static void relocateRect(de.brilaro.cewe.wdyppm.v1.Rect x, int rotation, TxTObject ppdf, float distanceX, float distanceY, RefInt zIncr) {
		ppdf.setHeight(Scalar.UnitLength.length(x.getHeight(), Scalar.UnitLength.TenthsOfAMillimeter));
		ppdf.setWidth(Scalar.UnitLength.length(x.getWidth(), Scalar.UnitLength.TenthsOfAMillimeter));
		ppdf.setRotation(rotation);
		ppdf.setZ(zIncr.incrementAndGet());
		ppdf.setX(Scalar.UnitLength.length(x.getLeft() + x.getWidth() / 2 + distanceX, Scalar.UnitLength.TenthsOfAMillimeter));
		ppdf.setY(Scalar.UnitLength.length(x.getTop() + x.getHeight() / 2 + distanceY, Scalar.UnitLength.TenthsOfAMillimeter));
	}

	/**
	 * Creates an SVG file for an image
	 *
	 * @param imageFile File object of the image which will be transform into an SVG file
	 * @param svgtarget File object to store the SVG file
	 */
	@Deprecated
	protected void createSVGFile(File imageFile, File svgtarget, Integer width, Integer height) throws ParserConfigurationException, IOException, TransformerException {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder;

		builder = dbf.newDocumentBuilder();
		Document svgDocument = builder.newDocument();

		Element rootElement = svgDocument.createElement("svg");
		svgDocument.appendChild(rootElement);

		Attr xmlns = svgDocument.createAttribute("xmlns");
		xmlns.setValue("http://www.w3.org/2000/svg");
		rootElement.setAttributeNode(xmlns);

		Attr xlink = svgDocument.createAttribute("xmlns:xlink");
		xlink.setValue("http://www.w3.org/1999/xlink");
		rootElement.setAttributeNode(xlink);

		rootElement.setAttribute("width", width + "px");
		rootElement.setAttribute("height", height + "px");

		//create image tag and appending it to the svg tag
		Element imageElement = svgDocument.createElement("image");
		rootElement.appendChild(imageElement);

		Attr widthImg = svgDocument.createAttribute("width");
		widthImg.setValue(width.toString());
		imageElement.setAttributeNode(widthImg);

		Attr heightImg = svgDocument.createAttribute("height");
		heightImg.setValue(height.toString());
		imageElement.setAttributeNode(heightImg);

		byte[] imageBytes = new byte[(int) imageFile.length()];

		FileInputStream fileInputStreamReader = new FileInputStream(imageFile);
		try {
			fileInputStreamReader.read(imageBytes);
		} finally {
			fileInputStreamReader.close();
		}

		String encodedImage = Base64.encodeToString(imageBytes, 0);
		Attr data = svgDocument.createAttribute("xlink:href");

		data.setValue("data:image/png;base64," + encodedImage);//TODO getting out the image format
		imageElement.setAttributeNode(data);


		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		DOMSource source = new DOMSource(svgDocument);
		StreamResult streamresult = new StreamResult();

		FileOutputStream fileOutputStream = new FileOutputStream(svgtarget);
		streamresult.setOutputStream(fileOutputStream);

		try {
			transformer.transform(source, streamresult);
		} finally {
			fileOutputStream.close();
		}
	}


	/**
	 * Hook that convertGenericPage calls on each visible area before it checks for interruption;
	 * the returned area replaces the original for that iteration, and a null customizer leaves
	 * areas unchanged.
	 */
	public interface AreaCustomizer {

		/**
		 * Modify (if you would like to) the given area.
		 * You can just return the given "a" param.
		 *
		 * @param context The given context
		 * @param a       The current area to be processed
		 * @return The area to be processed.
		 */
		Area customize(ProducerContext context, Area a);
	}

}
