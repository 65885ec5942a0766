/*
 * Writes a WillDocument as a WILL package. write() builds the package tree in the document's zip
 * root folder, zips it to willFile and deletes the tree. Parts for core and extended properties,
 * sections and paints are collected under one root Part, so they must all exist before
 * createSections writes the root rels file from it. Document counters, reset at the start of
 * write(), give sections, media relationships, bookmarks and groups their ids. Sections are
 * serialized only after their views have received ids, and failures are wrapped in
 * WILLFormatException.
 */
package com.renreria.ink.willformat;

import com.renreria.ink.utils.Logger;
import com.renreria.ink.willformat.xml.XMLParseException;
import com.renreria.ink.willformat.xml.XMLUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class WILLWriter {
	private static final Logger logger = new Logger(WILLWriter.class);
	
	private File willFile;

	public WILLWriter(File willFile) {
		this.willFile = willFile;
	}


	/**
	 * For each section, registers its part, its image, paths and background data files, and its
	 * view ids. It then adds the paints part, writes the root rels file and finally serializes
	 * each section with its own rels file.
	 */
	private void createSections(WillDocument document, Part contentPart) throws WILLFormatException, IOException, TransformerFactoryConfigurationError, ParserConfigurationException, TransformerException, DOMException, XMLParseException {
		Iterator<Section> wdIt = document.getSections().iterator();
		while (wdIt.hasNext()) {
			Section section = wdIt.next();
			
			// Create section part and add it to the content part
			String id = "section" + document.sectionIndex++;
			String sectionFilename = File.separator + "sections" + File.separator + id + ".svg";
			Part sectionPart = new Part(id, sectionFilename, "http://schemas.willfileformat.org/2015/relationships/section");
			sectionPart.setPartContent(section);
			contentPart.addPart(sectionPart);
			
			// Create image data relationship
			Collection<BaseNode> images = section.findChildrenRecursivly(BaseNode.TYPE_IMAGE);
			Iterator<BaseNode> itImages = images.iterator();
			while (itImages.hasNext()){
				BaseNode image = itImages.next();
				createDataRelationship(document, sectionPart,  image, "http://schemas.willfileformat.org/2015/relationships/section/image");
			}
			
			// Create paths data relationships
			Collection<BaseNode> paths = section.findChildrenRecursivly(BaseNode.TYPE_PATHS);
			Iterator<BaseNode> itPaths = paths.iterator();
			while (itPaths.hasNext()){
				BaseNode path = itPaths.next();
				createDataRelationship(document, sectionPart,  path, "http://schemas.willfileformat.org/2015/relationships/section/paths");
			}

			// Create background image
			if (section.hasBackground()) {
				createDataRelationship(document, sectionPart,  section.backgroundImage, "http://schemas.willfileformat.org/2015/relationships/section/image");
			}
			
			// Bookmarks need an id and view targets need a group id; both are created here
			Collection<BaseNode> views = section.findChildren(BaseNode.TYPE_VIEW);
			Iterator<BaseNode> idViews = views.iterator();
			while (idViews.hasNext()) {
				BaseNode baseNode = idViews.next();
				View view = (View) baseNode;
				if (view.isBookmarked()) {
					baseNode.id = "bookmark" + document.bookmarkIndex++;
				}
				if (view.getViewTarget() != null && view.getViewTarget().getId() == null) {
					view.getViewTarget().id("group" + document.groupIndex++);
				}
			}
		}
		
		// Create paints file
		createBrushesRelationship(document, contentPart);
		
		// Create .rels for root part
		File rootRelsFile = new File(document.getZipRootFolder().getCanonicalPath() + Format.ROOT_RELS_FILE);
		createRelsXML(contentPart, rootRelsFile);
		
		
		// Serialize each section and write its rels file
		Iterator<Part> sectionPartsIt = contentPart.getRelationships().iterator();
		while (sectionPartsIt.hasNext()) {
			Part subPart = sectionPartsIt.next();
			// Check if the part is section
			if (subPart.partContent == null) {
				// Parts without content have already been written
				continue;
			}
			// Create section xml
			File sectionXML = FileUtils.createFile(document.getZipRootFolder().getCanonicalPath() + subPart.target);
			FileOutputStream fos = new FileOutputStream(sectionXML);
			subPart.partContent.serialize(fos);
			fos.close();
			// For /sections/section0.svg, the rels file goes to /sections/_rels/section0.svg.rels,
			// the location WILLReader looks for.
			File sectionRelsFile = FileUtils.createFile(sectionXML.getParentFile().getCanonicalPath() + File.separator + "_rels" + File.separator + sectionXML.getName() + ".rels");
			createRelsXML(subPart, sectionRelsFile);
		}
	}

	private void createCoreProperties(WillDocument document, Part contentPart) throws ParserConfigurationException, IOException, TransformerFactoryConfigurationError, TransformerException {
		// Nothing is written and no part is added when the properties are missing or empty.
		if (document.getCoreProperties()!= null && !document.getCoreProperties().isEmpty()) {
			// Create core properties file
			String coreXmlName = Format.CORE_PROPERTIES_FILEPATH;
			File coreXmlFile = FileUtils.createFile(document.getZipRootFolder().getCanonicalPath() + coreXmlName);
			document.getCoreProperties().saveToFile(coreXmlFile);
			Part corePart = new Part("core-properties", coreXmlName, "http://schemas.openxmlformats.org/package/2006/relationships/metadata/core-properties");
			contentPart.addPart(corePart);
		}
	}
	
	private void createExtendedProperties(WillDocument document, Part contentPart) throws ParserConfigurationException, IOException, TransformerFactoryConfigurationError, TransformerException {
		if (document.getExtendedProperties()!= null && !document.getExtendedProperties().isEmpty()) {
			// Create extended properties file
			String appXmlName = Format.EXTENDED_PROPERTIES_FILEPATH;
			File appXmlFile = FileUtils.createFile(document.getZipRootFolder().getCanonicalPath() + appXmlName);
			document.getExtendedProperties().saveToFile(appXmlFile);
			Part extPart = new Part("extended-properties", appXmlName, "http://schemas.willfileformat.org/2015/relationships/extended-properties");
			contentPart.addPart(extPart);
		}
	}
	
	private void createContentTypes(WillDocument document) throws TransformerFactoryConfigurationError, ParserConfigurationException, TransformerException, IOException {
		// Create Content_Types XML file
		File contentTypesFile = new File(document.getZipRootFolder().getCanonicalPath() + File.separator + "[Content_Types].xml");
		ContentTypesResolver.createAllContentTypesXML(contentTypesFile);
	}
	

	/**
	 * The call order matters: property parts must be added before createSections writes the root
	 * rels file, and the content types file must exist before the folder is zipped.
	 */
	public void write(WillDocument document) throws WILLFormatException {
		Part contentPart = new Part();
		document.resetIndices();
		try {
			FileUtils.createSubFolder(document.getZipRootFolder(), "_rels");
			
			createCoreProperties(document, contentPart);
			
			createExtendedProperties(document, contentPart);
			
			createSections(document, contentPart);

			createContentTypes(document);
			
			ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(willFile));
			zos.setMethod(ZipOutputStream.DEFLATED);
			
			// Create the archive
			createArchive(zos, document.getZipRootFolder(), "");
			zos.finish();
			zos.close();
			
			// Reached only when every earlier step succeeded.
			FileUtils.deleteRecursive(document.getZipRootFolder());			
		} catch (IOException e) {
			throw new WILLFormatException(e);
		} catch (ParserConfigurationException e) {
			throw new WILLFormatException(e);
		} catch (TransformerFactoryConfigurationError e) {
			throw new WILLFormatException(e);
		} catch (TransformerException e) {
			throw new WILLFormatException(e);
		} catch (DOMException e) {
			throw new WILLFormatException(e);
		} catch (XMLParseException e) {
			throw new WILLFormatException(e);
		}
	}

	private void createBrushesRelationship(WillDocument document, Part contentPart) throws WILLFormatException, IOException {
		if(document.hasBrushes()){
			String fileName = Format.PAINTS_FILEPATH;
			// Takes its id from the same imageIndex counter as the media files, which are numbered
			// first; after image0 and image1, the paints part becomes image2.
			Part subPart = new Part("image" + document.imageIndex++, fileName, "http://schemas.willfileformat.org/2015/relationships/style/paints");
			contentPart.addPart(subPart);
			File data = FileUtils.createFile(document.getZipRootFolder().getCanonicalPath() + fileName);
			if (!data.exists()) {
				// Copy the paints file, only if it is not already there
				FileUtils.copy(document.paintsFile, data);
			}
		}
	}
	
	/**
	 * Adds a relationship from the section part to the node's data file and copies that file into
	 * sections/media under its own name. Nodes without a data source get no relationship and no
	 * new rel id.
	 */
	private void createDataRelationship(WillDocument document, Part sectionPart, BaseNode node, String relationshipType) throws WILLFormatException, IOException {
		if (node.getDataSource() == null) {
			return;
		}
		WillDocument.DataSource dataSource = node.getDataSource();
		// Every call that passes the null check uses a new imageIndex value, for images and paths
		// alike; for example, image0 for an image and image1 for the next paths node.
		node.setRelId("image" + document.imageIndex++);
		String dataFile = File.separator + "sections/media" + File.separator + dataSource.file.getName();
		Part subPart = new Part(node.getRelId(), dataFile, relationshipType);
		sectionPart.addPart(subPart);
		File sourceFile = dataSource.file;
		File resultingFile = FileUtils.createFile(document.getZipRootFolder().getCanonicalPath() + File.separator + "sections/media" + File.separator + dataSource.file.getName());
		
		if (!resultingFile.exists()) {
			// Copy media to media folder, only if the file is not already there
			FileUtils.copy(sourceFile, resultingFile);
		}
	}
	
	/**
	 * Produces a Relationships document with one Relationship per child part, in the order the
	 * parts were added, each carrying the child's Id, Type and Target.
	 */
	private void createRelsXML(Part part, File relsFile) throws TransformerFactoryConfigurationError, ParserConfigurationException, TransformerException, IOException {
		// Create rels root part, document and rels collection element
		Document relsDoc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element relsEl = relsDoc.createElement("Relationships");
		relsDoc.appendChild(relsEl);
		XMLUtils.setAttributeValue(relsDoc, relsEl, "xmlns", "http://schemas.openxmlformats.org/package/2006/relationships");
		
		Iterator<Part> childIt = part.getRelationships().iterator();
		while (childIt.hasNext()) {
			Part child = childIt.next();
			Element relEl = relsDoc.createElement("Relationship");
			XMLUtils.setAttributeValue(relsDoc, relEl, "Id", child.id);
			XMLUtils.setAttributeValue(relsDoc, relEl, "Type", child.type);
			XMLUtils.setAttributeValue(relsDoc, relEl, "Target", child.target);
			relsEl.appendChild(relEl);
		}
		XMLUtils.serializeNode(relsFile, relsDoc);
	}

	/**
	 * Recursively adds every file below folder, naming entries by their path relative to the zip
	 * root with "/" separators. A file media/a.png under sections becomes "sections/media/a.png",
	 * with no leading slash at the top level.
	 */
	private void createArchive(ZipOutputStream zos, File folder, String parentFolder) throws IOException{
		File[] files = folder.listFiles();
		FileInputStream fis;
		String zipFileName;
		byte[] buffer = new byte[16384];
		int len;
		for (int i=0; i<files.length; i++)
		{
			zipFileName = parentFolder + (parentFolder.equals("") ? "" : "/") + files[i].getName();
			if (!files[i].isDirectory()) {
				fis = new FileInputStream(files[i]);
				ZipEntry entry = new ZipEntry(zipFileName);
				entry.setSize(files[i].length());
				zos.putNextEntry(entry);
				while((len=fis.read(buffer)) > 0)
				{
					zos.write(buffer, 0, len);
				}
				zos.closeEntry();
				fis.close();
			} else {
				createArchive(zos, files[i], zipFileName);
			}
		}
	}

}
