/*
 * Decides which entries the photo selection keeps. Directories pass, regular files pass only when
 * their MIME type is Image, and every other entry is rejected, including entries whose type lookup
 * fails.
 */
package de.brilaro.cewe.applib.core.states.photoselection

import std.datasource.DTO
import std.datasource.abstractions.dao.DTDisplayName
import std.datasource.abstractions.dao.DTEntryType
import std.datasource.abstractions.dao.DTId
import std.datasource.abstractions.dao.DTMimeType

class DTOPhotoSelectionFilter {
    companion object {
        fun allowed(dto: DTO): Boolean {
            val dtTypeResult = dto.get(DTEntryType::class.java)
            if (!dtTypeResult.hasErr()) {
                if (dtTypeResult.get() == DTEntryType.EntryType.Regular) {
                    return mimeType(dto) == DTMimeType.MimeType.Image
                }
            }

            // Reached when the type lookup failed too; a failed result is not allowed.
            if (!dtTypeResult.hasErr() && dtTypeResult.get() == DTEntryType.EntryType.Directory) {
                return true
            }

            return false
        }

        /**
         * Uses the stored MIME type when present; otherwise it guesses from the display name or,
         * without one, from the id's last segment. The id is read even when a name exists, since
         * the getOrDefault argument is evaluated before the call.
         */
        private fun mimeType(dto: DTO): DTMimeType.MimeType {
            val mimeTypeUnwrapResult = dto.get(DTMimeType::class.java)
            if (mimeTypeUnwrapResult.isOk) {
                return mimeTypeUnwrapResult.get()
            }

            // guess from the display name, falling back to the last id segment
            return DTMimeType.MimeType.guess(
                dto.get(DTDisplayName::class.java)
                    .getOrDefault(dto.get(DTId::class.java).get().lastSegment)
            )

        }
    }

}
