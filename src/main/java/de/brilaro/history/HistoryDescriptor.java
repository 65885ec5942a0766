package de.brilaro.history;

/**
 * Immutable record of one version; only the message has a getter.
 */
public class HistoryDescriptor
{
	/** The version id. */
	private final long	id;
	/** Describes the change which was applied. */
	private final String	msg;

	/** The applied datetime */
	private final long	dateTime;

	/** Used to order results */
	private final long	order;

	public HistoryDescriptor(long id, String msg, long dateTime, long order)
	{
		this.id = id;
		this.msg = msg;
		this.dateTime = dateTime;
		this.order = order;
	}

	public String getMsg()
	{
		return msg;
	}
}
