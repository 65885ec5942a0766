/*
 * Finds a device location from the GPS and network providers, either by reusing a recent
 * last-known fix or by listening for a fresh one. getLocation first tries getLastBestLocation. If
 * that yields nothing, it starts a LocationService that registers listeners on the main looper,
 * polls every 200 ms while publishing progress, and finally falls back to the newest last-known
 * fix. The waiting thread blocks on a SettableFuture until a listener or that fallback hands over
 * a result. isLocationServiceAvailable and showLocation check the providers and display the cached
 * fixes.
 */
package de.brilaro.android.core.geo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import de.brilaro.core.concurrent.GCD;
import de.brilaro.core.concurrent.ListenableProgressFuture;
import de.brilaro.core.concurrent.ProgressCallable;
import de.brilaro.core.concurrent.SettableFuture;
import de.brilaro.core.log.Log;

import java.util.Date;

public class Locatiety
{

	/**
	 * Returns a cached fix, preferring GPS, or null when neither provider is enabled; a null delay
	 * accepts fixes of any age. Example with delay 60000: a GPS fix 90 s old is skipped by zeroing
	 * its time, so a 10 s old network fix is returned; if that network fix were also 90 s old it
	 * is nulled and the method returns null.
	 */
	public static Location getLastBestLocation( LocationManager mLocationManager, Long delay )
	{
		if ( !isLocationServiceAvailable( mLocationManager ) )
		{
			return null;
		}

		long GPSLocationTime = 0;
		long NetLocationTime = 0;

		Location locationGPS = mLocationManager.getLastKnownLocation( LocationManager.GPS_PROVIDER );
		Location locationNet = mLocationManager.getLastKnownLocation( LocationManager.NETWORK_PROVIDER );

		long CurrentTime = new Date().getTime();

		if ( locationGPS != null )
		{
			GPSLocationTime = locationGPS.getTime();
			if ( delay != null )
			{
				if ( ( CurrentTime - GPSLocationTime ) > delay )
				{
					GPSLocationTime = 0;
				}
			}

		}

		if ( locationNet != null )
		{
			NetLocationTime = locationNet.getTime();

			if ( delay != null )
			{
				// Nulling a stale network fix means the else branch below returns null when
				// neither fix is fresh enough.
				if ( ( CurrentTime - NetLocationTime ) > delay )
				{
					locationNet = null;
				}
			}
		}

		// A fresh GPS fix wins however recent the network fix is; otherwise the network fix,
		// possibly null, is returned.
		if ( 0 < GPSLocationTime )
		{
			Log.d( Locatiety.class, "###### To retrieve your position, we use GPS sensor!" );
			return locationGPS;
		}
		else
		{
			Log.d( Locatiety.class,
					"###### To retrieve your position, we use your network connection" );
			return locationNet;
		}
	}

	/**
	 * calls a progress callable and returns last known or new location
	 * @param ctx - context to get location service from 
	 * @param maxTimeOfLastLocation - time span allowed for last known location -> useful if you want to use the geo location only if it is freshly gathered
	 * @param timeout - time span in which a new location should be calculated, if there is no last known location within specified time span
	 * @return a future becoming geo location available
	 */
	public static ListenableProgressFuture<Float, Location> getLocation( final Context ctx,
			final long maxTimeOfLastLocation, final long timeout )
	{

		// The returned future completes with whatever call() returns, while LocationService
		// publishes progress fractions from 0 to 1 through this callable.
		return GCD.submit( "getLocation", new ProgressCallable<Float, Location>()
		{
			@Override
			public Location call() throws Exception
			{

				LocationManager mLocationManager = (LocationManager) ctx
						.getSystemService( Context.LOCATION_SERVICE );

				// maxTimeOfLastLocation is boxed into the Long delay, so on this path the age
				// limit is always applied.
				Location lastBestLocation = Locatiety.getLastBestLocation(
						mLocationManager, maxTimeOfLastLocation );

				if ( lastBestLocation != null )
				{
					return lastBestLocation;
				}

				// One-shot hand-off: a listener or the fallback sets it, and get() blocks this
				// thread until then.
				final SettableFuture<Location> lock = SettableFuture.create();

				LocationService.LocationResult lr = new LocationService.LocationResult()
				{

					@Override
					public void gotLocation( final Location location )
					{
						lock.set( location );
					}
				};

				LocationService lservice = new LocationService();
				// false means neither provider is enabled, so no listener was started and null is
				// returned. true means the lock was set, by a listener or by GetLastLocation,
				// which can set it to null.
				if ( lservice.getLocation( ctx, lr, timeout, this ) )
				{
					try
					{
						return lock.get();
					}
					catch ( Exception e )
					{
						throw new RuntimeException( e );
					}

				}

				return null;
			}
		} );

	}

	/**
	 * Single-use helper holding the state of one request; its fields are shared between the
	 * polling thread and the listener callbacks.
	 */
	private static class LocationService
	{
		public static abstract class LocationResult
		{
			public abstract void gotLocation( Location location );
		}

		private LocationManager mLm;
		private LocationResult mLocationResult;
		/**
		 * Captured once in getLocation; they decide both which listeners are registered and which
		 * last-known fixes GetLastLocation reads.
		 */
		private boolean mEnabledGPS = false;
		private boolean mEnabledNetwork = false;
		/**
		 * Set by whichever listener receives the first fix; the polling loop checks it to stop
		 * waiting early.
		 */
		private boolean mDone = false;

		private LocationListener locationListenerGps = new LocationListener()
		{
			public void onLocationChanged( Location location )
			{
				// The flag is set before delivering, and both listeners are then unregistered so
				// neither provider keeps sending updates.
				mDone = true;
				mLocationResult.gotLocation( location );
				mLm.removeUpdates( this );
				mLm.removeUpdates( locationListenerNetwork );
			}

			public void onProviderDisabled( String provider )
			{
			}

			public void onProviderEnabled( String provider )
			{
			}

			public void onStatusChanged( String provider, int status, Bundle extras )
			{
			}
		};

		private LocationListener locationListenerNetwork = new LocationListener()
		{
			public void onLocationChanged( final Location location )
			{
				mDone = true;
				mLocationResult.gotLocation( location );
				mLm.removeUpdates( this );
				mLm.removeUpdates( locationListenerGps );
			}

			public void onProviderDisabled( String provider )
			{
			}

			public void onProviderEnabled( String provider )
			{
			}

			public void onStatusChanged( String provider, int status, Bundle extras )
			{
			}
		};

		/**
		 * Blocks the calling thread until a fix arrives, the timeout elapses, or the caller is
		 * cancelled or interrupted. It publishes progress 0 first and then ticked/timeout. Example
		 * with timeout 1000: after five 200 ms sleeps ticked is 1000 and progress is 1.0, so the
		 * loop breaks and GetLastLocation supplies the result.
		 */
		public boolean getLocation( Context context, final LocationResult result, long timeout,
				final ProgressCallable<Float, ?> caller )
		{
			// the LocationResult callback passes the location value to the caller
			mLocationResult = result;
			if ( mLm == null )
				mLm = (LocationManager) context.getSystemService( Context.LOCATION_SERVICE );

			// exceptions will be thrown if provider is not permitted.
			try
			{
				// A failure leaves the flag false, so that provider is skipped in every later
				// step.
				mEnabledGPS = mLm.isProviderEnabled( LocationManager.GPS_PROVIDER );
			}
			catch ( Exception ignored )
			{
			}
			try
			{
				mEnabledNetwork = mLm.isProviderEnabled( LocationManager.NETWORK_PROVIDER );
			}
			catch ( Exception ignored )
			{
			}

			caller.publishProgress( 0f );
			// don't start listeners if no provider is enabled
			if ( !mEnabledGPS && !mEnabledNetwork )
				return false;

			// Registration is posted to the main looper because listener callbacks are delivered
			// on the registering thread's looper, which this thread cannot service while it sleeps
			// in the loop below.
			Handler handler = new Handler( Looper.getMainLooper() );
			handler.post( new Runnable()
			{
				public void run()
				{

					// Zero interval and zero distance request updates as often as the provider
					// produces them.
					if ( mEnabledGPS )
						mLm.requestLocationUpdates( LocationManager.GPS_PROVIDER, 0, 0,
								locationListenerGps );
					if ( mEnabledNetwork )
						mLm.requestLocationUpdates( LocationManager.NETWORK_PROVIDER, 0, 0,
								locationListenerNetwork );
				}
			} );

			// Schedule a timer, after which we'll remove Update and use the last location.
			long ticked = 0;
			// Cancellation or interruption of the caller also ends the wait early and still falls
			// through to GetLastLocation.
			while ( caller.isCancelled() == false && caller.isInterrupted() == false )
			{
				if ( mDone )
					return true;

				try
				{
					Thread.sleep( 200 );
					ticked += 200;
					// Progress is clamped to 1, so a timeout of 0 reports 1 instead of infinity.
					caller.publishProgress( Math.min( (float) ticked / (float) timeout, 1 ) );
					if ( ticked < timeout )
					{
						continue;
					}
				}
				catch ( InterruptedException e )
				{
					// An interrupted sleep ends the wait the same way a timeout does.
					e.printStackTrace();
				}
				break;
			}
			// Reached on timeout, cancellation or interruption. It always reports a result,
			// possibly null, so the caller's lock gets set.
			GetLastLocation();

			return true;
		}

		/**
		 * Unregisters both listeners first so no further updates arrive, then reports the newer of
		 * the enabled providers' cached fixes.
		 */
		private void GetLastLocation()
		{
			Location net_loc = null;
			Location gps_loc = null;
			mLm.removeUpdates( locationListenerGps );
			mLm.removeUpdates( locationListenerNetwork );

			// Use the last known good location.
			if ( mEnabledGPS )
				gps_loc = mLm.getLastKnownLocation( LocationManager.GPS_PROVIDER );
			if ( mEnabledNetwork )
				net_loc = mLm.getLastKnownLocation( LocationManager.NETWORK_PROVIDER );

			// if there are both values use the latest one
			if ( gps_loc != null && net_loc != null )
			{
				// Equal timestamps go to the network fix because the comparison is strict; e.g.
				// both at time 5000 reports net_loc.
				if ( gps_loc.getTime() > net_loc.getTime() )
					mLocationResult.gotLocation( gps_loc );
				else
					mLocationResult.gotLocation( net_loc );
				return;
			}

			if ( gps_loc != null )
			{
				mLocationResult.gotLocation( gps_loc );
				return;
			}
			if ( net_loc != null )
			{
				mLocationResult.gotLocation( net_loc );
				return;
			}
			mLocationResult.gotLocation( null );
		}
	}

	/**
	 * Looks up the LocationManager from the context and delegates to the overload below.
	 */
	public static final boolean isLocationServiceAvailable( final Context context )
	{
		return isLocationServiceAvailable( (LocationManager) context
				.getSystemService( Context.LOCATION_SERVICE ) );
	}

	/**
	 * True when at least one of GPS or network is enabled; a provider whose check throws counts as
	 * disabled.
	 */
	private static final boolean isLocationServiceAvailable( final LocationManager lm )
	{
		boolean gps_enabled = false;
		boolean network_enabled = false;

		// exceptions will be thrown if provider is not permitted.
		try
		{
			gps_enabled = lm.isProviderEnabled( LocationManager.GPS_PROVIDER );
		}
		catch ( Exception ex )
		{
			ex.printStackTrace();
		}

		try
		{
			network_enabled = lm.isProviderEnabled( LocationManager.NETWORK_PROVIDER );
		}
		catch ( Exception ex )
		{
			ex.printStackTrace();
		}
		if ( gps_enabled || network_enabled )
		{
			return true;
		}
		return false;
	}

	/**
	 * Shows a dialog with the latitude and longitude of the cached GPS and network fixes in
	 * degrees:minutes:seconds form from Location.FORMAT_SECONDS. With no cached fixes the message
	 * is empty.
	 */
	public static final void showLocation( final Context c )
	{
		String locationMessage = "";
		LocationManager lm = (LocationManager) c.getSystemService( Context.LOCATION_SERVICE );

		Location locationGPS = lm.getLastKnownLocation( LocationManager.GPS_PROVIDER );
		Location locationNet = lm.getLastKnownLocation( LocationManager.NETWORK_PROVIDER );

		if ( locationGPS != null )
		{
			locationMessage += "\n locationGPS - Latitude: "
					+ Location.convert( locationGPS.getLatitude(), Location.FORMAT_SECONDS );
			locationMessage += "\n locationGPS - Longitude: "
					+ Location.convert( locationGPS.getLongitude(), Location.FORMAT_SECONDS );
		}

		if ( locationNet != null )
		{
			locationMessage += "\n\n locationNet - Latitude: "
					+ Location.convert( locationNet.getLatitude(), Location.FORMAT_SECONDS );
			locationMessage += "\n locationNet - Longitude: "
					+ Location.convert( locationNet.getLongitude(), Location.FORMAT_SECONDS );
		}

		AlertDialog.Builder errorDialog = new AlertDialog.Builder( c );

		errorDialog.setMessage( locationMessage );

		// The Close button adds no action of its own; tapping a dialog button dismisses it.
		errorDialog.setNegativeButton( "Close", new DialogInterface.OnClickListener()
		{
			public void onClick( DialogInterface dialog, int which )
			{
				return;
			}
		} );
		errorDialog.show();
	}

}
