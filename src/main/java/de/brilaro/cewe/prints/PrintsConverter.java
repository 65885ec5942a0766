package de.brilaro.cewe.prints;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import de.brilaro.cewe.cart.XTCIConverter;
import de.brilaro.cewe.prints.model.Print;
import de.brilaro.cewe.prints.util.UtilPrint;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.xtci.model.OrderPosition;
import de.brilaro.shoppingcart.Order;

/**
 * Turns a prints project into order positions: one position for each article (an instant print's
 * format id stands for its article), its quantity the number of prints of that article (each print
 * counted as often as its quantity).
 */
public class PrintsConverter implements XTCIConverter {

	@Override
	public List<OrderPosition> convert(CWProject<?> project, int orderId) throws Exception {
		PrintsEditor editor = ((CWProjectAbstractPrints) project).getEditor();
		List<OrderPosition> positions = new ArrayList<>();
		for (Map.Entry<String, List<Print>> group : editor.groupByArticleId().entrySet()) {
			int quantity = 0;
			for (Print print : group.getValue()) {
				quantity += print.quantity().get();
			}
			OrderPosition position = new OrderPosition();
			position.setArtId(UtilPrint.getArticleId(project.getCWResources(), group.getValue().get(0)));
			position.setQuantity(quantity);
			positions.add(position);
		}
		return positions;
	}

	/**
	 * Records each position's project as its own document, as the order text converter does: the
	 * calculation gives the project its shipping group by it.
	 */
	@Override
	public List<OrderPosition> postProcessPositions(List<OrderPosition> orderPositions, Map<String, String> protocolMetaData) throws Exception {
		if (protocolMetaData != null) {
			for (OrderPosition position : orderPositions) {
				if (position.getWdyOrderPayload() != null) {
					String contentId = ((Order) position.getWdyOrderPayload()).getContentId();
					protocolMetaData.put(contentId, contentId);
				}
			}
		}
		return orderPositions;
	}
}
