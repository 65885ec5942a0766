/*
 * Maps an XML "article" element: id, group, name and further attributes, plus nested size, order
 * text lines, shipping times, base and discount prices, page limits and spine. It implements
 * PricesContainer through getId, getName, getBasePrices and getDiscountPrices. Helper methods
 * filter discount prices by type or quantity, cut the type at its first underscore and match order
 * text lines ignoring case. Equality and hashing use only group and id, so two articles with the
 * same id in different groups are distinct.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Root(name = "article")
public class Article implements Serializable, PricesContainer {

	/**
	 * The only attribute marked required.
	 */
	@Attribute(name = "id", required=true)
	private int id;

	@Attribute
	private int group;

	@Attribute
	private String name;

	@Attribute
	private String arrangement;
	
	@Element
	private ArticleSize size;
	
	@Element(name="order_txt_lines")
	private ArticleOrderTxtLines orderTxtLines;
	
	@Element(name="shipping_times")
	private ArticleShippingTimes shippingTimes;
	
	@Element(name="base_prices")
	private Prices basePrices;
	
	@Element(name="discount_prices")
	private Prices discountPrices;
	
	/**
	 * Boxed, so the three page attributes can stay null when not set.
	 */
	@Attribute(name="min_pages")
	private Integer minPages;
	
	@Attribute(name="max_pages")
	private Integer maxPages;
	
	@Attribute(name="page_step")
	private Integer pageStep;
	
	@Attribute(name="editor_name")
	private String editorName;
	
	@Attribute
	private String type;
	
	@Attribute
	private String cover;

	@Element(name = "spine")
	private Spine spine;

	@Override
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getGroup() {
		return group;
	}

	public void setGroup(int group) {
		this.group = group;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getArrangement() {
		return arrangement;
	}

	public void setArrangement(String arrangement) {
		this.arrangement = arrangement;
	}

	public ArticleSize getSize() {
		return size;
	}

	public void setSize(ArticleSize size) {
		this.size = size;
	}

	public ArticleOrderTxtLines getOrderTxtLines() {
		return orderTxtLines;
	}

	public void setOrderTxtLines(ArticleOrderTxtLines orderTxtLines) {
		this.orderTxtLines = orderTxtLines;
	}

	public ArticleShippingTimes getShippingTimes() {
		return shippingTimes;
	}

	public void setShippingTimes(ArticleShippingTimes shippingTimes) {
		this.shippingTimes = shippingTimes;
	}

	@Override
	public Prices getBasePrices() {
		return basePrices;
	}

	public void setBasePrices(Prices basePrices) {
		this.basePrices = basePrices;
	}

	@Override
	public Prices getDiscountPrices() {
		return discountPrices;
	}
	
	/**
	 * returns all discount prices with the specified type.
	 * 
	 * @param type
	 * @return
	 */
	public List<Price> getDiscountPricesOfType(String type) {
		// A null quantity turns off the quantity filter, so every price of the type is returned.
		return getDiscountPricesOfType(type, null);
	}
	
	/**
	 * returns all discount prices with the specified type and including the quantity.
	 * 
	 * @param type
	 * @param quantity
	 * @return
	 */
	public List<Price> getDiscountPricesOfType(String type, Integer quantity) {
		// Returns an empty list, never null, when no discount prices are set.
		if(discountPrices==null) {
			return new ArrayList<Price>();
		}
		List<Price> prices = new ArrayList<Price>();
		for(Price p : discountPrices.getPrices()) {
			// Prices with a null type are skipped, and a null type argument matches no price.
			if(p.getType()!=null && p.getType().equals(type)) {
				// Keeps prices whose quantity does not exceed the given one: for quantity 10,
				// prices at 5 and 10 stay and a price at 20 is dropped.
				if(quantity==null || quantity >= p.getQuantity()) {
					prices.add(p);
				}
			}
			
		}
		return prices;
	}
	
	/**
	 * returns all discount prices which start on a quantity of at least the given quantity.
	 * 
	 * @param quantity
	 * @return
	 */
	public List<Price> getDiscountPricesWithMinQuantity(Integer quantity) {
		if(discountPrices==null) {
			return new ArrayList<Price>();
		}
		List<Price> prices = new ArrayList<Price>();
		for(Price p : discountPrices.getPrices()) {
			// The opposite filter to getDiscountPricesOfType: for quantity 10, prices at 10 and 20
			// stay and a price at 5 is skipped, and a null quantity keeps all of them regardless
			// of type.
			if(quantity!=null && quantity>p.getQuantity()) {
				continue;
			}
			prices.add(p);
		}
		return prices;
	}

	public Integer getMinPages() {
		return minPages;
	}

	public void setMinPages(Integer minPages) {
		this.minPages = minPages;
	}

	public Integer getMaxPages() {
		return maxPages;
	}

	public void setMaxPages(Integer maxPages) {
		this.maxPages = maxPages;
	}

	public Integer getPageStep() {
		return pageStep;
	}

	public void setPageStep(Integer pageStep) {
		this.pageStep = pageStep;
	}

	public String getEditorName() {
		return editorName;
	}

	public void setEditorName(String editorName) {
		this.editorName = editorName;
	}

	public String getType() {
		return type;
	}
	
	/**
	 * the type might have a concrete identifier after an underscore.
	 * This method strips everything from the first underscore on, so it returns types like FOTOBUCH or MOUSEPAD
	 * @return
	 */
	public String getStrippedType() {
		// A null type returns null, and a type without an underscore comes back whole; for
		// example, "FOTOBUCH_X" yields "FOTOBUCH".
		String tmp = getType();
		if(tmp==null)
			return null;
		StringBuilder type = new StringBuilder();
		for(int i=0; i<tmp.length(); i++) {
			char c = tmp.charAt(i);
			if(c=='_') {
				break;
			}
			type.append(c);
		}
		return type.toString();
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	@Override
	public int hashCode() {
		// Built from group and id only, matching equals.
		final int prime = 31;
		int result = 1;
		result = prime * result + group;
		result = prime * result + id;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Article other = (Article) obj;
		if (group != other.group)
			return false;
		if (id != other.id)
			return false;
		return true;
	}

	@Override
	public String toString() {
		// Only id, group and name appear in the text.
		return "Article [id=" + id + ", group=" + group + ", name=" + name
				+ "]";
	}

	/**
	 * check if passed order txt line contained in this article
	 *
	 * @param line
	 * @return
	 */
	public boolean containsOrderTxTLine(String line) {
		// A null line throws IllegalArgumentException instead of returning false.
		if(line==null) {
			throw new IllegalArgumentException();
		}
		if(getOrderTxtLines()==null || getOrderTxtLines().getLines()==null) {
			return false;
		}

		for(int i=0; i<getOrderTxtLines().getLines().size(); i++) {
			// Matching ignores case, and an entry whose value is null never matches.
			if(line.equalsIgnoreCase(orderTxtLines.getLines().get(i).getValue())) {
				return true;
			}
		}
		return false;
	}

	public Spine getSpine() {
		return spine;
	}
}
