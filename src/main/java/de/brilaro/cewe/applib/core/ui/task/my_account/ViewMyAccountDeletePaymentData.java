/*
 * Shows whether the user has acknowledged stored payment data and offers a button to revoke it.
 * The layout is inflated asynchronously; mLoaded is signalled once the view fields are assigned,
 * and showProgress waits on it before touching them. refresh loads the acknowledgement flag in a
 * worker in mThreads and then sets the text and button visibility on the main thread. The button
 * sends the revoke request and refreshes. Detaching the view interrupts mThreads, which silently
 * ends any waiting refresh.
 */
package de.brilaro.cewe.applib.core.ui.task.my_account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.cewe.app.CWModuleManager;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.xtci.CWMXTCIService;
import de.brilaro.cewe.xtci.CodeException;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.concurrent.SimpleCondition;
import de.brilaro.dsError.UtilDSError;

public class ViewMyAccountDeletePaymentData
	extends FrameLayout
{

	Button mButton;
	ProgressBar mProgress;
	TextView mText;
	/**
	 * Gate between the async inflation and every use of mProgress, mText and mButton.
	 */
	SimpleCondition mLoaded = new SimpleCondition();
	/**
	 * Child group of the creating thread's group; refresh workers are forked into it so
	 * onDetachedFromWindow can interrupt them together.
	 */
	ThreadGroup mThreads = new ThreadGroup(Thread.currentThread().getThreadGroup(),getClass().getName());
	CWModuleManager mCewe;

	public ViewMyAccountDeletePaymentData(final Context context)
	{
		super(context);
		mCewe = AbsApplicationCewe.getInstance(context).getCEWEModuleManager();
		UIController.asyncViewInit(mThreads, () ->
				{
					// Inflated with attachToRoot false, so it can be built here and added to this
					// layout later from the main thread.
					View view = LayoutInflater.from(getContext()).inflate(R.layout.my_account_delete_payment_data, this,
							false);
					mProgress = (ProgressBar) view.findViewById(R.id.progress);
					mText = (TextView) view.findViewById(R.id.text);
					mButton = (Button) view.findViewById(R.id.button);
					main.runLater(()->{ addView(view);
						mButton.setOnClickListener(this::onClickDeletePaymentData);
						mButton.setText(R.string.my_account_delete_payment_data_delete_button_title);});

					// Signalled after the fields are assigned, though the addView posted just
					// above may still be pending on the main thread.
					mLoaded.signal();

				}
				);
		// Called at once; its worker blocks in showProgress until mLoaded is signalled.
		refresh();
	}

	void onClickDeletePaymentData(View v)
	{
		Forked.forkRun(() ->
				{
					try
					{
						showProgress(true);
						// CodeException means handleErrors has already reported the error, and the
						// catch block below then refreshes the view so the progress indicator is
						// hidden again.
						UtilDSError.handleErrors(getContext(),
								() -> mCewe.getModule(CWMXTCIService.class).getXTCI().updateUserAcknowledgePaymentData(
										false));
						// Reloads the flag after the update so the text and button match the new
						// state.
						refresh();

					}
					catch (InterruptedException e)
					{
						// interrupted
					}
					catch (CodeException e)
					{
						// handled; restore the view state
						refresh();
					}
				}
		);
	}

	protected void showProgress(boolean doShow) throws InterruptedException
	{
		// Blocks until inflation has assigned the view fields; an interrupt here throws and ends
		// the calling worker.
		mLoaded.await();
		main.run(() -> {
			if (doShow)
			{
				mProgress.setVisibility(View.VISIBLE);
				mText.setVisibility(View.GONE);
				mButton.setVisibility(View.GONE);
			}
			else
			{
				mProgress.setVisibility(View.GONE);
				mText.setVisibility(View.VISIBLE);
				mButton.setVisibility(View.VISIBLE);
			}
		});
	}

	protected void refresh()
	{
		Forked.forkInto(mThreads, () ->
				{
					try
					{
						showProgress(true);
						// Shows the progress indicator while the user record is fetched; only the
						// payment-data acknowledgement flag is used.
						boolean hasAcknowledgedPaymentData = UtilDSError.handleErrorsOrInterrupt(getContext(),
								() -> mCewe.getModule(CWMXTCIService.class).getXTCI().getUser().getContent()
										.hasAcknowledgedPaymentDatas());

						showProgress(false);
						main.run(()->{
							if (hasAcknowledgedPaymentData)
							{
								mText.setText(R.string.my_account_delete_payment_data_info_text);
								// Button shown only when there is acknowledged data to delete;
								// otherwise the alternative text explains there is none.
								mButton.setVisibility(View.VISIBLE);
							}
							else
							{
								mText.setText(R.string.my_account_delete_payment_data_no_data_info_text);
								mButton.setVisibility(View.GONE);
							}
						});
					}
					catch (InterruptedException e)
					{
						//ends
					}

				}
		);
	}

	@Override protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		// Interrupts every refresh worker still waiting in mLoaded.await or the fetch.
		mThreads.interrupt();
	}
}
