/*
 * Hosts a render, a touch and an edit engine in one Android view and forwards view events to them.
 * Measuring pushes each new size to all three engines and to an optional viewport listener, and
 * resets the touch engine's view matrix when the first usable size arrives. Drawing clears to
 * black, then either hands the canvas to an installed draw listener or lets the render engine and
 * then the edit engine paint. It keeps invalidating while anything asks for more frames. Touches
 * go to an external listener first and fall through to the touch engine, and detaching destroys
 * the render engine.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.projectengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.lifecycle.AbsUserInterfaceState;
import de.brilaro.android.core.ui.lifecycle.CustomSwitchingAnimation;
import de.brilaro.cewe.applib.core.ui.task.editor.projectengine.tasks.IProjectEditEngine;
import de.brilaro.cewe.applib.core.ui.task.editor.projectengine.tasks.IProjectRenderEngine;
import de.brilaro.cewe.applib.core.ui.task.editor.projectengine.tasks.IProjectTouchEngine;
import de.brilaro.cewe.applib.core.utils.PerfCtr;

/**
 * Eine View für AbsProjectEngineController nutzbar
 */
public class ViewProjectEngine extends AbsViewProjectEngine implements IViewProjectEngine, CustomSwitchingAnimation
    {
        private final static boolean DEBUG_BOUNDING = false;

        /**
         * The three engines are fixed at construction and never null-checked, so each must be
         * non-null before the first draw, measure or touch.
         */
        protected final IProjectRenderEngine mRenderEngine;

        protected final IProjectTouchEngine mTouchEngine;

        protected final IProjectEditEngine mEditEngine;

        /**
         * Kept here instead of in View, because setOnTouchListener is overridden; only
         * onTouchEvent consults it.
         */
        private View.OnTouchListener mOnTouchListener;

        /**
         * Last size pushed to the engines; starting at 0 makes the first positive measurement
         * count as a change.
         */
        private int mLastWidth;

        private int mLastHeight;

        private Paint mPaintDebug;

        /**
         * Null means the default drawing by the render and edit engines.
         */
        private AbsProjectEngineController.ListenerOnDraw mListenerOnDraw;

        private AbsProjectEngineController.ListenerOnSetViewport mListenerOnSetViewport;

        public ViewProjectEngine(Context context, IProjectRenderEngine renderEngine, IProjectTouchEngine touchDetector, IProjectEditEngine editEngine)
            {
                super(context);
                mRenderEngine = renderEngine;
                mTouchEngine = touchDetector;
                mEditEngine = editEngine;
                setWillNotDraw(false); // damit onDraw ausgeführt wird

                mPaintDebug = new Paint();
                mPaintDebug.setStyle(Paint.Style.STROKE);
            }

        @Override
        protected void onDraw(Canvas canvas)
            {
                long t = PerfCtr.startMeasure();

                // The finally block records the timing even when drawing throws.
                try
                    {
                        super.onDraw(canvas);

                        // Opaque black covers the previous frame before anything paints.
                        canvas.drawColor(0xFF000000);

                        // Read once so the null check and the call use the same listener.
                        AbsProjectEngineController.ListenerOnDraw listenerOnDraw = mListenerOnDraw;
                        boolean b = false;
                        // An installed draw listener replaces the default drawing entirely;
                        // neither engine paints in that case.
                        if (listenerOnDraw != null)
                            {
                                b |= listenerOnDraw.onDraw(canvas);
                            }
                        else
                            {
                                // The render engine paints first and the edit engine on top; the
                                // edit engine's return value is ignored, and only its
                                // needMoreInvalidate counts.
                                b |= mRenderEngine.draw(canvas);

                                mEditEngine.draw(canvas);
                            }

                        // All engines are polled whichever branch painted, and evaluation stops at
                        // the first true, so an ongoing touch animation keeps frames coming even
                        // with a draw listener installed.
                        if (mTouchEngine.needMoreInvalidate() || mRenderEngine.needMoreInvalidate()
                                || mEditEngine.needMoreInvalidate())
                            {
                                b = true;
                            }

                        if (b)
                            {
                                // Invalidating from inside onDraw schedules the next frame, giving
                                // a redraw loop that ends once every source reports false.
                                invalidate();
                            }
                    }
                finally
                    {
                        PerfCtr.stopMeasure(ViewProjectEngine.class.getName(), t);
                    }
            }

        @Override
        public void setOnTouchListener(View.OnTouchListener l)
            {
                // Not passed to super, so View's own dispatch never calls it; passing null removes
                // it.
                mOnTouchListener = l;
            }

        @Override
        public boolean onTouchEvent(MotionEvent event)
            {
                // A listener returning true consumes the event; otherwise the touch engine's
                // result tells the framework whether the event was handled.
                View.OnTouchListener l = mOnTouchListener;
                if (l != null)
                    {
                        if (l.onTouch(this, event))
                            {
                                return true;
                            }
                    }
                return mTouchEngine.onTouch(event);
            }

        @Override
        protected void onDetachedFromWindow()
            {
                super.onDetachedFromWindow();
                mRenderEngine.destroy();
            }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
            {
                // Only the size part of each spec is used, whatever the mode, so the view takes
                // the full offered size; e.g. AT_MOST 1080 yields 1080.
                int w = MeasureSpec.getSize(widthMeasureSpec);
                int h = MeasureSpec.getSize(heightMeasureSpec);

                // A zero dimension is still reported to the layout but not to the engines, and the
                // stored size is kept.
                if (w > 0 && h > 0)
                    {
                        // Repeated passes with an unchanged size do nothing, so the engines see
                        // each size once.
                        if (!(mLastWidth == w && mLastHeight == h))
                            {
                                // The engines are updated before the listener, so the listener
                                // sees them already resized.
                                mTouchEngine.setViewPort(w, h);
                                mRenderEngine.setViewPort(w, h);
                                mEditEngine.setViewPort(w, h);

                                AbsProjectEngineController.ListenerOnSetViewport listenerOnSetViewport = mListenerOnSetViewport;
                                if (listenerOnSetViewport != null)
                                    {
                                        listenerOnSetViewport.onSetViewport(w, h);
                                    }

                                boolean performReset = false;
                                // A reset happens only if the previous size was under 5 pixels in
                                // either direction, which includes the initial 0x0; e.g. 0x0 to
                                // 1080x1920 resets, while 1080x1920 to 1920x1080 keeps the current
                                // matrix.
                                if (mLastWidth < 5 || mLastHeight < 5)
                                    {
                                        performReset = true;
                                    }
                                if (performReset)
                                    {
                                        mTouchEngine.resetViewMatrix(false);
                                    }

                                // Stored after the reset check, which must see the old size.
                                mLastWidth = w;
                                mLastHeight = h;
                            }
                    }

                setMeasuredDimension(w, h);
            }

        @Override
        public void setListenerOnDraw(AbsProjectEngineController.ListenerOnDraw l)
            {
                mListenerOnDraw = l;
            }

        @Override
        public void setListenerOnSetViewport(AbsProjectEngineController.ListenerOnSetViewport l)
            {
                mListenerOnSetViewport = l;
            }

        @Override
        public Animation getAppearAnimation(Context context, boolean b)
            {
                // Fades from transparent to opaque; the flag is ignored.
                AlphaAnimation anim = new AlphaAnimation(0, 1);
                UIProperties.SetDefaultSettingsAnimation(anim);

                return anim;
            }

        @Override
        public Animation getDisappearAnimation(Context context, boolean b)
            {
                // The measured width becomes the block size of the shared disappear animation; the
                // flag selects the reverse variant.
                final int blocksize = getMeasuredWidth();

                if (b)
                    return AbsUserInterfaceState.createAnimDisappearReverse(blocksize);
                else
                    return AbsUserInterfaceState.createAnimDisappear(blocksize);
            }
    }
