package de.brilaro.core.log;

import java.util.Map;

/**
 * Hook: supplies further debug information as key/value pairs.
 */
public interface IDebugInformationProvider
{
    /**
     * Implementations add their entries to the given map; the provider does not create or return
     * one.
     */
    public void pullDebugInformation(Map<String, String> debugData);
}
