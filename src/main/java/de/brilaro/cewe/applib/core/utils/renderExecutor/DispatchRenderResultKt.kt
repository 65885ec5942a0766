/*
 * Requests a render result for a key on behalf of a view. It wraps the callback in error-handling
 * dispatch that uses the view's context, and only the view's newest request delivers.
 */
@file:JvmName("DispatchRenderResultKt")

package de.brilaro.cewe.applib.core.utils.renderExecutor

import android.view.View
import de.brilaro.cewe.grendelppm.PreviewWidget.RenderResult

fun <KeyType> LRURenderExecutor<KeyType, RenderResult>.requestRenderResultByView(
    view: View, key: KeyType,
    onRenderResult: (key: KeyType, result: RenderResult) -> Unit
) = requestByView(view, key, DispatchRenderResult(view.context,
    this,
    onRenderResult))
