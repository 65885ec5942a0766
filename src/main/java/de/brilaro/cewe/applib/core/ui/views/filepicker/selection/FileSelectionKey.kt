/*
 * Describes one selection slot and its file limit.
 */
package de.brilaro.cewe.applib.core.ui.views.filepicker.selection

interface FileSelectionKey {
    val identifier: String
    val title: String
    val shortTitle: String
    val maximumNumberOfFilesAllowed: Int
}
