/*
 * Describes one price entry from a landline or mobile element. The cost type is supplied by the
 * caller, while the unit, currency and numeric value are read from the element itself.
 * getCostString combines these into display text from a format string resource, the currency
 * symbol looked up through CurrencyCode and the localized unit label.
 */
package de.brilaro.cewe.applib.core.ui.task.info.hotlinedynamic;

import android.content.Context;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.core.i18n.CurrencyCode;

import org.w3c.dom.Element;

public class HotlineCostDynamic
{
	private CostType       mCostType;
	private CostUnit       mCostUnit;
	private String         mCurrency;
	private float          mValue;

	enum CostType
	{
		LANDLINE("landline"),
		MOBILE("mobile");

		String mId;

		CostType(String id)
		{
			mId = id;
		}

		public static CostType fromId(String id)
		{
			if(id == null)
				return null;

			for(CostType costType : values())
				if(costType.mId.equals(id))
					return costType;

			return null;
		}
	}

	enum CostUnit
	{
		/**
		 * Each unit carries the string resource that getCostString uses as its label.
		 */
		CALL("call", R.string.hotline_cost_unit_call),
		MINUTE("minute", R.string.hotline_cost_unit_minute);

		String mId;
		int strRes;

		CostUnit(String id, int strRes)
		{
			mId = id;
			this.strRes = strRes;
		}

		public static CostUnit fromId(String id)
		{
			if(id == null)
				return null;

			for(CostUnit costUnit : values())
				if(costUnit.mId.equals(id))
					return costUnit;

			return null;
		}

		public int getStrRes()
		{
			return strRes;
		}
	}

	HotlineCostDynamic(Element rawHotlineData, CostType costType)
	{
		mCostType = costType;
		mCostUnit = CostUnit.fromId(rawHotlineData.getAttribute("unit"));
		mCurrency = rawHotlineData.getAttribute("currency");
		// The element's whole text content is parsed as the price, so text such as "0.14" gives
		// 0.14f, and non-numeric text throws NumberFormatException.
		mValue = Float.valueOf(rawHotlineData.getTextContent());
	}

	public CostType getCostType()
	{
		return mCostType;
	}

	public CostUnit getCostUnit()
	{
		return mCostUnit;
	}

	public String getCurrency()
	{
		return mCurrency;
	}

	public float getValue()
	{
		return mValue;
	}

	public String getCostString(Context ctx)
	{
		// Arguments are passed as value, currency symbol, unit label, so the placeholders in the
		// format resource must expect them in that order.
		return String.format(ctx.getResources().getString(R.string.hotline_cost_per_unit),
				mValue,
				CurrencyCode.getByCode(mCurrency).getSymbol(),
				ctx.getResources().getString(mCostUnit.getStrRes()));
	}
}
