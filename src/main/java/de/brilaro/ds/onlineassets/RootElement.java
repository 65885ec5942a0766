/*
 * Design element that parses exactly like DesignElement and adds no members.
 */
package de.brilaro.ds.onlineassets;

import de.brilaro.core.json.JSONObject;

public class RootElement extends DesignElement {

    public RootElement(JSONObject jo) {
        super(jo);
    }

}
