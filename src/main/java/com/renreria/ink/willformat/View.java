/*
 * Models a view element of a section. Parsing stores the raw viewTarget attribute as viewTargetId,
 * and marks the view as bookmarked when it carries an id. Serializing writes the id, the target
 * group's id and a viewBox. WILLReader links the target Group after parsing by looking up
 * viewTargetId in the section. WILLWriter assigns bookmark and group ids before serialization, so
 * setNodeProperties has ids to write.
 */
package com.renreria.ink.willformat;

import android.graphics.Matrix;

import com.renreria.ink.willformat.xml.XMLAttributeValue;
import com.renreria.ink.willformat.xml.XMLParseException;
import com.renreria.ink.willformat.xml.XMLUtils;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class View extends BaseElement<View> {
	
	/**
	 * Empty and never filled here, so a view declares no supported child node types.
	 */
	private static ArrayList<Class<? extends BaseNode>> supportedChildren = new ArrayList <Class<? extends BaseNode>>();

	/**
	 * Package-private so WILLReader can set the resolved group directly; it stays null until it is
	 * resolved or set through viewTarget(Group).
	 */
	Group viewTarget;
	public String viewTargetId;
	private boolean bookmarked;
	
	View(WillDocument document, Node node) throws XMLParseException {
		super(document, node);
		this.document = document;
	}

	View(WillDocument document){
		super(document);
	}

	@Override
	protected void parseNodeProperties(Node node, ArrayList<Part> relationships) throws XMLParseException,WILLFormatException{
		XMLAttributeValue viewTarget = getAttributeValue(node, "viewTarget", 1,1);
		if(viewTarget != null){
			viewTargetId = viewTarget.strValue;
		}		
		// A view counts as bookmarked exactly when it was read with an id; on write, bookmarked
		// views get a fresh bookmark id.
		bookmarked = id == null ? false : true;
	}
	
	@Override
	protected void setNodeProperties(Document document, Node node) throws XMLParseException{
		Element element = (Element) node;
		XMLUtils.setAttributeValue(document, element, "id", id);
		if( viewTarget != null ){
			XMLUtils.setAttributeValue(document, element, "viewTarget", viewTarget.id);
			if( containingSection == null || Float.isNaN(containingSection.getWidth()) == true || Float.isNaN(containingSection.getHeight()) == true || viewTarget == null){
				// View is not connected to section.
				return;
			}
			float[] matrixValues = new float[9];
			viewTarget.getTransform().getValues(matrixValues);
			// The viewBox is the target's translation and the section size, each divided by
			// density: translation (200, 50), a section of 800x600 and density 2 give "100.0 25.0
			// 400.0 300.0".
			XMLUtils.setAttributeValue(document, element, "viewBox", 
					matrixValues[Matrix.MTRANS_X]/this.document.density 
					+ " " + matrixValues[Matrix.MTRANS_Y]/this.document.density 
					+ " " + containingSection.getWidth()/this.document.density
					+ " " + containingSection.getHeight()/this.document.density);
		}
	}

	public View id(String id){
		setId(id);
		return this;
	}

	public Group getViewTarget(){
		return viewTarget;
	}
	
	public View viewTarget(Group viewTarget){
		this.viewTarget = viewTarget;
		return this;
	}

	@Override
	protected ArrayList<Class<? extends BaseNode>> getSupportedChildNodes() {
		return supportedChildren;
	}

	@Override
	String getW3cNodeName() {
		return "view";
	}

	@Override
	public int getType() {
		return TYPE_VIEW;
	}
	
	@Override
	protected Node createNodeModel(Document doc) throws XMLParseException{
		return doc.createElement(getW3cNodeName());
	}
	
	public boolean isBookmarked() {
		return bookmarked;
	}

	public void setBookmarked(boolean bookmarked) {
		this.bookmarked = bookmarked;
	}
	
}
