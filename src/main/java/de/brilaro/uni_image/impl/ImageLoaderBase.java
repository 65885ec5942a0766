/*
 * Drives the loading of a single image for a view, in stages: a size lookup, an optional
 * down-scaled preview, then the full image. setImageURI stores the URI and notifySizeConstraints
 * stores the view size. Both call loadImages, which cancels running work, posts LOADING to the
 * main thread and, after 100 ms, submits the size lookup; once size constraints exist, that lookup
 * calls spawnImageLoaders. mLoaderSequence acts as a generation counter: every reset and load
 * bumps it, and each task compares the value it captured before dispatching, so stale work drops
 * silently. Results reach a weakly held listener through dispatchState under mInternalLock, and
 * three pools are shared among loaders through a weak reference.
 */
package de.brilaro.uni_image.impl;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import de.brilaro.android_native.vut_jni.vec2i;
import de.brilaro.core.concurrent.ConditionalValue;
import de.brilaro.core.concurrent.Interrupt;
import de.brilaro.core.concurrent.executors.ForkedExecutorService;
import de.brilaro.http_utils.Header;
import de.brilaro.uni_image.IOBinding;
import de.brilaro.uni_image.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class ImageLoaderBase implements ImageLoader {

   ////////////////////////////////////////// TASK SCHEDULING ////////////////////////////////////////////////////
   protected static class Executors {

      ExecutorService sImageSizeExec = new ForkedExecutorService(4, null);
      ExecutorService sImagePreviewExec = new ForkedExecutorService(4, null);
      ExecutorService sImageLoaderExec = new ForkedExecutorService(2, null);

   }

   // pools shared by all loaders as long as any of them references them
   protected static WeakReference<Executors> sExecutors = new WeakReference<>(null);

   /**
    * Guarded by the class lock, so concurrent first calls share one instance. Once no loader holds
    * the Executors strongly, the weak reference may be cleared and the next call builds fresh
    * pools.
    */
   protected static Executors executors() {
      synchronized (ImageLoaderBase.class) {
         Executors executors = sExecutors.get();
         if (executors != null) {
            return executors;
         }
         executors = new Executors();
         sExecutors = new WeakReference<>(executors);
         return executors;

      }
   }

   protected IOBinding mIOBinding;
   /**
    * This strong reference is what keeps the shared pools from being collected while this loader
    * exists.
    */
   protected Executors mExecutors = executors();

   protected Future mSizeLoader;
   protected Future mPreviewLoader;
   protected Future mImageLoader;

   /**
    * get() can throw InterruptedException, so tasks reading these values stop when their future is
    * cancelled with interruption.
    */
   protected ConditionalValue<IOBinding.UriAndHeaders> mUri = new ConditionalValue<>();
   protected ConditionalValue<int[]> mImageSize = new ConditionalValue<>();
   protected ConditionalValue<float[]> mSizeConstraints = new ConditionalValue<>();
   /**
    * Scales the size constraints for the preview request; 0.25 of a 400x300 view asks for 100x75,
    * and any value of 0 or less skips the preview stage.
    */
   protected float mPreviewImageSizeFactor = 0.25f;

   protected WeakReference<StateChangeListener> mStateChangeListener;
   protected Object mInternalLock = new Object();
   /**
    * Starts at the minimum int so it can be incremented many times; tasks capture it and abort
    * once it has moved on.
    */
   protected AtomicInteger mLoaderSequence = new AtomicInteger(Integer.MIN_VALUE);
   protected State mLastStateDispatched = State.EMPTY;
   protected boolean mReloadOnAttach = false;

   @Override
   public synchronized void notifyAttachedToWindow() {
      if (mReloadOnAttach) {
         loadImages();
      }
   }

   // if the final image was not shown yet, stop loading and reload once attached again
   @Override
   public synchronized void notifyDetachedFromWindow() {
      synchronized (mInternalLock) {
         mReloadOnAttach = mLastStateDispatched != State.SHOWING_IMAGE;
         if (mReloadOnAttach) {
            IOBinding.UriAndHeaders uri = null;
            // The URI is saved before reset clears it and restored afterwards, so the reload on
            // attach still knows what to fetch; the sequence bump in reset makes pending tasks
            // drop out.
            synchronized (mUri) {
               if (mUri.isSet()) {
                  uri = mUri.getUninterruptibly();
               }
            }
            reset();
            if (uri != null) {
               mUri.set(uri);
            }
         }
      }
   }

   @Override
   public synchronized void setStateChangeListener(StateChangeListener listener) {
      // Clears the URI, so a listener has to be set before setImageURI, or the image is never
      // loaded.
      mUri.reset();
      mStateChangeListener = new WeakReference<>(listener);
   }

   @Override
   public synchronized void setIOBinding(IOBinding binding) {
      mIOBinding = binding;
   }

   synchronized void reset() {
      // Bumping the sequence first invalidates the posted LOADING message, the delayed starter and
      // any task past its cancellation point.
      mLoaderSequence.incrementAndGet();

      if (mSizeLoader != null) {
         mSizeLoader.cancel(true);
      }
      if (mPreviewLoader != null) {
         mPreviewLoader.cancel(true);
      }
      if (mImageLoader != null) {
         mImageLoader.cancel(true);
      }

      mUri.reset();

   }

   @Override
   public synchronized boolean setImageURI(String uri, Header... headers) {

      IOBinding.UriAndHeaders uriAndHeaders = new IOBinding.UriAndHeaders(uri, headers);
      synchronized (mUri) {
         try {
            // Skips work only when the same URI and headers are already set and a size is known;
            // otherwise a same-URI call still restarts loading, which lets a first size arrive
            // later.
            if (mSizeConstraints.isSet() && mUri.isSet() && Objects.equals(mUri.get(), uriAndHeaders)) {
               return false; // no need to reload or change anything
            }
         } catch (InterruptedException e) {
            // ignore because we replace the value
         }
      }

      reset();

      if (uri != null) {
         mUri.set(uriAndHeaders);
         loadImages();
      } else {
         // A null URI is reported synchronously on the calling thread.
         dispatchState(State.EMPTY);
      }

      return true;
   }

   @Override
   public synchronized void notifySizeConstraints(float widthPx, float heightPx) {
      float[] newConstraints = new float[]{widthPx, heightPx};
      synchronized (mSizeConstraints) {
         if (mSizeConstraints.isSet()) {
            float[] currentConstraints = mSizeConstraints.getUninterruptibly();
            // Both axes must differ by less than 5 px to be ignored; with 300x200 shown, 303x198
            // is skipped but 306x200 reloads.
            if (mUri.isSet() && mSizeConstraints.isSet() && Math.abs(currentConstraints[0] - newConstraints[0]) < 5
                  && Math.abs(currentConstraints[1] - newConstraints[1]) < 5) {

               // changes below 5 px are ignored once a preview or the image is shown
               if (mLastStateDispatched == State.SHOWING_IMAGE || mLastStateDispatched == State.SHOWING_PREVIEW) {
                  return;
               }
            }
         }
         mSizeConstraints.set(newConstraints);
         loadImages();
      }
   }

   /**
    * Cancels the previous future of the same kind and waits until it has really finished, so two
    * tasks never overlap. An interrupt during the wait is remembered, the wait goes on, and the
    * interrupt is rethrown afterwards; failure or cancellation of the old task is ignored.
    */
   private void waitForFuture(Future f) throws InterruptedException {
      if (f == null) {
         return;
      }
      f.cancel(true);
      InterruptedException interrupt = null;
      while (true) {
         try {
            f.get();
         } catch (InterruptedException e) {
            interrupt = e;
            continue;
         } catch (ExecutionException | CancellationException e) {
            // ignore
         }
         break;
      }
      if (interrupt != null) {
         throw interrupt;
      }
   }

   public synchronized void loadImages() {
      if (mSizeLoader != null) {
         mSizeLoader.cancel(true);
      }
      if (mPreviewLoader != null) {
         mPreviewLoader.cancel(true);
      }
      if (mImageLoader != null) {
         mImageLoader.cancel(true);
      }
      // Cleared because this call already performs the reload that attaching would trigger.
      mReloadOnAttach = false; // we will load anyway

      synchronized (mUri) {
         if (!mUri.isSet()) {
            return;
         }
         final int sequence = mLoaderSequence.incrementAndGet();
         // LOADING is shown on the main thread only if no newer reset or load has happened since.
         mHandler.post(() -> {
            if (sequence == mLoaderSequence.get()) {
               try {
                  dispatchState(State.LOADING, mUri.get());
               } catch (InterruptedException e) {
                  // ignore
               }
            }
         });

         // A cached size is reported immediately on the calling thread, before any background
         // task, so layout can use it early.
         int[] sizeCache = mIOBinding.cachedGetImageSize(mUri.getUninterruptibly().uri,
               mUri.getUninterruptibly().headers);
         if (sizeCache != null) {
            StateChangeListener stateChangeListener = getStateChangeListener();
            if (stateChangeListener != null) {
               stateChangeListener.imageSizeKnown(sizeCache[0], sizeCache[1]);
            }
         }
         // runs delayed and does nothing if a newer load was started meanwhile
         Runnable t = () -> {
            if (sequence != mLoaderSequence.get()) {
               return;
            }

            // Read inside the main-thread runnable so the new size task waits for the one it
            // replaces.
            Future oldSizeLoader = mSizeLoader;

            // fetch the image size first and spawn the rest
            mSizeLoader = mExecutors.sImageSizeExec.submit(() -> {
               try {
                  // cancel-safe: see javadoc for: Future.cancel
                  waitForFuture(oldSizeLoader);

                  Interrupt.check();

                  IOBinding.UriAndHeaders uriSnapshot = mUri.get();
                  int[] size = mIOBinding.quickGetImageSize(uriSnapshot.uri, uriSnapshot.headers);

                  Interrupt.check();
                  // Inside the lambda, this is the loader itself, so this block uses the same
                  // monitor as the synchronized methods.
                  synchronized (this) {
                     Interrupt.check();
                     // Stored even when null; computeEffectiveMinimalImageSize then uses the
                     // constraints alone.
                     mImageSize.set(size);
                     if (size != null) {
                        StateChangeListener stateChangeListener = getStateChangeListener();
                        if (stateChangeListener != null) {
                           stateChangeListener.imageSizeKnown(size[0], size[1]);
                        }
                     }
                  }

                  // Without constraints the image loads wait; a later notifySizeConstraints calls
                  // loadImages and this task runs again.
                  if (mSizeConstraints.isSet()) {
                     // check if we have to abort
                     if (sequence != mLoaderSequence.get()) {
                        return;
                     }
                     spawnImageLoaders(sequence);
                  }

               } catch (Throwable t1) {
                  if (Interrupt.traceContainsInterrupt(t1)) {
                     //ignore
                     return;
                  }
                  // Runs on the worker thread, not the main thread, like the other dispatches from
                  // background tasks.
                  dispatchState(State.ERROR, t1);
               }

            }, 1);

         };
         mHandler.postDelayed(t, 100);
      }
   }

   @Override
   public void setPreviewImageSizeFactor(float factor) {
      mPreviewImageSizeFactor = factor;
   }

   /**
    * Leaves the size loader alone because it is the caller; previous preview and image tasks are
    * cancelled and awaited by the new ones.
    */
   public synchronized void spawnImageLoaders(final int sequence) {
      // the size loader is not cancelled here
      synchronized (mInternalLock) {
         if (mPreviewLoader != null) {
            mPreviewLoader.cancel(true);
         }
         if (mImageLoader != null) {
            mImageLoader.cancel(true);
         }

         Future old = mImageLoader;

         // Kept as a runnable so that, with a preview, the full image is submitted only after the
         // preview has been shown.
         Runnable submitImageLoad = () -> mImageLoader = mExecutors.sImageLoaderExec.submit(() -> {
            executors(); // reference it, but unused
            try {
               // cancel-safe: see javadoc for: Future.cancel
               waitForFuture(old);

               if (mLoaderSequence.get() != sequence) {
                  throw new InterruptedException(); // like waiting
               }
               Bitmap bitmap = imageLoadTask(1.f);
               synchronized (ImageLoaderBase.this.mInternalLock) {
                  if (mLoaderSequence.get() != sequence) {
                     throw new InterruptedException(); // like waiting
                  }
                  Interrupt.check();
                  // Moving the sequence on after the full image makes any later stage of this
                  // generation fail its check, so nothing can replace the image.
                  mLoaderSequence.incrementAndGet();
                  dispatchState(State.SHOWING_IMAGE, bitmap);
               }

            } catch (Throwable t) {
               if (Interrupt.traceContainsInterrupt(t)) {
                  //ignore
                  return;
               }
               dispatchState(State.ERROR, t);
            }

         }, 1);

         if (mPreviewImageSizeFactor > 0) {
            Future old1 = mPreviewLoader;
            mPreviewLoader = mExecutors.sImagePreviewExec.submit(() -> {
               try {
                  waitForFuture(old1);
                  if (mLoaderSequence.get() != sequence) {
                     throw new InterruptedException(); // like waiting
                  }
                  Bitmap bitmap = imageLoadTask(mPreviewImageSizeFactor);
                  synchronized (ImageLoaderBase.this.mInternalLock) {
                     if (mLoaderSequence.get() != sequence) {
                        throw new InterruptedException(); // like waiting and before dispatch
                     }
                     Interrupt.check();
                     // show the preview, then start loading the full image
                     dispatchState(State.SHOWING_PREVIEW, bitmap);
                     submitImageLoad.run();
                  }
               } catch (Throwable t) {
                  // Preview errors are reported only while this generation is still current.
                  if (mLoaderSequence.get() == sequence) {
                     if (!Interrupt.traceContainsInterrupt(t)) {
                        dispatchState(State.ERROR, t);
                     }
                  }
               }
            }, 1);
         } else {
            submitImageLoad.run();
         }
      }
   }


   protected Bitmap imageLoadTask(float downSample) throws Exception {
      int[] imageSize = mImageSize.get();
      // Copied so scaling by downSample does not change the stored constraints.
      float[] recommendedSize = Arrays.copyOf(mSizeConstraints.get(), 2);
      recommendedSize[0] *= downSample;
      recommendedSize[1] *= downSample;

      float[] actualSize = computeEffectiveMinimalImageSize(imageSize, recommendedSize);
      Bitmap bitmap = mIOBinding.readImageData(mUri.get(), new vec2i((int) actualSize[0], (int) actualSize[1]));
      return bitmap;
   }

   /**
    * With no known size, the absolute constraints are used as they are. Otherwise a nonzero width
    * constraint fixes the width and keeps the aspect ratio. A positive height is a minimum: for a
    * 1000x500 image and 100x75, the width gives 100x50, and 50 < 75 switches to 150x75. A negative
    * height caps the size when the width is not positive: 0x-200 yields 400x200.
    */
   protected float[] computeEffectiveMinimalImageSize(int[] imageSize, float[] recommendedSize) {
      if (imageSize == null) {
         return new float[]{Math.abs(recommendedSize[0]), Math.abs(recommendedSize[1])};
      }
      float[] actualSize = new float[]{imageSize[0], imageSize[1]};
      float aspectRatio = 1.f * imageSize[0] / imageSize[1];
      if (recommendedSize[0] != 0) {
         actualSize[0] = Math.abs(recommendedSize[0]);
         actualSize[1] = Math.abs(recommendedSize[0]) / aspectRatio;
      }
      if (recommendedSize[1] > 0) {
         if (actualSize[1] < recommendedSize[1] || recommendedSize[0] <= 0) {
            actualSize[0] = recommendedSize[1] * aspectRatio;
            actualSize[1] = recommendedSize[1];
         }

      } else if (recommendedSize[1] < 0) {
         if (recommendedSize[1] > -actualSize[1] && recommendedSize[0] <= 0) {
            actualSize[0] = Math.min(actualSize[0], Math.abs(recommendedSize[1]) * aspectRatio);
            actualSize[1] = Math.min(actualSize[1], Math.abs(recommendedSize[1]));
         }
      }
      return actualSize;
   }


   protected StateChangeListener getStateChangeListener() {
      return mStateChangeListener == null ? null : mStateChangeListener.get();
   }

   /**
    * The state is recorded even without a listener, and the listener is called on whichever thread
    * dispatches. data[0] must match the state: a UriAndHeaders for LOADING, a Bitmap for the image
    * and preview states, and a Throwable for ERROR.
    */
   void dispatchState(State state, Object... data) {
      synchronized (mInternalLock) {
         mLastStateDispatched = state;
         StateChangeListener stateChangeListener = getStateChangeListener();
         if (stateChangeListener == null) {
            return;
         }
         switch (state) {
            case LOADING:
               IOBinding.UriAndHeaders uri = (IOBinding.UriAndHeaders) data[0];
               stateChangeListener.loading(uri.uri, uri.headers);
               break;
            case SHOWING_IMAGE:
               stateChangeListener.image((Bitmap) data[0]);
               break;
            case ERROR:
               stateChangeListener.error((Throwable) data[0]);
               break;
            case EMPTY:
               stateChangeListener.empty();
               break;
            case SHOWING_PREVIEW:
               stateChangeListener.preview((Bitmap) data[0]);
               break;
         }
      }
   }

   /**
    * Used to post LOADING and the delayed start of the size lookup to the main thread.
    */
   Handler mHandler = new Handler(Looper.getMainLooper());

}
