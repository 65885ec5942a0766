package com.renreria.ink.willformat;

/**
 * ExtendedPropertiesBuilder represents a builder for ExtendedProperties objects
 */
public class ExtendedPropertiesBuilder {
	/**
	 * Written as the default xmlns of the Properties root element on save.
	 */
	public final static String NS_WILLFORMAT_EXTENDED_PROPERTIES = "http://schemas.willfileformat.org/2015/relationships/extended-properties";
	
	/**
	 * These strings are the exact element names read and written in the part, so they are
	 * case-sensitive.
	 */
	public final static String PROPERTY_TEMPLATE = "Template";
	public final static String PROPERTY_APPLICATION = "Application";
	public final static String PROPERTY_APPVERSION = "AppVersion";
	
	public final static String XMLNS = "xmlns";

	/**
	 * This holds the mutable object being filled. It is replaced after each build().
	 */
	private ExtendedProperties extendedProperties;

	/**
	 * Sets the template of a document being built.
	 * 
	 * @param template The template string.
	 * 
	 * @return		ExtendedPropertiesBuilder object.
	 */
	public ExtendedPropertiesBuilder template(String template) {
		extendedProperties.template = template;
		return this;
	}
	/**
	 * Sets the application that produced the document being built
	 * 
	 * @param application The application string.
	 * 
	 * @return		ExtendedPropertiesBuilder object.
	 */
	public ExtendedPropertiesBuilder application(String application) {
		extendedProperties.application = application;
		return this;
	}
	/**
	 * Sets the application version that produced the document being built
	 * 
	 * @param appVersion The application version string.
	 * 
	 * @return		ExtendedPropertiesBuilder object.
	 */
	public ExtendedPropertiesBuilder appVersion(String appVersion) {
		extendedProperties.appVersion = appVersion;
		return this;
	}

	/**
	 * Creates a new ExtendedProperties instance.
	 * 
	 * @return		ExtendedProperties object.
	 */
	public ExtendedProperties build() {
		// Returns a copy and starts over with an empty object, so later setter calls do not change
		// an instance that was already built.
		ExtendedProperties newEp = extendedProperties.clone();
		
		// reset itself for further use
		extendedProperties = new ExtendedProperties();
		
		return newEp;
	}
	
	
	/**
	 * Constructs a new ExtendedPropertiesBuilder instance.
	 */
	public ExtendedPropertiesBuilder() {
		extendedProperties = new ExtendedProperties();
	}
}
