/*
 * Describes a print article: the XML-mapped article id, string id, description and size category,
 * plus an instant-print flag and a size. fromArticleId fills one from the resources reached
 * through the context. The construction manual gives width and height in tenths of a millimetre,
 * and the article categories give the size category, the id and the instant flag. The article
 * provider supplies the name. fromId first turns a string id into an article id.
 */
package de.brilaro.cewe.applib.print.model;

import android.content.Context;

import com.brilaro.wdg.Scalar;

import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.utils.UtilProject;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.ArticleProvider;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.print.ConstructionManualPrint;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.core.collections.Collections;
import de.brilaro.core.math.Vec2f;
import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Root;

import java.util.Collection;
import java.util.List;

import org.slf4j.LoggerFactory;

@Root(name = "type")
public class PrintType {

	@Attribute
	private int articleId;

	@Attribute(name = "id")
	private String id;

	@Attribute(name = "desc")
	private String name;

	@Attribute
	private ArticleCategory sizeCategory;

	/**
	 * These two fields carry no XML attribute and are set only through their setters, for example
	 * by fromArticleId.
	 */
	private boolean isInstantPrint;
	private Vec2f size;

	public int getArticleId() {
		return articleId;
	}

	public void setArticleId(int articleId) {
		this.articleId = articleId;
	}

	public String getName() {
		return name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArticleCategory getSizeCategory() {
		return sizeCategory;
	}

	public void setSizeCategory(ArticleCategory c) {
		this.sizeCategory = c;
	}

	public boolean isInstantPrint() {
		return isInstantPrint;
	}

	public void setInstantPrint(boolean instantPrint) {
		isInstantPrint = instantPrint;
	}

	@Override
	public String toString() {
		return getName();
	}

	private static boolean isInstantPrintCategory(ArticleCategory c) {
		// Only the upper 16 bits of the ids are compared. A category counts as instant-print when
		// it shares them with InstantPrint and is not InstantPrint itself.
		return ArticleCategory.InstantPrint.getId() >> 16 == c.getId() >> 16 && c != ArticleCategory.InstantPrint;
	}

	private static String getIdFromArticleId(Collection<ArticleCategory> categories, int articleId) {
		// The id is the string id of the first instant-print subcategory. Without one, the article
		// id is written in decimal, so article 1234 gives "1234".
		ArticleCategory c = Collections.first(categories, PrintType::isInstantPrintCategory);
		if (c != null) {
			return c.getStringId();
		}
		return Integer.toString(articleId);
	}

	public static PrintType fromArticleId(Context context, int articleId, boolean rethrowException)
			throws EntityNotFoundException {
		final CWResources cwResources;
		try {
			cwResources = AbsApplicationCewe.getCeweResourcesInMain(context);

			final ConstructionManualPrint cmp =
					cwResources.getConstructionManualsProvider().getConstructionManualPrint(articleId);
			final ArticleProvider ap = cwResources.getArticleProvider();

			float w = cmp.getWidth().getAs(Scalar.UnitLength.TenthsOfAMillimeter).floatValue();
			float h = cmp.getHeight().getAs(Scalar.UnitLength.TenthsOfAMillimeter).floatValue();


			List<ArticleCategory> categories = ap.getArticleCategories(articleId);
			// The first category that is a print height or a size category becomes the size
			// category. If there is none, lookup fails with EntityNotFoundException.
			ArticleCategory c = Collections.first(categories,
					ac -> ArticleCategory.isPrintHeight(ac) || ArticleCategory.isSizeCategory(ac));
			if (c == null) {
				throw new EntityNotFoundException("no size-category for article: " + articleId);
			}

			PrintType printType = new PrintType();
			printType.setId(getIdFromArticleId(categories, articleId));
			printType.setArticleId(articleId);
			printType.setSizeCategory(c);
			printType.setName(ap.getArticleById(articleId).getName());
			printType.setSize(new Vec2f(w, h));
			printType.setInstantPrint(Collections.any(categories, PrintType::isInstantPrintCategory));
			return printType;

		} catch (EntityNotFoundException e) {
			// With the flag set, the checked exception reaches the caller; otherwise it is wrapped
			// in an unchecked RuntimeException. Other exceptions pass through unchanged.
			if (rethrowException) {
				throw e;
			}
			throw new RuntimeException(e);
		}
	}

	/**
	 * Passes false, so a missing article surfaces as a RuntimeException thrown by the
	 * three-argument overload.
	 */
	public static PrintType fromArticleId(Context context, int articleId) {
		try {
			return fromArticleId(context, articleId, false);
		} catch (EntityNotFoundException e) {
			LoggerFactory.getLogger(PrintType.class).error("THIS SHOULD NOT HAPPEN", e);
			return null;
		}
	}

	public static PrintType fromId(Context context, String id) {
		try {
			return fromArticleId(context, UtilProject.getArticleIdFromId(context, id));
		} catch (EntityNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	public static PrintType fromId(Context context, String id, boolean rethrowEntityNotFound)
			throws EntityNotFoundException {
		// With the flag false this delegates to the unchecked fromId. With it true, the article id
		// is resolved the same way and EntityNotFoundException is passed on to the caller.
		if (!rethrowEntityNotFound) {
			return fromId(context, id);
		}
		return fromArticleId(context, UtilProject.getArticleIdFromId(context, id), true);
	}

	public Vec2f getSize() {
		return size;
	}

	public void setSize(Vec2f size) {
		this.size = size;
	}
}
