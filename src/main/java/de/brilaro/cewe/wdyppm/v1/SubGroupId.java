package de.brilaro.cewe.wdyppm.v1;

import de.brilaro.core.collections.Collections;

import java.util.List;

/**
 * Even orders are UNMODIFIABLE and odd orders EDITABLE, so category alternates with order from 0
 * to 9.
 */
public enum SubGroupId {
	NOUSER_0(0, SubGroupCategory.UNMODIFIABLE),
	USER_1(1, SubGroupCategory.EDITABLE),
	NOUSER_2(2, SubGroupCategory.UNMODIFIABLE),
	USER_3(3, SubGroupCategory.EDITABLE),
	NOUSER_4(4, SubGroupCategory.UNMODIFIABLE),
	USER_5(5, SubGroupCategory.EDITABLE),
	NOUSER_6(6, SubGroupCategory.UNMODIFIABLE),
	USER_7(7, SubGroupCategory.EDITABLE),
	NOUSER_8(8, SubGroupCategory.UNMODIFIABLE),
	USER_9(9, SubGroupCategory.EDITABLE);

	/**
	 * 0 to 9, the order value of the subgroup.
	 */
	private final List<SubGroupCategory> categories;
	private final int order;


	/**
	 * Categories are varargs so an id could carry more than one; each constant here passes exactly
	 * one.
	 */
	SubGroupId(int order, SubGroupCategory... categories) {
		this.categories = Collections.asUnmodifiableList(categories);
		this.order = order;

	}

	public List<SubGroupCategory> getCategories() {
		return categories;
	}

	public int getOrder() {
		return order;
	}

	/**
	 * Background artwork.
	 */
	public static SubGroupId BACKGROUND() {
		// Role aliases map onto the numbered constants; changing them moves content to a different
		// layer and category.
		return USER_1;
	}

	/**
	 * Pictures to be placed by the user.
	 */
	public static SubGroupId USER() {
		return USER_3;
	}

	/**
	 * Foreground artwork.
	 */
	public static SubGroupId ARTWORK_FOREGROUND() {
		return NOUSER_4;
	}

	/**
	 * Text and other decor the user puts on top.
	 */
	public static SubGroupId USER_FOREGROUND() {
		return USER_5;
	}

	/**
	 * True only if the category is among this id's categories.
	 */
	public boolean is(SubGroupCategory category) {
		return categories.contains(category);
	}
}
