/*
 * Extension overloads split a packed ARGB int into channels scaled from 0–255 to 0–1 (alpha 0x80
 * gives about 0.502) and pass them to the float setters in red, green, blue, alpha order.
 */
package de.brilaro.cewe.grendelppm.util

import android.graphics.Color
import de.brilaro.grendel.xml.Geometry
import de.brilaro.grendel.xml.Image

/**
 * Color setters of the renderer's elements taking ARGB ints.
 */
fun Geometry.setFillColor(color: Int) =
    setFillColor(Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f, Color.alpha(color) / 255f)

fun Geometry.setStrokeColor(color: Int) =
    setStrokeColor(Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f, Color.alpha(color) / 255f)

fun Image.setSurfaceColor(color: Int) =
    setSurfaceColor(Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f, Color.alpha(color) / 255f)
