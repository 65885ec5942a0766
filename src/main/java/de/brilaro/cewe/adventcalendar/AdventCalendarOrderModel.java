package de.brilaro.cewe.adventcalendar;

import de.brilaro.cewe.ordertxt.OrderTxTModelGenerator;

/**
 * A compile time marker type
 */
public interface AdventCalendarOrderModel extends OrderTxTModelGenerator {
}
