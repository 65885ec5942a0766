/*
 * Contract for supplying bitmaps by id. Callers bind it to a Context, query a bitmap's size, then
 * fetch it as an Input at a requested size with a background color.
 */
package de.brilaro.grendel.integration;

import de.brilaro.android_native.vut_jni.vec2d;
import de.brilaro.android_native.vut_jni.vec2i;
import de.brilaro.android_native.vut_jni.vec4d;
import de.brilaro.grendel.Context;

public interface InputBindings
{
    public void delete();

    public void bindTo(Context ctx);

    public vec2i getBitmapSize(String id);

    public Input getBitmap(String id, vec2d size, vec4d backgroundColor);
}
