/*
 * Shows a folder as a tile: a stretched folder background, preview icons for some of the folder's
 * entries, and an optional badge with a selection count. setImagesByFolder cancels the previous
 * listing, marks the previous run's AtomicBoolean as stale and submits setImagesWorker to a shared
 * executor. The worker gets entries through GetRepresentatives, which first tries the
 * representative ids stored on the folder DTO and otherwise runs AcquireListing in a data source
 * transaction, where a cached listing is tried before querying the source. Results reach
 * setNewEntries and refreshLayout through main.run, and every step checks its run's flag so that a
 * newer call wins. choose9PatchResolution scales the border insets that onLayout and
 * setExtraPadding use.
 */
package de.brilaro.android.datasourceviewgetter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.lifecycle.SwitchingException;
import de.brilaro.android.core.ui.lifecycle.UIStates;
import de.brilaro.android.filepicker.DTOContainer;
import de.brilaro.android.filepicker.R;
import de.brilaro.android.views.ViewIcosText;
import de.brilaro.android.views.ViewImage2;
import de.brilaro.core.concurrent.ListeningExecutorService;
import de.brilaro.core.concurrent.ThreadUtils;
import de.brilaro.core.concurrent.executors.ForkedExecutorService;
import de.brilaro.core.lang.RefObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import std.Err;
import std.Function;
import std.Optional;
import std.Result;
import std.concurrent.AsyncErr;
import std.concurrent.Exec;
import std.concurrent.Task;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DTOBuilder;
import std.datasource.DataSource;
import std.datasource.DataSourcePool;
import std.datasource.DataSourceTransaction;
import std.datasource.Iterator;
import std.datasource.VFS;
import std.datasource.abstractions.dao.DTDisplayName;
import std.datasource.abstractions.dao.DTEntryType;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.DTMimeType;
import std.datasource.abstractions.dao.DTMimeType.MimeType;
import std.datasource.abstractions.dao.DTRepresentatives;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.ds.DSQuery;
import std.datasource.cts.queries.Queries;
import std.datasource.cts.queries.QueryByFilterIdChildren;
import std.datasource.implementations.DataSourceCache;

public class ViewDirectory
    extends ViewIcosText
{

  /**
   * Border insets of the folder background, one entry per screen density: 120 dpi uses left 2, top
   * 10, right 2, bottom 2, and 240 dpi uses 5, 21, 5, 5.
   */
  private static final _9PatchBorders[] s9PatchBorders = {
      new _9PatchBorders(120,
          new Rect(2 * 1, 5 * 2, 2 * 1,
              2 * 1)),
      new _9PatchBorders(240, new Rect(5, 21, 5, 5))
  };
  /**
   * Shared by all instances with a thread count of 4; setImagesByFolder cancels only the future of
   * its own instance.
   */
  static ForkedExecutorService sListingExecutor;

  static
  {
    sListingExecutor = new ForkedExecutorService(4,
        ThreadUtils.getUppermostThreadGroup());
  }

  /**
   * Created with a count of 1, where sListingExecutor uses 4; it only receives UpdateCache tasks.
   */
  static ForkedExecutorService sCacher = new ForkedExecutorService(1,
      ThreadUtils.getUppermostThreadGroup());
  /**
   * Future of the latest listing run. The next setImagesByFolder cancels it.
   */
  Future mSetter;
  /**
   * Number of preview entries wanted; GetRepresentatives and AcquireListing both stop collecting
   * once they reach it.
   */
  private int mCountOfPreviews = 1;
  /**
   * Shared bitmaps, built by the first constructor call; createIco hands out immutable copies of
   * them.
   */
  private static Bitmap mBitmapIconFolder;
  private static Bitmap mBitmapIconRegular;

  private List<DTO> mEntries = new ArrayList<>();
  /**
   * Stale flag of the current listing run. setImagesByFolder sets the old one to true and replaces
   * it, so work still queued for an older folder returns early.
   */
  private AtomicBoolean mLock4Main = new AtomicBoolean();
  /**
   * Index into s9PatchBorders chosen for the display.
   */
  int _9PatchResolution = 0;
  /**
   * Border insets in pixels. The instance initializer seeds them from the first table entry before
   * the constructor body rescales them for the display.
   */
  private int RECT_TOP;
  private int RECT_LEFT;
  private int RECT_RIGHT;
  private int RECT_BOTTOM;

  {
    RECT_TOP = s9PatchBorders[0].borders.top;
    RECT_LEFT = s9PatchBorders[0].borders.left;
    RECT_RIGHT = s9PatchBorders[0].borders.right;
    RECT_BOTTOM = s9PatchBorders[0].borders.bottom;
  }

  private final IDataSourceViewGetter<?, ?, ?, ViewImage2, ?, ?, ?> mViewGetter;
  /**
   * Generation counter for setSelectionCount. Each call that changes the badge increments it, and
   * its deferred steps compare their own id so that they drop out once a newer call exists.
   */
  final AtomicInteger mSetSelectionCounter = new AtomicInteger(0);
  AtomicInteger mCurrentSelectionCount = new AtomicInteger(0);
  private final int mSelectionCounterColor;
  private final MimeType.Filter mMimeTypeFilter;
  private ListeningExecutorService mVideoExecutorService;
  private Drawable mBackground;

  /**
   * Picks the 9-patch scale before loading the background. setExtraPadding must run after
   * mBackground is set, because it adds the top and bottom insets only when a background exists.
   * setWillNotDraw(false) lets onDraw run so the background gets painted.
   */
  @SuppressWarnings({ "rawtypes", "unchecked" })
  public ViewDirectory(Context context, DataSourcePool dsp,
      MimeType.Filter mimeTypeFilter,
      ListeningExecutorService videoExecutorService,
      IDataSourceViewGetter viewGetter)
  {
    super(context, 1);

    choose9PatchResolution(context);

    mMimeTypeFilter = mimeTypeFilter;
    mVideoExecutorService = videoExecutorService;
    mViewGetter = viewGetter;

    if (null == mBitmapIconFolder)
    {
      mBitmapIconFolder = Utils.colorBitmapInFolder(context,
          R.drawable.ic_folder_white_48dp);
    }

    if (mBitmapIconRegular == null)
    {
      mBitmapIconRegular = Utils.colorBitmapInFolder(context,
          R.drawable.ic_insert_drive_file_white_48dp);
    }

    mBackground = context.getResources().getDrawable(
        R.drawable.ic_folder_stretch_48dp);

    setExtraPadding(0, 0, 0, 0);

    setTextPadding(UIProperties.dipToPix(2), 0, UIProperties.dipToPix(2), 0);
    setWillNotDraw(false);

    mSelectionCounterColor = context.getResources().getColor(
        R.color.filepicker_selection_counter_color);
  }

  /**
   * Picks the table entry whose dpi is closest to the device density; on a tie it takes the higher
   * dpi. It then scales that entry's insets by densityDpi / dpi and truncates them. For 180 dpi
   * both entries are 60 away, so 240 wins: factor 0.75, top 21 * 0.75 = 15.75 gives 15, and the
   * sides 3.75 give 3. For 480 dpi, 240 wins with factor 2: top 42, sides 10.
   */
  void choose9PatchResolution(Context ctx)
  {
    DisplayMetrics dm = new DisplayMetrics();
    WindowManager wm = (WindowManager) ctx
        .getSystemService(Context.WINDOW_SERVICE);
    wm.getDefaultDisplay().getMetrics(dm);

    _9PatchResolution = s9PatchBorders.length - 1;
    int minDist = Integer.MAX_VALUE;
    int bestMatch = -1;

    // Walks from the last index down to 0; the first pass only seeds bestMatch and minDist.
    for (int i = _9PatchResolution; i >= 0; --i)
    {
      if (bestMatch < 0)
      {
        bestMatch = i;
        minDist = Math.abs(s9PatchBorders[i].dpi - dm.densityDpi);
      } else
      {
        int dist = Math.abs(s9PatchBorders[i].dpi - dm.densityDpi);
        if (dist < minDist || (dist == minDist
            && s9PatchBorders[i].dpi > s9PatchBorders[bestMatch].dpi))
        {
          // if there is the equi distant and favour the higher resolution
          bestMatch = i;
          minDist = dist;
        }
      }
    }

    _9PatchResolution = bestMatch;

    float factor = dm.densityDpi * 1f
        / s9PatchBorders[_9PatchResolution].dpi;

    RECT_TOP = (int) (s9PatchBorders[_9PatchResolution].borders.top * factor);
    RECT_LEFT = (int) (s9PatchBorders[_9PatchResolution].borders.left * factor);
    RECT_RIGHT = (int) (s9PatchBorders[_9PatchResolution].borders.right
        * factor);
        RECT_BOTTOM = (int) (s9PatchBorders[_9PatchResolution].borders.bottom * factor);
  }

  /**
   * Grows the background bounds beyond the icon rect by the insets, so the folder frame surrounds
   * the icon. It then places a square badge of side min(width, height) / 5 over the icon's
   * top-right corner. Example: a 200x250 view gives w = 40; with icon right 180 and top 20, x =
   * 170 and y = -10; x is clamped to 160 and y to 0, giving (160, 0, 200, 40).
   */
  @Override protected void onLayout(boolean changed, int l, int t, int r, int b)
  {

    super.onLayout(changed, l, t, r, b);

    Rect tr = getIconRect();
    if (tr != null)
    {
      if (mBackground != null)
      {
        mBackground
            .setBounds(tr.left - RECT_LEFT, tr.top - RECT_TOP,
                tr.right + RECT_RIGHT,
                tr.bottom + RECT_BOTTOM);
      }
      int maxWidth=getMeasuredWidth();
      int viewWidth=Math.min(maxWidth, getMeasuredHeight());
      int w = viewWidth / 5;
      int x = tr.right - w/4;
      int y = tr.top - (w*3)/4;
      if (x+w>maxWidth){
          x=maxWidth-w;//correct to right edge visibility
      }
      if (y<0){
        y=0; //correct to top edge
      }

      mDstSelection.set(x,y,x+w,w+y);
    }
  }

  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  /**
   * Adds the top and bottom insets only while a background exists, so content sits inside the
   * frame; left and right pass through unchanged.
   */
  public void setExtraPadding(int left, int top, int right, int bottom)
  {
    if (mBackground != null)
    {
      super.setPadding(left, top + RECT_TOP, right, bottom + RECT_BOTTOM);
    } else
    {
      super.setPadding(left, top, right, bottom);
    }
  }

  @Override protected void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);

    // Drawn after super.onDraw, so the background paints over whatever that call drew.
    if (mBackground != null)
    {
      mBackground.draw(canvas);
    }
  }

  /**
   * With no entries it returns a folder icon whatever the position. Otherwise the entry's view
   * type chooses the icon: images and videos come from mViewGetter, folders and other files get
   * copies of the shared bitmaps.
   */
  @Override protected View createIco(int position)
  {
    if (mEntries.size() == 0)
    {
      ViewImage2 ico = new ViewImage2(getContext());
      // Copy made immutable so each icon gets its own bitmap instead of the shared static one.
      ico.setImage(mBitmapIconFolder.copy(mBitmapIconFolder.getConfig(), false));
      return ico;
    } else
    {
      DTO dto = mEntries.get(position);
      IDataSourceViewGetter.ViewType vt = Utils.getItemViewTypeEnum(dto);
      switch (vt)
      {
        case Image:
          final ViewImage2 view = mViewGetter
              .getViewImage(position, DTOContainer.CreateOk(dto), null, this,
                  false, null);
          view.setInfoButtonEnabled(false);
          view.setSelectionCheckboxStyle(false);
          view.setScaleTypeFitOutside();
          return view;
        case Video:
          return mViewGetter
              .getViewVideo(position, dto, null, this, false,
                  mVideoExecutorService,
                  null);
        case Folder:
          ViewImage2 ico = new ViewImage2(getContext());
	      ico.setImage(mBitmapIconFolder.copy(mBitmapIconFolder.getConfig(), false));
          return ico;
        default:
          ico = new ViewImage2(getContext());
	      ico.setImage(
              mBitmapIconRegular.copy(mBitmapIconRegular.getConfig(), false));
          return ico;
      }
    }
  }

  /**
   * Prefers the stored MIME type and otherwise guesses one from the display name, using the id's
   * last segment when there is no name. The result may be null, which acceptDTO treats as a
   * rejection.
   */
  private static MimeType getMimeType(DTO dto){
    Result<MimeType,?> mime= dto.get(DTMimeType.class);
    if (mime.isOk()){
      return mime.get();
    }else{
      String name= dto.get(DTDisplayName.class,dto.get(DTId.class).get().getLastSegment());
      return MimeType.guess(name);
    }
  }

  /**
   * A null filter accepts every entry.
   */
  private boolean acceptDTO(DTO dto)
  {
    if (mMimeTypeFilter == null)
    {
      return true;
    }

    MimeType mime = getMimeType(dto);
    if (mime == null){
      return false;
    }

    return mMimeTypeFilter.apply(mime);
  }



  /**
   * Synchronized so that cancel, stale marking and submit from two calls can't interleave.
   */
  public synchronized void setImagesByFolder(final DataSourcePool dsp, final Id id)
  {
    if (mSetter != null)
    {
      mSetter.cancel(true);
    }

    // Setting the flag while holding the old lock's monitor waits for any setNewEntries or
    // refreshLayout that currently holds it. After that, those methods return early for the old
    // run.
    synchronized (mLock4Main){
      mLock4Main.set(true);
    }

    // The worker captures this new flag; the field is later replaced by the next call.
    final AtomicBoolean lock = mLock4Main = new AtomicBoolean();

    setStateLoading();

    mSetter = sListingExecutor.submit(new Runnable()
    {
      @Override
      public void run()
      {
        setImagesWorker(lock, dsp, id);
      }

    });
  }

  /**
   * With no data source for the id, it only sets an error state. Otherwise it runs
   * GetRepresentatives. On success it queues a cache update and posts setNewEntries; on failure it
   * posts an error state that is skipped if the run is stale. A SwitchingException ends the worker
   * without changing state.
   */
  void setImagesWorker(final AtomicBoolean lock, final DataSourcePool dsp,
      final Id id)
  {
    Optional<DataSource> oDS = dsp.getDataSource(id);
    if (!oDS.isPresent())
    {
      setStateError(
          new Err<>(null, "Can't find source for id: " + id));
      return;
    }

    try
    {
      RefObject<DTO> usedDto = new RefObject<>();
      Result<List<DTO>, ?> mNewEntries =
          new GetRepresentatives(dsp, id, usedDto, oDS).apply();
      if (mNewEntries.isOk())
      {
        // if present, also update cache for next call
        sCacher.submit(new UpdateCache(usedDto, mNewEntries));

        final Result<List<DTO>, ?> r = mNewEntries;
        main.run(new Runnable()
        {
          @Override public void run()
          {
            setNewEntries(lock, r.get());
          }
        });
      } else
      {

        main.run(new Runnable()
        {
          @Override public void run()
          {
            synchronized (lock){
              if (lock.get()){
                return;
              }
              setStateError((Err<?>) mNewEntries.getErr());
            }

          }
        });
      }
    } catch (SwitchingException e)
    {
    }
  }


  /**
   * Holds the run's lock for the whole rebuild. It replaces mEntries, clears the icons and calls
   * createNextIco once per entry. The first throwing icon sets an error naming that entry's id and
   * stops the loop; setStateOk runs only when every icon was created. The relayout is posted
   * afterwards and checks the flag again.
   */
  @SuppressWarnings("ConstantConditions")
  private void setNewEntries(AtomicBoolean lock,List<DTO> newEntries)
  {
    synchronized (lock){
      if (lock.get()){
        return;
      }
      mEntries=newEntries;

      boolean noErr = true;
      clearAllIcons();
      for (DTO newEntry : mEntries)
      {
        try
        {
          if (lock.get()){
            return;
          }
          createNextIco();
        } catch (Throwable t)
        {
          noErr = false;
          setStateError(new Err<>(this,
              "Can't create ico for: " + newEntry.get(DTId.class).get()
                  .toString(),
              t));
          break;
        }
      }

      if (noErr)
      {
        setStateOk();
      }

      main.run(new Runnable()
      {
        @Override public void run()
        {
          refreshLayout(lock);
        }
      });
    }
  }

  /**
   * Skipped for a stale run or a view without a parent. Otherwise it forces this view and its
   * parent to measure again, so a changed icon count takes effect.
   */
  private void refreshLayout(AtomicBoolean lock){
    synchronized (lock){
      if (lock.get()){
        return;
      }

      if (getParent()!=null){
        View parent = (View) getParent();
        forceLayout();
        requestLayout();
        invalidate();
        parent.requestLayout();
      }
    }
  }




  @Override public void onStartTemporaryDetach()
  {
    super.onStartTemporaryDetach();
  }

  @Override public void onFinishTemporaryDetach()
  {
    super.onFinishTemporaryDetach();
  }

  @Override protected synchronized void onAttachedToWindow()
  {
    super.onAttachedToWindow();
  }

  @Override protected void onDetachedFromWindow()
  {
    super.onDetachedFromWindow();
  }

    public int getSelectionCount()
    {
        return mCurrentSelectionCount.get();
    }

    /**
     * Counts of zero or less clear the badge through a main-thread task that runs only if no later
     * call has happened. Other counts render a badge bitmap in the background and apply it on the
     * main thread, and each step checks its generation id first.
     */
    public void setSelectionCount( final int num )
    {

        if( num <= 0 )
        {

            final int SelectionCounterId = mSetSelectionCounter.incrementAndGet();

            mCurrentSelectionCount.set( 0 );

            Task.create( Exec.inMain(), () -> {
                if( SelectionCounterId == mSetSelectionCounter.get() )
                {
                    mCurrentSelectionCount.set( 0 );
                    setBitmapSelection( null );
                    invalidate();
                }
                return Result.none();
            } );

            return;

        }

        // getAndSet stores num before comparing, so a repeat of the current count returns without
        // incrementing the generation and leaves an earlier render valid.
        if( mCurrentSelectionCount.getAndSet( num ) == num )
        {
            return;
        }

        final int SelectionCounterId = mSetSelectionCounter.incrementAndGet();

        Task.create( Exec.inBackground(), () -> {
            // Uses < rather than !=, so only a strictly newer call cancels this render.
            if( SelectionCounterId < mSetSelectionCounter.get() )
            {
                return Result.err( new AsyncErr( AsyncErr.AsyncErrType.Interrupted ) );
            }

            int width = UIProperties.dipToPix( 24 );
            int height = UIProperties.dipToPix( 24 );

            int textSize = UIProperties.dipToPix( 18 );

            // A filled disk in the counter color: a 360 degree arc with useCenter true, drawn on a
            // transparent ARGB_4444 bitmap.
            Bitmap bmp = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_4444 );

            bmp.eraseColor( Color.TRANSPARENT );

            Paint paint = new Paint();

            paint.setAntiAlias( true );

            Canvas cv = new Canvas( bmp );

            paint.setColor( mSelectionCounterColor );
            paint.setStyle( Paint.Style.FILL );

            cv.drawArc( new RectF( 0, 0, width, height ), 0, 360, true, paint );

            paint.setColor( Color.WHITE );

            String tmp = num + "";

            paint.setTextSize( textSize );

            Rect tmpRect = new Rect();

            // Example at density 1: width 24, so safeRadius 8 and safeRadiusSq 64.
            int safeRadius = (width >> 1) - 4;

            int safeRadiusSq = safeRadius * safeRadius;

            boolean doTextMeasure = true;

            int centerX = 0;
            int centerY = 0;

            // shrink the text until its origin lies within the circle
            while( doTextMeasure )
            {
                textSize -= 4;

                paint.setTextSize( textSize );

                paint.getTextBounds( tmp, 0, tmp.length(), tmpRect );

                // align the baseline with our origin y
                int buffer = tmpRect.bottom;
                // After the swap, bottom holds the ascent above the baseline and top the descent,
                // so height() is the ascent minus the descent.
                tmpRect.bottom = -tmpRect.top;
                tmpRect.top = buffer;

                centerX = (width - tmpRect.width()) / 2;
                centerY = (height - tmpRect.height()) / 2;

                int radiusX = centerX - safeRadius;
                int radiusY = centerY - safeRadius;

                doTextMeasure = (radiusX * radiusX + radiusY * radiusY >= safeRadiusSq);
            }

            // Only bottom is read afterwards. It becomes centerY plus the ascent, which is the
            // baseline that centres the glyphs vertically.
            tmpRect.left += centerX;
            tmpRect.right += centerX;
            tmpRect.bottom += centerY;
            tmpRect.top += centerY;

            float textWidth = paint.measureText( tmp );

            paint.setTextAlign( Paint.Align.LEFT );

            // Horizontal centering uses measureText rather than the bounds, so the advance width
            // decides x.
            cv.drawText( tmp, (width - textWidth) / 2, tmpRect.bottom, paint );

            return Result.ok( bmp );

        } ).whenDone( Exec.inMain(), ( result ) -> {
            if( SelectionCounterId < mSetSelectionCounter.get() )
            {
                return Result.err( new AsyncErr( AsyncErr.AsyncErrType.Interrupted ) );
            }
            if( result.hasErr() )
            {
                return result;
            }
            this.setBitmapSelection( result.get() );
            postInvalidate();

            return result;
        } );
    }

  /**
   * Loads the folder DTO and stores it in usedDto. If the DTO lists representative ids, it loads
   * up to mCountOfPreviews of them and keeps directories and filter-accepted entries. Entries that
   * fail to load are skipped without forcing a new listing. Example: with count 1 and one
   * representative that the filter rejects, the list stays empty while overwriteCache is true, so
   * a full listing runs instead.
   */
  @SuppressWarnings("unchecked")
  private class GetRepresentatives
      implements UIStates.Function0<Result<List<DTO>, ?>>
  {

    private final DataSourcePool dsp;
    private final Id folder;
    private final RefObject<DTO> usedDto;
    private final Optional<DataSource> oDS;

    public GetRepresentatives(DataSourcePool dsp, Id folder,
        RefObject<DTO> usedDto, Optional<DataSource> oDS)
    {
      this.dsp = dsp;
      this.folder = folder;
      this.usedDto = usedDto;
      this.oDS = oDS;
    }

    @Override public Result<List<DTO>, ?> apply() throws SwitchingException
    {
      Result<DTO, DSErr> ofolderEntry = DS.get(dsp, folder);
      if (ofolderEntry.hasErr())
      {
        return Result.err(ofolderEntry.getErr());
      }

      usedDto.set(ofolderEntry.get());

      Result<List<Id>, ?> reps = ofolderEntry.get()
          .get(DTRepresentatives.class);
      if (reps.isOk())
      {
        // if there are any reps found in DTO without PRoj.All, we use them as first, and only fill with iteration if we have currenlty less than desired
        int sz = Math.min(reps.get().size(), mCountOfPreviews);
        List<DTO> nowDtos = new ArrayList<>(sz);
        boolean overwriteCache = false;
        for (int i = 0; i < sz; ++i)
        {
          Result<DTO, DSErr> dtoResult = DS.get(dsp, reps.get().get(i));
          if (dtoResult.isOk())
          {
            // Directory representatives bypass the MIME filter.
            if (dtoResult.get().get(DTEntryType.class).get() == DTEntryType.EntryType.Directory || mMimeTypeFilter==null || acceptDTO(dtoResult.get()))
            {
              nowDtos.add(dtoResult.get());
            }else{
              overwriteCache=true;
            }
          }
        }

        // repair wrong or incomplete cache entries
        if (overwriteCache && nowDtos.size() < mCountOfPreviews)
        {
          // fall through
        } else
        {
          return Result.ok(nowDtos);
        }
      }

      // The cache is checked once here; AcquireListing then uses it without checking again.
      boolean cacheServiceIsAvailable = dsp.getCache().isPresent();
      DataSource ds = oDS.get();

      final Result<List<DTO>, DSErr> next = ds
          .execute(DataSource.IsolationLevel.None,
              new AcquireListing(folder, dsp, ds, cacheServiceIsAvailable));

      return next;
    }

  }

  @SuppressWarnings("unchecked")
  private class AcquireListing
      implements Function<Result<List<DTO>, DSErr>, DataSourceTransaction>
  {
    private final Id folder;
    private final DataSourcePool dsp;
    private final DataSource ds;
    private final boolean useCache;

    public AcquireListing(final Id folder, final DataSourcePool dsp,
        final DataSource ds, boolean useCache)
    {

      this.folder = folder;
      this.dsp = dsp;
      this.ds = ds;
      this.useCache = useCache;
    }

    /**
     * Queries the folder's children with every projection. The listing function advances one child
     * at a time. It remembers the last directory it saw and collects files the filter accepts
     * until mCountOfPreviews is reached or move reports no step. With the cache on, a revalidated
     * cached iterator is tried first, and its result is used only if it is ok and not empty;
     * otherwise the source is queried.
     */
    @Override public Result<List<DTO>, DSErr> apply(DataSourceTransaction t)
    {


      DSQuery.Query q = Queries.getMaster(QueryByFilterIdChildren.class)
          .create(DSQuery.ProjectionBuilder.all(), folder);
      Function<Result<List<DTO>, DSErr>, Iterator<DTO>> f =
          new Function<Result<List<DTO>, DSErr>, Iterator<DTO>>()
          {
            @Override public Result<List<DTO>, DSErr> apply(
                final Iterator<DTO> iterator)
            {
              List<DTO> entries = new ArrayList<>();
              DTO folderEntry = null;

              Result<Long, ?> hasMoreChildren;
              while ((hasMoreChildren = iterator.move(1)).isOk())
              {
                // move returns how many steps it took; zero means the listing has ended.
                if (hasMoreChildren.get() > 0)
                {
                  Result<DTO, DSErr> ch = iterator.getCurrent();
                  if (ch.isOk())
                  {
                    if (ch.get().get(DTEntryType.class).get()
                        == DTEntryType.EntryType.Directory)
                    {
                      folderEntry = ch.get();
                    }

                    if (ch.get().get(DTEntryType.class).get()
                            != DTEntryType.EntryType.Directory
                            && (mMimeTypeFilter == null || acceptDTO(ch.get()))){

                          // entry is a file we can use as a representative
                          if (!ch.hasErr())
                          {
                              entries.add(ch.get());
                          }
                    }
                  }

                  if (entries.size() >= mCountOfPreviews)
                  {
                    break;
                  }
                } else
                {
                  break;
                }
              }

              // if there are not enough representatives, add folder and complete result
              if (entries.size() < mCountOfPreviews && folderEntry != null)
              {
                entries.add(folderEntry);
              }

              // Writes the iterator that this function has already advanced into the cache. This
              // also happens when the function ran on a cached iterator.
              if (dsp.getCache().isPresent()){
                Task.create(Exec.inBackground(),()->{
                  // after having read a fresh directory listing, we update the cache
                  return DataSourceCache.putIterator(dsp.getCache().get(), ds, q, iterator);
                });
              }
              return Result.ok(entries);
            }
          };

      if (useCache)
      {
        Result<Iterator<DTO>, DSErr> next = DataSourceCache
            .getIterator(dsp.getCache().get(), ds, q);

        if (next.isOk())
        {
          Result<Iterator<DTO>, DSErr> auxIt = next.get().revalidate();
          if (auxIt.isOk())
          {
            Result<List<DTO>, DSErr> res = f.apply(auxIt.get());
            if (!res.isOk() || res.get().size()==0){
              // cached listing is unusable, query the source instead
            }else{
              return res;
            }

          }
        }
      }

      return DS.query(ds, q, f);
    }

  }

  /**
   * Runs on sCacher. It acts only when the folder DTO has no representatives: it stores a copy of
   * the DTO with the new entries' ids as representatives in VFS.getCache(), so a later
   * GetRepresentatives can skip the listing. A folder entry appended as a fallback is recorded
   * too.
   */
  private static class UpdateCache
      implements Runnable
  {

    private final RefObject<DTO> usedDto;
    private final Result<List<DTO>, ?> newEntries;

    public UpdateCache(RefObject<DTO> usedDto,
        Result<List<DTO>, ?> newEntries)
    {
      this.usedDto = usedDto;
      this.newEntries = newEntries;
    }

    @Override public void run()
    {
      DTO dto = usedDto.get();
      List<Id> reps = dto.get(DTRepresentatives.class, null);
      if (reps == null)
      {
        List<Id> ids = new ArrayList<>(newEntries.get().size());
        for (DTO newEntry : newEntries.get())
        {
          ids.add(newEntry.get(DTId.class, null));
        }


        DTOBuilder dtoBuilder = DTOBuilder.define(dto)
            .put(DTRepresentatives.class, new DTRepresentatives(ids));
        DTO dtoCopy = dtoBuilder.create();

        // put to cache, only log errors
        DataSourceCache.putDTO(VFS.getCache(), dtoCopy).logErr();
      }

    }
  }

  /**
   * Every post goes through main.run and reports true.
   */
  @Override public boolean post(Runnable action)
  {
    main.run(action);
    return true;
  }

  /**
   * Pairs a density in dpi with the background's border insets in pixels at that density.
   */
  static class _9PatchBorders
  {
    int dpi;
    Rect borders;

    public _9PatchBorders(int dpi, Rect borders)
    {
      this.dpi = dpi;
      this.borders = borders;
    }
  }
}
