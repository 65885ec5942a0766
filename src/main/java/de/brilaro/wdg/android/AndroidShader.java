/*
 * Holds an android.graphics.Shader behind IShader so that AndroidPaint can unwrap it with
 * getDelegate.
 */
package de.brilaro.wdg.android;

import android.graphics.Shader;

import com.brilaro.wdg.IShader;

public class AndroidShader implements IShader{
	private final Shader mShader;

	public AndroidShader(Shader shader){
		mShader = shader;
	}

	public Shader getDelegate(){
		return mShader;
	}
}
