/*
 * A StoreLocation bound to the pickuppoint XML element, adding no members.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;

@Root(name = "pickuppoint")
public class PickupPointLocation extends StoreLocation implements Serializable {

}
