/*
 * Defines access to the loaded photobook project: the project itself, derived BookInfo, fresh
 * document copies and editors. Two mutators refresh that data and then notify Signals listeners.
 * BookInfo implements Parcelable so it can be written into and rebuilt from an Android Parcel.
 */
package de.brilaro.cewe.applib_book.overview.model

import android.os.Parcel
import android.os.Parcelable
import de.brilaro.cewe.book.BookEditor
import de.brilaro.cewe.book.CWProjectBook
import de.brilaro.cewe.book.ProjectDocumentBook
import de.brilaro.cewe.resources.ArticleCategory

interface ProjectProvider {

    val signals: Signals

    val project: CWProjectBook

    val bookInfo: BookInfo

    val projectId: String

    val documentCopy: ProjectDocumentBook

    @get:Throws(InterruptedException::class)
    val bookEditor: BookEditor

    /**
     * Call after the current project was edited, so bookInfo is refreshed and listeners are
     * notified.
     */
    fun projectModified()

    /**
     * Loads a different project by id, then refreshes and notifies like projectModified.
     */
    fun projectChanged(newProjectId: String)

    interface Signals {
        fun didUpdate(provider: ProjectProvider)
    }

    data class BookInfo(
            val articleNumber: Int,
            val articleCategory: ArticleCategory,
            val isHardCover: Boolean,
            val isLayflat: Boolean,
            val canAddPages: Boolean,
            val canRemovePages: Boolean,
            val pagePacketSize: Int,
            val hasUserModifications: Boolean,
            val hasUndoSnapshots: Boolean
    ) : Parcelable {
        override fun describeContents(): Int = 0

        /**
         * The write order must match the read order in createFromParcel exactly. Booleans are
         * written as 1 or 0, and the category is written by enum name.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(articleNumber)
            dest.writeString(articleCategory.name)
            dest.writeInt(if (isHardCover) 1 else 0)
            dest.writeInt(if (isLayflat) 1 else 0)
            dest.writeInt(if (canAddPages) 1 else 0)
            dest.writeInt(if (canRemovePages) 1 else 0)
            dest.writeInt(pagePacketSize)
            dest.writeInt(if (hasUserModifications) 1 else 0)
            dest.writeInt(if (hasUndoSnapshots) 1 else 0)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<BookInfo> = object : Parcelable.Creator<BookInfo> {
                override fun createFromParcel(source: Parcel): BookInfo {
                    return BookInfo(
                            source.readInt(),
                            source.readString().run { ArticleCategory.valueOf(this) },
                            source.readInt() != 0,
                            source.readInt() != 0,
                            source.readInt() != 0,
                            source.readInt() != 0,
                            source.readInt(),
                            source.readInt() != 0,
                            source.readInt() != 0
                    )
                }

                // Returns an array of the requested size with every slot null.
                override fun newArray(size: Int): Array<BookInfo?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
