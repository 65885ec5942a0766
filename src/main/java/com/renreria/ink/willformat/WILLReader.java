/*
 * Loads a WILL package. read() unzips the archive into the document's working folder, rejecting
 * any entry that isInsideFolder places outside it. It then follows the root relationships file to
 * load core and extended properties, each section with its own relationships, and the paints file.
 * loadRelsXML turns every relationship into a Part, and after a section is built each of its views
 * has its target id resolved to a Group. I/O and XML failures come back wrapped in
 * WILLFormatException, except FileNotFoundException, which is rethrown as is.
 */
package com.renreria.ink.willformat;

import com.renreria.ink.utils.Logger;
import com.renreria.ink.willformat.xml.XMLParseException;
import com.renreria.ink.willformat.xml.XMLUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class WILLReader {
	private static final Logger logger = new Logger(WILLReader.class);
	
	private WillDocumentFactory factory;
	
	private File willFile;
	/**
	 * Only one of willFile and inputStream is set, by whichever constructor was used; read() uses
	 * the file whenever it is non-null.
	 */
	private InputStream inputStream;
	
	public WILLReader(WillDocumentFactory factory, File willFile) {
		this.factory = factory;
		this.willFile = willFile;
	}
	
	public WILLReader(WillDocumentFactory factory, InputStream inputStream) {
		this.factory = factory;
		this.inputStream = inputStream;
	}
	
	public WillDocument read() throws WILLFormatException, FileNotFoundException {
		WillDocument document = factory.newDocument();
		try {
			ZipInputStream zis = null;
			boolean isFile = false;
			
			if (willFile != null) {
				isFile = true;
				// Extract WILL archive from a file
				zis = new ZipInputStream(new FileInputStream(willFile));
			} else {
				// Extract WILL archive from an input stream 
				zis = new ZipInputStream(inputStream);
			}
			
			FileUtils.deleteRecursive(document.getWorkingFolder(), false);
			
			// isInsideFolder compares against this canonical form, so entries containing ".." or
			// links resolve to their real location before the check.
			String workingFolderPath = document.getWorkingFolder().getCanonicalPath();
			
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				File entryFile = new File(document.getWorkingFolder() + File.separator + entry.getName());
				// An entry named like "../x.svg" resolves outside the working folder and aborts
				// the read before anything is written for it.
				if (!isInsideFolder(workingFolderPath, entryFile)) {
					throw new WILLFormatException("Archive entry is outside of the working folder: " + entry.getName());
				}
				if (entry.isDirectory()) {
					entryFile.mkdirs();
					continue;
				}
				// Create all necessary directories
				if ((entryFile.getParentFile() != null) && !entryFile.getParentFile().exists()) {
					entryFile.getParentFile().mkdirs();
				}
				
				FileOutputStream fos = new FileOutputStream(entryFile);
				int i;
				byte[] buffer = new byte[16384];
				while ((i = zis.read(buffer)) != -1) {
					fos.write(buffer, 0, i);
				}
				fos.close();
			}
			// When reading from an InputStream, the ZipInputStream wraps the caller's stream, so
			// it is closed only when this method opened the file itself.
			if (isFile) {
				zis.close();
			}
			
			ContentTypesResolver ctr = ContentTypesResolver.createFromFile(new File(document.getWorkingFolder().getCanonicalPath() + File.separator + "[Content_Types].xml"));
			
			// Relationship targets are appended directly to the folder path, so they are expected
			// to begin with a separator, as the writer's "/sections/section0.svg" does.
			File rootRels = new File(document.getWorkingFolder().getCanonicalPath() + Format.ROOT_RELS_FILE);
			Part rootPart = new Part(ctr);
			loadRelsXML(rootPart, rootRels);
			
			for (Part part : rootPart.getRelationships()) {
				if ("http://schemas.openxmlformats.org/package/2006/relationships/metadata/core-properties".equals(part.type)) {
					// Load core properties
					document.setCoreProperties(CoreProperties.createFromFile(new File(document.getWorkingFolder().getCanonicalPath() + part.target)));
				} else if ("http://schemas.willfileformat.org/2015/relationships/extended-properties".equals(part.type)) {
					// Load extended properties
					document.setExtendedProperties(ExtendedProperties.createFromFile(new File(document.getWorkingFolder().getCanonicalPath() + part.target)));
				} else if ("http://schemas.willfileformat.org/2015/relationships/section".equals(part.type)) {
					// Create section part
					File section = new File(document.getWorkingFolder().getCanonicalPath() + part.target);
					if (section.exists()) {
						// For the target "/sections/section0.svg", the rels file is
						// "/sections/_rels/section0.svg.rels" under the working folder.
						File sectionRels = new File(section.getParentFile().getCanonicalPath() + File.separator + "_rels" + File.separator + section.getName() + ".rels");
						if (sectionRels.exists()) {
							loadRelsXML(part, sectionRels);
							// Create section
							Section wd = document.createSection(XMLUtils.getDOM(section), part.getRelationships());
							// Bind the section object to the part object
							part.setPartContent(wd);
							// Handle view's target property
							Collection<BaseNode> views = wd.findChildren(BaseNode.TYPE_VIEW);
							Iterator<BaseNode> iterator = views.iterator();
							while (iterator.hasNext()) {
								View view = (View) iterator.next();
								ArrayList<BaseNode> findChildById = wd.findChildrenById(view.viewTargetId);
								// Only an id that matches exactly one node is resolved. Zero or
								// several matches leave viewTarget null without an error, while a
								// single match that is not a group aborts the read.
								if (findChildById.size() == 1) {
									BaseNode baseNode = findChildById.get(0);
									if (baseNode.getType() == BaseNode.TYPE_GROUP) {
										view.viewTarget = (Group)findChildById.get(0);
									} else {
										throw new WILLFormatException("The only currently supported view target is the group element.");
									}									
								} else {
									continue;
								}
							}	
							document.addSection(wd);
						} else {
							throw new WILLFormatException("Section rels file not found.");
						}
					} else {
						throw new WILLFormatException("Section file not found.");
					}
				} else if("http://schemas.willfileformat.org/2015/relationships/style/paints".equals(part.type)){
					File paints = new File(document.getWorkingFolder().getCanonicalPath() + part.target);
					if(ContentType.getContentTypeByFileName(paints.getCanonicalPath()) == ContentType.WILL_PAINTS){
						document.setBrushes(paints);
					}
					else{
						throw new WILLFormatException("Invalid paints file. The expected content type couldn't be resolved from its filename: " + paints.getCanonicalPath());
					}
				}
			}

			return document;
		} catch (FileNotFoundException fnfe) {
			// A missing file is passed on unwrapped
			throw fnfe;
		} catch (IOException e) {
			// A WILLFormatException thrown inside the try is not among these catches and
			// propagates unchanged.
			throw new WILLFormatException(e);
		} catch (ParserConfigurationException e) {
			throw new WILLFormatException(e);
		} catch (SAXException e) {
			throw new WILLFormatException(e);
		} catch (XMLParseException e) {
			throw new WILLFormatException(e);
		}
	}
	

	/**
	 * The separator appended to the prefix keeps a sibling such as "/work2/a" from passing for the
	 * folder "/work". The folder path itself also fails, since it lacks the trailing separator.
	 */
	private static boolean isInsideFolder(String folderPath, File file) throws IOException {
		String filePath = file.getCanonicalPath();
		String prefix = folderPath.endsWith(File.separator) ? folderPath : folderPath + File.separator;
		return filePath.startsWith(prefix);
	}

	/**
	 * Reads every Relationship element of a rels file into a child Part of part, checking the
	 * definition before the child is attached and the content type after.
	 */
	private void loadRelsXML(Part part, File file) throws ParserConfigurationException, SAXException, IOException, WILLFormatException {
		Document relsDoc = XMLUtils.getDOM(file);
		// Extract the values as we need them
		NodeList relationships = relsDoc.getElementsByTagName("Relationship");
		for (int i = 0; i<relationships.getLength(); i++) {
			Node relationshipNode = relationships.item(i);
			// Create part
			Part subPart = new Part(
				XMLUtils.getAttributeAsString(relationshipNode, "Id"),
				XMLUtils.getAttributeAsString(relationshipNode, "Target"),
				XMLUtils.getAttributeAsString(relationshipNode, "Type")
			);
			subPart.validateDefinition();
			part.addPart(subPart);
			subPart.validateContentType();
		}
	}
	
}
