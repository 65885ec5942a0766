package de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.giftshop_products;

import com.brilaro.wdg.Scalar;

import de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.RequiresUpdateFromXTCI;
import de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.cases.Production;
import de.brilaro.cewe.xtci.model.ProductArticle;
import de.brilaro.cewe.xtci.model.ProductCompositionPage;
import de.brilaro.xml.serializer.reflection.XMLUnmarshaller;
import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.Root;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * The construction manual of a gift-shop product: its production page and the densities above which a photo
 * is shown as yellow or green. The provider fills it from the order service's product article.
 */
@Root(name = "definition")
public class ConstructionManualGift implements RequiresUpdateFromXTCI {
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

	/**
	 * Takes the article id, the densities and the page (millimetres, bleed as safe margin) of the
	 * article; the page is bound as the production element of a definition would be.
	 */
	@Override
	public void updateWith(ProductArticle article) {
		articleId = Integer.parseInt(article.getId());
		yellowDpi = article.getPrintQuality().getDpiYellow() + "dpi";
		greenDpi = article.getPrintQuality().getDpiGreen() + "dpi";
		ProductCompositionPage page = article.getComposition().getPage();
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			org.w3c.dom.Element prod = doc.createElement("production");
			prod.setAttribute("printDensity", article.getPrintQuality().getDpi() + "dpi");
			org.w3c.dom.Element pageElement = doc.createElement("page");
			pageElement.setAttribute("width", page.getWidth() + "mm");
			pageElement.setAttribute("height", page.getHeight() + "mm");
			pageElement.setAttribute("bleedMarginHorizontal", page.getBleedLeftRight() + "mm");
			pageElement.setAttribute("bleedMarginVertical", page.getBleedTopBottom() + "mm");
			pageElement.setAttribute("safeMarginHorizontal", page.getBleedLeftRight() + "mm");
			pageElement.setAttribute("safeMarginVertical", page.getBleedTopBottom() + "mm");
			pageElement.setAttribute("allAroundPrint", "false");
			prod.appendChild(pageElement);
			production = new XMLUnmarshaller().unmarshal(prod, Production.class);
		} catch (Exception e) {
			throw new IllegalStateException("no production page for article " + article.getId(), e);
		}
	}
}
