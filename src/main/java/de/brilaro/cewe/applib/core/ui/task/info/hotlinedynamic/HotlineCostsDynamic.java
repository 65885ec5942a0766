/*
 * Groups the cost entries of one costs element together with its disclaimer type. The constructor
 * collects every landline element and then every mobile element below it into a single list,
 * tagging each HotlineCostDynamic with its type. getLandlineCosts then picks the first landline
 * entry out of that list.
 */
package de.brilaro.cewe.applib.core.ui.task.info.hotlinedynamic;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class HotlineCostsDynamic
{
	private DisclaimerType                     mDisclaimerType;
	private List<HotlineCostDynamic>           mHotlineCostDynamicList;

	enum DisclaimerType
	{
		COMMON("common"),
		MOBILE_VARYING("mobileVarying"),
		LANDLINE_FREE("landlineFree"),
		ALL_NATIONAL_RATE("all_national_rate");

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

	HotlineCostsDynamic(Element rawHotlineData)
	{
		mDisclaimerType = DisclaimerType.fromId(rawHotlineData.getAttribute("disclaimer"));

		mHotlineCostDynamicList = new ArrayList<HotlineCostDynamic>();
		// Iterating the enum instead of the child nodes orders the list by type: for
		// <mobile/><landline/> the list becomes [landline, mobile], not document order.
		for(HotlineCostDynamic.CostType costType : HotlineCostDynamic.CostType.values())
		{
			// The tag searched is the CostType id, so changing an id changes which elements are
			// read.
			NodeList costNodes = rawHotlineData.getElementsByTagName(costType.mId);
			if((costNodes != null) && (costNodes.getLength() > 0))
				for(int c=0 ; c<costNodes.getLength() ; c++)
					mHotlineCostDynamicList.add(
							new HotlineCostDynamic((Element)costNodes.item(c), costType));
		}
	}

	public DisclaimerType getDisclaimerType()
	{
		return mDisclaimerType;
	}

	public List<HotlineCostDynamic> getHotlineCostDynamicList()
	{
		return mHotlineCostDynamicList;
	}

	/**
	 * Returns null when no landline element was present.
	 */
	public HotlineCostDynamic getLandlineCosts()
	{
		for(HotlineCostDynamic cost : mHotlineCostDynamicList)
			if(cost.getCostType() == HotlineCostDynamic.CostType.LANDLINE)
				return cost;

		return null;
	}
}
