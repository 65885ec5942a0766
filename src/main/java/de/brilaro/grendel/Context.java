package de.brilaro.grendel;

import android.graphics.Bitmap;
import android.view.Surface;

import de.brilaro.android_native.vut_jni.vec4d;
import de.brilaro.grendel.integration.Input;
import de.brilaro.grendel.integration.InputBindings;
import de.brilaro.grendel.xml.Element;
import de.brilaro.jni.JNIObject;

/**
 * A render context of the native page renderer: it renders a tree of scene elements onto a
 * surface (or off screen when there is none) with the bitmaps its input bindings supply.
 */
public class Context extends JNIObject
{
	private final int mWidth;
	private final int mHeight;

	/**
	 * @param bindings the source of the bitmaps, bound to the new context
	 * @param shared   a context whose textures the new one shares, or null
	 * @param surface  the surface to render onto, or null to render off screen
	 */
	public Context(InputBindings bindings, int width, int height, Context shared, Surface surface)
	{
		mWidth = width;
		mHeight = height;
		if (bindings != null)
		{
			bindings.bindTo(this);
		}
		create(bindings, width, height, shared, surface);
	}

	private native void create(InputBindings bindings, int width, int height, Context shared, Surface surface);

	/**
	 * Sets up the display connection; needed once before the first context is created.
	 */
	public static native void initEGL();

	/**
	 * Releases the current context of the calling thread.
	 */
	public static native void makeNoneCurrent();

	public native void makeCurrent();

	public native void delete();

	public int getWidth()
	{
		return mWidth;
	}

	public int getHeight()
	{
		return mHeight;
	}

	public native void render(Element root);

	/**
	 * Shows the rendered frame on the surface.
	 */
	public native void swap();

	/**
	 * Copies the last rendered frame into the bitmap, which has the size of the context.
	 */
	public native void screenshot(Bitmap bitmap);

	/**
	 * Uploads the given region (all of it for an empty region) of the bitmap as an input.
	 */
	public native Input createInput(Bitmap bitmap, vec4d region);
}
