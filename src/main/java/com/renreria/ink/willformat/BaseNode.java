package com.renreria.ink.willformat;

import android.graphics.Color;
import android.graphics.Matrix;

import com.renreria.ink.willformat.xml.XMLAttributeConfig;
import com.renreria.ink.willformat.xml.XMLAttributeValue;
import com.renreria.ink.willformat.xml.XMLParseException;
import com.renreria.ink.willformat.xml.XMLUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * superclass for all nodes
 * 
 *
 */
public abstract class BaseNode {
	/**
	 * section type
	 */
	public static final int TYPE_SECTION = 0;
	/**
	 * image type
	 */
	public static final int TYPE_IMAGE = 1;
	/**
	 * group type
	 */
	public static final int TYPE_GROUP = 2;
	/**
	 * text type
	 */
	public static final int TYPE_TEXT = 3;
	/**
	 * text span type
	 */
	public static final int TYPE_TEXTSPAN = 4;
	/**
	 * paths type
	 */
	public static final int TYPE_PATHS = 6;
	/**
	 * view type
	 */
	public static final int TYPE_VIEW = 8;
	/**
	 * rect type
	 */
	public static final int TYPE_RECT = 9;
	/**
	 * circle type
	 */
	public static final int TYPE_CIRCLE = 10;
	/**
	 * ellipse type
	 */
	public static final int TYPE_ELLIPSE = 11;
	/**
	 * line type
	 */
	public static final int TYPE_LINE = 12;
	/**
	 * text node type
	 */
	public static final int TYPE_TEXTNODE = 13;	
	/**
	 * unspecificated type 
	 */
	public static final int TYPE_UNSPECIFIED = 0xFFFFFFFF;
	
	/**
	 * the document
	 */
	protected WillDocument document;
	
	/**
	 * list of children
	 */	
	protected ArrayList<BaseNode> elements = new ArrayList<BaseNode>();

	/** 
	 * containing section
	 */	
	Section containingSection;
	
	/**
	 * parent node
	 */
	BaseNode parentNode;
	
	/**
	 * ID
	 */
	String id;
	
	/**
	 * relation id
	 */
	private String relId;
	
	/**
	 * data source 
	 */
	private WillDocument.DataSource dataSource;
	
	/**
	 * whether the data source has been resolved
	 */
	private boolean isDataSourceResolved;
	
	/**
	 * node
	 */
	protected Node node;
	
	/**
	 * constructor
	 * @param document the document
	 */
	BaseNode(WillDocument document) {
		// Chains to the no-op default constructor. No XML node is kept, so content comes only from
		// setters and is written out by getElementModel.
		this();
		this.document = document;
	}
		
	/**
	 * constructor
	 * @param document the document
	 * @param node the node
	 * @throws XMLParseException
	 */
	BaseNode(WillDocument document, Node node) throws XMLParseException {
		// Only stores the XML node; nothing is parsed here. createNode calls parseNode right after
		// construction.
		this();
		this.node = node;
		this.document = document;		
	}
	
	/**
	 * default constructor
	 */
	BaseNode() {}
	
	/**
	 * get the XML node model of this element including its attributes and children
	 * @param doc the document containing the elements
	 * @return the node
	 * @throws XMLParseException 
	 */
	protected Node getElementModel(Document doc) throws XMLParseException {
		// Order matters: concrete properties first, then the common id, then the children in list
		// order, each built recursively. Only element nodes get an id and children; other node
		// kinds return after their own properties.
		Node node = createNodeModel(doc);
		setNodeProperties(doc, node);
		if(node.getNodeType() == Node.ELEMENT_NODE) {
			Element element = (Element) node;
			setBaseAttributes(doc, element);
			addChildrenModel(doc, element);
		}
		return node;
	}
	
	/**
	 * create the XML node for the model
	 * @param document the document
	 * @return the node
	 * @throws XMLParseException
	 */
	protected abstract Node createNodeModel(Document document) throws XMLParseException;
	
	/**
	 * parse the concrete node properties
	 * @param node the node to parse
	 * @param part used parts
	 * @throws XMLParseException
	 * @throws WILLFormatException
	 */
	protected abstract void parseNodeProperties(Node node, ArrayList<Part> part) throws XMLParseException, WILLFormatException;
	
	/**
	 * set the concrete node properties
	 * @param v8Model the document
	 * @param node the node to set the properties for
	 * @throws XMLParseException
	 */
	protected abstract void setNodeProperties(Document v8Model, Node node) throws XMLParseException;
		
	/**
	 * set the node
	 * @param node the node to set
	 * @param parts used parts
	 * @throws XMLParseException
	 * @throws WILLFormatException
	 */
	void setNode(Node node, ArrayList<Part> parts) throws XMLParseException, WILLFormatException {
		// Clearing first keeps a repeated setNode from duplicating children. The id is not
		// cleared, so an old id survives if the new node has none.
		elements.clear();
		this.node = node;
		parseNode(parts);
	}
	
	/**
	 * parse the node
	 * @param parts used parts
	 * @throws XMLParseException
	 * @throws WILLFormatException
	 */
	protected void parseNode(ArrayList<Part> parts) throws XMLParseException, WILLFormatException {
		// parse base attributes
		parseBaseAttributes(node);
		
		// parse concrete node properties
		parseNodeProperties(node, parts);
		
		// process child nodes
		parseChildNodes(node, parts);		
	}
	
	/**
	 * parse node attributes
	 * @param node the node
	 */
	protected void parseBaseAttributes(Node node) throws XMLParseException {  
		// parse id
		XMLAttributeValue attribute = getAttributeValue(node, "id", 1, 1);
		// Matched ignoring case. A missing id leaves the current id unchanged.
		if(attribute != null) {
			id = attribute.strValue;
		}	
	}
	
	/**
	 * return an attribute value to a given type
	 * @param node the node
	 * @param name the name of the attribute to find
	 * @param type the type of the attribute to find
	 * @param config the bit mask of allowed units, 1 -> no units
	 * @return the attribute value
	 * @throws XMLParseException
	 */
	XMLAttributeValue getAttributeValue(Node node, String name, int type, int config) throws XMLParseException {
		// Attribute names match ignoring case, and the first match wins. Returns null when the
		// attribute is missing, when type is not 1 or 3 to 9, or when a matrix does not have
		// exactly six values. Types 5 and 6 parse each item as a length. Type 7 items are only
		// trimmed, with no unit check and no density.
		XMLAttributeValue rv = null;
		String value = null;	
		NamedNodeMap map = node.getAttributes();
		
		if (map != null) {
			for(int i=0; i<map.getLength(); i++) {
				Attr attr = (Attr)map.item(i);
				value = attr.getValue();
				
				if(attr.getNodeName().equalsIgnoreCase(name)) {											

					switch (type) {
					case 1: { // string
						rv = new XMLAttributeValue();
						String tempStr = XMLUtils.trimString(value);
						rv.strValue = tempStr;
						//strings shall be without unit
						rv.unit = 1;
						break;
					}
					case 3: 
					case 4:  { // lengths
							rv = parseLength(name, value, config);					
							break;
					}
					case 5:
					case 6:
					case 7: { // comma separated arrays, 7 -> strings
						// split drops trailing empty items, so "a,b," gives two entries, but an
						// inner empty item stays. For types 5 and 6 an empty item fails in
						// Float.parseFloat.
						String[] temp = value.split(",");
						rv = new XMLAttributeValue();	
						rv.type = type;
						rv.array = new XMLAttributeValue[temp.length];
						
						for(int i2 = 0; i2 < temp.length; i2++) {
							if(type == 7) {
								rv.array[i2] = new XMLAttributeValue();
								rv.array[i2].strValue = temp[i2].trim();
								continue;
							}
							rv.array[i2] = parseLength(name, temp[i2].trim(), config);
						}
						
						break;
					}
					
					case 8: { // matrix		
						// get attribute value
						String temp = value;
						temp = XMLUtils.trimString(temp);
						// split values
						String[] strArr = temp.split(",");
						
						// Any other count leaves rv null, as if the attribute were absent. A
						// non-numeric component throws NumberFormatException, not
						// XMLParseException.
						if(strArr.length == 6) {
							float[] fArr = new float[6];
							// parse string
							for(int i2 = 0; i2 < 6; i2++) {
								fArr[i2] = Float.parseFloat(strArr[i2]);
							}
							
							// create new float array to store matrix (android support)
							float[] matrix = new float[9];
							// Values in a,b,c,d,e,f order go into the row-major 3x3 layout that
							// Matrix.setValues expects: [a c e; b d f; 0 0 1].
							matrix[0] = fArr[0];
							matrix[1] = fArr[2];
							matrix[2] = fArr[4] * document.density;
							
							matrix[3] = fArr[1];
							matrix[4] = fArr[3];
							matrix[5] = fArr[5] * document.density;
							
							matrix[6] = 0.0f;
							matrix[7] = 0.0f;
							matrix[8] = 1.0f;
							
							rv = new XMLAttributeValue();
							rv.matrix = new Matrix();
							rv.matrix.setValues(matrix);
						}
						
						
						break;
					}
					case 9: { // color
						String temp = value;
						temp = XMLUtils.trimString(temp);
						rv = new XMLAttributeValue();
						// Don't change this to Integer.parseInt()!!!
						// Parsing a hex string into a signed integer would lead to getting wrong color value
						rv.intValue = Color.parseColor(temp);
						break;
					}
					}
					// Stops at the first attribute with a matching name, even if its type case
					// produced null.
					break;					
				}				
			}
		}	
		return rv;
	}	
	
	/**
	 * parse a length
	 * @param name name of the attribute
	 * @param value the value
	 * @param config the bit mask of allowed units
	 * @return the attribute value
	 * @throws XMLParseException
	 */
	private XMLAttributeValue parseLength(String name, String value, int config) throws XMLParseException {
		// Splits at the first character that is not a digit, '.' or '|'. Example "12.5mm": number
		// "12.5", unit "mm", and with density 2 floatValue becomes 25. The number is scaled before
		// the unit checks run. A bare number gets unit 1.
		XMLAttributeValue avRetVal = new XMLAttributeValue();
		String unitStr = null;
		
		Pattern p = Pattern.compile("[^\\d|\\.]");
		Matcher m = p.matcher(value);
		boolean unitAvailable = m.find();
		
		if(unitAvailable) {
			unitStr = value.substring(m.start()).trim();
			value = value.substring(0, m.start()).trim();
		}

		// set float value
		avRetVal.floatValue = Float.parseFloat(value) * document.density;	
		
		// Bit 1 of config allows a bare number. A config of exactly 1 allows nothing else.
		if(!unitAvailable && ((config & 1) != 1)) {
			throw new XMLParseException("Attribute [" + name + "] parse exception: Unitless attribute not allowed, but has been found.");
		}
		
		if(unitAvailable && config == 1) {
			throw new XMLParseException("Attribute [" + name + "] parse exception: Unitless attribute expected, but unit has been found.");
		}
		
		if(unitAvailable) {
			int type = -1;
			
			// The unit must appear in UNITS_STR (ignoring case), and its matching bit from UNITS
			// must be set in config.
			for(int i = 0; i < XMLAttributeConfig.UNITS_STR.length; i++) {
				if(XMLAttributeConfig.UNITS_STR[i].equalsIgnoreCase(unitStr)) {
					type = XMLAttributeConfig.UNITS[i];
					break;
				}
			}
			
			if(type == -1) {
				throw new XMLParseException("Attribute [" + name + "] parse exception: " 
						+ "Unsupported unit [" + unitStr + "]. " );		
			}
			
			if((config & type) != type) {
				throw new XMLParseException("Attribute [" + name + "] parse exception: " 
						+ "The attribute's configuration doesn't allow the unit [" + unitStr + "].");		
			}
			
			// set unit
			avRetVal.unit= type;
		}
		else {
			avRetVal.unit = 1;
		}
		
		return avRetVal;
	}
		
	/**
	 * find a child element node by name and node value
	 * @param name the name of the node
	 * @param id the node value to match, or null for any
	 * @return the node
	 */
	private Node findChildNodeByNameAndId(String name, String id) {
		// Searches only element children of this node, comparing names ignoring case. The first
		// match is returned.
		NodeList childs = node.getChildNodes();
		
		for(int i = 0; i < childs.getLength(); i++) {
	        Node child = childs.item(i);

	        // process child node
	        if(child.getNodeType() == Node.ELEMENT_NODE) {
	        	if(child.getNodeName().equalsIgnoreCase(name) && (id == null || id.equals(child.getNodeValue()))) {	 
	        		return child;
	        	}
	        }
	    }
		return null;		
	}
	
	/**
	 * process the child nodes of an xml node
	 * @param node the node to process the child nodes from
	 * @param parts used parts
	 * @throws XMLParseException
	 * @throws WILLFormatException 
	 */
	private void parseChildNodes(Node node, ArrayList<Part> parts) throws XMLParseException, WILLFormatException {
		// Only element and text children become nodes; comments and other kinds are skipped. A
		// child that createNode maps to null, or that add refuses, is dropped without error.
		NodeList childs = node.getChildNodes();
		
		for(int i = 0; i < childs.getLength(); i++) {
			Node child= childs.item(i);
			// process child node
			if(child.getNodeType() != Node.ELEMENT_NODE &&  child.getNodeType() != Node.TEXT_NODE) {
				continue;
			}

			if(getType() == TYPE_SECTION) {
				findChildNodeByNameAndId("rect", "willfileformat.background.rect");
				if(child.getNodeName().equalsIgnoreCase("rect")) {
					XMLAttributeValue alignAv = getAttributeValue(node, "id", 1, 1);
					if(alignAv != null) {
						"background".equals(alignAv.strValue);
					}
				}
			}

			// Children are added in document order.
			BaseNode childNode = createNode(childs.item(i), parts);
			if(childNode != null) {
				add(childNode);
			}
		}
	}

	/**
	 * resolve data source in parts data sources
	 *
	 * @param document	The current working document.
	 * @param partId	The part id to resolve (corresponds to the associated {@link Part}'s id).
	 * @param part		The parts to search in.
	 * @return	The resolved data source with its content type, or null if no part matches.
	 * @throws IOException
	 * @throws WILLFormatException 
	 */
	static WillDocument.DataSource resolveDataSource(WillDocument document, String partId, ArrayList<Part> part) 
			throws IOException, WILLFormatException {
		// The first part whose id equals partId wins. Returns null when none matches, including
		// when partId is null. Throws when the path resolves outside the working folder, the file
		// is missing, or its name gives no content type.
		File file = null;
		// resolve part by path get the file
		for(Part p : part) {
			if(p.id.equals(partId)) {			

				String basePath = document.getWorkingFolder().getCanonicalPath();
				// The target is appended to the base path as is, so it needs a leading separator.
				// With base "/work", target "a.png" becomes "/worka.png" and fails the folder
				// check.
				file = new File(basePath + p.target);				
				if(!isInsideFolder(basePath, file)) {
					throw new WILLFormatException("Invalid part target: " + p.target);
				}
				WillDocument.DataSource dataSrc = document.createDataSource(file);			
				
				if(!dataSrc.file.exists()) {
					throw new WILLFormatException("File not found: " + p.target + " / " + file.getCanonicalFile());
				}					
					
				// resolve content type
				dataSrc.contentType = ContentType.getContentTypeByFileName(dataSrc.file.getName());
					
				if(dataSrc.contentType == null) {
						throw new WILLFormatException("Invalid file. The content type couldn't be resolved from its filename: " + 
																		dataSrc.file.getCanonicalPath());
				}
				return dataSrc;	
			}
		}
		return null;
	}
	
	private static boolean isInsideFolder(String basePath, File file) throws IOException {
		// Canonical paths resolve "..", so "/work/../x" does not count as inside "/work".
		// Appending the separator keeps "/work" from matching "/workother/x". The folder itself is
		// not counted as inside.
		String path = file.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return path.startsWith(prefix);
	}
	
	/**
	 * Linear scan where the first match wins. A null partId never matches.
	 */
	private static String getRelType(String partId, ArrayList<Part> part) {
		for(Part p : part) {
			if(p.id.equals(partId)) {
				return p.type;
			}
		}
		return null;
	}
	
	private static boolean hasRelation(String partId, ArrayList<Part> part) {
		for(Part p : part) {
			if(p.id.equals(partId)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * create a node from a xml node
	 * @param node the node
	 * @param parts used parts
	 * @return child the child node
	 * @throws XMLParseException
	 */
	
	private BaseNode createNode(Node node, ArrayList<Part> parts) throws XMLParseException, WILLFormatException {
		BaseNode child = null;
		
		if(node.getNodeType() == Node.ELEMENT_NODE) {
			// get relation id
			XMLAttributeValue attribute = getAttributeValue(node, "r:id", 1, 1);
			
			String relId = attribute != null ? attribute.strValue : null;
			// With no r:id, relId is null and found is false. A "g" then becomes a Group, and an
			// "image" is rejected.
			boolean found = hasRelation(relId, parts);
			
			// error - invalid relation id
			if(relId != null && !found) {
				throw new WILLFormatException("Invalid relationship identifier: " + relId);
			}
			
			// get attribute value
			String relType = getRelType(relId, parts);
					
			if(node.getNodeName().equalsIgnoreCase("g")) {
				if(found) {
					// A "g" with a relation must carry the paths relationship type; any other type
					// throws.
					if(!"http://schemas.willfileformat.org/2015/relationships/section/paths".equals(relType)) {
						throw new WILLFormatException("Invalid paths rel type.");
					}
					
					child = new Paths(document, node);
					
					try {
						child.setDataSource(BaseNode.resolveDataSource(document, relId, parts));
					} catch (IOException e) {
						throw new WILLFormatException(e);
					}
				}
				else {
					child = new Group(document, node); 
				}
			}
			else if(node.getNodeName().equalsIgnoreCase("image")) {
				if(!found) {
					throw new WILLFormatException("Invalid image relation.");
				}
				
				child = new Image(document, node);	
				try {
					child.setDataSource(BaseNode.resolveDataSource(document, relId, parts));
				} catch (IOException e) {
					throw new WILLFormatException(e);
				}				
			}
			else if(node.getNodeName().equalsIgnoreCase("view")) {
				child = new View(document, node);
			}
			else if(node.getNodeName().equalsIgnoreCase("circle")) {
				child = new Circle(document, node);
			}
			else if(node.getNodeName().equalsIgnoreCase("ellipse")) {
				child = new Ellipse(document, node);
			}
			else if(node.getNodeName().equalsIgnoreCase("rect")) {
				// A rect whose Id is the background rect id yields no child, so it never enters
				// the tree.
				if (!"willfileformat.background.rect".equals(XMLUtils.getAttributeAsString(node, "Id"))) {
					child = new Rect(document, node);
				}
			}
			else if(node.getNodeName().equalsIgnoreCase("line")) {
				child = new Line(document, node);
			}
			else if(node.getNodeName().equalsIgnoreCase("text")) {
				child = new Text(document, node);
			}
			else if(node.getNodeName().equalsIgnoreCase("tspan")) {
				child = new TextSpan(document, node);
			}		
		}
		else if(node.getNodeType() == Node.TEXT_NODE && node.getNodeName().equalsIgnoreCase("#text")) {
			child = new TextNode(document, node);
		}
		
		
		// Unknown element names leave child null. A child parses its own subtree before it is
		// returned and added, so the tree is built depth first.
		if(child != null) {
			child.parseNode(parts);
		}

		return child;
	}
	
	/**
	 * set base attributes of the node
	 * @param v8Model the document
	 * @param node the node to set the attributes for
	 */
	private void setBaseAttributes(Document v8Model, Node node) {
		if(node.getNodeType() == Node.ELEMENT_NODE) {
			XMLUtils.setAttributeValue(v8Model, (Element)node, "id", id);		
		}
	}
	
	/**
	 * append the models of all children to the node
	 * @param v8Model the document
	 * @param node the node to append the children to
	 * @throws XMLParseException 
	 * @throws DOMException 
	 */
	protected void addChildrenModel(Document v8Model, Node node) throws DOMException, XMLParseException {
		for(BaseNode child : elements) {
			node.appendChild(child.getElementModel(v8Model));
		}
	}
	
	/**
	 * add a element
	 * 
	 * @param element the element to add
	 * @return the added element
	 * @throws UnsupportedOperationException
	 */
	public <E extends BaseNode> E add(E element)
				throws UnsupportedOperationException {
		// A null supported list refuses every child. An empty list also refuses, since no class
		// matches. A refusal returns null and never throws.
		if(getSupportedChildNodes() == null) {
			return null;
		}
		
		boolean validType = false;
		
		// check if the element can be added as a child
		for (Class<? extends BaseNode> nodeClass : getSupportedChildNodes()) {
            if (nodeClass.isInstance(element)) {				
            	validType = true;
            	break;
		     }
		}

		if(validType) {
			elements.add(element);
			
			// containingSection is copied only when this node has one. Descendants the element
			// already holds are not updated.
			if(containingSection != null) {
				// set containing section
				element.containingSection = containingSection;
			}
			
			// set parent
			element.parentNode = this;
			
			return element;
		}			
			
		return null;// element could not be added -> no other child	
	}

	/**
	 * add an element
	 * @param element the element
	 * @return base node for chaining
	 */
	public <E extends BaseNode> BaseNode addChild(E element) {
		// The result of add is discarded, so a refused child is ignored here without notice.
		add(element);
		return this;
	}
	
	/**
	 * return list of children
	 * 
	 * @return list of children
	 * @throws UnsupportedOperationException thrown when this node cannot contain children
	 */
	public ArrayList<BaseNode> getChildren() throws UnsupportedOperationException {
		// Returns the live internal list. Changes made through it bypass the type checks in add.
		if(getSupportedChildNodes() == null || getSupportedChildNodes().size() == 0) {
			throw new UnsupportedOperationException();
		}
		
		return elements;		
	}
	
	/**
	 * Find the direct children of this node by type
	 * 
	 * @param type the type of the element
	 */
	public ArrayList<BaseNode> findChildren(int type) {
		ArrayList<BaseNode> children = new ArrayList<BaseNode>();
		// maxLevel 1 stops after the direct children.
		findChildren(type, children, 0, 1);
		return children;
	}
	
	public ArrayList<BaseNode> findChildrenRecursivly(int type) {
		ArrayList<BaseNode> children = new ArrayList<BaseNode>();
		// Level only grows from 0, so -1 is never reached and the whole subtree is searched.
		findChildren(type, children, 0, -1);
		return children;
	}
	
	/**
	 * find all children of a node and its sub nodes by type
	 * @param type the type of the child node to find
	 * @param children the found children
	 */
	@SuppressWarnings("unchecked")
	private <T extends BaseNode> void findChildrenT(int type, ArrayList<T> children, int level, int maxLevel) 
			throws UnsupportedOperationException {
		
		// Same walk as findChildren. The cast is unchecked, so a node of another class fails with
		// ClassCastException only where the caller reads it.
		if(level == maxLevel) {
			return;
		}
		
		if(!canContainElements()) {
			throw new UnsupportedOperationException();
		}
		
		for(BaseNode node : elements) {
			if(node.getType() == type || type == TYPE_UNSPECIFIED) {
				children.add((T)node);
			} 
			
			if(node.canContainElements()) {
				node.findChildrenT(type, children, level + 1, maxLevel);
			}
		}			
	}

	void setDataSource(WillDocument.DataSource dataSource) {
		this.dataSource = dataSource;
	}
	
	WillDocument.DataSource getDataSource() {
		return dataSource;
	}

	String getRelId() {
		return relId;
	}
	
	void setRelId(String relId) {
		this.relId = relId;
	}

	boolean isDataSourceResolved() {
		return isDataSourceResolved;
	}
	
	<T extends BaseNode> ArrayList<T> findChildrenRecursivlyT(int type) {
		ArrayList<T> tempList = new ArrayList<T>();
		findChildrenT(type, tempList, 0, -1);
		return tempList;
	}

	/**
	 * Find all children in this node of all hierarchy levels by id
	 * @param id the id of the element
	 * @return the found children node list
	 */
	public ArrayList<BaseNode> findChildrenById(String id) {
		ArrayList<BaseNode> children = new ArrayList<BaseNode>();
		findChildrenById(id, children);
		return children;
	}
	
	/**
	 * find all children of a node and its sub nodes by type
	 * @param type the type of the child node to find
	 * @param children the found children
	 * @param level the level in the hierarchy
	 * @param maxLevel the max level to search for
	 */
	private void findChildren(int type, ArrayList<BaseNode> children, int level, int maxLevel) throws UnsupportedOperationException {
		if(level == maxLevel) {
			return;
		}
		
		// Only the starting node can throw here. Descendants are checked with canContainElements
		// before recursing.
		if(!canContainElements()) {
			throw new UnsupportedOperationException();
		}
		
		for(BaseNode node : elements) {
			// TYPE_UNSPECIFIED (0xFFFFFFFF, which is -1 as an int) matches every node.
			if(node.getType() == type || type == TYPE_UNSPECIFIED) {
				children.add(node);
			} 
			if(node.canContainElements()) {
				node.findChildren(type, children, level + 1, maxLevel);
			}
		}			
	}

	/**
	 * find all children of a node and its sub nodes by id
	 * @param id the id of the child node to find
	 * @param children the found children
	 */
	private void findChildrenById(String id, ArrayList<BaseNode> children) throws UnsupportedOperationException {
		if(!canContainElements()) {
			throw new UnsupportedOperationException();
		}
		
		for(BaseNode node : elements) {
			// id must not be null. Nodes without an id never match. Matches from every depth are
			// collected in tree order.
			if(id.equals(node.id)) {
				children.add(node);
			} 
			if(node.canContainElements()) {
				node.findChildrenById(id, children);
			}
		}
	}
	
	/**
	 * create a list of all supported child nodes
	 * @return list of all supported child nodes
	 */
	protected abstract ArrayList<Class<? extends BaseNode>> getSupportedChildNodes();
	
	private boolean canContainElements() {
		// Only an empty supported list makes this false.
		return getSupportedChildNodes() == null || getSupportedChildNodes().size() > 0;
	}
	
	/**
	 * the type of the node
	 * @return the type
	 */
	public abstract int getType();
	
	/**
	 * set id
	 * @param id the id
	 */
	void setId(String id) {
		this.id = id;
	}
	
	/**
	 * get the id
	 * @return the id
	 */
	public String getId() {
		return id;
	}
	
	/**
	 * Returns whether this node has or will have a relationship
	 */
	boolean hasRelationship() {
		// True only after setRelId was given a non-null value. The r:id read in createNode is kept
		// in a local variable, not in this field.
		return getRelId() != null;
	}	
	
	/**
	 * Gets the name of the associated W3C node 
	 * @return the W3C node name
	 */
	abstract String getW3cNodeName();

	/**
	 * Gets the type of the associated W3C node
	 * @return the W3C node type
	 */
	abstract int getW3cNodeType();

}
