/*
 * Ties each photoscreen size constant to one article id and looks sizes up by that id.
 */
package de.brilaro.cewe.photoscreen;

public enum PhotoscreenDimension {
	P20x20(8940),
	P20x30(9081),
	P20x40(8941),
	P20x60(8547),
	P20x80(8942),
	P30x30(9804),
	P30x40(9082),
	P30x60(8943),
	P30x90(8548),
	P40x40(9805),
	P40x50(9806),
	P40x60(9083),
	P40x80(8945),
	P50x50(9807),
	P50x60(8947),
	P50x70(9808),
	P60x60(9084),
	P60x80(9085),
	P60x90(8550);

	private int associatedArticleId;

	PhotoscreenDimension(int associatedArticleId) {
		this.associatedArticleId = associatedArticleId;
	}

	public boolean isAssociatedWith(int articleId) {
		return associatedArticleId == articleId;
	}

	public int getAssociatedArticleId() {
		return associatedArticleId;
	}

	/**
	 * A linear scan over all constants; every listed id is distinct, so at most one matches. For
	 * example, 8940 gives P20x20, while an id not listed returns null.
	 */
	public static PhotoscreenDimension getDimensionForId(int articleId) {
		for (PhotoscreenDimension dimension : PhotoscreenDimension.values()) {
			if (dimension.isAssociatedWith(articleId)) {
				return dimension;
			}
		}
		return null;
	}
}
