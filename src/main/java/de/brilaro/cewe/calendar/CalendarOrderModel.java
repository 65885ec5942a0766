/*
 * Marker type for calendar order models, adding nothing to OrderTxTModelGenerator.
 */
package de.brilaro.cewe.calendar;

import de.brilaro.cewe.ordertxt.OrderTxTModelGenerator;

public interface CalendarOrderModel extends OrderTxTModelGenerator {
}
