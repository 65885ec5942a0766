package de.brilaro.cewe.event_box

import de.brilaro.cewe.cart.ProducerContext
import de.brilaro.cewe.ordertxt.OrderTxTModelGenerator
import de.brilaro.cewe.ordertxt.model.TxTDocument
import de.brilaro.cewe.ordertxt.model.TxTPage
import de.brilaro.cewe.ppm.WDYPPM2OrderTxT
import de.brilaro.cewe.wdyppm.v1.Group

class EventBoxOrderTxt(var mDocument: ProjectDocumentEventBox) : OrderTxTModelGenerator {

    /**
     * Builds an empty placeholder page for each group, with no content taken from the group.
     */
    override fun convertDocument(quantity: Int): TxTDocument {
        // create TXT document
        val document = TxTDocument()
        // set article id
        document.articleId = mDocument.articleIdAsInt
        // set quantity
        document.quantity = quantity
        // create a default page per group
        val pages = mDocument.groups.map {
            TxTPage()
        }

        // When there are no groups, the pages and the page count keep the defaults of TxTDocument.
        if (pages.isNotEmpty()) {
            document.pages = pages
            document.setPageCount(pages.size)
        }

        return document
    }

    /**
     * Unlike convertDocument, each group is rendered into its page, numbered from 1 in the order
     * of the groups.
     */
    @Throws(java.lang.Exception::class)
    override fun produceDocument(context: ProducerContext, quantity: Int): TxTDocument {
        // create TXT document
        val document = TxTDocument()
        // set article id
        document.articleId = mDocument.articleIdAsInt
        // set quantity
        document.quantity = quantity

        // create one page per group
        val pages = mDocument.groups.mapIndexed { index: Int, group: Group ->
            EventBoxPPM2OrderTxt().convertEventBoxPage(context, group, index + 1)
        }

        if (pages.isNotEmpty()) {
            document.pages = pages
            document.setPageCount(pages.size)
        }

        // set the project meta file
        WDYPPM2OrderTxT.setProjectMetaFile(document, context)

        return document
    }
}
