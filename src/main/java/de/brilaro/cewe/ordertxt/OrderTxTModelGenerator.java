/*
 * Contract for projects that yield one TxTDocument. OrderTxTProducer calls produceDocument with a
 * context, and OrderTxTConverter calls convertDocument with only the flag.
 */
package de.brilaro.cewe.ordertxt;

import de.brilaro.cewe.cart.ProducerContext;
import de.brilaro.cewe.ordertxt.model.TxTDocument;

public interface OrderTxTModelGenerator {

    public TxTDocument produceDocument(ProducerContext context, int customflag) throws Exception;

    public TxTDocument convertDocument(int customflag) throws Exception;
}
