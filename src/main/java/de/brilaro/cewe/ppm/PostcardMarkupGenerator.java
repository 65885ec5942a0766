package de.brilaro.cewe.ppm;

import com.brilaro.wdg.FontStyle;
import com.brilaro.wdg.ITypeface;
import com.brilaro.wdg.skia.SkiaGraphics;

import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.resources.address_layouts.xml.AddressFieldMappings;
import de.brilaro.cewe.resources.address_layouts.xml.Field;
import de.brilaro.cewe.resources.address_layouts.xml.Layout;
import de.brilaro.cewe.resources.provider.addresslayoutprovider.AddressLayoutProvider;
import de.brilaro.cewe.resources.provider.addresslayoutprovider.AddressType;
import de.brilaro.cewe.wdyppm.v1.Address;
import de.brilaro.cewe.wdyppm.v1.AreaHtmlWithAddress;
import de.brilaro.cewe.wdyppm.v1.IHtmlTextEditorPPM;
import de.brilaro.core.i18n.CountryCode;
import de.brilaro.core.lang.NotYetImplementedException;
import de.brilaro.core.log.Log;
import de.brilaro.html.BlockElement;
import de.brilaro.html.Unit;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Erstellt und setzt das Standard Markup für das Format-Text-Element einer Postkarte.
 */
public class PostcardMarkupGenerator implements AreaHtmlWithAddress.AddressMarkupGenerator {
	/**
	 * Schriftgröße in Punkt
	 */
	public static final float FPC_52_ADR_FONT_SIZE = 8.25f;
	/**
	 * Schriftart Arial Standard
	 */
	public static final ITypeface DEFAULT_SETTINGS_POSTCARD_FONT = SkiaGraphics.getInstance()
	                                                                           .getFontManager()
	                                                                           .getFontFamily("Arial")
	                                                                           .getTypeface(FontStyle.Weight.NORMAL_WEIGHT, FontStyle.Slant.UPRIGHT_SLANT);

	/**
	 * Farbe Schwarz
	 */
	public static final int DEFAULT_SETTINGS_POSTCARD_COLOR = 0xFF000000;

	private CWResources resources;
	private Locale locale;

	/**
	 * Without a locale, resources.getLocale() is used at format time, so the formatted address
	 * follows later locale changes.
	 */
	private PostcardMarkupGenerator(CWResources resources, Locale locale) {
		this.resources = resources;
		this.locale = locale;
	}

	public static PostcardMarkupGenerator getPostcardMarkup(CWResources resources, Locale locale) {
		return new PostcardMarkupGenerator(resources, locale);
	}

	public static PostcardMarkupGenerator getPostcardMarkup(CWResources resources) {
		return new PostcardMarkupGenerator(resources, null);
	}


	@Override
	public void generateAndSetMarkup(AreaHtmlWithAddress area) {
		// Replaces the area's markup with the formatted address in 8.25 pt black Arial, top-left
		// aligned, then invalidates it so it is laid out again.
		String addressstring = formatAddressByLocale(area.getAddress());
		IHtmlTextEditorPPM markup = IHtmlTextEditorPPM.editHTML(area);
		markup.setText(addressstring);
		markup.setTextSize(FPC_52_ADR_FONT_SIZE, Unit.POINT);
		markup.setColor(DEFAULT_SETTINGS_POSTCARD_COLOR);
		markup.setFont(DEFAULT_SETTINGS_POSTCARD_FONT);
		markup.setAlignment(BlockElement.InlineElementLayouter.Mode.TOP_LEFT);
		markup.invalidate();
	}

	/**
	 * Erstellt den Adressblock gemäß der gewählten Locale in this.locale. Falls this.locale null ist,
	 * werden die Landesparameter aus der AppLocale genutzt.
	 * <p>
	 * TODO Sollen wir im Notfall die Adresse mit der Standardadresse formatieren?
	 * <p>
	 * Die Felder und Zeilen für den Adressblock werden vom CWAddress LayoutProvider abgefragt.
	 */
	private String formatAddressByLocale(Address address) {
		Locale localelayout = locale;
		if(localelayout == null) {
			localelayout = resources.getLocale();
		}

		//finde den LayoutType:
		AddressType layouttype = AddressType.POSTCARD_PRIVATE;
		// Any layout value other than "company", including null, uses the private postcard layout.
		if (address.getLayout() != null && address.getLayout().equals("company")) {
			layouttype = AddressType.POSTCARD_COMPANY;
		}

		Layout layout = null;
		AddressLayoutProvider addrLayoutProvider = resources.getAddressLayoutProvider();
		try {
			// The layout is looked up by address type, country of the layout locale, and the
			// service provider's key account.
			layout = addrLayoutProvider.getAddressLayout(layouttype.getId(), localelayout.getCountry(),
					resources.getServiceProvider().getKeyaccount());


		} catch(InterruptedException e) {
			// Restores the interrupt flag and returns an empty address instead of failing.
			Thread.currentThread().interrupt();
			return "";
		} catch(Exception e) {
			throw new RuntimeException(e);
		}

		StringBuilder sb = new StringBuilder();
		if (layout != null) {
			layout.getRows().size();
			for (Layout.Row row : layout.getRows()) {
				if (sb.length() != 0) {
					sb.append("\n");
				}
				String rowString = "";
				for (Field f : row.getFields()) {
					if (!rowString.isEmpty()) {
						rowString += " ";
					}
					// Fields always use the resources locale, not this.locale, so the country name
					// is translated into that language.
					String fieldValue = getValueForField(f, address, resources.getLocale());
					// Empty fields are skipped, but the separating space has already been added,
					// so a skipped field can leave a trailing or doubled space.
					if (fieldValue == null || fieldValue.trim().isEmpty()) {
						continue;
					}
					rowString += fieldValue;
				}
				// Rows that are entirely blank are left out, so no empty line appears for them.
				if (!rowString.trim().isEmpty()) {
					sb.append(rowString);
				}
			}

		} else {
			//no layout found? construct address

			boolean hascitypart = address.getCityPart() != null && address.getCityPart().trim().length() > 0;
			String countryiso = address.getIsoCountry();  //TODO für welche Länder kann der iso code fehlen?


			if (address.getSalutation() != null) {
				sb.append(address.getSalutation());
				sb.append(" ");
				//TODO bei sehr langen Anreden nach dem ersten Wort umbrechen
				if (!hascitypart) {
					sb.append("\n");
				}
			}
			if (address.getFirstname() != null && address.getFirstname().length() > 0) {
				sb.append(address.getFirstname());
				sb.append(" ");
			}
			// Last name, street, zip and city are appended without null checks, so a null value
			// appears as the text "null".
			sb.append(address.getLastname());
			sb.append("\n");

			if (address.getCompany() != null && address.getCompany().trim().length() > 0) {
				sb.append(address.getCompany());
				sb.append("\n");
			}
			//personal address
			sb.append(address.getStreet());
			// House numbers are only added for BR; for other countries they are not part of this
			// fallback.
			if (countryiso != null && countryiso.equals("BR")) {
				sb.append(" ");
				sb.append(address.getHouse_no());
			}
			sb.append("\n");
			if (hascitypart) {
				sb.append(address.getCityPart());
				sb.append("\n");
			}
			// GB puts the city before the zip; other countries put the zip first, and BR appends
			// the state.
			if (countryiso != null && countryiso.equals("GB")) {
				sb.append(address.getCity());
				sb.append(" ");
				sb.append(address.getZip());
				sb.append("\n");
			} else {
				sb.append(address.getZip());
				sb.append(" ");
				sb.append(address.getCity());

				if (countryiso != null && countryiso.equals("BR")) {
					sb.append(" ");
					sb.append(address.getStateProvince());
				}
				sb.append("\n");
			}
			if (countryiso != null) {
				//search country by iso code
				CountryCode cc = CountryCode.getByCode(address.getIsoCountry());
				if (cc != null) {
					sb.append(resources.getTranslationProvider().translateToNative(cc, localelayout));
				} else {
					Logger l = LoggerFactory.getLogger(getClass()); //evtl. in Log auslagern
					l.warn("unkown isocode {}", address.getIsoCountry());
					sb.append(address.getCountry()); //use country name instead isocode
				}
			} else {
				sb.append(address.getCountry());
			}
		}

		return sb.toString();
	}


	/**
	 * Mappt Layout.Field auf ein Address Feld und aktuelle Locale.
	 *
	 * @param f       Feld
	 * @param address Model für Address Daten in aktueller Locale
	 * @param locale  Locale für die Übersetzung des Landes
	 * @return Stringwert für das Feld oder ""
	 */
	private String getValueForField(Field f, Address address, Locale locale) {

		// "country" is handled specially so it can be translated; every other field goes through
		// the field mapping.
		if (f.getName().equals("country")) {
			//repecting current locale  ISO country code necessary
			if (address.getIsoCountry() != null) {
				//search country by iso code
				CountryCode cc = CountryCode.getByCode(address.getIsoCountry());
				if (cc != null) {
					return resources.getTranslationProvider().translateToNative(cc, locale);
				} else {
					Logger l = LoggerFactory.getLogger(getClass()); //evtl. in Log auslagern
					l.warn("unkown isocode {}", address.getIsoCountry());
					return address.getCountry(); //use country name instead isocode
				}
			} else {
				return address.getCountry();
			}
		}

		AddressFieldMappings.Mapping mapping = AddressFieldMappings.get().getMappingByLayoutField(f.getName());
		try {
			if (mapping != null && mapping.ppmAccessor != null) {
				// Assumes the accessor returns a String; any other type throws ClassCastException.
				String value = (String) mapping.ppmAccessor.get(address);
				return value;
			} else {
				// A field with no mapping is logged and produces an empty string, so the row still
				// gets built.
				Log.e(getClass(), "No accessor for field " + f.getName(), new
						NotYetImplementedException());
			}
			return "";
		} catch(IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
