package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.more;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ViewContext;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.AbsViewSelStateTile;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.ViewResourceImage;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.ViewSelStateChoicePage;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.concurrent.ThreadUtils;

import org.slf4j.LoggerFactory;

public class ViewTile_More extends AbsViewSelStateTile<SelectionStateMore>
{
	// ////////////////////////////// Fields
	protected ViewResourceImage mImage;
	protected TextView mTitle;
	protected TextView mText;
	protected TextView mLink;
	protected ThreadGroup mThreads;
	private Runnable mAction;
	private Thread mActionThread;
	private Thread mInitThread;

	// ////////////////////////////// Constructors
	public ViewTile_More(final ViewContext viewContext, final SelectionStateMore state,
			final ViewSelStateChoicePage.ListenerSwitchToNextState listenerSwitchToNextState)
	{
		super(viewContext, state, listenerSwitchToNextState);
		// Every background thread of this tile joins this group so that detaching can interrupt
		// them all together.
		mThreads = new ThreadGroup(Thread.currentThread().getThreadGroup(), toString());
	}

	// ////////////////////////////// Methods
	@Override
	public View initContent()
	{
		final More more = getState().getMore();
		final View v = LayoutInflater.from(getContext()).inflate(R.layout.view_tile_more, this, false);
		mTitle = (TextView) v.findViewById(R.id.view_tile_more_title);
		mText = (TextView) v.findViewById(R.id.view_tile_more_text);
		mLink = (TextView) v.findViewById(R.id.view_tile_more_link);
		mImage = (ViewResourceImage) v.findViewById(R.id.view_tile_more_image);
		mLink.setOnClickListener(v1 -> {
			switchToNextChoice();
		});
		setImage(more.getImageRes());
		setTitle(more.getTitle());
		String subtitle = more.getSubtitle();
		// The break goes in only when both a subtitle and a non-empty info text exist. A null
		// subtitle becomes empty so that format does not print "null".
		if (subtitle != null)
		{
			if (more.getInfoText() != null && !more.getInfoText().isEmpty())
				subtitle += "<br/>";
		} else
			subtitle = "";
		// A null info text is formatted as empty here.
		setText(String.format("%s%s", subtitle, more.getInfoText() != null ? more.getInfoText() : ""));
		setLinkText(more.getActionText());
		// meh, to bad, that this hack is required: we disable the view as long as our action is not known.
		// no fancy spinner here until now ...
		main.runLater(() -> v.setEnabled(false));
		mInitThread = Forked.forkInto(mThreads, () -> {
			try
			{
				// This may block and is interrupted on detach. When it returns null, the view
				// stays disabled.
				mAction = more.getAction();
				if (mAction != null)
				{
					// Enabling is posted, so it always comes after the disable posted above.
					main.runLater(() -> v.setEnabled(true));
				}
			} catch (InterruptedException e)
			{
				// expected behaviour cause we detach it immediately once we are not longer attached to the window
			}
		});
		return v;
	}

	public void setImage(int imageRes)
	{
		mImage.setImageResource(imageRes);
	}

	public void setTitle(CharSequence title)
	{
		mTitle.setText(title);
	}

	public void setText(CharSequence text)
	{
		mText.setText(text);
	}

	public void setLinkText(CharSequence linkText)
	{
		mLink.setText(linkText);
	}

	@Override
	public void switchToNextChoice()
	{
		super.switchToNextChoice();
		// The action runs only when no further choice follows this state.
		if (getState().nextChoice() == null)
		{
			// mAction is set from the init thread, so read it once
			Runnable action = mAction;
			if (action != null)
			{
				// The action runs off the main thread, inside the tile's group, so detaching also
				// interrupts it.
				mActionThread = ThreadUtils.switchThread(mThreads, mActionThread, action);
			} else
			{
				LoggerFactory.getLogger(ViewTile_More.class).warn("failed to run action from tile " + getState().getMore().getType());
			}
		}
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		// stop running stuff as soon as possible without caring if the thread blocks longer than deterministic
		mThreads.interrupt();
	}
}
