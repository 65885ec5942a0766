/*
 * Stores and reads vision attributes per media id through the generated queries. The AI result,
 * feature print, labels and faces live in four tables. insert writes whichever parts are present,
 * and find reads all four back and merges them into one VisionAttributes. Each of these, and
 * deleteAll, runs in a single transaction. Feature prints pass through the column adapter given at
 * construction.
 */
package de.obberix.calvin.internal

import com.squareup.sqldelight.db.SqlDriver
import de.obberix.calvin.VisionDataStore
import de.obberix.calvin.data.Face
import de.obberix.calvin.data.FeaturePrint
import de.obberix.calvin.data.Label
import de.obberix.calvin.data.MediaId
import de.obberix.calvin.data.VisionAttributes

internal open class VisionDataStoreImpl(
    sqlDriver: SqlDriver
) : VisionDataStore {

    /**
     * createAdapter supplies the conversion between FeaturePrint values and the byte column used
     * by the feature print table.
     */
    private val database = VisionDatabase(sqlDriver, createAdapter())

    private val queries: VisionDatabaseQueries
        get() {
            return database.visionDatabaseQueries
        }

    override fun find(id: MediaId): VisionAttributes? {
        // Assigned inside the transaction lambda. It stays null when no table has data for the id.
        var attributes: VisionAttributes? = null
        database.transaction {

            val aiResult = queries.findAiResult(id.value)
                .executeAsOneOrNull()

            val featurePrint = queries.findFeaturePrint(id.value, FEATURE_PRINT_MAPPER)
                .executeAsOneOrNull()

            val faces = queries.findFaces(id.value, FACE_MAPPER)
                .executeAsList()

            val labels = queries.findLabels(id.value, LABEL_MAPPER)
                .executeAsList()

            // An id with no rows anywhere yields null rather than an empty object. With only
            // labels found, the result has null aesthetics fields, a null feature print and an
            // empty faces list.
            if (hasResult(aiResult, featurePrint, faces, labels)) {
                attributes = VisionAttributes(
                    aestheticsScore = aiResult?.aestheticsScore,
                    aestheticsAttributes = aiResult?.toAadbAttributes(),
                    convenienceClassification = aiResult?.toConvenienceAttributes(),
                    featurePrint = featurePrint,
                    faces = faces,
                    labels = labels
                )
            }
        }
        return attributes
    }

    override fun insert(id: MediaId, value: VisionAttributes) {
        database.transaction {
            // Writes nothing unless the aesthetics score, convenience classification and
            // aesthetics attributes are all non-null.
            queries.insertOrReplaceAiResult(id.value, value)
            value.featurePrint?.let {
                queries.insertOrReplaceFeaturePrint(id.value, it)
            }
            // A null list is skipped and an empty list writes nothing. Each label and face is
            // written with its own statement.
            value.labels?.let { list ->
                list.forEach {
                    queries.insertOrReplaceLabel(id.value, it)
                }
            }
            value.faces?.let { list ->
                list.forEach {
                    queries.insertOrReplaceFace(id.value, it)
                }
            }
        }
    }

    /**
     * Empties all four tables inside one transaction, so a later find for any id returns null.
     */
    override fun deleteAll() =
        database.transaction {
            queries.deleteAllAiResults()
            queries.deleteAllFaces()
            queries.deleteAllLabels()
            queries.deleteAllFeaturePrints()
        }

    /**
     * True as soon as any single lookup found data.
     */
    private fun hasResult(
        aiResult: AiEntry?,
        featurePrint: FeaturePrint?,
        faces: List<Face>,
        labels: List<Label>
    ): Boolean =
        aiResult != null ||
                featurePrint != null ||
                faces.isNotEmpty() ||
                labels.isNotEmpty()

    companion object
}
