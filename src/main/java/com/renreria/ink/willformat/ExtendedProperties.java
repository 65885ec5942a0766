package com.renreria.ink.willformat;

import com.renreria.ink.willformat.xml.XMLUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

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
 * ExtendedProperties represents the extended properties of a WILLFormat document.
 * ExtendedProperties is used for both, creating the extended properties package part and parsing it.
 * 
 * The extended properties package part looks like this:
 * <pre> 
 * {@code 
 *  <Properties xmlns="http://schemas.willfileformat.org/2015/relationships/extended-properties">
 *     <Template>{template_type_string}</Template>
 *     <Application>{application_name_string}</Application>
 *     <AppVersion>{app_version_string}</AppVersion>
 *  </Properties>
 * }  
 * </pre>
 */
public class ExtendedProperties {
	/**
	 * Template of a WILLFormat document.
	 */
	public String template; 
	/**
	 * Application that produced the WILLFormat document.
	 */
	public String application;
	/**
	 * Application version that produced the WILLFormat document.
	 */
	public String appVersion;
	
	
	// ExtendedProperties clone
	protected ExtendedProperties clone() {
		// Plain field copy is enough here because all three fields are immutable Strings.
		ExtendedProperties ex = new ExtendedProperties();
		ex.template = template;
		ex.application = application;
		ex.appVersion = appVersion;
		return ex;	
	}
	
	// Utility - converts ExtendedProperties to LinkedHashMap (only non-null elements are included)
	LinkedHashMap<String, String> asMap() {
		// The insertion order, Template, Application, AppVersion, becomes the element order in the
		// saved XML. Null fields are skipped.
		LinkedHashMap<String, String> propMap = new LinkedHashMap<String, String>();
		
		if(template != null)
			propMap.put(ExtendedPropertiesBuilder.PROPERTY_TEMPLATE, template);
		if(application != null)
			propMap.put(ExtendedPropertiesBuilder.PROPERTY_APPLICATION, application);
		if(appVersion != null)
			propMap.put(ExtendedPropertiesBuilder.PROPERTY_APPVERSION, appVersion);

		return propMap;
	}
	
	/**
	 * Creates ExtendedProperties object from the part file.
	 * 
	 * @param extendedPropertyPartFile	File containing extended properties part content.
	 * 
	 * @return ExtendedProperties parsed object.
	 * 
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 * @throws WILLFormatException
	 */
	public static ExtendedProperties createFromFile(File extendedPropertyPartFile) 
			throws ParserConfigurationException, SAXException, IOException, WILLFormatException {

		ExtendedPropertiesBuilder epb = new ExtendedPropertiesBuilder();
		
		Node domNode = XMLUtils.getDOM(extendedPropertyPartFile);
		// The root must be a direct child named Properties. Otherwise the part is rejected.
		Node epNode = XMLUtils.getChildNodeByName(domNode, "Properties");
		
		if(epNode == null)
			throw new WILLFormatException("Properties element not found.");

		String template = XMLUtils.getTextContentByNodeName(epNode, ExtendedPropertiesBuilder.PROPERTY_TEMPLATE);
		if(template != null)
			epb.template(template);
		String application = XMLUtils.getTextContentByNodeName(epNode, ExtendedPropertiesBuilder.PROPERTY_APPLICATION);
		if(application != null)
			epb.application(application);
		String appVersion = XMLUtils.getTextContentByNodeName(epNode, ExtendedPropertiesBuilder.PROPERTY_APPVERSION);
		if(appVersion != null)
			epb.appVersion(appVersion);

		// Elements missing from the file stay null in the result.
		return epb.build();
	}


	/**
	 * Saves this ExtendedProperties object to an extended properties part file.
	 * 
	 * @param extendedPropertyPartFile	File for the extended properties part.
	 * 
	 * @throws ParserConfigurationException
	 * @throws TransformerFactoryConfigurationError
	 * @throws TransformerException
	 * @throws IOException
	 */
	public void saveToFile(File extendedPropertyPartFile) 
			throws ParserConfigurationException, TransformerFactoryConfigurationError, TransformerException, IOException {

		// create extended properties DOM model
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = dbf.newDocumentBuilder();
		Document epDoc = db.newDocument();
		
		Element extendedPropertiesElem = epDoc.createElement("Properties");
		epDoc.appendChild(extendedPropertiesElem);

		// This single default namespace applies to every child element, because none of the
		// element names has a prefix.
		XMLUtils.setAttributeValue(epDoc, extendedPropertiesElem, ExtendedPropertiesBuilder.XMLNS, 
				ExtendedPropertiesBuilder.NS_WILLFORMAT_EXTENDED_PROPERTIES);
		
		// Extended Properties are represented as name-value LinkedHashMap in asMap() method keeping the order 
		// of elements in the XML output file
		HashMap<String, String> epMap = asMap();
		
		// Iteration follows the LinkedHashMap's insertion order from asMap().
		Iterator<String> it = epMap.keySet().iterator();
		
		String key, value;
		Element element;
		while(it.hasNext()) {
			key = it.next();
			value = epMap.get(key);
			element = epDoc.createElement(key);
			element.setTextContent(value);
			
			extendedPropertiesElem.appendChild(element);
		}
		
		// output this document to the part file
		XMLUtils.serializeNode(extendedPropertyPartFile, epDoc);
	}
	
	
	/**
	 * Checks the empty status of this ExtendedProperties object.
	 * 
	 * @return	true if the object contains no non null elements.
	 */
	public boolean isEmpty() {
		// Returns true when template, application and appVersion are all null.
		return asMap().size() == 0;
	}
}
