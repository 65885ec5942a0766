/*
 * Element holding child elements that are stored natively and reached through the native list
 * methods. It also offers a cached list view over them. relativeTransformOf combines the native
 * relative transform of a child with that child's own matrix when the child is a Matrix.
 */
package de.brilaro.grendel.xml;

import de.brilaro.android_native.vut_jni.mat3d;
import de.brilaro.jni.JNIList;
import de.brilaro.jni.JNIObjectList;

public class Container extends Element implements JNIList<Element>
{
	JNIObjectList<Element> mElements;

	/**
	 * For creating jni purposes only!
	 */
	protected Container()
	{
		super(false);
	}

	protected Container(boolean a)
	{
		super(a);
	}
	
	public JNIObjectList<Element> elements()
	{
		// Builds the list view lazily on first use and then reuses that one instance for this
		// container.
		if (mElements == null)
		{
			mElements = new JNIObjectList<Element>(this);
		}
		return mElements;
	}

	public native mat3d relativeTransform(Element e);

	/**
	 * Takes the native relative transform of e, then right-multiplies it by e's own transform when
	 * e is a Matrix, so the matrix's effect is included. Any other element type returns the native
	 * result unchanged.
	 */
	public mat3d relativeTransformOf(Element e)
	{
		mat3d m = relativeTransform(e);
		if (e instanceof Matrix)
		{
			Matrix tmp = (Matrix) e;
			// Wraps the matrix's transform in a new mat3d before multiplying.
			mat3d my = new mat3d(tmp.getTransform());
			m = m.times(my);
		}

		return m;
	}

	@Override
	public String toString()
	{
		return String.format("%s numChildren=%d", super.toString(), elements().size());
	}

	// ================== BEGIN JNI List iml ================== //

	@Override
	public native void clear();

	@Override
	public native int size();

	@Override
	public native Element get(int idx);

	@Override
	public native void set(int idx, Element t);

	@Override
	public native void add(int idx, Element t);

	@Override
	public native void remove(int idx);

	/**
	 * Routes element-based add and remove through the list view rather than the index-based native
	 * methods.
	 */
	public void add(Element a)
	{
		elements().add(a);
	}

	public void remove(Element a)
	{
		elements().remove(a);
	}
}
