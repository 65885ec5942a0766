/*
 * Builds the calendar style choices and their helpers for a style selection screen. getStyles
 * turns the DLP designs of an article's categories into ModelStyleCalendar entries, filtered and
 * ordered by a resource whitelist. renderCalendarStyle takes such a style, builds a temporary
 * CalendarEditor document in the given storage and renders its first group to a bitmap that fits
 * the requested box. The color-scheme and image-count helpers load a design collection by
 * designElementId. loadColorSchemes joins the collection's stylesheets with the colors read from a
 * raw XML resource.
 */
package de.brilaro.cewe.applib.calendar.ui.task.assistent

import android.content.Context
import android.graphics.Color
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.ViewGroup
import de.obberix.dlp.model.Design
import de.brilaro.android.sourcemanager.SM
import de.brilaro.cewe.applib.calendar.R
import de.brilaro.cewe.applib.core.AbsApplicationCewe
import de.brilaro.cewe.applib.core.databinding.StyleSelectionInfoBarTextBinding
import de.brilaro.cewe.applib.core.databinding.StyleSelectionInfoBarVerticalDividerBinding
import de.brilaro.cewe.calendar.CalendarEditor
import de.brilaro.cewe.calendar.DesignCollectionUtils
import de.brilaro.cewe.grendelppm.PreviewWidget
import de.brilaro.cewe.grendelppm.context.decoder.ImageInputDecoder
import de.brilaro.cewe.grendelppm.context.style.RenderMode
import de.brilaro.cewe.grendelppm.util.getPlaneBounds
import de.brilaro.cewe.grendelppm.widget.WidgetGroup
import de.brilaro.cewe.grendelppm.widget.WidgetProject
import de.brilaro.cewe.resources.dlp.DLCManager
import de.brilaro.cewe.svg_designs.collection.DesignVariant
import de.brilaro.cewe.wdyppm.v1.PlaneType
import de.brilaro.core.log.Log
import de.brilaro.core.math.UtilMath
import de.brilaro.xml.serializer.reflection.XMLHelper
import java.util.Calendar
import java.util.Date
import kotlin.math.roundToInt
import org.slf4j.LoggerFactory
import std.datasource.DataSource
import std.datasource.DataSourcePool
import std.datasource.VFS

object UtilStyleCalendar {

    /**
     * Style Whitelist
     * When the whitelist has an entry (e.g. the resource doesn't have the tag <item type="array" size="0"/>)
     * and the server mode is not Test, only designs whose designElementId is listed in the whitelist
     * will be shown.
     *
     * When there are multiple entries in the whitelist, these will be interpreted as orderly
     */
    @JvmStatic
    fun getStyles(context: Context, articleId: Int): MutableList<ModelStyleCalendar> {
        val res = AbsApplicationCewe.getCeweResources(context)

        // only show server mode whitelisted designs in prod environment, else show all designs
        val isNotStagingEnvironment = AbsApplicationCewe.getServerMode(context) == AbsApplicationCewe.ServerMode.Test
        // Every returned style gets the same locale and year, so the year is chosen once here.
        val locale = res.locale.toString()
        // Calendar.MONTH is zero-based, so 9 and above means October to December, when next year's
        // calendar is offered. For example, a call in November of one year yields the following
        // year.
        val year = Calendar.getInstance().let {
            if (it.get(Calendar.MONTH) >= 9) it.get(Calendar.YEAR) + 1 else it.get(Calendar.YEAR)
        }

        val designModel = res.articleProvider.getArticleById(articleId).type

        // Collects the designs of every category for this article type into one flat list, keeping
        // the category order.
        val designs = res.dlcManager.getDLP().getCategories(DLCManager.DLP.GetCategories(designModel)).flatMap { cat ->
            res.dlcManager.getDLP().getDesignsForCategory(DLCManager.DLP.GetDesignsForCategory(designModel, cat.id))
        }
        val designWhitelist = context.resources.getStringArray(R.array.style_whitelist_calendar)
        val selectableDesigns = mutableListOf<Design>()

        // In Test server mode every design passes. Otherwise an empty whitelist also lets
        // everything through, and a non-empty one keeps only the listed ids.
        designs.forEach { design ->
            if (isNotStagingEnvironment || designWhitelist.isEmpty() || designWhitelist.contains(
                    design.designElementId.toString()
                )
            ) {
                selectableDesigns.add(design)
            }
        }

        // Sorts by whitelist position. Ids not in the list get Int.MAX_VALUE and end up last, and
        // sortBy is stable, so those keep their original order among themselves.
        if (designWhitelist.isNotEmpty() && selectableDesigns.size > 1) {
            selectableDesigns.sortBy {
                designWhitelist.indexOf(it.designElementId.toString()).let { if (it != -1) it else Int.MAX_VALUE }
            }
        }

        val styles = selectableDesigns.map {
            ModelStyleCalendar(
                it,
                articleId,
                year.toInt(),
                locale
            )
        }

        return styles.toMutableList()
    }

    @JvmStatic
    fun renderCalendarStyle(
        context: Context,
        storage: DataSource,
        style: ModelStyleCalendar,
        maxWidth: Int,
        maxHeight: Int
    ): PreviewWidget.RenderResult {
        // The document title carries today's date in the device's short date format.
        val date = DateFormat.getDateFormat(context).format(Date())
        val title = context.getString(R.string.sc_created_at, date)
        val initialSettings = style.toCalendariumSettings(
            drawCopyright = context.resources.getBoolean(R.bool.calendar_has_copyright)
        )
        val tmpCE = CalendarEditor.create(
            AbsApplicationCewe.getCeweResources(context),
            style.articleId,
            title,
            initialSettings,
            storage
        )

        val doc = tmpCE.document

        // The pool combines the source manager's data source with the given storage and shares the
        // VFS cache, so the ImageInputDecoder can resolve images from either.
        val dsPool = DataSourcePool.create(SM.getDSP(), storage)
        dsPool.setCache(VFS.getCache())

        // narrow bounding box at the first group
        val group = doc.groups.first()
        val middleRect = group.getPlaneBounds(PlaneType.SinglePageCut)

        //render it
        val width = middleRect.rectWidth()
        val height = middleRect.rectHeight()
        // mind ratio
        val factor = UtilMath.fitInside(width, height, maxWidth.toDouble(), maxHeight.toDouble())

        val previewWidth = (width * factor).roundToInt()
        val previewHeight = (height * factor).roundToInt()
        LoggerFactory.getLogger(UtilStyleCalendar::class.java).debug("about to render {}", style)
        return PreviewWidget.renderWidget(
            context,
            previewWidth,
            previewHeight,
            WidgetProject(
                ImageInputDecoder(dsPool), RenderMode.Preview,
                WidgetGroup(group, middleRect)
            )
        )
    }

    @JvmStatic
    fun createInfoTextView(label: String? = null, root: ViewGroup) {
        // The binding is attached to root at once, so each call appends another text view.
        val vb = StyleSelectionInfoBarTextBinding.inflate(LayoutInflater.from(root.context), root, true)
        // With a null label the text from the layout stays.
        label?.let { vb.textView.text = it }
    }

    @JvmStatic
    fun createPremiumPriceInfoText(context: Context, priceText: String): String {
        return context.resources.getString(R.string.calendar_style_designer_additional_cost, priceText)

    }

    @JvmStatic
    fun createVerticalDivider(root: ViewGroup) {
        // Appends one divider view to root on each call.
        StyleSelectionInfoBarVerticalDividerBinding.inflate(LayoutInflater.from(root.context), root, true)
    }

    /**
     * Reads the color elements of the raw calendar_colors XML into a map keyed by their name
     * attribute. An element missing name, rgb or text is skipped. A repeated name overwrites the
     * earlier entry.
     */
    private fun getColorMapping(context: Context): Map<String, ColorMapping> {
        val doc = context.resources.openRawResource(R.raw.calendar_colors).use { XMLHelper.load(it) }

        val colorNodes = doc.getElementsByTagName("color")

        val designElementIdToData = mutableMapOf<String, ColorMapping>()

        for (i in 0 until colorNodes.length) {
            val colorNode = colorNodes.item(i) ?: continue
            val nameNode = colorNode.attributes.getNamedItem("name")
            val rgb = colorNode.attributes.getNamedItem("rgb")
            val text = colorNode.attributes.getNamedItem("text")
            if (nameNode != null && rgb != null && text != null) {
                // sortIndex is the element's position among all color elements, skipped ones
                // included, so gaps can occur and the file order becomes the display order.
                designElementIdToData.put(
                    nameNode.nodeValue,
                    ColorMapping(
                        title = nameNode.nodeValue,
                        rgb = rgb.nodeValue,
                        text = text.nodeValue,
                        sortIndex = i
                    )
                )
            }
        }
        return designElementIdToData
    }

    /**
     * The defaults are white background, black text and an index that sorts last.
     */
    class Data {
        var name: String? = null
        var bgColor = Color.WHITE
        var textColor = Color.BLACK
        var index = Int.MAX_VALUE
    }

    /**
     * Throws when the design collection cannot be loaded or built. Problems with a single sheet
     * are logged and that sheet is left out.
     */
    @JvmStatic
    @Throws(RuntimeException::class)
    fun loadColorSchemes(context: Context, designElementId: String): List<Data> {
        val res = AbsApplicationCewe.getCeweResources(context)
        val colorMapping = getColorMapping(context)


        val sheets = DesignCollectionUtils.loadOrBuildDesignCollection(
            res,
            designElementId.toInt()
        ).getOrThrow {
            RuntimeException("failed to load collection", it.asException())

        }.stylesheets

        val out = ArrayList<Data>()
        for (sheet in sheets) {
            try {
                // Sheets whose title has no entry in the color file are silently left out.
                val mapping = colorMapping[sheet.title] ?: continue
                val data = Data()
                data.name = sheet.fileName
                // Color.parseColor throws IllegalArgumentException on an unknown color string; the
                // catch below then drops only this sheet.
                data.bgColor = Color.parseColor(mapping.rgb)
                data.textColor = Color.parseColor(mapping.text)
                data.index = mapping.sortIndex
                out += data
            } catch (t: Throwable) {
                //XXX this may be a little bit too agressive here - or just allow the app to crash and fix the data
                Log.e(UtilStyleCalendar::class.java, t, "Skipping css sheet.")
            }
        }

        // Orders the schemes as they appear in the color file.
        out.sortBy { it.index }
        return out
    }

    /**
     * Returns the highest image placeholder count among the calendar-design alternatives of the
     * NORMAL variant, and never less than 1.
     */
    @JvmStatic
    fun maximumNumberOfImagesPerPage(context: Context, designElementId: String): Int {
        // Any failure, such as a non-numeric designElementId or a failed load, is logged and
        // answered with 1.
        try {
            val res = AbsApplicationCewe.getCeweResources(context)

            val coll = DesignCollectionUtils.loadOrBuildDesignCollection(res, designElementId.toInt()).get()
            val part = coll.getPartByVariant(DesignVariant.NORMAL).get()

            // Starting at 1 gives the floor: if no alternative is a calendar design, or all of
            // them have fewer placeholders, the result is 1.
            var maxNum = 1

            for (doc in part.alternatives) {
                if (doc.isCalendarDesign) {
                    if (doc.imagePlaceholderCount > maxNum) {
                        maxNum = doc.imagePlaceholderCount
                    }
                }
            }

            return maxNum

        } catch (t: Throwable) {
            Log.e(UtilStyleCalendar::class.java, t, "Unable to get number of images per page")
        }


        return 1
    }

    /**
     * One parsed color element. rgb and text are the strings handed to Color.parseColor.
     */
    private data class ColorMapping(
        val title: String,
        val rgb: String,
        val text: String,
        val sortIndex: Int
    )

}
