/*
 * Extension shortcuts on CWProjectPPM that pass the receiver as the project to the matching
 * CWProjectPPMPreviews companion calls.
 */
@file:JvmName("CWProjectPPMPreviewsKt")

package de.brilaro.cewe.project

// <editor-fold defaultstate="collapsed" desc="Project">
fun CWProjectPPM<*>.getOrRenderPreview(previewRequest: CWProjectPPMPreviews.PreviewRequest) = CWProjectPPMPreviews.getOrRenderPreview(this, previewRequest)

fun CWProjectPPM<*>.invalidatePreview(previewRequest: CWProjectPPMPreviews.PreviewRequest) = CWProjectPPMPreviews.invalidatePreview(this, previewRequest)

/**
 * Holds the project write lock, so it blocks concurrent renders and single-preview invalidations.
 */
fun CWProjectPPM<*>.invalidateAllPreviews() = CWProjectPPMPreviews.invalidateAllPreviews(this)
