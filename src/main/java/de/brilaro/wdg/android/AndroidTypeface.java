/*
 * Pairs an Android Typeface with its family name, style and an optional accessor that yields raw
 * font data. When both a database id and an accessor are given, the constructor registers the
 * accessor with FontDatabase under that id, so the font is available there from the moment the
 * object is created. createFromInputStream builds the Typeface from a stream using a cache
 * directory, and uses the data source id, serialised as JSON, both as the unique id and as the
 * name stored in every RawFont.
 */
package de.brilaro.wdg.android;

import android.graphics.Typeface;

import com.brilaro.wdg.DecodingException;
import com.brilaro.wdg.FontStyle;
import com.brilaro.wdg.ITypeface;

import de.brilaro.bellerophonjni.api.FontDatabase;
import de.brilaro.bellerophonjni.api.RawFont;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DataSource;
import std.datasource.abstractions.dao.Id;

public class AndroidTypeface implements ITypeface{

	private final Typeface mTypeface;
	private final String mFamilyName;
	private final FontStyle mFontStyle;
	private FontDatabase.FontDataAccessor mDataAccessor;
	private String mDataBaseId;

	public AndroidTypeface(Typeface typeface, String familyName, FontStyle fontStyle,FontDatabase.FontDataAccessor da,String databaseId){
		mTypeface = typeface;
		mFamilyName = familyName;
		mFontStyle = fontStyle;
		mDataAccessor=da;
		mDataBaseId=databaseId;
		// Registration is skipped when either the id or the accessor is null.
		if(mDataBaseId!=null&&mDataAccessor!=null){
			FontDatabase.getInstance().registerFont(mDataBaseId,false,mDataAccessor);
		}
	}

	@Override
	public String getUniqueId(){
		return mDataBaseId;
	}

	@Override
	public RawFont createRawFont() throws IOException{
		// Without an accessor this throws a NullPointerException.
		return mDataAccessor.createRawFont();
	}

	@Override
	public Typeface getDelegate(){
		return mTypeface;
	}

	/**
	 * Null-tolerant unwrap used by AndroidPaint: a null ITypeface gives a null Typeface.
	 */
	public static Typeface getDelegate(ITypeface typeface){
		if(typeface==null){
			return null;
		}
		return typeface.getDelegate();
	}

	static FontDatabase.FontDataAccessor dataAccessor(DataSource repo,Id id){
		// Each createRawFont call on the returned accessor reads the record for id from repo and
		// wraps its data in a RawFont; get() takes the value out of the Result.
		return ()-> DS.read(repo,id,data->{
			Result<RawFont,DSErr> ok=Result.ok(new RawFont(data,id.toJson()));
			return ok;
		}).get();
	}

	public static AndroidTypeface createFromInputStream(File cacheDir, InputStream in, String familyName, FontStyle fontStyle, DataSource repo, Id id) throws DecodingException {
		Typeface typeface = UtilTypeface.createTypefaceFromInputStream(cacheDir, in);
		return new AndroidTypeface(typeface, familyName, fontStyle,dataAccessor(repo,id),id.toJson());
	}


	@Override
	public String getFamilyName(){
		return mFamilyName;
	}

	@Override
	public FontStyle getFontStyle(){
		return mFontStyle;
	}
}
