/*
 * Wraps an android.graphics.Xfermode behind IXfermode and translates the library's blend modes
 * into PorterDuff modes. createFromMode maps a Mode through getPorterDuffMode and wraps a new
 * PorterDuffXfermode around the result; AndroidPaint later unwraps it with getDelegate and sets it
 * on a Paint.
 */
package de.brilaro.wdg.android;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;

import com.brilaro.wdg.IXfermode;

public class AndroidXfermode implements IXfermode{

	private Xfermode mXfermode;

	public AndroidXfermode(Xfermode xfermode){
		mXfermode = xfermode;
	}

	public static AndroidXfermode createFromMode(Mode mode){
		PorterDuff.Mode androidMode = getPorterDuffMode(mode);
		return createPorterDuff(androidMode);
	}

	public static PorterDuff.Mode getPorterDuffMode(Mode mode){
		PorterDuff.Mode androidMode;
		switch(mode) {
			// PLUS maps to ADD, the only case whose Android name differs; every other listed mode
			// keeps its name.
			case PLUS:
				androidMode = PorterDuff.Mode.ADD;
				break;
			case CLEAR:
				androidMode = PorterDuff.Mode.CLEAR;
				break;
			case DARKEN:
				androidMode = PorterDuff.Mode.DARKEN;
				break;
			case DST:
				androidMode = PorterDuff.Mode.DST;
				break;
			case DST_ATOP:
				androidMode = PorterDuff.Mode.DST_ATOP;
				break;
			case DST_IN:
				androidMode = PorterDuff.Mode.DST_IN;
				break;
			case DST_OUT:
				androidMode = PorterDuff.Mode.DST_OUT;
				break;
			case DST_OVER:
				androidMode = PorterDuff.Mode.DST_OVER;
				break;
			case LIGHTEN:
				androidMode = PorterDuff.Mode.LIGHTEN;
				break;
			case MULTIPLY:
				androidMode = PorterDuff.Mode.MULTIPLY;
				break;
			case OVERLAY:
				androidMode = PorterDuff.Mode.OVERLAY;
				break;
			case SCREEN:
				androidMode = PorterDuff.Mode.SCREEN;
				break;
			case SRC:
				androidMode = PorterDuff.Mode.SRC;
				break;
			case SRC_ATOP:
				androidMode = PorterDuff.Mode.SRC_ATOP;
				break;
			case SRC_IN:
				androidMode = PorterDuff.Mode.SRC_IN;
				break;
			case SRC_OUT:
				androidMode = PorterDuff.Mode.SRC_OUT;
				break;
			case SRC_OVER:
				androidMode = PorterDuff.Mode.SRC_OVER;
				break;
			case XOR:
				androidMode = PorterDuff.Mode.XOR;
				break;
			default:
				// Any Mode constant without a case here throws a RuntimeException that names it.
				throw new RuntimeException("Android does not support " + mode);
		}
		return androidMode;
	}

	public static AndroidXfermode createPorterDuff(PorterDuff.Mode mode){
		return new AndroidXfermode(new PorterDuffXfermode(mode));
	}

	public Xfermode getDelegate(){
		return mXfermode;
	}

	@Override
	public void destroy(){

	}

	@Override
	public boolean isDestroyed(){
		return false;
	}
}
