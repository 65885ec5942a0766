package com.renreria.ink.willformat;

import android.graphics.Matrix;

import com.renreria.ink.willformat.aspects.FillColorable;
import com.renreria.ink.willformat.aspects.StrokeColorable;
import com.renreria.ink.willformat.aspects.Transformable;
import com.renreria.ink.willformat.aspects.impl.FillColorableImpl;
import com.renreria.ink.willformat.aspects.impl.StrokeColorableImpl;
import com.renreria.ink.willformat.aspects.impl.TransformNatureImpl;
import com.renreria.ink.willformat.xml.XMLParseException;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * 
 * This class indicates that this XML element support the following attributes:
 * <ul>
 * 	<li>transform</li>
 * 	<li>fill color</li>
 * 	<li>fill RGB color</li>
 * 	<li>fill opacity</li>
 * 	<li>stroke color</li>
 * 	<li>stroke RGB color</li>
 * 	<li>stroke opacity</li>
 * </ul>
 * 
 * @param <T> the concrete shape class
 */
public abstract class BaseShape<T extends BaseShape<?>> extends BaseElement<BaseShape<?>> implements Transformable, FillColorable, StrokeColorable {

	/**
	 * Shared by every shape instance and stays empty, so shapes are leaves: add returns null, and
	 * getChildren and the find methods throw UnsupportedOperationException.
	 */
	private static ArrayList<Class<? extends BaseNode>> supportedChildren = 
			new ArrayList<Class<? extends BaseNode>>();
	
	static {
		supportedChildren = new ArrayList<Class<? extends BaseNode>>();
		
	}
	
	private TransformNatureImpl fillTransformNatureImpl = new TransformNatureImpl();
	private FillColorableImpl fillNatureImpl = new FillColorableImpl();
	private StrokeColorableImpl strokeNatureImpl = new StrokeColorableImpl();
	
	BaseShape(WillDocument document) {
		super(document);
	}
	
	BaseShape(WillDocument document, Node node) throws XMLParseException {
		super(document, node);
	}
	
	@Override
	protected void parseNodeProperties(Node node, ArrayList<Part> part) throws  XMLParseException, WILLFormatException {
		// All three helpers read from the same element and are given the document density.
		fillTransformNatureImpl.parseAttributes(node, document.density);
		fillNatureImpl.parseAttributes(node, document.density);
		strokeNatureImpl.parseAttributes(node, document.density);
	}

	@Override
	protected void setNodeProperties(Document v8Model, Node node) throws XMLParseException {
		// Assumes createNodeModel produced an Element; any other node kind throws
		// ClassCastException here.
		Element elem = (Element) node;
		fillTransformNatureImpl.setAttributes(v8Model, elem, document.density);
		fillNatureImpl.setAttributes(v8Model, elem, document.density);
		strokeNatureImpl.setAttributes(v8Model, elem, document.density);
	}
	
	@Override
	public void setTransform(Matrix m) {
		fillTransformNatureImpl.setTransform(m);
	}	
	
	@Override
	public Matrix getTransform() {
		return fillTransformNatureImpl.getTransform();
	}
	
	@Override
	public int getFillColor() {
		return fillNatureImpl.getFillColor();
	}
	
	@Override
	public void setFillColor(int color) {
		fillNatureImpl.setFillColor(color);
	}
	
	@Override
	public int getFillColorRGB() {
		return fillNatureImpl.getFillColorRGB();
	}
	
	@Override
	public void setFillColorRGB(int color) {
		fillNatureImpl.setFillColorRGB(color);
	}

	@Override
	public int getStrokeOpacity() {
		return strokeNatureImpl.getStrokeOpacity();
	}

	@Override
	public void setStrokeOpacity(int opacity) {
		strokeNatureImpl.setStrokeOpacity(opacity);
	}

	@Override
	public int getFillOpacity() {
		return fillNatureImpl.getFillOpacity();
	}

	@Override
	public void setFillOpacity(int opacity) {
		fillNatureImpl.setFillOpacity(opacity);
	}

	@Override
	public boolean hasFillColor() {
		return fillNatureImpl.hasFillColor();
	}

	@Override
	public boolean hasFillOpacity() {
		return fillNatureImpl.hasFillOpacity();
	}
	
	@Override
	public boolean hasFillGradient() {
		// Shapes never report a gradient, so callers must not call this.
		throw new UnsupportedOperationException();
	}

	@Override
	public int getStrokeColor() {
		return strokeNatureImpl.getStrokeColor();
	}

	@Override
	public void setStrokeColor(int color) {
		strokeNatureImpl.setStrokeColor(color);
	}
	
	@Override
	public int getStrokeColorRGB() {
		return strokeNatureImpl.getStrokeColorRGB();
	}

	@Override
	public void setStrokeColorRGB(int color) {
		strokeNatureImpl.setStrokeColorRGB(color);
	}

	@Override
	public boolean hasStrokeColor() {
		return strokeNatureImpl.hasStrokeColor();
	}
	
	/**
	 * transform this shape
	 * @param matrix the matrix
	 * @return this for chaining
	 */
	@SuppressWarnings("unchecked")
	public T transform(Matrix matrix) {
		setTransform(matrix);
		// The cast is unchecked. It is correct only when T is this object's class; otherwise
		// ClassCastException appears at the caller's assignment.
		return (T) this;
	}
	
	/**
	 * set the id
	 * @param id the id
	 * @return this for chaining
	 */
	@SuppressWarnings("unchecked")
	public T id(String id) {
		setId(id);
		return (T) this;
	}
	
	/**
	 * set the fill color
	 * @param color the color
	 * @return this for chaining
	 */
	@SuppressWarnings("unchecked")
	public T fillColor(int color) {
		setFillColor(color);
		return (T) this;
	}
	
	/**
	 * set the fill RGB color
	 * @param color the color
	 * @return this for chaining
	 */
	@SuppressWarnings("unchecked")
	public T fillColorRGB(int color) {
		setFillColorRGB(color);
		return (T) this;
	}
	
	/**
	 * set the fill opacity
	 * @param opacity the opacity
	 * @return this for chaining
	 */
	@SuppressWarnings("unchecked")
	public T fillOpacity(int opacity) {
		setFillOpacity(opacity);
		return (T) this;
	}
	
	/**
	 * set the shapes stroke color
	 * @param color the color
	 * @return this for chaining
	 */
	@SuppressWarnings("unchecked")
	public T strokeColor(int color) {
		setStrokeColor(color);
		return (T) this;
	}
	
	/**
	 * set the shapes stroke RGB color
	 * @param color the color
	 * @return this for chaining
	 */
	@SuppressWarnings("unchecked")
	public T strokeColorRGB(int color) {
		setStrokeColorRGB(color);
		return (T) this;
	}
	
	/**
	 * set the shapes stroke opacity
	 * @param opacity the opacity
	 * @return this for chaining
	 */
	@SuppressWarnings("unchecked")
	public T strokeOpacity(int opacity) {
		setStrokeOpacity(opacity);
		return (T) this;
	}
	
	@Override
	protected ArrayList<Class<? extends BaseNode>> getSupportedChildNodes() {
		return supportedChildren;
	}


	
}
