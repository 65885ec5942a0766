package de.brilaro.grendel.xml;

/**
 * Transform is special Container
 */
public class Transform extends Container
{

	/**
	 * For creating in jni purposes only!
	 */
	protected Transform()
	{
	}

	protected Transform(boolean b)
	{
		super(b);
	}

}
