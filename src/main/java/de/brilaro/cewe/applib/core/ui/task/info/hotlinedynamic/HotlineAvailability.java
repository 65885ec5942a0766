/*
 * Parses one availability element of the hotline XML into a disclaimer type and a list of time
 * windows. HotlinePhoneDynamic builds one instance per availability element, and each period
 * element below it becomes a HotlineAvailabilityPeriod.
 */
package de.brilaro.cewe.applib.core.ui.task.info.hotlinedynamic;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class HotlineAvailability
{
	private DisclaimerType                     mDisclaimerType;
	private List<HotlineAvailabilityPeriod>    mAvailabilityPeriodList;

	/**
	 * Maps the disclaimer attribute text to a constant; fromId returns null for a null or
	 * unmatched id, so callers must accept a null disclaimer.
	 */
	enum DisclaimerType
	{
		EXCLUDE_BANK_HOLIDAYS("exclude_bank_holidays"),
		EXTENDED_XMAS("extended_xmas");

		String mId;

		DisclaimerType(String id)
		{
			mId = id;
		}

		public static DisclaimerType fromId(String id)
		{
			if(id == null)
				return null;

			for(DisclaimerType disclaimerType : values())
				if(disclaimerType.mId.equals(id))
					return disclaimerType;

			return null;
		}
	}

	HotlineAvailability(Element rawHotlineData)
	{
		mDisclaimerType = DisclaimerType.fromId(rawHotlineData.getAttribute("disclaimer"));

		mAvailabilityPeriodList = new ArrayList<HotlineAvailabilityPeriod>();
		// Matches period elements at any depth below this element, in document order.
		NodeList periodNodes = rawHotlineData.getElementsByTagName("period");
		if((periodNodes != null) && (periodNodes.getLength() > 0))
			for(int p=0 ; p<periodNodes.getLength() ; p++)
				mAvailabilityPeriodList.add(new HotlineAvailabilityPeriod((Element)periodNodes.item(p)));
	}

	public DisclaimerType getDisclaimerType()
	{
		return mDisclaimerType;
	}

	public List<HotlineAvailabilityPeriod> getAvailabilityPeriodList()
	{
		return mAvailabilityPeriodList;
	}
}
