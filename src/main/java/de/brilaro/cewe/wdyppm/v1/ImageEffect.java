/*
 * Holds a filter effect as an id plus a list of string properties for XML, next to the live
 * FilterSettings those strings describe. The marshalling hooks convert between them: beforeMarshal
 * turns the settings into strings, and unmarshalComplete rebuilds the settings from the strings
 * using the first template of the filter named by id. Most methods synchronize on the instance and
 * createCopy locks the source, and hash runs beforeMarshal first so it covers the current
 * settings.
 */
package de.brilaro.cewe.wdyppm.v1;

import com.brilaro.wdg.filter.FilterSettings;
import com.brilaro.wdg.filter.ImageFilterFactory;
import com.brilaro.wdg.filter.Template;

import de.brilaro.core.lang.HashCalculator;
import de.brilaro.core.lang.Hashable;
import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.ElementList;
import de.brilaro.xml.serializer.reflection.MarshalledObject;
import de.brilaro.xml.serializer.reflection.Root;
import de.brilaro.xml.serializer.reflection.UnmarshalledObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Represents the XML for the filter effect.
 */
@Root(name = "properties")
class ImageEffect implements MarshalledObject, UnmarshalledObject, Hashable, Serializable {
	/**
	 * Filter id, kept in step with the settings by setFilterSettings.
	 */
	@Attribute
	private String id;
	@ElementList(entry = "p")
	private List<InnerElementString> properties;

	/**
	 * Not serialized; rebuilt from the properties in unmarshalComplete.
	 */
	private transient FilterSettings mSettings;

	public ImageEffect() {

	}

	public FilterSettings getFilterSettings() {
		return mSettings;
	}

	/**
	 * If settings are null then also the {@link #getFilterId()} will yield null
	 */
	public synchronized void setFilterSettings(FilterSettings settings) {
		mSettings = settings;
		if (settings == null) {
			id = null;
		} else {
			id = settings.filterId().get();
		}
	}

	static ImageEffect createCopy(ImageEffect ie) {
		// Locks the source so id, settings and properties are copied from one consistent state.
		synchronized (ie) {
			ImageEffect clone = new ImageEffect();
			clone.id = ie.id;
			// A deep copy, as in Data.createCopy, so the two share no settings object.
			clone.mSettings = de.brilaro.property.Properties.mixedCopy(ie.mSettings);
			if (ie.properties != null) {
				clone.properties = new ArrayList<>(ie.properties.size());
				for (InnerElementString s : ie.properties) {
					// The list is rebuilt from each entry's clone, so the two lists are separate
					// objects.
					clone.properties.add(s.clone());
				}
			}

			return clone;
		}
	}

	public synchronized String getFilterId() {
		return id;
	}

	@Override
	public synchronized void beforeMarshal() {
		if (mSettings == null) {
			properties = null;
		} else {
			// Marshals against the first interface the settings class implements, so that
			// interface decides which values become strings.
			List<String> props = de.brilaro.property.Properties.marshal((Class) mSettings.getClass().getInterfaces()[0], mSettings);
			List<InnerElementString> tmp = new ArrayList<>(props.size());
			for (int i = 0; i < props.size(); i++) {
				tmp.add(new InnerElementString(props.get(i)));
			}

			properties = tmp;
		}

	}

	@Override
	public synchronized void unmarshalComplete() {

		if (properties == null) {
			mSettings = null;
			return;
		}
		List<String> props = new ArrayList<>(properties.size());
		for (int i = 0; i < properties.size(); i++) {
			props.add(properties.get(i).getValue());
		}

		// The filter's first template supplies the settings type used to decode the strings, so id
		// must name a known filter.
		Template template = (Template) ImageFilterFactory.getFilter(id).getTemplates().get(0);
		mSettings = (FilterSettings) de.brilaro.property.Properties.unmarshal(template.getSettings(), props);
	}

	@Override
	public synchronized void hash(HashCalculator calculator) {
		// Regenerates the properties from the current settings so the hash matches what would be
		// written; this also replaces the properties field.
		beforeMarshal();
		calculator.update(id);
		if (properties != null) {
			for (InnerElementString property : properties) {
				calculator.update(property);
			}
		}
	}
}
