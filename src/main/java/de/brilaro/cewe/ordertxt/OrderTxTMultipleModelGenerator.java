/*
 * Same contract as OrderTxTModelGenerator, except that each method returns a list of documents,
 * and every document becomes its own order position.
 */
package de.brilaro.cewe.ordertxt;

import de.brilaro.cewe.cart.ProducerContext;
import de.brilaro.cewe.ordertxt.model.TxTDocument;

import java.util.List;

public interface OrderTxTMultipleModelGenerator {

    public List<TxTDocument> produceDocument(ProducerContext context, int customflag) throws Exception;

    public List<TxTDocument> convertDocument(int customflag) throws Exception;
}
