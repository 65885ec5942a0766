package de.brilaro.cewe.applib.core.ui.views

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageView

import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieCompositionFactory
import com.airbnb.lottie.LottieDrawable
import com.airbnb.lottie.SimpleColorFilter

import de.brilaro.android.core.concurrent.main
import de.brilaro.core.concurrent.ConditionalValue

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Shares one splash drawable across image views and drops it 500 ms after the last view detaches.
 */
object LottieSplashKeepAliveManager {
    private var drawable: LottieDrawable? = null
    private var refCount = 0

    private val mLogger: Logger = LoggerFactory.getLogger(LottieSplashKeepAliveManager::class.java.name)

    fun attach() {
        refCount++
        mLogger.info("Attached: $refCount")

    }

    fun detach() {
        refCount--
        mLogger.info("Detached: $refCount")
        // The delay lets a view that reattaches quickly, for example on rotation, keep using the
        // running animation.
        main.runDelayed(500) {
            if (refCount <= 0) {
                drawable = null
            }
        }
    }

    private fun createOrReuseDrawable(context: Context): LottieDrawable {
        var d = drawable
        if (d == null) {
            d = LottieDrawable()
            d.colorFilter = SimpleColorFilter(Color.WHITE)
            // The composition loads asynchronously; playAnimation is called before it arrives, so
            // the drawable starts once the composition is set.
            LottieCompositionFactory.fromAsset(context, "lottie/xmas_signet.json")
                .addListener { composition: LottieComposition? ->
                    d.composition = composition
                }
            d.playAnimation()

            drawable = d
        }

        return d
    }

    /**
     * Creates a new [LottieDrawable] or reuses the current one (if available).
     * Also keeps it alive for the time the given [ImageView] is attached to a window and detaches afterwards.
     */
    @JvmStatic
    fun applyToImage(view: ImageView) {
        view.setImageDrawable(createOrReuseDrawable(view.context))

        // Counts attach and detach events, not views, so a view applied twice is counted twice.
        view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                attach()
            }

            override fun onViewDetachedFromWindow(v: View) {
                detach()
            }
        })
    }

    @JvmStatic
    fun waitForLottie() {
        // Blocks the calling thread, so it must not run on the main thread where the animation is
        // updated.
        main.assertNotInMain()
        mLogger.info("creating a waiter")
        val waiter = ConditionalValue<Float>()
        val d = drawable
        val needsWaiting = if (d != null) {
            // The state check and the listener registration run together on the main thread,
            // where the animation is updated.
            main.runLater {
                if (d.isAnimating) {
                    d.addAnimatorUpdateListener {
                        // Releases the waiter only when the animation reaches its end; a looping
                        // animation that never hits exactly 1 would block forever.
                        if(it.animatedFraction == 1f){
                            waiter.set(it.animatedFraction)
                            mLogger.info("Set waiting-value to ${it.animatedFraction}")
                        }

                    }
                } else {
                    // An idle drawable needs no wait, so the waiter is released at once.
                    waiter.set(0f)
                }
            }
            true
        } else {
            // Without a drawable there is no splash to wait for.
            false
        }

        mLogger.info("Waiting")
        if(needsWaiting){
            waiter.await()
        }
        mLogger.info("Waiting done")



    }

}
