package de.brilaro.property;

/**
 * Implemented by every proxy that {@link Properties} creates; gives the proxy's handler.
 */
interface AutoPropertiesProxy {
    Properties.RuntimeImplementation GetRuntime();
}
