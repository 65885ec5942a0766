package de.brilaro.cewe.prints;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import de.brilaro.cewe.cart.ProducerContext;
import de.brilaro.cewe.cart.XTCIProducer;
import de.brilaro.cewe.prints.model.Print;
import de.brilaro.cewe.prints.util.UtilPrint;
import de.brilaro.cewe.xtci.model.OrderPosition;
import de.brilaro.cewe.xtci.model.OrderPositionPart;
import de.brilaro.cewe.xtci.model.OrderPositionParts;

/**
 * Produces the order of a prints project: one position for each article (an instant print's format
 * id stands for its article), with one image part for
 * each print (its image file copied into the order, and the print's quantity).
 */
public class PrintsProducer implements XTCIProducer {

	@Override
	public List<OrderPosition> produce(ProducerContext ctx, int orderId) throws Exception {
		PrintsEditor editor = ((CWProjectAbstractPrints) ctx.getProject()).getEditor();
		List<OrderPosition> positions = new ArrayList<>();
		int partId = 0;
		for (Map.Entry<String, List<Print>> group : editor.groupByArticleId().entrySet()) {
			int articleId = UtilPrint.getArticleId(ctx.getProject().getCWResources(), group.getValue().get(0));
			OrderPosition position = new OrderPosition();
			position.setArtId(articleId);
			position.setParts(new OrderPositionParts());
			position.getParts().setParts(new ArrayList<>());
			int quantity = 0;
			for (Print print : group.getValue()) {
				File file = ctx.newFile(print.resource().get());
				OrderPositionPart part = new OrderPositionPart();
				part.setOrderPartId(++partId);
				part.setType("image");
				part.setArtId(articleId);
				part.setQuantity(print.quantity().get());
				part.setFilename(file.getName());
				part.setFilesize((int) file.length());
				position.getParts().getParts().add(part);
				quantity += print.quantity().get();
			}
			position.setQuantity(quantity);
			positions.add(position);
		}
		return positions;
	}

	@Override
	public List<OrderPosition> postProcessPositions(List<OrderPosition> orderPositions) throws Exception {
		return orderPositions;
	}
}
