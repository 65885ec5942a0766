/*
 * Ties a gift-shop project to its stored model and to the order pipeline. The model, a
 * ProjectDocumentGift, is either read from the project.ppm entry by parseModel or built by
 * initEmpty. initEmpty also renders a preview and saves the project name and article list in one
 * auto save. For ordering, this class supplies a GiftOrderTxTProducer and an OrderTxTConverter,
 * and getAbstraction hands out a GiftOrderTxTModelGenerator for the order-model types.
 * getArticleIds returns an empty list when there is no model, but getDTArticles, getWidgetProject
 * and the producer call get() on the model, so a model must be loaded before they run.
 */
package de.brilaro.cewe.applib.core.giftshop;

import android.content.Context;

import com.brilaro.wdg.RectF;

import org.w3c.dom.Element;

import de.brilaro.android.sourcemanager.SourceManager;
import de.brilaro.android_native.vut_jni.vec4d;
import de.brilaro.cewe.applib.core.utils.UtilProject;
import de.brilaro.cewe.cart.XTCIConverter;
import de.brilaro.cewe.cart.XTCIPostprocessor;
import de.brilaro.cewe.cart.XTCIProducer;
import de.brilaro.cewe.grendelppm.context.decoder.ImageInputDecoder;
import de.brilaro.cewe.grendelppm.context.style.RenderMode;
import de.brilaro.cewe.grendelppm.widget.WidgetGroup;
import de.brilaro.cewe.grendelppm.widget.WidgetProject;
import de.brilaro.cewe.ordertxt.OrderTxTConverter;
import de.brilaro.cewe.ordertxt.OrderTxTModelGenerator;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.project.CWProjectIndex;
import de.brilaro.cewe.project.CWProjectPPM;
import de.brilaro.cewe.project.DTArticles;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaImageArtwork;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.PlaneType;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.core.concurrent.Interrupt;
import de.brilaro.projectmanager.Migration;
import de.brilaro.projectmanager.Scrapers;
import de.brilaro.xml.serializer.reflection.XMLHelper;
import de.brilaro.xml.serializer.reflection.XMLUnmarshaller;

import java.util.ArrayList;
import java.util.List;

import std.None;
import std.Optional;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DataSourcePool;
import std.datasource.DataSourceTransaction;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;

public class CWProjectGift extends CWProjectPPM<ProjectDocumentGift> {

	/**
	 * Location of the serialized model inside the project data source; parseModel reads it only
	 * when it exists.
	 */
	static final Path ppmPath = Path.create("project.ppm");
	/**
	 * Returned by getProjectModelKind to identify this project type.
	 */
	public static final String ID = "cwgift";



	@Override
	protected List<Migration> getProjectMigrations(){
		// A fresh empty list each call, so no migration steps apply to this project type.
		return new ArrayList<>();
	}

	@Override
	public XTCIProducer createXTCIProducer(){
		return new GiftOrderTxTProducer(this);
	}

	@Override
	public XTCIConverter createXTCIConverter(){
		return new OrderTxTConverter();
	}

	@Override
	public XTCIPostprocessor createXTCIPostprocessor(){
		return null;
	}

	protected DTArticles getDTArticles(){
		// Uses only the first article id. Without a model, getArticleIds is empty and get(0)
		// throws, which is why initEmpty calls this only after setModel.
		return new DTArticles(DTArticles.CWArticles.create("" + String.valueOf(getArticleIds().get(0))));
	}

	@Override
	public List<Integer> getArticleIds(){
		// Holds at most one entry, the model's article id as an int.
		List<Integer> ids = new ArrayList<>();
		if(getModel().isPresent()){
			ids.add(getModel().get().getArticleIdAsInt());
		}
		return ids;
	}

	/**
	 * Renders a 400x400 preview using the {@link PPE_Gifts} render engine
	 * and stores the resulting bitmap.
	 */
	public void savePreview(Context ctx) throws InterruptedException{
		try {
			UtilProject.savePreview(new PPE_Gifts(ctx, this), this, 400, 400);
		} catch (InterruptedException e){
			Interrupt.rethrow(e);
		}
	}

	@Override
	public Class<ProjectDocumentGift> getProjectModelType(){
		return ProjectDocumentGift.class ;
	}

	@Override
	public String getProjectModelKind(){
		return ID;
	}

	@Override
	public <E> Optional<E> getAbstraction(Class<E> clz){
		// Each of the three order-model types gets a new generator bound to this project. The
		// generator's constructor reads the model, so a model must be present.
		if(clz.equals(GiftOrderModel.class)
		|| clz.equals(GiftOrderTxTModelGenerator.class)
		|| clz.equals(OrderTxTModelGenerator.class)){
			return Optional.some((E)new GiftOrderTxTModelGenerator(getCWResources(), this));
		}
		// Any other requested type yields none.
		return (Optional<E>) Optional.none();
	}

	@Override
	public Optional<ProjectDocumentGift> parseModel(DataSourceTransaction project){
		Optional<ProjectDocumentGift> optProjectModel = Optional.none();

		// A missing project.ppm yields none rather than an error.
		if(DS.exists(project, ppmPath).get()){
			optProjectModel = Optional.some(DS.read(project, ppmPath, in -> {
				try{
					XMLUnmarshaller unmarshaller = new XMLUnmarshaller();
					Element rootElement = XMLHelper.load(in, false).getDocumentElement();
					ProjectDocumentGift model = unmarshaller.unmarshal(rootElement, ProjectDocumentGift.class);
					return Result.ok(model);
				} catch(Exception e){
					return Result.err(DSErr.auto(e));
				}
			}).get());
		}

		return optProjectModel;
	}

	public void initEmpty(Context context, String projectName, int productId, List<Id> images, String equalizedDesignId) throws Exception {
		// Order matters here: the model is set before the preview render and before getDTArticles,
		// because both read it.
		ProjectDocumentGift model = ProjectDocumentGift.createDocument(context, getCWResources(), getData(), productId, images, equalizedDesignId);
		setModel(model);
		savePreview(context);

		// Inside one save transaction, the project name is written first, and the article index is
		// written only through ifOk on that result.
		Result<None, DSErr> scraped = this.save(CWProject.SafeKind.Auto, tx -> Scrapers.writeProjectName(tx, projectName).ifOk(none -> CWProjectIndex.writeProjectArticles(tx, getDTArticles())));
		// A failed save is thrown as an exception even though the model and preview have already
		// been set.
		if (!scraped.isOk()) {
			throw scraped.getErr().asException();
		}
	}

	public WidgetProject getWidgetProject(final GroupId groupId){
		final ProjectDocument model = getModel().get();
		Group g = model.getGroup(groupId);
		RectF artwork = new RectF();
		// Only the first area in sorted order that carries image artwork sets the bounds, because
		// the loop breaks after it.
		for(Area a: g.getSortedAreas()){
			if(a.hasAbstraction(AreaImageArtwork.class)){
				a.get(artwork);
				break;
			}
		}

		// extend the artwork bounds by the cut plane
		RectF imgCrop = model.getPlaneBounds(groupId, PlaneType.SinglePageCut);
		artwork.union(imgCrop);
		// Images are decoded from the shared source pool merged with this project's own pool.
		ImageInputDecoder decoder = new ImageInputDecoder(DataSourcePool.merge(SourceManager.getDSP(), getDSPool()), false);
		vec4d limit = new vec4d(artwork.vec4f());
		return new WidgetProject(decoder, RenderMode.getPreview(), new WidgetGroup(g, limit));
	}

}
