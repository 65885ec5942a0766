/*
 * Produces XTCI order positions from a ProducerContext and an integer id, then post-processes the
 * resulting list.
 */
package de.brilaro.cewe.cart;

import de.brilaro.cewe.xtci.model.OrderPosition;

import java.util.List;

public interface XTCIProducer {
    List<OrderPosition> produce(ProducerContext ctx, int id) throws Exception;

    List<OrderPosition> postProcessPositions(List<OrderPosition> orderPositions) throws Exception;
}
