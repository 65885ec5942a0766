package de.brilaro.android.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilaro.wdg.DecErr;
import com.brilaro.wdg.DecErrType;
import com.brilaro.wdg.VideoInfo;
import com.brilaro.wdg.bitmap.VideoCreatorQueue;
import com.brilaro.wdg.video.DTVideoLength;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.core.concurrent.ListeningExecutorService;
import de.brilaro.wdg.android.AndroidBitmap;

import std.Err;
import std.Function;
import std.None;
import std.Result;
import std.concurrent.AsyncErr;
import std.concurrent.Exec;
import std.concurrent.Task;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DataSourcePool;
import std.datasource.abstractions.dao.DTLocalFile;
import std.datasource.abstractions.dao.DTRevision;
import std.datasource.abstractions.dao.Id;

/**
 * 'Video' View for viewing video entities. It derives from ViewSlideShow to have the
 * possibility to show multiple frames of the video.
 *
 */
public class ViewVideo extends ViewSlideShow {

	/**
	 * Shared by all instances; decoded only when still null, then reused by every later view.
	 */
	static Bitmap mBitmapSelection;

	//Video Icon for Videos without available frames
	static AndroidBitmap mVideoNotLoading;
	AndroidBitmap mVideoIcon;

	RelativeLayout.LayoutParams mVideoInfoLayoutParams;

	RelativeLayout mVideoInfo;

	//Layout for the selection mark
	RelativeLayout.LayoutParams mSelectionLayoutParams;

	ImageView mSelectionView;
	TextView mViewDuration;
	TextView mViewFilename;

	//Animation for selected items
	Animation mSelectAnim;

	// optional executor used to processing images
	private ListeningExecutorService mViewVideoExecutor;
	boolean mEnableSelectAnim = true;

	volatile Id mVideo;

	public ViewVideo(Context context, ListeningExecutorService viewVideoExecutor) {
		super(context);

		// Decoded once per process and used as the default icon for each new view.
		if (mVideoNotLoading == null)
			mVideoNotLoading = AndroidBitmap.decodeResource(context, R.drawable.ic_movie_white_48dp);

		//Set loading icon
		mViewVideoExecutor = viewVideoExecutor;
		setLoadingDrawable(context.getResources().getDrawable(R.drawable.rotating_progress_ring));

		//Inflate video info view
		mVideoInfo = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.video_info, null);
		mVideoInfoLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mVideoInfoLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		addView(mVideoInfo, mVideoInfoLayoutParams);

		//Set duration view
		mViewDuration = (TextView) mVideoInfo.findViewById(R.id.video_duration);
		mViewDuration.setVisibility(INVISIBLE);

		//Set filename view
		mViewFilename = new TextView(context);
		mViewFilename.setSingleLine(true);
		mViewFilename.setVisibility(INVISIBLE);
		mViewFilename.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);
		RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutparams.addRule(RelativeLayout.BELOW, mImageView.getId());
		layoutparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layoutparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		addView(mViewFilename, layoutparams);

		// Default icon until setVideoIcon replaces it; it is handed to the frame getter when the
		// load starts.
		mVideoIcon = mVideoNotLoading;

		//Decode selection icon bitmap
		if (mBitmapSelection == null)
			mBitmapSelection = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_selection);

		//Prepare seleciton mark
		mSelectionLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		mSelectionLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mSelectionLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		mSelectionView = new ImageView(getContext());
		addView(mSelectionView, mSelectionLayoutParams);

		setBackgroundColor(0xffd1d1d1);
	}

	/**
	 * Sets the Bitmap to use for the icon of the video
	 * 
	 * @param bm The videoicon
	 */
	public void setVideoIcon(Bitmap bm) {
		mVideoIcon = AndroidBitmap.wrap(bm);
	}
	@Override
	public void setSelected(boolean selected) {
		// Repeated calls with the same state return early, so a running selection animation is not
		// restarted.
		if(selected == isSelected()) return;
		super.setSelected(selected);
		mSelectionView.setVisibility(selected?VISIBLE:GONE);
		mSelectionView.setImageBitmap(mBitmapSelection);

		// Clearing mSelectAnim makes the next onMeasure build the scale animation for the new
		// state, since it only starts one while mSelectAnim is null.
		mImageView.setAnimation(null);
		mSelectAnim = null;


	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A zero width spec is replaced by the height spec, so the view is measured square in that
		// case.
		super.onMeasure(widthMeasureSpec==0?heightMeasureSpec:widthMeasureSpec, heightMeasureSpec);

		//Calculate selection mark size
		int selectionSize = Math.min(
				getMeasuredWidth(),
				getMeasuredHeight())/5;

		// The mark is a fifth of the shorter side, capped by the dip limit. Example: a 300x200
		// view gives 40 before the cap.
		selectionSize = Math.min(selectionSize, UIProperties.dipToPix(28f, 20f));

		// Example: selectionSize 30 gives layout width and height 35 and a padding of 5.
		mSelectionLayoutParams.height = mSelectionLayoutParams.width=selectionSize+selectionSize/6;

		//Minimal Padding
		int padding = selectionSize/6;

		//Resize selection mark view
		mSelectionView.setPadding(0,padding,padding,0);
		mSelectionView.measure(View.MeasureSpec.makeMeasureSpec(padding, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(padding, View.MeasureSpec.EXACTLY));

		// With the effect disabled the mark is still sized, but the image is never scaled.
		if(!mEnableSelectAnim)
			return;

		//Start anim if selected
		if(isSelected() && mSelectAnim==null) {
			// add padding: getMeasuredWidth() - selectionSizw out of the image width
			int paddX = getMeasuredWidth()-selectionSize-selectionSize/3;
			int paddY = getMeasuredHeight()-selectionSize-selectionSize/3;
			// calculate the scale on the x and y axix
			float scaleX = paddX*1.0f / getMeasuredWidth();
			// Example: width 300, selectionSize 30: paddX = 300 - 30 - 10 = 260, scaleX = 0.867.
			float scaleY = paddY*1.0f / getMeasuredHeight();

			// Pivot at the centre so the image shrinks evenly away from all edges.
			mSelectAnim = new ScaleAnimation(1f, scaleX, 1f, scaleY, getMeasuredWidth() / 2f,
					getMeasuredHeight() / 2f);
			UIProperties.SetDefaultSettingsAnimation(mSelectAnim);
			// Keeps the final scale after the animation ends instead of snapping back.
			mSelectAnim.setFillAfter(true);
			mImageView.startAnimation(mSelectAnim);
		} else if(!isSelected() && mSelectAnim==null) {
			// add padding: getMeasuredWidth() - selectionSize - 1/3 * selectionSize out of the image width
			int paddX = getMeasuredWidth() - selectionSize - selectionSize/3;
			int paddY = getMeasuredHeight() - selectionSize - selectionSize/3;
			// calculate the scale on the x and y axis
			float scaleX = paddX * 1.0f / getMeasuredWidth();
			float scaleY = paddY * 1.0f / getMeasuredHeight();
			// Mirror of the select animation: grows from the shrunken scale back to full size.
			mSelectAnim = new ScaleAnimation(scaleX, 1f, scaleY, 1f, getMeasuredWidth()/2f, getMeasuredHeight()/2f);
			UIProperties.SetDefaultSettingsAnimation(mSelectAnim);
			mSelectAnim.setFillAfter(true);
			mImageView.startAnimation(mSelectAnim);
		}
	}

	/**
	 * Enables or disables the selection-effect.
	 * @param enable True if selection-effect should be enabled
	 */
	public void setEnableSelectAnim(boolean enable) {
		mEnableSelectAnim = enable;
	}

	/**
	 * Returns the video, which is currently set
	 * @return The current video
	 */
	public Id getVideo() {
		return mVideo;
	}
	/**
	 * Sets the given video to this view. That means,
	 * it will be fetched, and the view loads the length of the file.
	 * If the length does not exist because it is a remote file,
	 * the filenam is shown and set as textview.
	 *
	 * @param video the video to set as entity to this view.
	 */
	public boolean setVideo(final DataSourcePool dsp, final Id video) {
		// mVideo acts as a token; a later call overwrites it and older tasks compare against it
		// and discard their results.
		mVideo=video;
		

		// Work runs off the UI thread, on the supplied executor when one was given.
		Task.create(mViewVideoExecutor != null ? Exec.nonFinalizingFrom(mViewVideoExecutor) : Exec.inBackground(), ()-> {
		// Locking mVideoInfo keeps loads and result handling of this view from interleaving.
		synchronized (mVideoInfo) {
			// token is invalid. Task has been cancelled
			if (mVideo!=video)
				return Result.ok(new Float(0));

			try {
				// hides the duration view
				post(() -> mViewDuration.setVisibility(INVISIBLE));
				// set the given frames
				setFrames(
						new FrameGetter.FramesFromVideo(
								dsp, 
								video, 
								2000,
								new VideoCreatorQueue.VideoFrameIndex[]{
									new VideoCreatorQueue.VideoFrameIndex(VideoCreatorQueue.VideoFrameIndex.IndexType.FRACTION, 0.0),
									new VideoCreatorQueue.VideoFrameIndex(VideoCreatorQueue.VideoFrameIndex.IndexType.FRACTION, 0.33),
									new VideoCreatorQueue.VideoFrameIndex(VideoCreatorQueue.VideoFrameIndex.IndexType.FRACTION, 0.66),
								},
								mVideoIcon
						),
						mViewVideoExecutor
				);

				// A cached length only counts for local files; a cached entry without a local file
				// is ignored.
				DTO dto = DTVideoLength.getCachedDTOWithVideoLength(video);
				if (dto != null) {
					if (dto.get(DTLocalFile.class).hasErr())
						dto = null;
				}

				// gets current DTO (loads it, if missing)
				Result<DTO, DSErr> dtoResult = DS.get(dsp, video);
				if(dtoResult.hasErr()) {
					throw dtoResult.getErr().asException();
				}
				// compare the revision of fetched dto with the revision of DTO in cache
				if (dto != null && dto.get(DTRevision.class).get().equals(dtoResult.get().get(DTRevision.class).get())) {

					// Used only when the cached revision matches. The value is in milliseconds,
					// e.g. 90500 becomes 90.5 seconds.
					Long videoLength = dto.get(DTVideoLength.class).get();
					return Result.ok(videoLength.longValue()/1000f);
				} else {
					// if files is non-local do not load
					if (dtoResult.get().get(DTLocalFile.class).hasErr()) {
						// Non-local videos take the error path, which shows the filename instead
						// of a duration.
						throw new Exception("Video is non-local");
					}
					// otherwise load the video decoder, if the video is not cached localy
					VideoInfo videoInfo = VideoCreatorQueue.decodeVideoInfo(dsp, video).get();
					
					//If there exists videoinfo, the videoduration has to exist
					return Result.ok(new Float(videoInfo.getNumberOfFrames()/videoInfo.getFramesPerSecond()));
				}

			} catch (Throwable t) {
				// Every failure, including a cancelled token case throwing later, is reported as
				// an IO decode error, so the follow-up shows the filename.
				return AsyncErr.failed(new DecErr(DecErrType.Io));
			}

		}
		}
		).whenDone(Exec.inBackground(),(Function<Result<None, ? extends Err<?>>, Result<Float, AsyncErr>>) (res)->{
			// successfully calculated the duration of video file
			if(res.isOk() && res.get()>0) {
				// synchronized duration modifies
				synchronized (mVideoInfo) {
					// Drops the result if another video was set while the duration was computed.
					if(mVideo!=video) return Result.none();
					// everything was fine, therfore calculate the time in hours, minutes and seconds format
					int time = res.get().intValue();
					// Fractions are dropped by intValue. Example: 3725 s gives 1:02:05; 125 s
					// gives 2:05.
					int hours = time/3600;
					int minutes = (time-(hours*3600))/60;
					int seconds = time % 60;
					// create string representation
					String duration = hours > 0 ? String.format("%d:%02d:%02d", hours, minutes, seconds)
							: String.format("%d:%02d", minutes, seconds);
					post(()->{
						// Checked again on the UI thread, because setVideo may be called between
						// post and execution.
						if(mVideo!=video) return;
						// set padding
						setPadding(0, 0, 0, 0);
						// set the duration of the string
						mViewDuration.setText(duration);
						// set the view visible
						mViewDuration.setVisibility(VISIBLE);
						// set padding of image view
						mImageView.setPadding(0,0,0,0);
						// set the filename view invisible
						mViewFilename.setVisibility(INVISIBLE);
						mVideoInfo.setVisibility(VISIBLE);
					});
				}
			} else {
				synchronized (mVideoInfo) {
					if(mVideo!=video) return Result.none();
					// otherwise set a bit padding and show a bit more text
					post(()->{
						// Extra room at the top and below the image makes space for the filename
						// line.
						setPadding(0, UIProperties.dipToPix(20f), 0, 0);
						mImageView.setPadding(0, 0, 0, UIProperties.dipToPix(20f));
						mViewFilename.setVisibility(VISIBLE);
						// hide the video info
						mVideoInfo.setVisibility(INVISIBLE);
						// Clears the previous name at once so a stale name is not shown while the
						// new one loads.
						mViewFilename.setText("");
					});
					//Load name of dto
					Result<DTO, DSErr> result = DS.get(dsp, video);
					if(result.hasErr()) 
						return Result.none();
					String name = DS.getReadableName(result.get());
					//Set new name
					post(()->mViewFilename.setText(name));
				}
			}
			return Result.none();
		});
		// Always true; duration and name arrive asynchronously.
		return true;
	}

	@Override
	public synchronized DTO getCurrentFrameDTO() {
		// Synchronized on the view itself, not on mVideoInfo used by the loaders.
		return super.getCurrentFrameDTO();
	}
}
