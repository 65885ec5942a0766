/*
 * Builds, saves and picks resources for event-box projects. createEmptyProject sets up a new
 * document for an article, optionally applies a design to the outer cover, overlays the slip-case
 * SVG chosen by the article's category, and applies images. saveProject then makes the project the
 * working project, renders a preview, and saves it together with the dependencies gathered from
 * its model. A static table maps article categories to a raw SVG resource and a drawable resource.
 */
package de.brilaro.applib.eventbox.editor;

import android.content.Context;

import de.brilaro.android.sourcemanager.SM;
import de.brilaro.applib.eventbox.editor.enginetask.render.PPE_EventBox;
import de.brilaro.applib.eventbox.styles.EventBoxStyle;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.maic.service.MaicServiceUtil;
import de.brilaro.cewe.applib.core.project.ProjectCheckLog;
import de.brilaro.cewe.applib.core.utils.UtilArtworkResourceKt;
import de.brilaro.cewe.applib.core.utils.UtilProject;
import de.brilaro.cewe.applib.eventbox.R;
import de.brilaro.cewe.event_box.CWProjectEventBox;
import de.brilaro.cewe.event_box.EventBoxEditor;
import de.brilaro.cewe.event_box.ProjectDocumentEventBox;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.project.CWProjectIndex;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.CWResourcesFactory;
import de.brilaro.cewe.resources.DesignDefinition;
import de.brilaro.cewe.svg_designs.Design;
import de.brilaro.cewe.wdyppm.v1.AreaSVGArtwork;
import de.brilaro.cewe.wdyppm.v1.DTDependencies;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.UtilWDYPPM;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.core.lang.NotYetImplementedException;

import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import std.Result;
import std.datasource.DataSource;
import std.datasource.abstractions.dao.Id;

public class EventBoxProject {


	/**
	 * Searched in order by getSlipCaseRes. Only the Easter and Valentine's Day categories have an
	 * entry, so any other event-box category ends in NotYetImplementedException.
	 */
	static SlipCaseRes[] sSlipCaseResources = {
	    new SlipCaseRes(R.raw.eventbox_cutout_rabbit, R.drawable.eventbox_cutout_rabbit, ArticleCategory.EventBoxEaster),
		new SlipCaseRes(R.raw.eventbox_cutout_heart, R.drawable.eventbox_cutout_heart, ArticleCategory.EventBoxValentinesDay),
		};


    public static void saveProject(Context context, CWProjectEventBox newProject) throws InterruptedException {
        AbsApplicationCewe.setWorkingProject(context, newProject);
        ProjectCheckLog.getInstance().setNotOk(newProject.getId());
		// Renders a preview with PPE_EventBox at the given sizes 400 and 256 before the project is
		// saved.
		UtilProject.savePreview(new PPE_EventBox(context, newProject), newProject, 400, 256);

		// Dependencies are gathered from the model before the save so that the save callback can
		// write them into the project's table of contents.
		DTDependencies.CCWDependencies dependencies = new DTDependencies.CCWDependencies();
		ProjectDocumentEventBox model = newProject.getModel().get();
		model.gatherDependencies(dependencies);

		// Saves as a user save. The callback writes the gathered dependencies to the toc and
		// returns Result.none(), and the save's result is then checked with assertOk.
		newProject.save(CWProject.SafeKind.User, (toc) -> {
			CWProjectIndex.writeProjectDependencies(toc, new DTDependencies(dependencies));
			return Result.none();
		}).assertOk();

    }

    /**
     * Walks the article's categories in order and returns the table entry for the first event-box
     * category that has one. For example, [X, EventBoxEaster], where X is not an event-box
     * category, yields the rabbit cutout. Categories that are not event-box categories are
     * skipped, and an empty list or no match throws NotYetImplementedException.
     */
    static SlipCaseRes getSlipCaseRes(List<ArticleCategory> articleCategoryList) {
	    for (ArticleCategory articleCategory : articleCategoryList) {
            if (ArticleCategory.isEventBoxCategory(articleCategory)) {
                for (SlipCaseRes slipCaseRes: sSlipCaseResources) {
                    if (slipCaseRes.articleCategory == articleCategory)
                        return slipCaseRes;
                }
            }
		}
		throw new NotYetImplementedException("no slipcase resource");
	}

	/**
	 * Looks up the article's categories and delegates to the list version. A missing article
	 * surfaces as an unchecked RuntimeException that wraps the EntityNotFoundException.
	 */
	public static SlipCaseRes getSlipCaseRes(CWResourcesFactory resourcesFactory, int articleId) {
		try {
			return getSlipCaseRes(resourcesFactory.getArticleProvider().getArticleCategories(articleId));
		} catch (EntityNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

    /**
     * Pairs the raw SVG used as the cover overlay in createEmptyProject with a drawable resource
     * for one article category.
     */
    public static class SlipCaseRes {
	    int svgResId;
	    int drawableResId;
	    ArticleCategory articleCategory;

		public SlipCaseRes(int svgResId, int drawableResId, ArticleCategory articleCategory) {
			this.svgResId = svgResId;
			this.drawableResId = drawableResId;
			this.articleCategory = articleCategory;
		}

        public int getDrawableResId() {
            return drawableResId;
        }
    }


	/**
	 * Builds an unsaved document. A null designId skips design application, and imageIds may be
	 * empty.
	 */
	public static ProjectDocumentEventBox createEmptyProject(Context context, int articleId,
													   String designId, DataSource targetDataSource,
													   Id... imageIds) throws InterruptedException, Design.DesignException, EntityNotFoundException {
		ProjectDocumentEventBox doc = new ProjectDocumentEventBox();

		CWResourcesFactory resourcesFactory = AbsApplicationCewe.getCeweResources(context);
		// The document is set up for the article before its image areas are created.
		EventBoxEditor.setupDocument(doc, resourcesFactory, articleId);

        EventBoxEditor.setupImageAreas(doc);

		// The design is applied only to the OuterCover group, and its id is then recorded on the
		// document.
		if (designId != null) {
			DesignDefinition designDefinition = EventBoxStyle.getDesign(resourcesFactory.getDlcManager(), designId);
			new Design(resourcesFactory.getResources(), designDefinition.getDesignPath(), designDefinition.getDesignId()).applyToPPM(
					doc, new GroupId[]{GroupId.OuterCover}, targetDataSource);
			doc.setDesign(designId);
		}
		EventBoxEditor eventBoxEditor = new EventBoxEditor(doc);
		// The outer cover's mask area gets the slip-case SVG as its overlay, after that SVG is
		// stored as an artwork resource in targetDataSource.
		AreaSVGArtwork svgInnerGroup = eventBoxEditor.getMaskArea(GroupId.OuterCover);
        List<ArticleCategory> articleCategories = resourcesFactory.getArticleProvider().getArticleCategories(articleId);
        SlipCaseRes slipCaseRes = getSlipCaseRes(articleCategories);
		InputStream inputStream = context.getResources().openRawResource(slipCaseRes.svgResId);
		Id svgInner = UtilArtworkResourceKt.addArtworkResource(targetDataSource, inputStream, "svg");
        svgInnerGroup.setOverlay(svgInner);

		// Blocks until MaicServiceUtil has evaluated the images, and only then applies them to the
		// document.
		MaicServiceUtil.evaluateBlocking(context, Arrays.asList(imageIds));
        UtilWDYPPM.applyImages(doc, SM.getDSP(), imageIds);
		return doc;
	}
}
