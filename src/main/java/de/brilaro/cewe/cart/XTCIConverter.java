package de.brilaro.cewe.cart;

import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.xtci.model.OrderPosition;

import java.util.List;
import java.util.Map;

/**
 * This interface is used to transform the provided CEWE {@link CWProject}s ordered within the cart
 * by the user.
 */
public interface XTCIConverter {

    /**
     * Converts the given {@link CWProject} to a CEWE based format.
     *
     * @param orderId The ID of the ordered chunk of articles the {@link CWProject} is part of.
     * @return A {@link List} of {@link OrderPosition}s representing the {@link CWProject} converted to the CEWE XTCI
     * conform format.
     * @throws Exception An error occurred during conversion.
     */
    List<OrderPosition> convert(CWProject<?> project, int orderId) throws Exception;

    /**
     * Post processes the supplied {@link List} of {@link OrderPosition}.
     *
     * @param orderPositions   The {@link List} of the as given {@link OrderPosition}s.
     * @param protocolMetaData Some flexible meta data store which can be used to write out some details about the post
     *                         processor.
     * @return The (modified) {@link List} of {@link OrderPosition}s.
     * @throws Exception An error occurred during postprocessing.
     */
    List<OrderPosition> postProcessPositions(List<OrderPosition> orderPositions, Map<String, String> protocolMetaData)
            throws Exception;
}
