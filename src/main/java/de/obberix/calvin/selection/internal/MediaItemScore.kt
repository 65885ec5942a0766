package de.obberix.calvin.selection.internal

import de.obberix.calvin.data.MediaItem
import de.obberix.calvin.data.getFaceCaptureQuality

/**
 * Compute the score of a [MediaItem]:
 *
 * 1. For a photo with person, score will be the [getFaceCaptureQuality] of the best captured face.
 *
 * 2. For a photo without person, score will be AestheticsScore.
 */
internal fun MediaItem.score(): Float {
   // Items without vision attributes score 0 even when they are favourites or rated, because this
   // return comes first.
   val attributes = visionAttributes ?: return 0f
   val faces = attributes.faces

   // we want to get the maximized weight for a media anyhow if the media is favorite
   if (metadata.favorite) {
      return 1.0F
   }

   // Ratings 4 and 5 override all computed scores; rating -1 forces the lowest score.
   return when (metadata.rating) {
      // score greater than 0.995
      4 -> 0.998f
      5 -> 1.0f
      -1 -> 0.0f
      else -> {
         // compute score for media without any detected faces
         val hasFaces = faces?.isEmpty() != false
         if (hasFaces) {
            return attributes.aestheticsScore ?: 0.0F
         }
         // compute the score for a photo with persons
         // - aesthetics score will be used for tie breaking
         val faceCaptureQuality = faces.getFaceCaptureQuality()
         // weights for face capture quality and aesthetics score
         val w1 = 0.8F
         val w2 = 0.2F
         val aestheticsScore = attributes.aestheticsScore ?: faceCaptureQuality

         // For example, a face quality of 0.9 and an aesthetics score of 0.5 give 0.8*0.9 +
         // 0.2*0.5 = 0.82.
         return w1 * faceCaptureQuality + w2 * aestheticsScore
      }
   }
}
