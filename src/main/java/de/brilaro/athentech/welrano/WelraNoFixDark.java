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

public class WelraNoFixDark extends WelraNoPro<WelraNoFixDark.ESettingsWelraNoFixDark> {

	public static final String ID = "perfectlyclearfixdark";

	@Override public List<Template<ESettingsWelraNoFixDark>> getTemplates() {
		return Template.create(ESettingsWelraNoFixDark.class);
	}

	@Override
	public String getId() {
		return ID;
	}

	public interface ESettingsWelraNoFixDark extends SettingsWelraNoFixDark {

		@Override
		@DefineString(ID)
		PropertyRead<String> filterId();

	}
}
