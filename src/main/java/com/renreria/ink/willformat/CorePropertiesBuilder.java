package com.renreria.ink.willformat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * CorePropertiesBuilder represents a builder for CoreProperties objects.
 */
public class CorePropertiesBuilder {
	/**
	 * These namespace URIs are written verbatim as xmlns declarations in the saved core properties
	 * part.
	 */
	public final static String NS_W3_ORG_XMLSCHEMA_INSTANCE = "http://www.w3.org/2001/XMLSchema-instance";
	public final static String NS_PURL_ORG_DC_TERMS = "http://purl.org/dc/terms/";
	public final static String NS_PURL_ORG_DC_ELEMENTS = "http://purl.org/dc/elements/1.1/";
	public final static String NS_OPENXMLFORMATS_COREPROPERTIES = "http://schemas.openxmlformats.org/package/2006/metadata/core-properties";

	public final static String PROPERTY_CATEGORY = "category";
	public final static String PROPERTY_CONTENT_STATUS = "contentStatus";
	/**
	 * Names with a dc: or dcterms: prefix are used directly as element names. They rely on the
	 * matching xmlns:dc and xmlns:dcterms declarations being written on the root element.
	 */
	public final static String PROPERTY_CREATED = "dcterms:created";
	public final static String PROPERTY_CREATOR = "dc:creator";
	public final static String PROPERTY_DESCRIPTION = "dc:description";
	public final static String PROPERTY_IDENTIFIER = "dc:identifier";
	public final static String PROPERTY_LANGUAGE = "dc:language";
	public final static String PROPERTY_LAST_MODIFIED_BY = "lastModifiedBy";
	public final static String PROPERTY_MODIFIED = "dcterms:modified";
	public final static String PROPERTY_REVISION = "revision";
	public final static String PROPERTY_SUBJECT = "dc:subject";
	public final static String PROPERTY_TITLE = "dc:title";
	public final static String PROPERTY_VERSION = "version";
	
	public final static String XMLNS = "xmlns";
	public final static String XMLNS_DC = "xmlns:dc";	
	public final static String XMLNS_DCTERMS = "xmlns:dcterms";
	public final static String XMLNS_XSI = "xmlns:xsi";	
	/**
	 * Written only on the created and modified elements to mark their value format.
	 */
	public final static String ATTR_DATE_TYPE = "xsi:type";
	public final static String ATTR_VALUE_DCTERMS_W3CDTF = "dcterms:W3CDTF";

	/**
	 * This is an instance field, so it is shared by every call on one builder. SimpleDateFormat is
	 * not thread-safe, so a single builder must not parse dates from several threads at once. It
	 * treats the trailing 'Z' as a literal and is set to UTC in the constructor, like the writer.
	 */
	final SimpleDateFormat ISO8601DateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

	/**
	 * This holds the mutable object being filled. It is replaced with a fresh instance after each
	 * build().
	 */
	private CoreProperties coreProperties;

	/**
	 * Sets the category of a document being built.
	 * 
	 * @param category The category string.
	 * 
	 * @return		CorePropertiesBuilder object.
	 */
	public CorePropertiesBuilder category(String category) {
		coreProperties.category = category;
		return this;
	}
	/**
	 * Sets the content status of a document being built.
	 * 
	 * @param contentStatus The content status string.
	 * 
	 * @return		CorePropertiesBuilder object.
	 */
	public CorePropertiesBuilder contentStatus(String contentStatus) {
		coreProperties.contentStatus = contentStatus;
		return this;
	}
	/**
	 * Sets the creator of a document being built.
	 * 
	 * @param creator The creator string.
	 * 
	 * @return		CorePropertiesBuilder object.
	 */
	public CorePropertiesBuilder creator(String creator) {
		coreProperties.creator = creator;
		return this;
	}
	/**
	 * Sets the description of a document being built.
	 * 
	 * @param description The description string.
	 * 
	 * @return		CorePropertiesBuilder object.
	 */
	public CorePropertiesBuilder description(String description) {
		coreProperties.description = description;
		return this;
	}
	/**
	 * Sets the identifier of a document being built.
	 * 
	 * @param identifier The identifier string.
	 * 
	 * @return		CorePropertiesBuilder object.
	 */
	public CorePropertiesBuilder identifier(String identifier) {
		coreProperties.identifier = identifier;
		return this;
	}
	/**
	 * Sets the language of a document being built.
	 * 
	 * @param language The language string.
	 * 
	 * @return		CorePropertiesBuilder object.
	 */
	public CorePropertiesBuilder language(String language) {
		coreProperties.language = language;
		return this;
	}
	/**
	 * Sets the last modified by information of a document being built.
	 * 
	 * @param lastModifiedBy The last modified by string.
	 * 
	 * @return		CorePropertiesBuilder object.
	 */
	public CorePropertiesBuilder lastModifiedBy(String lastModifiedBy) {
		coreProperties.lastModifiedBy = lastModifiedBy;
		return this;
	}
	/**
	 * Sets the revision of a document being built.
	 * 
	 * @param revision The revision string.
	 * 
	 * @return		CorePropertiesBuilder object.
	 */
	public CorePropertiesBuilder revision(String revision) {
		coreProperties.revision = revision;
		return this;
	}
	/**
	 * Sets the subject of a document being built.
	 * 
	 * @param subject The subject string.
	 * 
	 * @return		CorePropertiesBuilder object.
	 */
	public CorePropertiesBuilder subject(String subject) {
		coreProperties.subject = subject;
		return this;
	}
	/**
	 * Sets the title of a document being built.
	 * 
	 * @param title The title string.
	 * 
	 * @return		CorePropertiesBuilder object.
	 */
	public CorePropertiesBuilder title(String title) {
		coreProperties.title = title;
		return this;
	}
	/**
	 * Sets the version of a document being built.
	 * 
	 * @param version The version string.
	 * 
	 * @return		CorePropertiesBuilder object.
	 */
	public CorePropertiesBuilder version(String version) {
		coreProperties.version = version;
		return this;
	}

	/**
	 * Sets the creation date of a document being built.
	 * 
	 * @param created The creation date in a form of a ISO8601DateFormat formatted string.
	 * 
	 * @return		CorePropertiesBuilder object.
	 */
	public CorePropertiesBuilder created(String created) {
		// On a malformed string, the stack trace is printed and the previous created value is
		// kept. No exception reaches the caller. A null argument is not a ParseException and is
		// not caught here.
		try {
			coreProperties.created = ISO8601DateFormat.parse(created);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return this;
	}

	/**
	 * Sets the creation date of a document being built.
	 * 
	 * @param created The creation date in a form of a Date object.
	 * 
	 * @return		CorePropertiesBuilder object.
	 */
	public CorePropertiesBuilder created(Date created) {
		// The Date is stored by reference until build(), which copies it.
		coreProperties.created = created;
		return this;
	}
	
	/**
	 * Sets the modification date of a document being built.
	 * 
	 * @param modified The modification date in a form of a ISO8601DateFormat formatted string.
	 * 
	 * @return		CorePropertiesBuilder object.
	 */
	public CorePropertiesBuilder modified(String modified) {
		// Same handling as created(String): a parse failure keeps the old value and only prints
		// the trace.
		try {
			coreProperties.modified = ISO8601DateFormat.parse(modified);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return this;
	}

	/**
	 * Sets the modification date of a document being built.
	 * 
	 * @param modified The modification date in a form of a Date object.
	 * 
	 * @return		CorePropertiesBuilder object.
	 */
	public CorePropertiesBuilder modified(Date modified) {
		coreProperties.modified = modified;
		return this;
	}
	
	/**
	 * Creates a new CoreProperties instance.
	 * 
	 * @return		CoreProperties object.
	 */
	public CoreProperties build() {
		// Returning a clone and then replacing the internal object lets one builder make several
		// independent instances. Values set before this call do not carry over to the next build.
		CoreProperties newCp = coreProperties.clone();
		
		// reset itself for further use
		coreProperties = new CoreProperties();
		
		return newCp;
	}
	
	
	/**
	 * Constructs a new CorePropertiesBuilder instance.
	 */
	public CorePropertiesBuilder() {
		coreProperties = new CoreProperties();
		ISO8601DateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}
}
