/*
 * A placeholder filter that leaves the bitmap untouched and only logs a warning naming its id each
 * time run is called. It accepts every pixel format.
 */
package com.brilaro.wdg.filter.effects;

import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.PixelFormat;
import com.brilaro.wdg.filter.FilterContext;
import com.brilaro.wdg.filter.FilterSettings;
import com.brilaro.wdg.filter.ImageFilter;
import com.brilaro.wdg.filter.Template;

import de.brilaro.property.DefineString;
import de.brilaro.property.PropertyRead;

import java.util.List;
import java.util.Set;

import org.slf4j.LoggerFactory;

/**
 * A no op filter can be used as a stub for filters without any actual instructions.
 */
public class NoOpFilter implements ImageFilter<NoOpFilter.SettingsNoOp> {

    /**
     * Reported by getId and in the warning, and set to "none" by the no-argument constructor.
     */
    private final String id;

    public NoOpFilter(String id) {
        this.id = id;
    }

    public NoOpFilter() {
        this("none");
    }

    @Override
    public List<Template<SettingsNoOp>> getTemplates() {
        return Template.create(SettingsNoOp.class);
    }

    @Override
    public void run(FilterContext context, IBitmap bitmap) {
        // Both context and bitmap are ignored here.
        LoggerFactory.getLogger(getClass()).warn("stub-filter for {}", id);
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public Set<PixelFormat> getSupportedFormats() {
        return PixelFormat.ALL;
    }

    @Override
    public int getVersion() {
        return 1;
    }

    /**
     * The settings filterId is fixed to "none" whatever id the constructor received.
     */
    public interface SettingsNoOp extends FilterSettings {
        @Override
        @DefineString("none")
        PropertyRead<String> filterId();
    }
}
