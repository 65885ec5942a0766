/*
 * Maps a FeaturesOnlineAssets feature to an icon and text resource pair; ViewKey skips the feature
 * when the result is null.
 */
package de.brilaro.cewe.applib.core.ui.task.assistent;

import de.brilaro.ds.onlineassets.FeaturesOnlineAssets;

public interface IFeatureDescriptionProvider {
	class FeatureDescription {
		public int textRes;
		public int iconRes;

		public FeatureDescription(int iconRes, int textRes) {
			this.iconRes = iconRes;
			this.textRes = textRes;
		}

	}

	FeatureDescription getFeatureDescription(FeaturesOnlineAssets boolFeature);
}
