package de.brilaro.cewe.cart;

import de.brilaro.cewe.project.CWWorkspace;
import de.brilaro.cewe.xtci.XTCIService;
import de.brilaro.cewe.xtci.model.OrderDeclarationRequest;

/**
 * A {@link XTCIPostprocessor} provides a way to modify the order before it is delivered.
 */
public interface XTCIPostprocessor {

    /**
     * Modifies a order request eventually using the given {@link XTCIService} before it is declared.
     * @param svc   The service to use
     * @param workspace The workspace of the consumer
     * @param request   The generated request
     * @return  True, if something was actually modified, otherwise false.
     */
    boolean modifyDeclaration(XTCIService svc,CWWorkspace workspace, OrderDeclarationRequest request) throws Exception;
}
