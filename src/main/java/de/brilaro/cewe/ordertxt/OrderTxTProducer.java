/*
 * Produces order positions for a project from a ProducerContext. It picks the single-document
 * generator first and the multi-document one second, and throws RuntimeException if neither is
 * present. On the single path, a missing production density is filled in from the construction
 * manuals when the model is a ProjectDocument. It then produces the document, attaches the project
 * thumbnail and returns one position. The multi path leaves density to the generator and returns
 * one position per document. postProcessPositions returns its input untouched.
 */
package de.brilaro.cewe.ordertxt;

import de.brilaro.cewe.cart.ProducerContext;
import de.brilaro.cewe.cart.XTCIProducer;
import de.brilaro.cewe.ordertxt.model.TxTDocument;
import de.brilaro.cewe.ppm.WDYPPM2OrderTxT;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.cewe.xtci.model.OrderPosition;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.LoggerFactory;

public class OrderTxTProducer implements XTCIProducer {
    @Override
    public List<OrderPosition> produce(ProducerContext context, int i) throws Exception {
        CWProject<?> project = context.getProject();


        if (project.getAbstraction(OrderTxTModelGenerator.class).isPresent()) {
            OrderTxTModelGenerator gen = project.getAbstraction(OrderTxTModelGenerator.class).get();
            // Density is derived only when the context has none yet, and it is set before
            // produceDocument runs, so the generator sees it through the same context.
            if (context.getProductionDensity() == null) {
                Object pm = context.getProject().getModel().get();
                if (pm instanceof ProjectDocument) {
                    ProjectDocument projectModel = (ProjectDocument) context.getProject().getModel().get();
                    // The density is looked up by the project's article id.
                    context.setProductionDensity(context.getCWResources().getConstructionManualsProvider().getProductionDensity(projectModel.getArticleIdAsInt()));
                } else {
                    // other projects, must set by them implementation
                    org.slf4j.LoggerFactory.getLogger(getClass()).warn("cannot derive a ProductionDensity in the current context. Must be set by {}", gen);
                }
            }

            List<OrderPosition> resultList = new ArrayList<>();
            TxTDocument doc = gen.produceDocument(context, i);
            // The thumbnail goes onto the document after it is produced and before it becomes a
            // position.
            WDYPPM2OrderTxT.setProjectThumbnail(doc, context);
            resultList.add(doc.asOrderPosition());
            return resultList;
        }

        if (project.getAbstraction(OrderTxTMultipleModelGenerator.class).isPresent()) {
            OrderTxTMultipleModelGenerator gen = project.getAbstraction(OrderTxTMultipleModelGenerator.class).get();
            // This warning is logged on every call down the multi path, whatever the context
            // already holds.
            org.slf4j.LoggerFactory.getLogger(getClass()).warn("cannot derive a ProductionDensity in the current context. Must be set by {}", gen);
            // so the generator implementation must determine ProductionDensity from its models
            List<OrderPosition> resultList = new ArrayList<>();
            List<TxTDocument> txtDocuments = gen.produceDocument(context, i);
            for (TxTDocument doc : txtDocuments) {
                resultList.add(doc.asOrderPosition());
            }
            return resultList;
        }

        throw new RuntimeException("the projectmanager " + context.getProject() + " does not support any known abstraction for xtci");
    }

    @Override
    public List<OrderPosition> postProcessPositions(List<OrderPosition> orderPositions) throws Exception {
        return orderPositions;
    }
}
