/*
 * Defines a filter variant by its id constant. getId returns ID, and the nested settings interface
 * fixes its filterId property to that same constant through @DefineString. getTemplates builds the
 * templates from that interface.
 */
package de.brilaro.athentech.welrano;

import com.brilaro.wdg.filter.Template;

import de.brilaro.property.DefineString;
import de.brilaro.property.PropertyRead;

import java.util.List;

public class WelraNoDefault extends WelraNoPro<WelraNoDefault.ESettingsWelraNoDefault> {


	public static final String ID = "perfectlycleardefault";


	@Override public List<Template<ESettingsWelraNoDefault>> getTemplates() {
		return Template.create(ESettingsWelraNoDefault.class);
	}

	@Override
	public String getId() {
		return ID;
	}

	public interface ESettingsWelraNoDefault extends SettingsWelraNoDefault {

		@Override
		@DefineString(ID)
		PropertyRead<String> filterId();

	}
}
