/*
 * Project check for gift projects in which every area's minimum dpi is the yellow dpi from the
 * product's construction manual. The manual is looked up by the model's article id on each call,
 * so a model must be loaded.
 */
package de.brilaro.cewe.applib.core.giftshop;

import com.brilaro.wdg.Scalar;

import de.brilaro.cewe.applib.core.ui.task.prjcheck.collector.ProjectCheckPPMDefault;
import de.brilaro.cewe.project.CWProjectPPM;
import de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.giftshop_products.ConstructionManualGift;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.cewe.xtci.EntityNotFoundException;

public class ProjectCheckGift extends ProjectCheckPPMDefault{

	private CWProjectPPM<?> mProject;

	public ProjectCheckGift(CWProjectPPM<?> project){
		super(project);
		this.mProject = project;
	}

	@Override
	public double getMinDpi(Area area){
		try{
			ConstructionManualGift manual = mProject.getCWResources().getConstructionManualsProvider().getConstructionManualGift(((ProjectDocument) mProject.getModel().get()).getArticleIdAsInt());
			return manual.getYellowDpi().getAs(Scalar.UnitDensity.DotsPerInch).doubleValue();
		} catch(EntityNotFoundException e){
			// A missing manual is rethrown as an unchecked exception.
			throw new RuntimeException("This doesnt happen");
		}
	}
}
