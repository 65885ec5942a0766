/*
 * Wraps either a string resource id or literal text, and resolves it to a String on demand with a
 * Context.
 */
package de.brilaro.android.core.ui;

import android.content.Context;

public class TextRes
{
	private final CharSequence text;
	private final Integer resourceId;

	private TextRes(final Integer resourceId)
	{
		this.resourceId = resourceId;
		this.text = null;
	}

	private TextRes(final CharSequence text)
	{
		this.text = text;
		this.resourceId = null;
	}

	/**
	 * Chooses the form by runtime type: an Integer becomes a resource id, a CharSequence becomes
	 * text, and any other class throws UnsupportedOperationException.
	 */
	private TextRes(final Object val)
	{
		if (val instanceof Integer)
		{
			resourceId = (Integer) val;
			text = null;
		}
		else if (val instanceof CharSequence)
		{
			text = (CharSequence) val;
			resourceId = null;
		}
		else
		{
			throw new UnsupportedOperationException("Unsupported class " + val.getClass());
		}
	}

	public static TextRes from(final int resId)
	{
		return new TextRes(resId);
	}

	public static TextRes from(final CharSequence text)
	{
		return new TextRes(text);
	}

	public static TextRes from(final Object obj)
	{
		return new TextRes(obj);
	}

	/**
	 * A resource id takes precedence and needs a Context; with neither set, returns null without
	 * touching ctx.
	 */
	public String getText(final Context ctx)
	{
		if (resourceId == null)
		{
			if (text == null)
			{
				return null;
			}
			else
			{
				return text.toString();
			}
		}
		else
		{

			return ctx.getString(resourceId);
		}

	}
}
