package de.brilaro.cewe.cmp2;

import de.brilaro.core.json.JSONException;

/**
 * the CMPResponse factory takes a json string and returns the parsed result.
 * there must be some basic error checking, e.g. if the data is not null or so
 *
 * @param <T> the kind of result
 */

public interface CMPResponseFactory<T> {
    /**
     * Throwing JSONException is how invalid content is reported; the API maps it to
     * UNEXPECTED_JSON.
     */
    T instance(String json) throws JSONException;
}
