/*
 * Wraps an android.graphics.Path behind the IPath interface, forwarding moveTo, lineTo and cubicTo
 * to the delegate.
 */
package de.brilaro.wdg.android;

import android.graphics.Path;

import com.brilaro.wdg.IPath;

public class AndroidPath implements IPath{

	Path mDelegate;

	/**
	 * Private so that instances are only made through create(), which supplies a fresh empty Path.
	 */
	private AndroidPath(Path mDelegate){
		this.mDelegate = mDelegate;
	}

	public static AndroidPath create(){
		return new AndroidPath(new Path());
	}

	public Path getDelegate(){
		return mDelegate;
	}

	@Override
	public void moveTo(float x, float y) {
		mDelegate.moveTo(x, y);
	}

	@Override
	public void cubicTo(float x1, float y1, float x2, float y2, float x3, float y3) {
		mDelegate.cubicTo(x1, y1, x2, y2, x3, y3);
	}

	@Override
	public void lineTo(float x, float y) {
		mDelegate.lineTo(x, y);
	}
}
