/*
 * Project type for photoscreens. It reads its model from project.ppm inside a data-source
 * transaction, creates new projects through PhotoscreenEditor, and routes order export to the
 * order-txt converter and producer. parseModel turns read or parse failures into an empty Optional
 * after printing the stack trace. getArticleIds and initEmpty read the current model directly, so
 * a model must already be set. getAbstraction hands out a new PhotoscreenOrderTxTModelGenerator
 * for three requested classes and nothing for any other.
 */
package de.brilaro.cewe.photoscreen;

import com.brilaro.wdg.DecErr;
import com.brilaro.wdg.IBitmap;

import de.brilaro.cewe.cart.XTCIConverter;
import de.brilaro.cewe.cart.XTCIPostprocessor;
import de.brilaro.cewe.cart.XTCIProducer;
import de.brilaro.cewe.ordertxt.OrderTxTConverter;
import de.brilaro.cewe.ordertxt.OrderTxTModelGenerator;
import de.brilaro.cewe.ordertxt.OrderTxTProducer;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.project.CWProjectIndex;
import de.brilaro.cewe.project.CWProjectPPM;
import de.brilaro.cewe.project.DTArticles;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.UtilWDYPPM;
import de.brilaro.core.collections.Collections;
import de.brilaro.projectmanager.Migration;
import de.brilaro.projectmanager.Scrapers;
import de.brilaro.xml.serializer.reflection.XMLHelper;
import de.brilaro.xml.serializer.reflection.XMLUnmarshaller;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;

import std.None;
import std.Optional;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DataSourceTransaction;
import std.datasource.abstractions.dao.Path;

public class CWProjectPhotoscreen extends CWProjectPPM<ProjectDocumentPhotoscreen> {

	private static final boolean DEBUG = true;
	/**
	 * Kind string returned by getProjectModelKind.
	 */
	public static final String ID = "cwphotoscreen";

	@Override
	public Optional<ProjectDocumentPhotoscreen> parseModel(DataSourceTransaction tx) {
		try {
			return Optional.some(parseProject(tx, Path.create("project.ppm")));
		} catch (IOException e) {
			e.printStackTrace();
			return Optional.none();
		}
	}

	@Override
	public XTCIConverter createXTCIConverter() {
		return new OrderTxTConverter();
	}

	@Override
	public XTCIProducer createXTCIProducer() {
		return new OrderTxTProducer();
	}

	@Override
	public XTCIPostprocessor createXTCIPostprocessor() {
		// No postprocessing step is provided, so callers receive null.
		return null;
	}

	@Override
	protected List<Migration> getProjectMigrations() {
		// No migrations exist; each call returns a new empty list.
		return new ArrayList<>();
	}

	@Override
	public <E> Optional<E> getAbstraction(Class<E> aClass) {
		// Each match builds a new generator bound to this project's resources and to the project
		// itself.
		if (aClass.equals(PhotoscreenOrderModel.class) ||
				aClass.equals(OrderTxTModelGenerator.class) ||
				aClass.equals(PhotoscreenOrderTxTModelGenerator.class)) {
			return (Optional<E>) Optional.some(new PhotoscreenOrderTxTModelGenerator(getCWResources(), this));
		}
		return Optional.none();
	}

	@Override
	public List<Integer> getArticleIds() {
		// Always exactly one article id, taken from the current model's article.
		return Collections.asList(new Integer[]{getModel().get().getArticleIdAsInt()});
	}

	@Override
	public String getProjectModelKind() {
		return ID;
	}

	@Override
	public Class<ProjectDocumentPhotoscreen> getProjectModelType() {
		return ProjectDocumentPhotoscreen.class;
	}

	public IBitmap getPreview(GroupId groupId) throws IOException {
		// The file name is the group id's string form followed by a fixed suffix. A decode error
		// is rethrown as an IOException that wraps the decoder's exception.
		Result<IBitmap, DecErr> res = loadPreviewImage(groupId + "_fixme.jpg");
		if (!res.isOk()) {
			throw new IOException(res.getErr().asException());
		}
		return res.get();
	}

	/**
	 * Creates a fresh document for the article and orientation and makes it the model before
	 * anything is saved. getArticleIds below reads that model.
	 */
	public void initEmpty(int articleID, String projectTitle, UtilWDYPPM.Orientation orientation) throws Exception {
		PhotoscreenEditor editor = PhotoscreenEditor.create(getCWResources(), articleID, orientation);
		setModel(editor.getDocument());

		// store articleid
		List<Integer> IDsInteger = getArticleIds();
		// Ids are converted to strings for DTArticles. For example, a single id 8940 becomes the
		// array {"8940"}.
		String[] IDs = new String[IDsInteger.size()];

		for (int i = 0; i < IDsInteger.size(); i++) {
			IDs[i] = "" + IDsInteger.get(i);
		}

		DTArticles.CWArticles ca = DTArticles.CWArticles.create(IDs);
		DTArticles pa = new DTArticles(ca);

		// Both writes run in one auto save, and the articles are written only if writing the name
		// succeeded. A failure of either ends up as the result error and is thrown below.
		Result<None, DSErr> result = save(
				CWProject.SafeKind.Auto,
				transaction ->
						Scrapers.writeProjectName(transaction, projectTitle)
								.ifOk(__ -> CWProjectIndex.writeProjectArticles(transaction, pa))
		);
		if (!result.isOk()) {
			throw new Exception(result.getErr().asException());
		}
	}


	private ProjectDocumentPhotoscreen parseProject(DataSourceTransaction tx, Path path) throws IOException {
		// Any throwable from loading, unmarshalling or scanning is caught inside the reader and
		// returned as a DSErr. The IOException below is therefore the only error exit.
		// scanDocument runs on the freshly unmarshalled project before it is returned.
		Result<ProjectDocumentPhotoscreen, DSErr> result = DS.read(tx, path, is -> {
			try {
				Document document = XMLHelper.load(is);
				ProjectDocumentPhotoscreen project = new XMLUnmarshaller().unmarshal(document.getDocumentElement(), ProjectDocumentPhotoscreen.class);
				project.scanDocument();
				return Result.ok(project);
			} catch (Throwable e) {
				return Result.err(DSErr.auto(e));
			}
		});

		if (!result.isOk()) {
			throw new IOException(result.getErr().asException());
		}

		return result.get();
	}


}
