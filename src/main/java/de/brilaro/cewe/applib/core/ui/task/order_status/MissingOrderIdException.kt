package de.brilaro.cewe.applib.core.ui.task.order_status

/**
 * Exception is thrown if orderId is missing and try to load order info with no order id.
 */
class MissingOrderIdException() : IllegalStateException("OrderId not available")
