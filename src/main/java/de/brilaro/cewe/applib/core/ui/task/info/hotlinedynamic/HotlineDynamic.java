/*
 * Entry point for the dynamic customer service contact data. It takes an XML string, either from
 * the cached terms or from the caller, together with a customer service link. init parses the
 * string and turns each email and phone element into HotlineEmailDynamic and HotlinePhoneDynamic
 * objects. Those objects in turn build cost, availability and period objects from their own
 * sub-elements.
 */
package de.brilaro.cewe.applib.core.ui.task.info.hotlinedynamic;

import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.info.TimedCacheTerms;
import de.brilaro.cewe.xtci.CWMXTCIService;
import de.brilaro.xml.serializer.reflection.XMLHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class HotlineDynamic
{
	private String mRawHotlineData;
	private List<HotlinePhoneDynamic> mPhones;
	private List<HotlineEmailDynamic> mEmails;
	private String mLinkCustomerService;

	/**
	 * Uses customerService and customerServiceLink from the terms that TimedCacheTerms returns for
	 * the XTCI service module.
	 */
	public HotlineDynamic(UIController uiContext)
	{
		TimedCacheTerms.Terms terms = TimedCacheTerms.loadOrFetchTerms(
				uiContext.getCEWE().getModule(CWMXTCIService.class).getXTCI());

		init(terms.customerService, terms.customerServiceLink);
	}

	public HotlineDynamic(String rawHotlineData, String linkCustomerService)
	{
		init(rawHotlineData, linkCustomerService);
	}

	private void init(String rawHotlineData, String linkCustomerService)
	{
		mRawHotlineData = rawHotlineData;
		// The lists are created before parsing, so the getters return empty lists rather than null
		// when the XML cannot be loaded.
		mPhones = new ArrayList<HotlinePhoneDynamic>();
		mEmails = new ArrayList<HotlineEmailDynamic>();
		mLinkCustomerService = linkCustomerService;

		Document doc = null;
		try
		{
			doc = XMLHelper.load(mRawHotlineData);
		}
		catch(SAXException | ParserConfigurationException | IOException e)
		{
			LoggerFactory.getLogger(getClass()).error("Could not load dynamic hotline data!");
			// Returning here leaves phones and emails empty while the link is still kept; number
			// format errors thrown by nested elements are not caught and leave the constructor.
			return;
		}

		// Both searches cover all descendants of the root element, so matching elements are found
		// at any depth.
		NodeList emailNodes = doc.getDocumentElement().getElementsByTagName("email");
		NodeList phoneNodes = doc.getDocumentElement().getElementsByTagName("phone");

		for(int e=0 ; e<emailNodes.getLength() ; e++)
			mEmails.add(new HotlineEmailDynamic((Element)emailNodes.item(e)));

		for(int p=0 ; p<phoneNodes.getLength() ; p++)
			mPhones.add(new HotlinePhoneDynamic((Element)phoneNodes.item(p)));
	}

	public List<HotlinePhoneDynamic> getPhones()
	{
		return mPhones;
	}

	public List<HotlineEmailDynamic> getEmails()
	{
		return mEmails;
	}

	public String getLinkCustomerService()
	{
		return mLinkCustomerService;
	}
}
