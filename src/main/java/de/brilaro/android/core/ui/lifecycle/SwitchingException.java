/*
 * Checked exception for refused UI state switches, with factories for a switch requested while one
 * is running and for a switch to the state already shown.
 */
package de.brilaro.android.core.ui.lifecycle;

public class SwitchingException extends Exception
{
	private final String mMsg;
	public static SwitchingException AlreadySwitching(AbsUserInterfaceState from, AbsUserInterfaceState forward)
	{
		return new SwitchingException("Cannot switch from " + from.getName() + " to " + forward.getName() + ", because UIController is already switching between states.");
	}

	public static SwitchingException SameState(AbsUserInterfaceState s)
	{
		return new SwitchingException("Cannot switch to the same user interface state: " + s.getName());
	}

	public SwitchingException(String msg)
	{
		mMsg = msg;
	}

	/**
	 * Returns the stored text directly because the constructor never hands msg to the superclass.
	 */
	@Override
	public String getMessage()
	{
		return mMsg;
	}
}
