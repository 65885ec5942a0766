/*
 * Feature toggle whose state is looked up through std.Features on every call.
 */
package de.brilaro.cewe.resources;

public enum FeaturesResources implements std.Features.Feature
{
	USE_WIZ_DB_LAYOUT_FILTER
			{
				@Override public boolean isActive()
				{
					return std.Features.isActive(this);
				}
			};

	public abstract boolean isActive();
}
