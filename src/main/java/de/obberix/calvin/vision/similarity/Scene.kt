/*
 * Pairs a list of values with a SceneId built from their media ids, through a factory that rejects
 * empty lists.
 */
package de.obberix.calvin.vision.similarity

import de.obberix.calvin.data.MediaId
import de.obberix.calvin.data.SceneId

data class Scene<T>(val id: SceneId, val values: List<T>) {
    companion object {
        internal fun <T> from(ids: List<MediaId>, values: List<T>): Scene<T> {
            // An empty list throws instead of producing a scene with no values.
            return if (values.isEmpty()) {
                throw IllegalArgumentException("Can't create scene from an empty list of values.")
            } else {
                val id = SceneId.from(ids)
                Scene(id, values)
            }
        }
    }
}
