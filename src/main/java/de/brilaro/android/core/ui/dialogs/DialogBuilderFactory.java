/*
 * A single shared registry maps each kind of dialog builder to an implementation class and creates
 * builders by reflection. Each newDialogBuilder method calls the registered class's no-argument
 * constructor and passes in the Context if the result is a ContextContainer. Any failure is
 * wrapped in a RuntimeException. Setters swap some of the registered classes for builders created
 * later; the static show helpers go through getInstance to build and show ready-made dialogs.
 */
package de.brilaro.android.core.ui.dialogs;

import android.content.Context;

import de.brilaro.android.core.ui.TextRes;
import de.brilaro.android.core.ui.dialogs.androidstandard.DefaultDialogBuilderContent;
import de.brilaro.android.core.ui.dialogs.androidstandard.DefaultDialogBuilderError;
import de.brilaro.android.core.ui.dialogs.androidstandard.DefaultDialogBuilderMessage;
import de.brilaro.android.core.ui.dialogs.androidstandard.DefaultDialogBuilderNumber;
import de.brilaro.android.core.ui.dialogs.androidstandard.DefaultDialogBuilderProgress;

import java.util.concurrent.Future;

public class DialogBuilderFactory
{
	/**
	 * Defaults point to the bundled implementations until a setter replaces them.
	 */
	private Class<? extends DialogBuilderMessage>	mDialogBuilderMessage	= DefaultDialogBuilderMessage.class;
	private Class<? extends DialogBuilderError>		mDialogBuilderError		= DefaultDialogBuilderError.class;
	private Class<? extends DialogBuilderProgress>	mDialogBuilderProgress	= DefaultDialogBuilderProgress.class;
	private Class<? extends DialogBuilderContent>         mDialogBuilderContent   = DefaultDialogBuilderContent.class;

	private Class<?>                                      mDialogBuilderNumber    = DefaultDialogBuilderNumber.class;

	private Class<?>                                      mDialogBuilderArray;

	/**
	 * Created eagerly when the class loads; with the private constructor, this is the only
	 * instance.
	 */
	private static final DialogBuilderFactory             sInstance               = new DialogBuilderFactory();

	private DialogBuilderFactory()
	{
	}

    /**
     * Will build a default content dialog builder
     *
     * @param f_context
     *
     * @return
     */
	public DialogBuilderContent newDialogBuilderContent(Context f_context)
	{
		try
		{
			// Needs an accessible no-argument constructor; reflection errors and exceptions thrown
			// by the constructor end up in the catch below.
			DialogBuilderContent ret = mDialogBuilderContent.newInstance();
			// The context is passed before the builder is returned, so it is set before any caller
			// configures the builder.
			if (ret instanceof ContextContainer)
				((ContextContainer) ret).onCreate(f_context);
			return ret;
		}
		catch (Exception e)
		{
			// Turns checked reflection exceptions into an unchecked one, so callers need no throws
			// clause.
			throw new RuntimeException(e);
		}
	}

	public DialogBuilderMessage newDialogBuilderMessage(Context f_context)
	{
		try
		{
			DialogBuilderMessage ret = mDialogBuilderMessage.newInstance();
			if (ret instanceof ContextContainer)
				((ContextContainer) ret).onCreate(f_context);
			return ret;
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	public DialogBuilderError newDialogBuilderError(Context f_context)
	{
		try
		{
			DialogBuilderError ret = mDialogBuilderError.newInstance();
			if (ret instanceof ContextContainer)
				((ContextContainer) ret).onCreate(f_context);
			return ret;
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	public DialogBuilderProgress newDialogBuilderProgress(Context f_context)
	{
		try
		{
			DialogBuilderProgress ret = mDialogBuilderProgress.newInstance();
			if (ret instanceof ContextContainer)
				((ContextContainer) ret).onCreate(f_context);
			return ret;
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * Builders created earlier keep their class; only later newDialogBuilderMessage calls use the
	 * new one.
	 */
	public void setDialogBuilderMessage(Class<? extends DialogBuilderMessage> f_dialogBuilderMessage)
	{
		this.mDialogBuilderMessage = f_dialogBuilderMessage;
	}

	public void setDialogBuilderError(Class<? extends DialogBuilderError> f_dialogBuilderError)
	{
		this.mDialogBuilderError = f_dialogBuilderError;
	}

	public void setDialogBuilderProgress(Class<? extends DialogBuilderProgress> f_dialogBuilderProgress)
	{
		this.mDialogBuilderProgress = f_dialogBuilderProgress;
	}

	public void setDialogBuilderArray(Class<?> f_dialogBuilderArray)
	{
		this.mDialogBuilderArray = f_dialogBuilderArray;
	}

	public static DialogBuilderFactory getInstance()
	{
		return sInstance;
	}

	/**
	 * Builds a message dialog with the registered message builder and shows it at once.
	 */
	public static Dialog showMessageDialog(Context f_context, TextRes f_title, TextRes f_message)
	{
		return DialogBuilderFactory.getInstance().newDialogBuilderMessage(f_context)
		                           .createMessageDialog(f_title, f_message).show();
	}

    /**
     * Shows a dialog with yes and no buttons.
     *
     * @param f_context
     * @param f_title
     * @param f_message
     * @param f_listenerYes
     * @param f_listenerNo
     *
     * @return
     */
	@Deprecated
	public static Dialog showYesNoDialog(Context f_context, TextRes f_title, TextRes f_message, final OnClickListener f_listenerYes,
			final OnClickListener f_listenerNo)
	{
		// The listeners are passed in No then Yes order to match the parameters of
		// showNoYesDialog.
		return showNoYesDialog(f_context, f_title, f_message, f_listenerNo, f_listenerYes).show();
	}

	/**
     * Shows a dialog with no and yes buttons.
     *
     * @param f_context
     * @param f_title
     * @param f_message
     * @param f_listenerNo
     * @param f_listenerYes
     *
     * @return
     */
	public static Dialog showNoYesDialog(Context f_context, TextRes f_title, TextRes f_message, final OnClickListener f_listenerNo,
			final OnClickListener f_listenerYes)
	{
		return DialogBuilderFactory.getInstance().newDialogBuilderMessage(f_context)
		                           .createNoYesDialog(f_title, f_message, f_listenerNo, f_listenerYes).show();
	}

	/**
	 * The future is handed to the progress builder along with the title and message, and the
	 * dialog is shown at once.
	 */
	public static DialogProgress showProgressDialog(Context f_context, TextRes f_title, TextRes f_message, Future<?> f_future)
	{
		return DialogBuilderFactory.getInstance().newDialogBuilderProgress(f_context).createProgressDialog(f_title, f_message,
				f_future).show();
	}
}
