/*
 * A predicate that returns false for PhotobookOverviewEditor.ToastException and true for any other
 * throwable.
 */
package de.brilaro.cewe.applib_book.overview

internal object PhotobookOverviewEditorCompanionRunClosure1x2 : Function1<Throwable, Boolean> {
    override fun invoke(it: Throwable): Boolean {
        return it !is PhotobookOverviewEditor.ToastException
    }
}
