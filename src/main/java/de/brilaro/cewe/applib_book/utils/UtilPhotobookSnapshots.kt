/*
 * Keeps a named snapshot of a book project's version history and can later check it or go back to
 * it, using the WIZ store behind the project's data. Each snapshot call locks on the project
 * object, casts project.data to WIZDataSource (a ClassCastException if it is another kind), and
 * reads the commit list of "master". createWizTag tags the first listed commit, canRevertToWizTag
 * checks whether that tag lies on the first-parent chain behind the first commit, and
 * revertToWizTag moves master's head back to the tagged commit. _dumpHash only logs hash codes of
 * the project tree at debug level.
 */
package de.brilaro.cewe.applib_book.utils

import com.brilaro.wiz.connector.datasource.WIZDataSource
import com.brilaro.wiz.root.Tag

import de.brilaro.cewe.book.CWProjectBook

import java.io.IOException

import org.slf4j.LoggerFactory

object UtilPhotobookSnapshots {


    /**
     * Carries the missing tag, and uses its enum name as the exception message.
     */
    class TagNotFoundException(var wizTag: WizTag) : Exception(wizTag.name) {

    }


    enum class WizTag {
        AutogeneratorUndo
    }


    @Throws(IOException::class)
    fun createWizTag(
        project: CWProjectBook,
        wizTag: WizTag
    ) {
        synchronized(project) {
            val wiz = (project.data as WIZDataSource).wiz
            val name = wizTag.name
            // first() throws NoSuchElementException when master has no commits, so no tag is
            // written.
            val commits = wiz.getCommits("master")
            wiz.setTag(name, commits.first().hash, "{}")
        }
    }


    @Throws(IOException::class)
    fun canRevertToWizTag(
        project: CWProjectBook,
        wizTag: WizTag
    ): Boolean {
        synchronized(project) {
            val wiz = (project.data as WIZDataSource).wiz
            val tag: Tag? = wiz.getTag(wizTag.name)
            if (tag == null) {
                return false
            } else {
                val commits = wiz.getCommits("master")
                // walk back along the first-parent chain, starting at the parent of the newest commit
                var current = commits.firstOrNull()?.let { it.commit.parents.firstOrNull() }
                while (current != null) {
                    if (tag.commit == current) {
                        return true
                    }
                    // Only first parents are followed, and the walk stops when a hash is not in
                    // the list, so a tag reachable only through a second parent gives false.
                    current = commits.find { it.hash == current }?.let { it.commit?.parents?.firstOrNull() }
                }
                return false
            }
        }

    }


    @Throws(TagNotFoundException::class, IOException::class)
    fun revertToWizTag(
        project: CWProjectBook,
        wizTag: WizTag
    ) {
        synchronized(project) {
            val wiz = (project.data as WIZDataSource).wiz
            val tag = wiz.getTag(wizTag.name)

            if (tag == null) {
                throw TagNotFoundException(wizTag)
            }

            // The tag is left in place, so the same snapshot can be restored again.
            wiz.setHead("master", tag.commit)
        }

    }

    /**
     * Not synchronized on the project, and it reads project.model.get() anew for each line.
     */
    @JvmStatic
    fun _dumpHash(project: CWProjectBook) {
        val log = LoggerFactory.getLogger(UtilPhotobookSnapshots::class.java)
        val b = StringBuilder()
        b.append("ProjectHash: " + project.hashCode())
        b.append('\n')
        b.append("ModelHash: " + project.model.get().hashCode())
        b.append('\n')
        b.append("GroupsHash: " + project.model.get().groups.hashCode())
        b.append('\n')
        for (group in project.model.get().groups) {
            b.append("-------------")
            b.append('\n')
            b.append("Group: " + group.id + " " + group.hashCode())
            b.append('\n')
            for (area in group.sortedAreas) {
                b.append("Area: " + area.id + " " + area.hashCode() + " " + area.markers.hashCode())
                b.append('\n')
            }
        }
        log.debug(b.toString())
    }


}
