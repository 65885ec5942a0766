/*
 * Shows one MaicEvent as a card with a title, a media count and a cover image, and can cross-fade
 * through several cover candidates. The layout is inflated off the main thread, and view work is
 * queued on mLoaded until inflation finishes. setEvent bumps a sequence counter, loads names and
 * covers on a background thread, and then applies them on the main thread; every step drops its
 * result if the counter has moved on. A shared, weakly held Conductor runs one worker thread that
 * sorts registered players by screen position and runs one on the main thread each switch delay.
 * Players re-register themselves after each run, so each card's covers rotate in turn, and
 * activity pause and resume gate the worker through a shared condition.
 */
package de.brilaro.cewe.applib.core.maic.views;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.location.Location;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import de.obberix.calvin.data.Coordinate;
import de.obberix.calvin.data.EventKt;
import de.obberix.calvin.naming.EventNamingResult;
import de.brilaro.android.core.concurrent.main;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.maic.service.MaicService;
import de.brilaro.cewe.applib.core.maic.service.model.MaicEvent;
import de.brilaro.cewe.applib.core.maic.service.model.MaicMedia;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.startscreen.views.ViewFixedAspectRatio;
import de.brilaro.cewe.applib.core.ui.views.LoadingFrame;
import de.brilaro.cewe.applib.core.ui.views.MaskedFrameLayout;
import de.brilaro.cewe.applib.core.utils.SimpleEvent;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.concurrent.Interrupt;
import de.brilaro.core.concurrent.SimpleCondition;
import de.brilaro.core.concurrent.ThreadUtils;
import de.brilaro.core.concurrent.TriggerCondition;
import de.brilaro.core.log.Log;
import de.brilaro.uni_image.BaseUniImage;
import de.brilaro.uni_image.UniImage;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import std.Collections;
import std.concurrent.Exec;
import std.datasource.abstractions.dao.Id;

public class ViewMaicEvent extends LoadingFrame
{

	/**
	 * Round-robin scheduler shared by all cards, obtained through getConductor. It owns the queue
	 * of players and the gate condition that its single worker thread reads.
	 */
	static class Conductor
	{
		/**
		 * Queue of players waiting for the next round, guarded by locking on the list itself. Weak
		 * references let a player whose view is gone be collected while still queued.
		 */
		List<WeakReference<Player>> mPlayers = new ArrayList<>();
		Thread mThread;
		WorkerParams mWorkerParams;
		/**
		 * The same object is awaited by the worker before each pick, and it is reset or signalled
		 * by LifecycleCallbacks.
		 */
		SimpleCondition mRunCondition;
		LifecycleCallbacks mCallbacks;
		/**
		 * Milliseconds between two switches, taken from the style, with 2500 as the fallback.
		 */
		long mSwitchDelay;

		interface Player
		{
			// return true if the player has successfully played the given item, else the conductor will not wait until
			// the next try
			boolean run();

			/**
			 * Used only to order a batch of players, top first and then left.
			 */
			Rect getVisibleRect();
		}

		public Conductor(Context ctx)
		{
			// Handing one condition to both the callbacks and the worker is what lets activity
			// pause and resume hold and release the worker.
			mCallbacks = new LifecycleCallbacks( mRunCondition = new SimpleCondition() );
			AbsApplicationCewe.getInstance( ctx ).registerActivityLifecycleCallbacks( mCallbacks );
			TypedArray ta = ctx.obtainStyledAttributes( null, R.styleable.ViewMaicEventConductorParams, 0, R.style.ViewMaicEventConductorDefaultStyle );
			try
			{
				mSwitchDelay = ta.getInteger( R.styleable.ViewMaicEventConductorParams_switchDelay, 2500 );
			}
			finally
			{
				ta.recycle();
			}
			// Params must exist before ensureThread reads their alive flag. The signal opens the
			// gate at once instead of waiting for the next resume.
			createWorkerParams();
			ensureThread();
			mRunCondition.signal();
		}

		private synchronized void createWorkerParams()
		{
			WorkerParams wp = new WorkerParams();
			wp.players = mPlayers;
			wp.conductor = new WeakReference<>( this );
			wp.switchInterval = mSwitchDelay;
			wp.runCondition = mRunCondition;
			mWorkerParams = wp;
		}

		void ensureThread()
		{

			// The first call forks because mThread is null, since alive starts true. Later calls
			// fork only after the worker has exited and cleared alive.
			if( mThread == null || !mWorkerParams.alive.get() )
			{
				mThread = Forked.fork( createWorker( mWorkerParams ) );

				// The same WorkerParams object is reused, so a restarted worker keeps the existing
				// queue and condition.
				mWorkerParams.alive.set( true );
			}
		}

		public void addRunnable( WeakReference<Player> r )
		{
			synchronized( mPlayers )
			{
				// This holds the same lock the worker takes before it decides to exit. Either the
				// worker sees the new player and keeps running, or it has already cleared alive
				// and a new worker is forked here.
				ensureThread();
				mPlayers.add( r );
				mPlayers.notifyAll();
			}


		}

		/**
		 * Captures only WorkerParams, which holds the conductor weakly, so the thread alone does
		 * not keep the Conductor reachable.
		 */
		static Runnable createWorker( final WorkerParams wp )
		{
			return new Runnable()
			{
				// Batch being worked through. It is refilled from the shared queue only after it
				// has been fully consumed.
				List<WeakReference<Player>> current = new ArrayList<>();
				// Set by a player's callback when run returns false, so the next workload call
				// starts without waiting out the interval.
				boolean skipWait = false;

				// Waits on the gate, then throws if the conductor was collected, which gives run a
				// chance to stop.
				synchronized void checkBreak( WeakReference wr ) throws InterruptedException
				{
					wp.runCondition.await();
					if( wr.get() == null )
					{
						throw new InterruptedException();
					}

				}

				// Collected references sort first, so the pick loop discards them quickly. Live
				// players compare by top, then left: tops 100 and 100 with lefts 0 and 50 give -1,
				// so the left card runs first.
				int compareRectsOf( WeakReference<Player> a, WeakReference<Player> b )
				{
					Player ar = a.get();
					Player br = b.get();
					if( ar == br )
					{
						return 0;
					}

					if( ar == null )
					{
						return -1;
					}

					if( br == null )
					{
						return 1;
					}

					Rect aRect = ar.getVisibleRect();
					Rect bRect = br.getVisibleRect();
					int top = Integer.compare( aRect.top, bRect.top );
					if( top != 0 )
					{
						return top;
					}

					return Integer.compare( aRect.left, bRect.left );
				}

				void workload() throws InterruptedException
				{
					if( !skipWait )
					{

						long currentTime = System.currentTimeMillis();
						// The loop covers early wake-ups. With an interval of 2500 and a start at
						// t=1000, a check at t=3000 sleeps the remaining 500 ms, and the loop ends
						// once the clock passes 3500.
						while( wp.switchInterval + currentTime >= System.currentTimeMillis() )
						{
							Thread.sleep( Math.max( 0, wp.switchInterval + currentTime - System.currentTimeMillis() ) );
						}
					}

					Player player = null;
					while( player == null )
					{
						checkBreak( wp.conductor );

						// Moves the whole queue into the batch under the lock. Players that
						// re-register while this batch runs form the next batch.
						if( current.isEmpty() )
						{
							synchronized( wp.players )
							{
								if( wp.players.isEmpty() )
								{
									// An empty queue ends this workload, and run then decides
									// whether the worker stops.
									throw new InterruptedException();
								}

								current.addAll( wp.players );
								wp.players.clear();
							}
							// now sort


							java.util.Collections.sort( current, this::compareRectsOf );
						}
						// A collected reference gives null, so the loop goes round again and
						// passes the gate and the conductor check once more.
						player = current.remove( 0 ).get();
					}

					skipWait = false;
					Player finalPlayer = player;
					// Players touch views, so they run on the main thread.
					main.ran( () -> {
								  if( !finalPlayer.run() )
								  {
									  skipWait = true;
								  }
							  }
					);

				}

				@Override
				public void run()
				{
					while( true )
					{
						try
						{
							workload();
						}
						catch( InterruptedException e )
						{
							synchronized( wp.players )
							{
								if( wp.players.size() == 0 || wp.conductor.get() == null )
								{
									wp.alive.set( false );
									return;
								}
							}
						}
					}
				}
			};
		}

		/**
		 * State shared between a Conductor and its worker. It is kept apart from the Conductor so
		 * the thread can outlive it.
		 */
		static class WorkerParams
		{
			List<WeakReference<Player>> players;
			WeakReference<Conductor> conductor;
			AtomicBoolean alive = new AtomicBoolean( true );
			long switchInterval = 2500;
			SimpleCondition runCondition;
		}

		/**
		 * Any activity pause resets the gate, and the next resume signals it again. The field
		 * initializer is replaced by the constructor argument.
		 */
		static class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks
		{
			SimpleCondition runCondition = new SimpleCondition();

			public LifecycleCallbacks( SimpleCondition runCondition )
			{
				this.runCondition = runCondition;
			}

			@Override
			public void onActivityCreated( Activity activity, Bundle savedInstanceState )
			{

			}

			@Override
			public void onActivityStarted( Activity activity )
			{

			}

			@Override
			public void onActivityResumed( Activity activity )
			{
				runCondition.signal();
			}

			@Override
			public void onActivityPaused( Activity activity )
			{

				runCondition.reset();

			}

			@Override
			public void onActivityStopped( Activity activity )
			{

			}

			@Override
			public void onActivitySaveInstanceState( Activity activity, Bundle outState )
			{

			}

			@Override
			public void onActivityDestroyed( Activity activity )
			{

			}
		}
	}

	/**
	 * Upper bound on the cover candidates requested for an event, default 1. Only when more than
	 * one candidate comes back does a slideshow player start.
	 */
	protected int mNumPreviewImages;

	public int getNumPreviewImages()
	{
		return mNumPreviewImages;
	}

	public void setNumPreviewImages( int numPreviewImages )
	{
		mNumPreviewImages = numPreviewImages;
	}

	private boolean mDebugEnabled;

	/**
	 * Background thread doing the current setEvent load. Each call replaces the previous one.
	 */
	private Thread mSetEvent;
	/**
	 * mAnimation1 always belongs to mImage and mAnimation2 to mImage2. Both are cancelled at each
	 * switch.
	 */
	ObjectAnimator mAnimation1;
	ObjectAnimator mAnimation2;

	/**
	 * Which of the two image buffers is showing. getNextImageView hands out the other one.
	 */
	private UniImage mCurrentImage;
	/**
	 * Replayed by setEvent when the view is attached again.
	 */
	private MaicEvent mLastEvent;
	protected ThreadGroup mThreads = new ThreadGroup( ViewMaicEvent.class.getName() );
	private MaskedFrameLayout mMainLayout;
	protected TextView mTitle;
	protected TextView mNumMedia;
	protected UniImage mImage;
	protected UniImage mImage2;
	protected ViewFixedAspectRatio mAspectFrame;
	protected ImageView mDebugInfoButton;
	protected View mInfoFrame;
	protected boolean mShowNumElements;
	protected boolean mInfoBarVisible;
	protected boolean mOverlapImage;
	protected int mTitleTextSize;
	protected int mNumElementsTextSize;
	protected boolean mRoundedCorners;
	protected long mAnimationDuration;
	/**
	 * Signalled at the end of init's main-thread block. View work queued earlier with then() waits
	 * for it.
	 */
	protected TriggerCondition mLoaded = new TriggerCondition( main::runNow );
	/**
	 * Signalled once the first cover is shown, refused or absent, or when the dummy state is set.
	 */
	protected TriggerCondition mSizeKnown = new TriggerCondition( main::runNow );
	/**
	 * Generation counter. Async steps capture a value and quit when it no longer matches.
	 */
	private AtomicInteger mEventSeq = new AtomicInteger();
	/**
	 * The active slideshow player. Players compare themselves with it, so nulling it or replacing
	 * it stops the old one.
	 */
	private Conductor.Player mSwitchRunnable;
	/**
	 * Strong reference that keeps the shared, weakly held conductor alive while this view exists.
	 */
	private Conductor mConductor;
	public OnContentAlphaChanged onEventAlphaChanged = SimpleEvent.create( OnContentAlphaChanged.class );

	public ViewMaicEvent( Context context )
	{
		this( context, null );
	}

	public ViewMaicEvent( Context context, AttributeSet attrs )
	{
		this( context, attrs, 0 );
	}

	public ViewMaicEvent( Context context, AttributeSet attrs, int defStyleAttr )
	{
		super( context, attrs, defStyleAttr );

		mConductor = getConductor( context );

		TypedArray ta = context.obtainStyledAttributes( attrs, R.styleable.ViewMaicEvent, defStyleAttr, R.style.ViewMaicEventDefaultStyle );
		try
		{
			mShowNumElements = ta.getBoolean( R.styleable.ViewMaicEvent_showNumElements, true );
			mInfoBarVisible = ta.getBoolean( R.styleable.ViewMaicEvent_infoBarVisible, true );
			mOverlapImage = ta.getBoolean( R.styleable.ViewMaicEvent_overlapImage, true );
			mTitleTextSize = ta.getDimensionPixelSize( R.styleable.ViewMaicEvent_titleTextSize, 20 );
			mNumElementsTextSize = ta.getDimensionPixelSize( R.styleable.ViewMaicEvent_numElementsTextSize, 14 );
			mAnimationDuration = ta.getInteger( R.styleable.ViewMaicEvent_animationDuration, 1500 );
			mNumPreviewImages = ta.getInteger( R.styleable.ViewMaicEvent_numPreviewImages, 1 );
			mRoundedCorners = ta.getBoolean( R.styleable.ViewMaicEvent_roundedCorners, true );
			// Both setters queue on mLoaded, so they take effect only after inflation.
			setImageFixedAxis( ta.getInteger( R.styleable.ViewMaicEvent_imageFixedAxis, 0 ) );
			setImageAspectRatio( ta.getFloat( R.styleable.ViewMaicEvent_imageAspectRatio, 0 ) );
			SimpleEvent.register( onContentAlphaChanged, new WeakReference<>( onEventAlphaChanged ) );
		}
		finally
		{
			ta.recycle();
		}
		init();
	}

	private void init()
	{

		// Inflation and view lookups run in mThreads. Styling and the layout switch happen later
		// on the main thread.
		UIController.asyncViewInit( mThreads, () -> {
			mMainLayout = (MaskedFrameLayout) LayoutInflater.from( getContext() ).inflate( R.layout.view_maic_event, this, false );
			if( !mRoundedCorners )
			{
				mMainLayout.setMask( null );
			}
			mMainLayout.setUpdateVisibility( false );
			mMainLayout.setAlpha( 1f );


			mTitle = mMainLayout.findViewById( R.id.title );
			mNumMedia = mMainLayout.findViewById( R.id.num_media_line );
			mImage = mMainLayout.findViewById( R.id.image );
			mImage2 = mMainLayout.findViewById( R.id.image2 );
			mDebugInfoButton = mMainLayout.findViewById( R.id.debugInfoButton );

			mAspectFrame = mMainLayout.findViewById( R.id.aspect_frame );
			mInfoFrame = mMainLayout.findViewById( R.id.info_frame );
			main.runLater( () -> {
				onEventAlphaChanged.onContentAlphaChanged( 0f );
				mTitle.setTextSize( TypedValue.COMPLEX_UNIT_PX, mTitleTextSize );
				mNumMedia.setTextSize( TypedValue.COMPLEX_UNIT_PX, mNumElementsTextSize );

				if( !mShowNumElements )
				{
					mNumMedia.setVisibility( View.GONE );
				}
				// The info bar is pinned to the parent's bottom so it overlays the image rather
				// than sitting below it.
				if( mOverlapImage || !mInfoBarVisible )
				{
					RelativeLayout.LayoutParams infoFrameParams = (RelativeLayout.LayoutParams) mInfoFrame.getLayoutParams();

					infoFrameParams.removeRule( RelativeLayout.BELOW );
					infoFrameParams.addRule( RelativeLayout.ALIGN_PARENT_BOTTOM );
				}

				if( !mInfoBarVisible )
				{
					mInfoFrame.setVisibility( View.GONE );
				}

				switchToViewDeferred( mMainLayout, null );

				// Comes last so queued work finds every view field assigned and styled.
				mLoaded.signal();
			} );
		} );
	}

	public void setImageAspectRatio( float aspect )
	{
		mLoaded.then( () -> {
			mAspectFrame.setAspectRatio( aspect );
		} );
	}

	public void setImageFixedAxis( int axis )
	{
		mLoaded.then( () -> {
			ViewGroup.LayoutParams params = mAspectFrame.getLayoutParams();

			// 1 fixes the width, 2 fixes the height, 0 fills both. Any other value leaves the
			// params unchanged but is still passed to setFixedAxis.
			switch( axis )
			{

				case 1:
					params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
					params.width = ViewGroup.LayoutParams.MATCH_PARENT;
					break;
				case 2:
					params.height = ViewGroup.LayoutParams.MATCH_PARENT;
					params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
					break;
				case 0:
					params.height = ViewGroup.LayoutParams.MATCH_PARENT;
					params.width = ViewGroup.LayoutParams.MATCH_PARENT;
					break;
			}

			mAspectFrame.setFixedAxis( axis );
		} );
	}

	@Override
	protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
	{
		super.onMeasure( widthMeasureSpec, heightMeasureSpec );
	}

	@Override
	protected void onLayout( boolean changed, int left, int top, int right, int bottom )
	{
		super.onLayout( changed, left, top, right, bottom );
	}

	/**
	 * Kilometres between two coordinates, rounded half up to two decimals: 12345.6 m gives 12.35.
	 * A missing coordinate gives -1, which configureDebug shows as N/A.
	 */
	private float distance( Coordinate startCoord, Coordinate endCoord )
	{
		if( startCoord == null || endCoord == null )
		{
			return -1f;
		}

		Location startPoint = new Location( "" );
		startPoint.setLatitude( startCoord.getLat() );
		startPoint.setLongitude( startCoord.getLon() );

		Location endPoint = new Location( "" );
		endPoint.setLatitude( endCoord.getLat() );
		endPoint.setLongitude( endCoord.getLon() );

		BigDecimal distance = new BigDecimal( startPoint.distanceTo( endPoint ) / 1000f );
		distance = distance.setScale( 2, BigDecimal.ROUND_HALF_UP );

		return distance.floatValue();
	}

	/**
	 * With mSwitchRunnable nulled, any queued player returns false on its next run, and its
	 * pending bitmap listeners ignore their results.
	 */
	private void cancelAnimations()
	{
		// we need synchronous switch
		main.runNow( () -> {
			mSwitchRunnable = null;
		} );

	}

	public synchronized void setEvent( final MaicEvent event )
	{
		final int seq = mEventSeq.incrementAndGet();
		// Holder so the later main-thread block can signal the condition created by the deferred
		// switch.
		final TriggerCondition[] conditions = new TriggerCondition[1];
		mLoaded.then( () -> {

			// Shows the loading state until the first cover has been handled.
			switchToLoadingView();

			cancelAnimations();

			conditions[0] = switchToViewDeferred( mMainLayout, null );
			// The size is reported as known only after the deferred switch completes, which
			// happens once the first cover bitmap has arrived, its load was refused, or there is
			// no cover.
			conditions[0].then( () -> mSizeKnown.signal() );

		} );

		// Stored before loading starts so a reattach can replay this event.
		mLastEvent = event;
		mSetEvent = ThreadUtils.switchThreadIgnoreInterrupt( mThreads, mSetEvent, () -> {
			mDebugEnabled = MaicService.isMaicDebugEnabled( getContext() );
			try
			{
				if( seq != mEventSeq.get() )
				{
					return;
				}

				List<Id> elems = Collections.map( event.getMedia(), MaicMedia::getId );

				if( seq != mEventSeq.get() )
				{
					return;
				}

				String numElems = getContext().getResources().getString( R.string.maic_event_x_elements, elems.size() );
				// The candidate count is limited by both mNumPreviewImages and the event's media
				// count.
				List<Id> potentialCoverPhotos = event.getPotentialCoverPhotos( Math.min( mNumPreviewImages, event.getMedia().size() ) - 1 );

				String title = MaicService.getInstance( getContext() ).name( event );

				// additional debugging
				EventNamingResult eventNamingResult = null;
				Coordinate guessLatLng = null;
				Coordinate home = null;
				if( mDebugEnabled )
				{
					eventNamingResult = MaicService.getInstance( getContext() ).eventNaming( event );
					guessLatLng = MaicService.getInstance( getContext() ).getGuessHomeLatLng();
					home = MaicService.getInstance( getContext() ).getHomeLocation();
				}

				EventNamingResult finEventNamingResult = eventNamingResult;
				Coordinate finGuessLatLng = guessLatLng;
				Coordinate finHome = home;
				mLoaded.then( () -> {
					if( seq != mEventSeq.get() )
					{
						return;
					}
					mTitle.setText( title );
					cancelAnimations();


					// Loads into the hidden buffer, leaving the visible one untouched.
					final UniImage nextImage = getNextImageView();
					nextImage.setPreviewScale( 1f / 4f );
					nextImage.setUseLoadingState( true );
					final TriggerCondition condition = conditions[0];
					nextImage.setOnBitmapListener( new BaseUniImage.OnBitmapListener()
					{
						@Override
						public void onBitmap( Bitmap bitmap )
						{
							if( seq != mEventSeq.get() )
							{
								return;
							}
							condition.signal();
						}
					} );
					// The first cover appears without a fade.
					switchToImage( nextImage, false );
					mNumMedia.setText( "" + numElems );

					configureDebug( event, title, finEventNamingResult, finGuessLatLng, finHome );

					// The condition is signalled in every branch, so the deferred layout switch
					// and mSizeKnown are never left waiting.
					if( !potentialCoverPhotos.isEmpty() )
					{
						if( !nextImage.setImageURI( potentialCoverPhotos.get( 0 ).toString() ) )
						{
							// the listener will not be called in this case, so signal here
							condition.signal();
						}
					}
					else
					{
						condition.signal();
					}


					// A slideshow is started only when there is something to rotate to.
					if( potentialCoverPhotos.size() > 1 )
					{
						mSwitchRunnable = new Conductor.Player()
						{
							int currentIndex = 0;

							Rect glob = new Rect();

							@Override
							public Rect getVisibleRect()
							{
								// Reuses one Rect, and reports where this card sits on screen for
								// the conductor's ordering.
								ViewMaicEvent.this.getGlobalVisibleRect( glob );
								return glob;
							}

							@Override
							public boolean run()
							{
								// Returning false without re-registering drops this player from
								// rotation and lets the conductor skip its wait.
								if( seq != mEventSeq.get() )
								{
									return false;
								}

								// a newer player has replaced this one, so just drop it
								if( mSwitchRunnable != this )
								{
									return false;
								}
								// Wraps around: with three covers, index 2 goes to 0.
								int nextIndex = ( currentIndex + 1 ) % potentialCoverPhotos.size();
								if( nextIndex != currentIndex )
								{

									currentIndex = nextIndex;
									final UniImage nextImage = getNextImageView();
									// No loading state, so the old cover stays visible until the
									// new bitmap arrives.
									nextImage.setUseLoadingState( false );
									final Conductor.Player thisPlayer = this;
									nextImage.setOnBitmapListener( new BaseUniImage.OnBitmapListener()
									{
										// Makes sure one load fades in at most once, even if the
										// listener fires again.
										boolean ran = false;

										@Override
										public void onBitmap( Bitmap bitmap )
										{
											if( seq != mEventSeq.get() )
											{
												return;
											}
											if( ran )
											{
												return;
											}
											if( mSwitchRunnable != thisPlayer )
											{
												return;
											}
											ran = true;
											switchToImage( nextImage, true );
										}
									} );

									nextImage.setPreviewScale( 0 );

									nextImage.setImageURI( potentialCoverPhotos.get( nextIndex ).toString() );
								}
								// Re-registers for the next round. Returning true makes the
								// conductor wait out the full interval.
								mConductor.addRunnable( new WeakReference<>( this ) );
								return true;
							}
						};
						mConductor.addRunnable( new WeakReference<>( mSwitchRunnable ) );
					}
				} );
			}
			catch( Throwable t )
			{
				// Interrupt.rethrow sees the throwable first, and anything it lets through is
				// logged.
				Interrupt.rethrow( t );
				Log.e( ViewMaicEvent.class, t );
			}
		} );
	}

	/**
	 * Clears the event and shows an empty placeholder. Bumping the counter invalidates in-flight
	 * setEvent work and its players.
	 */
	public synchronized void setDummyState()
	{

		int seq = mEventSeq.incrementAndGet();
		mLastEvent = null;

		mLoaded.then( () -> {
			if( seq != mEventSeq.get() )
			{
				return;
			}

			mTitle.setText( "" );
			cancelAnimations();

			final UniImage nextImage = getNextImageView();
			nextImage.setPreviewScale( 1f / 4f );
			nextImage.setUseLoadingState( true );

			switchToView( mMainLayout, null );
			switchToImage( nextImage, false );

			// optimistically signal that the size is known
			mSizeKnown.signal();
		} );
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// Detaching cleared the slideshow player, so the last event is applied again to restart
		// it.
		MaicEvent e = mLastEvent;
		if( e != null )
		{
			setEvent( e );
		}
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		// Stops the slideshow and reports the content as fully transparent.
		cancelAnimations();
		onEventAlphaChanged.onContentAlphaChanged( 0f );
	}

	@Override
	public void onFinishTemporaryDetach()
	{
		super.onFinishTemporaryDetach();
		MaicEvent e = mLastEvent;
		if( e != null )
		{
			setEvent( e );
		}
	}

	@Override
	public void onStartTemporaryDetach()
	{
		super.onStartTemporaryDetach();
		cancelAnimations();
	}


	/**
	 * Double buffering between the two images. Before any switch mCurrentImage is null, so mImage
	 * comes first.
	 */
	protected UniImage getNextImageView()
	{
		if( mCurrentImage == mImage )
		{
			return mImage2;
		}
		else
		{
			return mImage;
		}
	}

	/**
	 * Because this returns null, only the outgoing image animates.
	 */
	protected ObjectAnimator animateAppearance( View v )
	{
		// dummy impl
		v.setAlpha( 1f );
		return null;
	}

	protected ObjectAnimator animateDisappearance( View v )
	{
		// Must run on the main thread. The fade runs from the view's current alpha to 0 over
		// mAnimationDuration, and bringToFront lays the fading view on top so it uncovers the
		// incoming one.
		Exec.assertMainThread();
		ObjectAnimator ret = ObjectAnimator.ofFloat( v, "alpha", v.getAlpha(), 0f );

		ret.setDuration( mAnimationDuration );
		ret.start();
		v.bringToFront();
		return ret;
	}


	/**
	 * Must be called on the main thread, because animateDisappearance asserts it.
	 */
	protected void switchToImage( UniImage image, boolean animate )
	{
		mCurrentImage = image;
		if( mAnimation1 != null )
		{
			mAnimation1.cancel();
		}

		if( mAnimation2 != null )
		{
			mAnimation2.cancel();
		}

		if( animate )
		{

			mImage.setVisibility( View.VISIBLE );
			mImage2.setVisibility( View.VISIBLE );

			if( image == mImage )
			{
				mAnimation1 = animateAppearance( image );
				mAnimation2 = animateDisappearance( mImage2 );
			}
			else
			{
				mAnimation1 = animateDisappearance( mImage );
				mAnimation2 = animateAppearance( image );
			}
		}
		else
		{

			// Resets both alphas so a later fade starts from known values.
			mImage.setVisibility( View.INVISIBLE );
			mImage2.setVisibility( View.INVISIBLE );

			image.setVisibility( View.VISIBLE );

			if( image == mImage )
			{
				mImage2.setAlpha( 0f );
				mImage.setAlpha( 1f );

			}
			else
			{
				mImage.setAlpha( 0f );
				mImage2.setAlpha( 1f );

			}
		}
	}

	/**
	 * Runs on the main thread. The dialog shows its diagnostic text only when the background load
	 * fetched a naming result.
	 */
	private void configureDebug( MaicEvent maicEvent, String title, EventNamingResult eventNamingResult, Coordinate guessLatLng, Coordinate home )
	{
		if( !mDebugEnabled )
		{
			mDebugInfoButton.setVisibility( View.GONE );
			mDebugInfoButton.setOnClickListener( null );
		}
		else
		{
			mDebugInfoButton.setVisibility( View.VISIBLE );

			mDebugInfoButton.setOnClickListener( view -> {
				AlertDialog.Builder sb = new AlertDialog.Builder( view.getContext() );
				sb.setTitle( "MAIC Debug Info" );
				if( eventNamingResult != null )
				{
					// For example, a missing guessed home makes distance return -1, so the line
					// reads N/A.
					float distanceToGuess = distance( maicEvent.getEvent().getCentroid(), guessLatLng );
					float distance = distance( maicEvent.getEvent().getCentroid(), home );
					boolean nearHome = home != null && EventKt.isNearHome( maicEvent.getEvent(), home );
					boolean atHome = home != null && EventKt.isAtHome( maicEvent.getEvent(), home );

					String message = "Name: " + title + "\n"
							+ "Source: " + eventNamingResult.getSource().name() + "\n"
							+ "Fallback: " + eventNamingResult.getFallback() + "\n"
							+ "Distance to home location: " + ( distance == -1 ? "N/A" : distance + "km" ) + "\n"
							+ "Distance to guessed home: " + ( distanceToGuess == -1 ? "N/A" : distanceToGuess + "km" ) + "\n"
							+ "Near home: " + nearHome + "\n"
							+ "At home: " + atHome;
					sb.setMessage( message );
				}
				else
				{
					sb.setMessage( "Unable to get EventNamingResult." );
				}
				sb.setCancelable( true );
				sb.setNegativeButton( "Ok", null );

				sb.create().show();
			} );
		}
	}

	/**
	 * Weak, so the conductor can be collected once no view holds it; its worker then stops at the
	 * next gate check.
	 */
	private static WeakReference<Conductor> sGlobalConductor = new WeakReference<>( null );


	/**
	 * Synchronized, so views created together share one conductor. A new one is built only after
	 * the previous one was collected.
	 */
	protected static synchronized Conductor getConductor( Context ctx )
	{
		Conductor wrc = sGlobalConductor.get();
		if( wrc == null )
		{
			wrc = new Conductor( ctx );
			sGlobalConductor = new WeakReference<>( wrc );
		}
		return wrc;
	}
}
