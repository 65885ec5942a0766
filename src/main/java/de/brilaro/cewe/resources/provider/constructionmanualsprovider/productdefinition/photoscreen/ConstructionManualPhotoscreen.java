package de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.photoscreen;

import com.brilaro.wdg.Scalar;

import de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.cases.Production;
import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.Root;

/**
 * The construction manual of a photo screen: its production page, its editor's frame and the densities above which a photo
 * is shown as yellow or green.
 */
@Root(name = "definition")
public class ConstructionManualPhotoscreen {
	@Attribute
	private int articleId;
	@Attribute
	private int version;
	@Attribute
	private String yellowDpi;
	@Attribute
	private String greenDpi;
	@Element
	private Production production;
	@Element
	private Editor editor;

	public int getArticleId() {
		return articleId;
	}

	public int getVersion() {
		return version;
	}

	public Scalar<Scalar.UnitDensity> getYellowDpi() {
		return Scalar.UnitDensity.parseDensity(yellowDpi);
	}

	public Scalar<Scalar.UnitDensity> getGreenDpi() {
		return Scalar.UnitDensity.parseDensity(greenDpi);
	}

	public Production getProduction() {
		return production;
	}

	public Editor getEditor() {
		return editor;
	}
}
