/*
 * Holds the shared iteration settings (iterate, order, reset, apply) read from a node's
 * attributes, and reads a node's child entries either as full objects or as name references.
 * unmarshal must run before unmarshallList, because the apply value it sets picks the branch. In
 * the reference branch the names are kept in mNameReferences for processReferences, which
 * subclasses implement against a DesignStyleV2. joinOf builds the settings of a merged list from
 * two others.
 */
package de.brilaro.cewe.resources.designstyle.V2.model;

import de.brilaro.cewe.resources.designstyle.V2.exceptions.InvalidReferenceException;
import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.CustomUnmarshalling;
import de.brilaro.xml.serializer.reflection.Root;
import de.brilaro.xml.serializer.reflection.XMLUnmarshaller;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class IterableList implements CustomUnmarshalling {
	@Root(name="IterableListAttributes")
	public static class XML {
		@Attribute
		String iterate;
		@Attribute
		String order;
		@Attribute
		String reset;
		
		@Attribute
		String apply;
	}
	
	protected Iterate mIterate;
	protected Order mOrder;
	protected Reset mReset;
	protected ApplyEnum mApply;
	
	protected String[] mNameReferences;
	
	public Reset getReset() {
		return mReset;
	}
	public Iterate getIterate() {
		return mIterate;
	}
	
	public ApplyEnum getApply() {
		return mApply;
	}
	
	public void setIterate(Iterate it){
		mIterate = it;
	}
	public Order getOrder() {
		return mOrder;
	}
	public void setOrder(Order mOrder) {
		this.mOrder = mOrder;
	}
	
	/**
	 * Each of the four settings comes from Ruleset.firstOrSecond with i1's value passed first;
	 * mNameReferences is left as it was.
	 */
	void joinOf(IterableList i1, IterableList i2){
		mIterate = Ruleset.firstOrSecond(i1.mIterate, i2.mIterate);
		mOrder = Ruleset.firstOrSecond(i1.mOrder, i2.mOrder);
		mReset = Ruleset.firstOrSecond(i1.mReset, i2.mReset);
		mApply = Ruleset.firstOrSecond(i1.mApply, i2.mApply);
	}
	
	@Override
	public void unmarshal(Element node) throws UnmarshallingException {
		try{
			XML xml = new XMLUnmarshaller().unmarshal(node, XML.class);
			 mIterate = Iterate.fromXML(xml.iterate);
			 mOrder = Order.fromXml(xml.order);
			 // Reset and apply pass END_OF_LIST and BY_LIST as an extra argument to their lookups,
			 // while iterate and order are looked up from the raw value alone.
			 mReset = XMLEnum.fromXml(xml.reset, Reset.class, Reset.END_OF_LIST);
			 mApply = ApplyEnum.fromXML(xml.apply, ApplyEnum.BY_LIST);
	
		}catch (Exception e) {
			throw new UnmarshallingException(e);
		}
	}
	
	/**
	 * IMPLICIT MODIFIES this reference: when not applied by list, the
	 * referenced names are stored and null is returned.
	 */
	public <T extends CustomUnmarshalling> List<T> unmarshallList(XMLUnmarshaller unmarshaller,Element node, String entryName, Class<T> type) throws Exception{
		ArrayList<T> data;
		// Only direct children of node are walked, and only elements whose tag equals entryName
		// count; text and other nodes are skipped. A null mApply, as before unmarshal has run,
		// falls to the reference branch.
		if(getApply()==ApplyEnum.BY_LIST){
			//a new list instance
			data = new ArrayList<>();
			for (Node curNode = node.getFirstChild(); curNode != null; curNode = curNode
					.getNextSibling()) {
				if (curNode.getNodeType() == Element.ELEMENT_NODE) {
					Element a = (Element) curNode;
					if (a.getTagName().equals(entryName)) {
						T groupElement = unmarshaller
								.unmarshal(a, type);
						data.add(groupElement);
					}
				}
			}
			return data;
		}else{
			ArrayList<String> tags = new ArrayList<String>();
			for (Node curNode = node.getFirstChild(); curNode != null; curNode = curNode
					.getNextSibling()) {
				if (curNode.getNodeType() == Element.ELEMENT_NODE) {
					Element a = (Element) curNode;
					if (a.getTagName().equals(entryName)) {
						
						// DOM returns an empty string for a missing attribute, so a missing name
						// and an empty name both raise InvalidReferenceException.
						String nameReference = a.getAttribute("name");
						if(nameReference.isEmpty())throw new InvalidReferenceException();
						tags.add(nameReference);
					}
				}
			}
			// Replaces any earlier references; for example, children named a, b, a give the array
			// [a, b, a], with duplicates kept.
			mNameReferences = new String[tags.size()];
			tags.toArray(mNameReferences);
		}
		return null;
		
	}
	public abstract void processReferences(DesignStyleV2 ds) throws InvalidReferenceException;
	
	
	
	
	
	
	
}
