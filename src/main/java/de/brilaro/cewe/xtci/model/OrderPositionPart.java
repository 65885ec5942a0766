/*
 * Holds one part's attributes for XML, with splits and properties as child elements in that order.
 * Most numbers are Integer, so unset ones stay null. uniqueIdTag is transient and unannotated, a
 * local tag kept beside referenceOrderPartId. toString prints only the id, type, page, article and
 * reference.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;

/**
 * One part of an order position: a file placed on a page, a page size or crop, a background, or an
 * add-on article. Lengths are in thousandths of a millimetre. uniqueIdTag names a part within its
 * page so that another part can refer to it; before the declaration the reference is turned into
 * the order part id.
 */
@Root(name = "part")
public class OrderPositionPart implements Serializable {
	/**
	 * Null until setOrderPartId runs; that setter takes an int, so it cannot reset the id to null.
	 */
	@Attribute(name = "order_part_id")
	private Integer orderPartId;
	@Attribute
	private String type;
	@Attribute(name = "art_id")
	private Integer artId;
	@Attribute
	private Integer quantity;
	@Attribute
	private Integer price;
	@Attribute
	private String filename;
	@Attribute
	private Integer filesize;
	@Attribute(name = "position_page")
	private Integer positionPage;
	/**
	 * Thousandths of a millimetre, so a position_x of 25000 is 25 mm.
	 */
	@Attribute(name = "position_x")
	private Integer positionX;
	@Attribute(name = "position_y")
	private Integer positionY;
	@Attribute(name = "position_z")
	private Integer positionZ;
	@Attribute
	private Integer width;
	@Attribute
	private Integer height;
	@Attribute
	private Integer rotation;
	/**
	 * The crop setters take int and box the value, so once set, a crop value cannot return to null
	 * through them.
	 */
	@Attribute(name = "crop_x1")
	private Integer cropX1;
	@Attribute(name = "crop_y1")
	private Integer cropY1;
	@Attribute(name = "crop_x2")
	private Integer cropX2;
	@Attribute(name = "crop_y2")
	private Integer cropY2;
	@Attribute(name = "background_id")
	private Integer backgroundId;
	@Attribute(name = "reference_order_part_id")
	private Integer referenceOrderPartId;
	@Attribute
	private String text;
	/**
	 * Transient and unannotated, unlike the fields around it; after Java deserialization it is
	 * null.
	 */
	private transient Integer uniqueIdTag;
	/**
	 * The order values place splits before properties among the child elements.
	 */
	@Element(order = 1)
	private Splits splits;
	@Element(order = 2)
	private OrderPositionProperties properties;

	public Integer getOrderPartId() {
		return orderPartId;
	}

	public void setOrderPartId(int orderPartId) {
		this.orderPartId = orderPartId;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Integer getArtId() {
		return artId;
	}

	/**
	 * Takes an Integer, unlike the int setter of OrderPosition, so a part's article can be set
	 * back to null.
	 */
	public void setArtId(Integer artId) {
		this.artId = artId;
	}

	public Integer getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public Integer getPrice() {
		return price;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public Integer getFilesize() {
		return filesize;
	}

	public void setFilesize(Integer filesize) {
		this.filesize = filesize;
	}

	public Integer getPositionPage() {
		return positionPage;
	}

	/**
	 * Takes an Integer, so the page can be cleared by passing null.
	 */
	public void setPositionPage(Integer positionPage) {
		this.positionPage = positionPage;
	}

	public void setPositionX(Integer positionX) {
		this.positionX = positionX;
	}

	public void setPositionY(Integer positionY) {
		this.positionY = positionY;
	}

	public void setPositionZ(Integer positionZ) {
		this.positionZ = positionZ;
	}

	public void setWidth(Integer width) {
		this.width = width;
	}

	public void setHeight(Integer height) {
		this.height = height;
	}

	public Integer getRotation() {
		return rotation;
	}

	public void setRotation(Integer rotation) {
		this.rotation = rotation;
	}

	public void setCropX1(int cropX1) {
		this.cropX1 = cropX1;
	}

	public void setCropY1(int cropY1) {
		this.cropY1 = cropY1;
	}

	public void setCropX2(int cropX2) {
		this.cropX2 = cropX2;
	}

	public void setCropY2(int cropY2) {
		this.cropY2 = cropY2;
	}

	public void setBackgroundId(int backgroundId) {
		this.backgroundId = backgroundId;
	}

	public Integer getReferenceOrderPartId() {
		return referenceOrderPartId;
	}

	/**
	 * Takes an Integer, so the reference can be cleared by passing null.
	 */
	public void setReferenceOrderPartId(Integer referenceOrderPartId) {
		this.referenceOrderPartId = referenceOrderPartId;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Integer getUniqueIdTag() {
		return uniqueIdTag;
	}

	/**
	 * Kept only in memory, beside the serialized fields; nothing here derives it from them or them
	 * from it.
	 */
	public void setUniqueIdTag(Integer uniqueIdTag) {
		this.uniqueIdTag = uniqueIdTag;
	}

	public void setSplits(Splits splits) {
		this.splits = splits;
	}

	public OrderPositionProperties getProperties() {
		return properties;
	}

	public void setProperties(OrderPositionProperties properties) {
		this.properties = properties;
	}

	@Override
	public String toString() {
		// Leaves out sizes, crops, file data and text; e.g. id 3, page 1, article 42 and no type
		// or reference print OrderPositionPart{id=3, type=null, page=1, art=42, ref=null}.
		return "OrderPositionPart{id=" + orderPartId + ", type=" + type + ", page=" + positionPage + ", art=" + artId + ", ref=" + referenceOrderPartId + "}";
	}
}
