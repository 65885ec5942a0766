/*
 * Shows the screen at the end of a transfer. When AbsActivityCewe.isCreated() is true, both
 * buttons return to the main activity through a view intent on the app's transfer-complete URI;
 * one of them asks for photo selection. Otherwise the main button is hidden and the finish button
 * becomes a close button that counts down ten seconds and then finishes the task itself. Back
 * always returns to the main activity, asking for the last UIS.
 */
package de.brilaro.cewe.applib.print.ui.task.dfm_order.cabletransfer;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.cewe.applib.core.AbsActivityCewe;
import de.brilaro.cewe.applib.print.R;
import de.brilaro.core.concurrent.Forked;

public class TransferSuccessActivity extends AppCompatActivity
{
	private Thread mThreadCountDown;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transfer_success);
		final Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		TextView buttonMain = findViewById(R.id.button_back_to_selection);
		Button buttonFinish = findViewById(R.id.button_finish);

		if (AbsActivityCewe.isCreated())
		{
			buttonMain.setOnClickListener(v -> goToMainActivity(true, false));
			buttonFinish.setOnClickListener(v -> goToMainActivity(false, false));
		} else
		{
			buttonMain.setVisibility(View.GONE);
			buttonFinish.setText(R.string.button_close);
			buttonFinish.setOnClickListener(v -> finishTask());
			// The countdown thread is kept so onDestroy can interrupt it.
			mThreadCountDown = startCountDown(buttonFinish, 10, () -> finishTask());
		}

	}

	@Override
	public void onBackPressed()
	{
		goToMainActivity(false, true);
	}

	@Override
	protected void onResume()
	{
		AbsActivityCewe.registerOnResume();
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		AbsActivityCewe.registerOnPause();
		super.onPause();
	}

	protected void finishTask()
	{
		if (Build.VERSION.SDK_INT >= 21)
		{
			finishAndRemoveTask();
		} else
		{
			finish();
		}
	}

	private static Thread startCountDown(TextView button, int duration, Runnable finishButtonAction)
	{
		// The label is read once, so each tick appends only the current count: with a duration of
		// 10 and label L, the button reads "L (10)" down to "L (1)", one second apart.
		final CharSequence buttonText = button.getText();

		// After the loop, finishButtonAction runs on the main thread; an interrupt ends the sleep
		// and is swallowed, so the action never runs once onDestroy has interrupted the thread.
		return Forked.fork(() -> {
			try
			{
				for (int timeOut = duration; timeOut > 0; timeOut--)
				{
					final String text = buttonText + " (" + timeOut + ")";
					main.ran(() -> button.setText(text));
					Thread.sleep(1000);
				}

				main.run(finishButtonAction);
			} catch (InterruptedException ignored)
			{
				// Ignored
			}
		});
	}

	/**
	 * Opens the app's main activity through its transfer-complete URI and finishes this task.
	 */
	private void goToMainActivity(boolean goToPhotoSelection, boolean goToLastUIS)
	{
		final Uri uri = new Uri.Builder()
								 .scheme(getString(R.string.app_uri_scheme))
								 .authority(getString(R.string.app_uri_host_transfer_complete))
								 .appendQueryParameter("go_to_photoselection", Boolean.toString(goToPhotoSelection))
								 .appendQueryParameter("go_to_last_uis", Boolean.toString(goToLastUIS))
								 .build();

		final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// Restricting the intent to this app's package keeps the URI from resolving to another
		// app's activity.
		intent.setPackage(getApplicationContext().getPackageName());
		startActivity(intent);

		// The main activity is started before this task is finished, so the user lands on it.
		finishTask();
	}

	@Override
	protected void onDestroy()
	{
		if (mThreadCountDown != null)
		{
			// Stops a countdown that is still running, so it cannot call finishTask after the
			// activity is destroyed.
			mThreadCountDown.interrupt();
		}
		super.onDestroy();
	}
}
