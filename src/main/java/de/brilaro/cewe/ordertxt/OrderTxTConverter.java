/*
 * Converts a project into order positions through whichever generator abstraction the project
 * offers. The single-document generator is checked first and gives a one-element list. Otherwise
 * the multi-document generator gives one position per document, in its order. A project with
 * neither throws RuntimeException. postProcessPositions records the content ids of positions that
 * carry an Order payload.
 */
package de.brilaro.cewe.ordertxt;

import de.brilaro.cewe.cart.XTCIConverter;
import de.brilaro.cewe.ordertxt.model.TxTDocument;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.xtci.model.OrderPosition;
import de.brilaro.shoppingcart.Order;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OrderTxTConverter implements XTCIConverter {
    @Override
    public List<OrderPosition> convert(CWProject<?> project, int i) throws Exception {
        // If a project offers both abstractions, the single-document one wins.
        if (project.getAbstraction(OrderTxTModelGenerator.class).isPresent()) {
            OrderTxTModelGenerator gen = project.getAbstraction(OrderTxTModelGenerator.class).get();
            List<OrderPosition> resultList = new ArrayList<>();
            // Uses asOrderPositionCalculation, while OrderTxTProducer uses asOrderPosition.
            resultList.add(gen.convertDocument(i).asOrderPositionCalculation());

            return resultList;
        }

        if (project.getAbstraction(OrderTxTMultipleModelGenerator.class).isPresent()) {
            OrderTxTMultipleModelGenerator gen = project.getAbstraction(OrderTxTMultipleModelGenerator.class).get();
            List<OrderPosition> resultList = new ArrayList<>();
            List<TxTDocument> txtDocuments = gen.convertDocument(i);
            for (TxTDocument doc : txtDocuments) {
                resultList.add(doc.asOrderPositionCalculation());
            }

            return resultList;
        }

        throw new RuntimeException("the projectmanager " + project + " does not support any known abstraction for xtci");
    }

    @Override
    public List<OrderPosition> postProcessPositions(List<OrderPosition> positions, Map<String, String> usedContent) throws Exception {
        // A null map skips recording, and the list comes back unchanged either way. Each id is
        // stored as both key and value, so duplicates collapse to one entry. A payload of another
        // type than Order throws ClassCastException.
        if (usedContent != null) {
            for (OrderPosition position : positions) {
                if (position.getWdyOrderPayload() != null) {
                    usedContent.put(((Order) position.getWdyOrderPayload()).getContentId(), ((Order) position.getWdyOrderPayload()).getContentId());
                }
            }
        }
        return positions;
    }
}
