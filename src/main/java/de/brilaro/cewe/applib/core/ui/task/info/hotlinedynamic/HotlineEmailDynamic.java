/*
 * Reads the address and subject of an email element lazily. The matched node lists are stored, and
 * each getter returns the text of the first match, or null when there is none.
 */
package de.brilaro.cewe.applib.core.ui.task.info.hotlinedynamic;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class HotlineEmailDynamic
{
	private NodeList mAddress;
	private NodeList mSubject;

	HotlineEmailDynamic(Element rawHotlineData)
	{
		mAddress = rawHotlineData.getElementsByTagName("address");
		mSubject = rawHotlineData.getElementsByTagName("subject");
	}

	public String getAddress()
	{
		return ((mAddress == null) || (mAddress.getLength() == 0)) ?
				null : mAddress.item(0).getTextContent();
	}

	public String getSubject()
	{
		return ((mSubject == null) || (mSubject.getLength() == 0)) ?
				null : mSubject.item(0).getTextContent();
	}
}
