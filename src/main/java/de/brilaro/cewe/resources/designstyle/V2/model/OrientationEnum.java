/*
 * Ties each orientation value to its XML string and to an ArticleCategory, with ALL carrying no
 * category, and converts in both directions.
 */
package de.brilaro.cewe.resources.designstyle.V2.model;

import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.designstyle.V2.exceptions.UnknownEnumException;

public enum OrientationEnum  implements XMLEnum.IXMLEnum {
	PORTRAIT("portrait",ArticleCategory.Portrait),
	LANDSCAPE("landscape",ArticleCategory.Landscape),
	SQUARE("square",ArticleCategory.Quadratic),
	ALL("all",null);
	
	
	String xmlString;
	
	ArticleCategory articleCategory;
	
	private OrientationEnum(String name, ArticleCategory cat){
		xmlString = name;
		articleCategory = cat;
	}
	public ArticleCategory getArticleCategory(){
		return articleCategory;
	}
	
	public static OrientationEnum fromXml(String xmlValue) throws UnknownEnumException{
		return XMLEnum.fromXml(xmlValue, OrientationEnum.class);
	}

	
	public static OrientationEnum fromArticleCategory(ArticleCategory cat){
		// Returns the first value, in declaration order, whose category is the same instance as
		// cat; a null cat yields ALL, and a category with no match yields null.
		for(OrientationEnum cur : OrientationEnum.values()){
			if(cur.articleCategory==cat){
				return cur;
			}
		}
		return null;
	}
	
	@Override
	public String xmlString() {
		return xmlString;
	}

}
