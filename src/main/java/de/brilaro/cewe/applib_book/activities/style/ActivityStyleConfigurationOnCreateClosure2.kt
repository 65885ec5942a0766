/*
 * Singleton function object that builds a fresh StyleSelectionFragmentPhotobook with its
 * no-argument constructor each time it is invoked.
 */
package de.brilaro.cewe.applib_book.activities.style

import de.brilaro.cewe.applib_book.assistent.photobook.StyleSelectionFragmentPhotobook

internal object ActivityStyleConfigurationOnCreateClosure2 : () -> StyleSelectionFragmentPhotobook {
    override fun invoke(): StyleSelectionFragmentPhotobook = StyleSelectionFragmentPhotobook()
}
