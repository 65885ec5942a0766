/*
 * Holds a page layout: its size and mirror mode, four lists of areas and an optional calendarium.
 * unmarshal reads it from XML by walking the element's children, handing each known tag to a new
 * XMLUnmarshaller and giving areas without a sequence the next number of a counter shared by all
 * four kinds. getAreasZSorted then merges the lists into one list ordered by that sequence, and
 * getNumTextAreas counts the text and free text areas.
 */
package de.brilaro.cewe.resources.layout;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.CustomUnmarshalling;
import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.ElementList;
import de.brilaro.xml.serializer.reflection.Root;
import de.brilaro.xml.serializer.reflection.XMLUnmarshaller;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.w3c.dom.Node;

@Root(name = "layout")
public class Layout implements Serializable, CustomUnmarshalling{

	public static final String MIRROR_NONE = "none";
	public static final String MIRROR_XAXIS = "x-axis";
	public static final String MIRROR_YAXIS = "y-axis";
	public static final String MIRROR_BOTH = "both";

	/**
	 * The default 0 applies only to a constructed object; unmarshal replaces it with null if the
	 * attribute is absent.
	 */
	@Attribute
	private Integer height = 0;

	@Attribute
	private Integer width = 0;

	@Attribute
	private String mirrored;

	@ElementList(entry="imagearea")
	private List<Area> imageAreas;

	@ElementList(entry="freetextarea")
	private List<Area> freeTextAreas;
	
	@ElementList(entry="textarea")
	private List<Area> textAreas;
	
	@Element
	private Calendarium calendarium;
	
	@ElementList(entry="clipartarea")
	private List<Area> clipartAreas;

	public Integer getHeight() {
		return height;
	}

	public void setHeight(Integer height) {
		this.height = height;
	}

	public Integer getWidth() {
		return width;
	}

	public void setWidth(Integer width) {
		this.width = width;
	}

	public String getMirrored() {
		return mirrored;
	}

	public void setMirrored(String mirrored) {
		this.mirrored = mirrored;
	}

	public List<Area> getImageAreas() {
		return imageAreas;
	}

	public void setImageAreas(List<Area> imageAreas) {
		this.imageAreas = imageAreas;
	}

	public List<Area> getFreeTextAreas() {
		return freeTextAreas;
	}

	public void setFreeTextAreas(List<Area> freeTextAreas) {
		this.freeTextAreas = freeTextAreas;
	}

	public List<Area> getTextAreas() {
		return textAreas;
	}

	public void setTextAreas(List<Area> textAreas) {
		this.textAreas = textAreas;
	}

	public Calendarium getCalendarium() {
		return calendarium;
	}

	public void setCalendarium(Calendarium calendarium) {
		this.calendarium = calendarium;
	}

	public List<Area> getClipartAreas() {
		return clipartAreas;
	}

	public void setClipartAreas(List<Area> clipartAreas) {
		this.clipartAreas = clipartAreas;
	}

	/**
	 * Null lists count as empty; two text areas and one free text area give 3, and image and
	 * clipart areas are not counted.
	 */
	public int getNumTextAreas() {
		int anz = 0;
		
		if(textAreas!=null)
			anz+=textAreas.size();
		if(freeTextAreas!=null)
			anz+=freeTextAreas.size();
		
		return anz;
	}

	/**
	 * Copies the four lists under this object's lock, then sorts the copy outside it; the caller
	 * gets a new list, and every area must have a non-null sequence or the comparator throws
	 * NullPointerException.
	 */
	public List<Area> getAreasZSorted(){
		List<Area> sorted = new ArrayList<Area>(8);
		
		synchronized (this) {
			if(imageAreas != null)
				sorted.addAll(imageAreas);
			
			if(freeTextAreas != null)
				sorted.addAll(freeTextAreas);
			
			if(textAreas != null)
				sorted.addAll(textAreas);
			
			if(clipartAreas != null)
				sorted.addAll(clipartAreas);
		}
		
		// Collections.sort is stable, so areas with equal sequences keep the copy order: image,
		// free text, text, then clipart areas.
		Collections.sort(sorted, new Comparator<Area>() {
			@Override
			public int compare(Area o1, Area o2) {
				return o1.getSequence().compareTo(o2.getSequence());
			}
		});
		
		return sorted;
	}
	
	/**
	 * DOM getAttribute returns an empty string for a missing attribute, so a missing or empty
	 * value gives null; other values are trimmed and parsed, and a non-numeric value throws
	 * NumberFormatException unwrapped, because unmarshal calls this before its try.
	 */
	private Integer intAttribute(org.w3c.dom.Element element, String attrName){
	  String val = element.getAttribute(attrName);
	  
	  if(val == null || val.isEmpty())
	    return null;
	  
	  return Integer.parseInt(val.trim());
	}

	@Override
	public void unmarshal(org.w3c.dom.Element elem) throws UnmarshallingException {
		
		height = intAttribute(elem, "height");
		width = intAttribute(elem, "width");
		// A missing attribute yields an empty string here, not null, which equals treats as a
		// different value.
		mirrored = elem.getAttribute("mirrored");
		
		// Fresh lists on each call, so earlier areas are dropped and every list is non-null
		// afterwards even with no matching children; calendarium is not reset and keeps its old
		// value when no calendarium child appears.
		imageAreas = new ArrayList<Area>();
		freeTextAreas = new ArrayList<Area>();
    textAreas = new ArrayList<Area>();
    clipartAreas = new ArrayList<Area>();
		
		Node n = elem.getFirstChild();
		
		/*
		 * areas without sequence data get one in document order
		 */
		int autoSequence = 0; 
		// Explicit sequences are kept and do not move the counter: an image area without one gets
		// 0, a text area with 5 keeps 5, and a following clipart area without one gets 1.
		while(n != null){
			// Text, comment and other non-element children are skipped, as are element tags not
			// named below.
			if(n.getNodeType() == Node.ELEMENT_NODE){
				org.w3c.dom.Element e = (org.w3c.dom.Element)n;
				XMLUnmarshaller un = new XMLUnmarshaller();
				
				try{
					if(e.getTagName().equals("calendarium")){
						calendarium = un.unmarshal(e, Calendarium.class);
					}else if(e.getTagName().equals("imagearea")){
						Area a = un.unmarshal(e, Area.class);
						if(a.getSequence() == null){
							a.setSequence((long)autoSequence);
							autoSequence++;
						}
						imageAreas.add(a);
					}else if(e.getTagName().equals("freetextarea")){
						Area a = un.unmarshal(e, Area.class);
            if(a.getSequence() == null){
              a.setSequence((long)autoSequence);
              autoSequence++;
            }
						freeTextAreas.add(a);
					}else if(e.getTagName().equals("textarea")){
						Area a = un.unmarshal(e, Area.class);
            if(a.getSequence() == null){
              a.setSequence((long)autoSequence);
              autoSequence++;
            }
						textAreas.add(a);
					}else if(e.getTagName().equals("clipartarea")){
						Area a = un.unmarshal(e, Area.class);
            if(a.getSequence() == null){
              a.setSequence((long)autoSequence);
              autoSequence++;
            }
						clipartAreas.add(a);
					}
				}catch(Exception ex){
					throw new UnmarshallingException(ex);
				}
			}
			n = n.getNextSibling();
		}
	}

	/**
	 * Lists are compared in order with Area.equals, so the same areas in another order make two
	 * layouts unequal.
	 */
	@Override
	public synchronized boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Layout layout = (Layout) o;

		if (height != null ? !height.equals(layout.height) : layout.height != null) return false;
		if (width != null ? !width.equals(layout.width) : layout.width != null) return false;
		if (mirrored != null ? !mirrored.equals(layout.mirrored) : layout.mirrored != null) return false;
		if (imageAreas != null ? !imageAreas.equals(layout.imageAreas) : layout.imageAreas != null) return false;
		if (freeTextAreas != null ? !freeTextAreas.equals(layout.freeTextAreas) : layout.freeTextAreas != null)
			return false;
		if (textAreas != null ? !textAreas.equals(layout.textAreas) : layout.textAreas != null) return false;
		if (clipartAreas != null ? !clipartAreas.equals(layout.clipartAreas) : layout.clipartAreas != null)
			return false;
		return !(calendarium != null ? !calendarium.equals(layout.calendarium) : layout.calendarium != null);

	}

	@Override
	public synchronized int hashCode() {
		int result = height != null ? height.hashCode() : 0;
		result = 31 * result + (width != null ? width.hashCode() : 0);
		result = 31 * result + (mirrored != null ? mirrored.hashCode() : 0);
		result = 31 * result + (imageAreas != null ? imageAreas.hashCode() : 0);
		result = 31 * result + (freeTextAreas != null ? freeTextAreas.hashCode() : 0);
		result = 31 * result + (textAreas != null ? textAreas.hashCode() : 0);
		result = 31 * result + (clipartAreas != null ? clipartAreas.hashCode() : 0);
		result = 31 * result + (calendarium != null ? calendarium.hashCode() : 0);
		return result;
	}
}
