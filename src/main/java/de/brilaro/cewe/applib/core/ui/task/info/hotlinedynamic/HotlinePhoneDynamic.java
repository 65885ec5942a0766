/*
 * Parses one phone element into its number and the cost and availability groups below it. Each
 * costs element becomes a HotlineCostsDynamic and each availability element a HotlineAvailability,
 * both kept in document order. The number is read from the stored node list only when getNumber is
 * called.
 */
package de.brilaro.cewe.applib.core.ui.task.info.hotlinedynamic;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class HotlinePhoneDynamic
{
	private NodeList                          mNumber;
	private List<HotlineCostsDynamic>         mHotlineCostsDynamicList;
	private List<HotlineAvailability>         mHotlineAvailabilities;

	HotlinePhoneDynamic(Element rawHotlineData)
	{
		mHotlineCostsDynamicList = new ArrayList<HotlineCostsDynamic>();
		mHotlineAvailabilities = new ArrayList<HotlineAvailability>();

		// getNumber uses only the text of the first number element; further ones are ignored.
		mNumber = rawHotlineData.getElementsByTagName("number");

		// The nested objects are built eagerly here, so an unparsable value in any nested cost or
		// period throws from this constructor.
		NodeList costNodes = rawHotlineData.getElementsByTagName("costs");
		if((costNodes != null) && (costNodes.getLength() > 0))
			for(int c=0 ; c<costNodes.getLength() ; c++)
				mHotlineCostsDynamicList.add(new HotlineCostsDynamic((Element)costNodes.item(c)));

		NodeList availabilityNodes = rawHotlineData.getElementsByTagName("availability");
		if((availabilityNodes != null) && (availabilityNodes.getLength() > 0))
			for(int a=0 ; a<availabilityNodes.getLength() ; a++)
				mHotlineAvailabilities.add(new HotlineAvailability((Element)availabilityNodes.item(a)));
	}

	public String getNumber()
	{
		return ((mNumber == null) || (mNumber.getLength() == 0)) ?
				null : mNumber.item(0).getTextContent();
	}

	public List<HotlineCostsDynamic> getHotlineCostsDynamicList()
	{
		return mHotlineCostsDynamicList;
	}

	public List<HotlineAvailability> getHotlineAvailabilities()
	{
		return mHotlineAvailabilities;
	}
}
