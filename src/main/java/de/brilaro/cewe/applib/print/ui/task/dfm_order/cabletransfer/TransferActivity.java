/*
 * Runs the cable-transfer screen: an embedded Jetty server receives an order and its images, while
 * a DFMAccessory holds the USB accessory link. onCreate starts the server and builds the broadcast
 * receiver. onResume registers the receiver, restarts the server and reopens the accessory.
 * onPause closes the accessory, hands stopJetty to a stopper thread and unregisters the receiver.
 * Server callbacks post their UI changes through runOnUiThread, and mOrder, set by
 * onOrderReceived, is read later by imageTransferred and transferEnded. Ending the transfer opens
 * TransferSuccessActivity, while detaching the accessory finishes the whole task.
 */
package de.brilaro.cewe.applib.print.ui.task.dfm_order.cabletransfer;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import de.brilaro.cewe.applib.core.AbsActivityCewe;
import de.brilaro.cewe.applib.core.analytics.Tracking;
import de.brilaro.cewe.applib.core.analytics.logging.ActionType;
import de.brilaro.cewe.applib.core.analytics.logging.TrackingAction;
import de.brilaro.cewe.applib.print.R;
import de.brilaro.cewe.applib.print.ui.task.dfm_order.cabletransfer.aoa.DFMAccessory;
import de.brilaro.cewe.applib.print.ui.task.dfm_order.cabletransfer.aoa.DFMAccessoryBroadcastReceiver;
import de.brilaro.cewe.applib.print.ui.task.dfm_order.cabletransfer.aoa.DFMAccessoryCallbackHandler;
import de.brilaro.cewe.applib.print.ui.task.dfm_order.cabletransfer.webserver.Jetty;
import de.brilaro.cewe.applib.print.ui.task.dfm_order.cabletransfer.webserver.TransferJettyCallback;
import de.brilaro.cewe.applib.print.ui.task.dfm_order.model.DfmOrder;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.concurrent.ThreadUtils;

import java.util.concurrent.atomic.AtomicInteger;

public class TransferActivity extends AppCompatActivity implements DFMAccessoryCallbackHandler, TransferJettyCallback
{
	private final static String LOG_TAG = TransferActivity.class.getSimpleName();

	private TextView mTransferStatus;
	private TextView mTransferCodeTitle;
	private TextView mTransferCode;
	private ProgressBar mProgressBar;

	private Jetty jetty;
	/**
	 * Guards startJetty and is reset only by stopJetty, so the start in onCreate followed by the
	 * one in onResume creates one server, not two.
	 */
	private boolean jettyNotRunning = true;
	private DFMAccessory dfmAccessory;
	private BroadcastReceiver receiver;
	/**
	 * Set on the first permitted attach and never cleared here; while it is true, every
	 * openAccessory call replaces the current accessory.
	 */
	private boolean accessoryAttached = false;

	private DfmOrder mOrder;
	/**
	 * Holds the thread returned by ThreadUtils.switchThread for the latest stopJetty run, so
	 * onResume can interrupt and join it before restarting the server.
	 */
	private Thread mCrappyJettyStopperThread;

	/**
	 * Counts imageTransferred calls; the status text uses the callback's own number, not this
	 * counter.
	 */
	AtomicInteger mNumImagesTransferred = new AtomicInteger();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transfer);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		// Get UI Reference
		mTransferStatus = findViewById(R.id.transferStatus);
		mTransferCodeTitle = findViewById(R.id.transferCodeTitle);
		mTransferCode = findViewById(R.id.transferCode);
		mProgressBar = findViewById(R.id.transferProgressBar);
		// SRC_IN keeps the spinner drawable's shape and replaces its colour with white.
		mProgressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

		// Set defaults
		mTransferCodeTitle.setVisibility(View.GONE);
		// The code title and code stay hidden until onOrderReceived shows them.
		mTransferCode.setVisibility(View.GONE);

		// start web-server
		startJetty();

		// Receives callbacks from {@code DFMAccessory}.
		receiver = new DFMAccessoryBroadcastReceiver(this);

		// Handles the launching intent like a new one, so an activity started with a permission or
		// detach intent acts on it at once.
		onNewIntent(getIntent());
	}

	protected void finishTask()
	{
		// finishAndRemoveTask exists only from API 21 on; older versions fall back to finish.
		if (Build.VERSION.SDK_INT >= 21)
		{
			finishAndRemoveTask();
		} else
		{
			finish();
		}
	}

	@Override
	protected void onResume()
	{
		AbsActivityCewe.registerOnResume();
		super.onResume();
		// The receiver is registered only while resumed, so permission and detach broadcasts that
		// arrive while paused are not received.
		registerUsbReceiver();

		// Interrupts a pending stop from the last pause and waits for it; stopJetty sets
		// jettyNotRunning, so startJetty below only starts a new server once the old one is flagged stopped.
		if (mCrappyJettyStopperThread != null)
		{
			mCrappyJettyStopperThread.interrupt();
			try
			{
				mCrappyJettyStopperThread.join();
			} catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
			}
		}
		startJetty();
		// onPause left dfmAccessory null, so this creates and opens a new DFMAccessory on every
		// resume.
		openAccessory();
		mTransferStatus.setText(R.string.please_wait);
	}

	@Override
	protected void onPause()
	{
		AbsActivityCewe.registerOnPause();
		super.onPause();
		closeAccessory();
		// The previous stopper thread is passed in, and the returned thread is kept so the next
		// onResume can wait for the stop.
		mCrappyJettyStopperThread = ThreadUtils.switchThread(mCrappyJettyStopperThread, () -> stopJetty());
		unregisterUsbReceiver();
	}

	@Override
	public void onBackPressed()
	{
		Log.d(LOG_TAG, "Back pressed, doing nothing");

		// do nothing -> no going back from here
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		String action = intent.getAction();
		Log.d(LOG_TAG, "onNewIntent()");

		// The accessory and the grant flag come from UsbManager extras; a missing grant flag
		// counts as denied.
		if ("st.hertz.usbtransferdemo.MainActivity.action.USB_PERMISSION".equals(action))
		{
			UsbAccessory accessory = intent.getParcelableExtra(UsbManager.EXTRA_ACCESSORY);
			boolean permission = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
			Log.d(LOG_TAG, "Received USB Permission event (" + (permission ? "granted" : "denied") + ")");
			accessoryAttached(accessory, permission);
		}
		if (UsbManager.ACTION_USB_ACCESSORY_DETACHED.equals(action))
		{
			Log.d(LOG_TAG, "Received USB Accessory detached event.");
			accessoryDetached();
		}
	}

	@Override
	public void accessoryAttached(UsbAccessory accessory, boolean permission)
	{
		// A denied permission opens nothing and leaves accessoryAttached unchanged.
		if (permission)
		{
			// openAccessory runs before the flag is set, so on the first permitted attach an
			// existing accessory is kept; only later calls replace it.
			openAccessory();
			accessoryAttached = true;
			Log.i(LOG_TAG, "accessoryAttached() success!");
		} else
		{
			Log.i(LOG_TAG, "accessoryAttached() But permission denied, not opening DFMAccessory!");
		}
	}

	@Override
	public void accessoryDetached()
	{
		Log.i(LOG_TAG, "accessoryDetached() success!");
		closeAccessory();
		mCrappyJettyStopperThread = ThreadUtils.switchThread(mCrappyJettyStopperThread, () -> stopJetty());
		// Detaching ends the whole task rather than returning to an earlier screen.
		finishTask();
	}

	public void openAccessory()
	{
		// Opens when there is no accessory yet, or always once a permitted attach was seen; an
		// existing instance is then closed before being replaced.
		if (dfmAccessory == null || accessoryAttached)
		{
			// Any held accessory is closed before the new instance replaces it.
			closeAccessory();
			Log.d(LOG_TAG, "openAccessory() Creating new DFMAccessory");
			dfmAccessory = new DFMAccessory(this);
			// A failed open is only logged and the unconnected instance stays in dfmAccessory, so
			// later calls do not retry until a permitted attach has set accessoryAttached.
			DFMAccessory.OpenStatus status = dfmAccessory.open();
			if (status == DFMAccessory.OpenStatus.CONNECTED)
			{
				Log.d(LOG_TAG, "openAccessory() DFMAccessory connected!");
			} else
			{
				Log.w(LOG_TAG, "openAccessory() DFMAccessory open failed!");
			}
		}
	}

	public void closeAccessory()
	{
		if (dfmAccessory != null)
		{
			Log.i(LOG_TAG, "Closing DFMAccessory");
			dfmAccessory.close();
			// Clearing the reference lets the null check in openAccessory create a fresh accessory
			// next time.
			dfmAccessory = null;
		}
	}

	private void startJetty()
	{
		Log.i(LOG_TAG, "startJetty()");
		if (jettyNotRunning)
		{
			// FIXME refactor constant numbers
			int[] ports = new int[]{49159, 49158, 49157, 49156};
			// The four fixed ports are passed to Jetty together with this activity as its
			// callback.
			jetty = new Jetty(this, ports, this);
			jetty.start();
			jettyNotRunning = false;
		}
	}

	private void stopJetty()
	{
		if (jetty != null)
		{
			jetty.stop();
		}
		// The flag is reset even when no server exists, so the next startJetty builds a new Jetty
		// instance.
		jettyNotRunning = true;
	}

	private void registerUsbReceiver()
	{
		Log.i(LOG_TAG, "registerUsbReceiver()");
		IntentFilter filter = new IntentFilter("st.hertz.usbtransferdemo.MainActivity.action.USB_PERMISSION");
		filter.addAction(UsbManager.ACTION_USB_ACCESSORY_DETACHED);
		registerReceiver(receiver, filter);
	}

	private void unregisterUsbReceiver()
	{
		unregisterReceiver(receiver);
	}

	@Override
	public void transferStarted()
	{
		runOnUiThread(() -> {
			mTransferStatus.setText(R.string.please_wait);
		});
	}

	@Override
	public void onOrderReceived(DfmOrder order)
	{
		runOnUiThread(() -> {
			// mOrder is assigned inside the posted block, so it is set only once the UI thread
			// runs it.
			mOrder = order;
			mTransferCodeTitle.setVisibility(View.VISIBLE);
			mTransferCode.setVisibility(View.VISIBLE);
			mTransferCode.setText(order.getAccessCode());
		});
	}

	@Override
	public void imageTransferred(int number)
	{
		mNumImagesTransferred.incrementAndGet();
		// The status shows the callback's number against the order's image file count; for
		// example, number 3 with 12 files fills the string with "3" and "12".
		runOnUiThread(() -> mTransferStatus.setText(getString(R.string.dfm_cable_transfer_status_foto, "" + number, "" + mOrder.getNumImageFiles())));
	}

	@Override
	public void transferEnded()
	{
		Forked.fork(() -> {
			// Only orders without an XTCI order id are tracked, and the tracking runs on the
			// forked thread.
			if (mOrder.getXtciOrderId() == null)
			{
				Tracking.logAction(new TrackingAction("transer_dfm_prints_without_xtci", ActionType.LOG_ONLY,
						   String.format("numberOfPrints:%s", mOrder.getNumTotalPrints())));

				de.brilaro.core.log.Log.d(getClass(), "Images transferred: " + mOrder.getNumImageFiles()
						+ " for " + mOrder.getNumTotalPrints() + " prints");
			}

			// only update view on main thread!
			runOnUiThread(() -> {
				mTransferStatus.setText(R.string.dfm_cable_transfer_completed_info);
				// The accessory is closed before the success screen starts, so the onPause that
				// finish triggers finds nothing left to close.
				closeAccessory();

				Log.d(LOG_TAG, "switching to Success View");
				startActivity(new Intent(getApplicationContext(), TransferSuccessActivity.class));
				finish();
			});
		});
	}
}
