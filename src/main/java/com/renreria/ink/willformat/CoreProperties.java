package com.renreria.ink.willformat;

import com.renreria.ink.willformat.xml.XMLUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * CoreProperties represents the properties of a WILLFormat document.
 */
public class CoreProperties {
	/**
	 * Category of a WILLFormat document.
	 */
	public String category;
	/**
	 * Content status of a WILLFormat document.
	 */
	public String contentStatus;
	/**
	 * Creation date of a WILLFormat document.
	 */
	public Date created;
	/**
	 * Creator of a WILLFormat document.
	 */
	public String creator;
	/**
	 * Description of a WILLFormat document.
	 */
	public String description;
	/**
	 * Identifier of a WILLFormat document.
	 */
	public String identifier;
	/**
	 * Language of a WILLFormat document.
	 */
	public String language;
	/**
	 * Last modified by collaborator of a WILLFormat document.
	 */
	public String lastModifiedBy;
	/**
	 * Modified date of a WILLFormat document.
	 */
	public Date modified;
	/**
	 * Collaborator of the latest modification of a WILLFormat document.
	 */
	public String modifiedBy;
	/**
	 * Revision counter of a WILLFormat document.
	 */
	public String revision;
	/**
	 * Subject of a WILLFormat document.
	 */
	public String subject;
	/**
	 * Title of a WILLFormat document.
	 */
	public String title;
	/**
	 * Version of a WILLFormat document.
	 */
	public String version;
	
	
	// CoreProperties clone
	protected CoreProperties clone() {
		// Builds a fresh copy, so later changes to either object never show up in the other. The
		// field modifiedBy is not copied, so a clone always has it as null.
		CoreProperties cp = new CoreProperties();

		// in Date type, we need to separately handle clone in order to avoid its ref copy
		cp.created = (created != null) ? new Date(created.getTime()) : null;
		// The strings can be shared because String is immutable. Date is mutable, so sharing it
		// would let a change on the builder's Date leak into a built object.
		cp.modified = (modified != null) ? new Date(modified.getTime()) : null;
		cp.category = category;
		cp.contentStatus = contentStatus;
		cp.creator = creator;
		cp.description = description;
		cp.identifier = identifier;
		cp.language = language;
		cp.lastModifiedBy = lastModifiedBy;
		cp.revision = revision;
		cp.subject = subject;
		cp.title = title;
		cp.version = version;
		return cp;	
	}
	
	// Utility - converts CoreProperties to LinkedHashMap (creation and modified date are converted to ISO8601 format;
	// only non-null elements are included)
	LinkedHashMap<String, String> asMap() {
		// The pattern writes a literal 'Z' and the formatter is set to UTC, so the clock time
		// matches the marker. For example, 10:00 in a UTC+2 default zone is written as
		// "...T08:00:00Z". A new formatter is made on each call because
		// SimpleDateFormat is not thread-safe.
		SimpleDateFormat ISO8601DateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		ISO8601DateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		// The insertion order here becomes the element order in the saved XML. Dates come first,
		// then the remaining properties.
		LinkedHashMap<String, String> propMap = new LinkedHashMap<String, String>();
		
		// Each property is added only when it is non-null, so absent properties produce no XML
		// element. isEmpty() depends on this.
		if(created != null)
			propMap.put(CorePropertiesBuilder.PROPERTY_CREATED, ISO8601DateFormat.format(created));
		if(modified != null)
			propMap.put(CorePropertiesBuilder.PROPERTY_MODIFIED, ISO8601DateFormat.format(modified));
		if(category != null)
			propMap.put(CorePropertiesBuilder.PROPERTY_CATEGORY, category);
		if(contentStatus != null)
			propMap.put(CorePropertiesBuilder.PROPERTY_CONTENT_STATUS, contentStatus);
		if(creator != null)
			propMap.put(CorePropertiesBuilder.PROPERTY_CREATOR, creator);
		if(description != null)
			propMap.put(CorePropertiesBuilder.PROPERTY_DESCRIPTION, description);
		if(identifier != null)
			propMap.put(CorePropertiesBuilder.PROPERTY_IDENTIFIER, identifier);
		if(language != null)
			propMap.put(CorePropertiesBuilder.PROPERTY_LANGUAGE, language);
		if(lastModifiedBy != null)
			propMap.put(CorePropertiesBuilder.PROPERTY_LAST_MODIFIED_BY, lastModifiedBy);
		if(revision != null)
			propMap.put(CorePropertiesBuilder.PROPERTY_REVISION, revision);
		if(subject != null)
			propMap.put(CorePropertiesBuilder.PROPERTY_SUBJECT, subject);
		if(title != null)
			propMap.put(CorePropertiesBuilder.PROPERTY_TITLE, title);
		if(version != null)
			propMap.put(CorePropertiesBuilder.PROPERTY_VERSION, version);

		// modifiedBy is never put in the map, so it is never saved and never counts against
		// isEmpty().
		return propMap;
	}
	
	
	/**
	 * Creates CoreProperties object from a core properties part file.
	 * 
	 * @param willDataPartFile	File containing core properties part content.
	 * 
	 * @return	CoreProperties parsed object.
	 * 
	 * @throws SAXException
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws WILLFormatException
	 */
	public static CoreProperties createFromFile(File willDataPartFile) 
			throws ParserConfigurationException, SAXException, IOException, WILLFormatException {

		CorePropertiesBuilder cpb = new CorePropertiesBuilder();
		
		Node domNode = XMLUtils.getDOM(willDataPartFile);
		// Only a direct child named coreProperties of the parsed DOM is accepted. Any other root
		// element makes the file fail below.
		Node cpNode = XMLUtils.getChildNodeByName(domNode, "coreProperties");
		
		if(cpNode == null)
			throw new WILLFormatException("CoreProperties element not found.");

		String category = XMLUtils.getTextContentByNodeName(cpNode, CorePropertiesBuilder.PROPERTY_CATEGORY);
		if(category != null)
			cpb.category(category);
		String contentStatus = XMLUtils.getTextContentByNodeName(cpNode, CorePropertiesBuilder.PROPERTY_CONTENT_STATUS);
		if(contentStatus != null)
			cpb.contentStatus(contentStatus);
		// A date that does not match the builder's pattern is not rejected. The builder logs the
		// error and leaves the date null.
		String created = XMLUtils.getTextContentByNodeName(cpNode, CorePropertiesBuilder.PROPERTY_CREATED);
		if(created != null)
			cpb.created(created);
		String creator = XMLUtils.getTextContentByNodeName(cpNode, CorePropertiesBuilder.PROPERTY_CREATOR);
		if(creator != null)
			cpb.creator(creator);
		String description = XMLUtils.getTextContentByNodeName(cpNode, CorePropertiesBuilder.PROPERTY_DESCRIPTION);
		if(description != null)
			cpb.description(description);
		String identifier = XMLUtils.getTextContentByNodeName(cpNode, CorePropertiesBuilder.PROPERTY_IDENTIFIER);
		if(identifier != null)
			cpb.identifier(identifier);
		String language = XMLUtils.getTextContentByNodeName(cpNode, CorePropertiesBuilder.PROPERTY_LANGUAGE);
		if(language != null)
			cpb.language(language);
		String lastModifiedBy = XMLUtils.getTextContentByNodeName(cpNode, CorePropertiesBuilder.PROPERTY_LAST_MODIFIED_BY);
		if(lastModifiedBy != null)
			cpb.lastModifiedBy(lastModifiedBy);
		String modified = XMLUtils.getTextContentByNodeName(cpNode, CorePropertiesBuilder.PROPERTY_MODIFIED);
		if(modified != null)
			cpb.modified(modified);
		String revision = XMLUtils.getTextContentByNodeName(cpNode, CorePropertiesBuilder.PROPERTY_REVISION);
		if(revision != null)
			cpb.revision(revision);
		String subject = XMLUtils.getTextContentByNodeName(cpNode, CorePropertiesBuilder.PROPERTY_SUBJECT);
		if(subject != null)
			cpb.subject(subject);
		String title = XMLUtils.getTextContentByNodeName(cpNode, CorePropertiesBuilder.PROPERTY_TITLE);
		if(title != null)
			cpb.title(title);
		String version = XMLUtils.getTextContentByNodeName(cpNode, CorePropertiesBuilder.PROPERTY_VERSION);
		if(version != null)
			cpb.version(version);
		
		// Every element missing from the file stays null in the result, because only non-null
		// values are passed to the builder.
		return cpb.build();
	}

	/**
	 * Saves this CoreProperties object to a core properties part file.
	 * 
	 * @param willDataPartFile	File for core properties part.
	 * 
	 * @throws ParserConfigurationException
	 * @throws TransformerFactoryConfigurationError
	 * @throws TransformerException
	 * @throws IOException
	 */
	public void saveToFile(File willDataPartFile) 
			throws ParserConfigurationException, TransformerFactoryConfigurationError, TransformerException, IOException {

		// create core properties DOM model
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = dbf.newDocumentBuilder();
		// A new in-memory document is built each time, so saving never merges with what the file
		// already contains.
		Document dataPartsDoc = db.newDocument();
		
		Element corePropertiesElem = dataPartsDoc.createElement("coreProperties");
		dataPartsDoc.appendChild(corePropertiesElem);

		// The namespace declarations are written as plain attributes. Element names below use the
		// dc:, dcterms: and xsi: prefixes, so these declarations must stay in step with those
		// prefixes.
		XMLUtils.setAttributeValue(dataPartsDoc, corePropertiesElem, CorePropertiesBuilder.XMLNS, 
						CorePropertiesBuilder.NS_OPENXMLFORMATS_COREPROPERTIES);
		XMLUtils.setAttributeValue(dataPartsDoc, corePropertiesElem, CorePropertiesBuilder.XMLNS_DC, 
						CorePropertiesBuilder.NS_PURL_ORG_DC_ELEMENTS);
		XMLUtils.setAttributeValue(dataPartsDoc, corePropertiesElem, CorePropertiesBuilder.XMLNS_DCTERMS, 
						CorePropertiesBuilder.NS_PURL_ORG_DC_TERMS);
		XMLUtils.setAttributeValue(dataPartsDoc, corePropertiesElem, CorePropertiesBuilder.XMLNS_XSI, 
						CorePropertiesBuilder.NS_W3_ORG_XMLSCHEMA_INSTANCE);
		
		// Core Properties are represented as name-value LinkedHashMap in asMap() method keeping the order 
		// of elements in the XML output file
		HashMap<String, String> corePropertiesMap = asMap();
		
		// The map is a LinkedHashMap, so iteration follows asMap() insertion order even though the
		// variable is typed as HashMap.
		Iterator<String> it = corePropertiesMap.keySet().iterator();
		
		String key, value;
		Element element;
		while(it.hasNext()) {
			key = it.next();
			value = corePropertiesMap.get(key);
			element = dataPartsDoc.createElement(key);
			element.setTextContent(value);
			
			// Only the two date elements carry xsi:type="dcterms:W3CDTF". Adding this to any other
			// key would mislabel its value.
			if(key.equals(CorePropertiesBuilder.PROPERTY_CREATED) || key.equals(CorePropertiesBuilder.PROPERTY_MODIFIED))
				XMLUtils.setAttributeValue(dataPartsDoc, element, CorePropertiesBuilder.ATTR_DATE_TYPE, CorePropertiesBuilder.ATTR_VALUE_DCTERMS_W3CDTF);
			
			corePropertiesElem.appendChild(element);
		}
		
		// output this document to the part file
		XMLUtils.serializeNode(willDataPartFile, dataPartsDoc);
	}
	
	
	/**
	 * Checks the empty status of this CoreProperties object.
	 * 
	 * @return	true if the object contains no non null elements.
	 */
	public boolean isEmpty() {
		// Builds the full map just to count it. An object whose only set field is modifiedBy still
		// counts as empty.
		return asMap().size() == 0;
	}
}
