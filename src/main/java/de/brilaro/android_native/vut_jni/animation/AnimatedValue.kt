package de.brilaro.android_native.vut_jni.animation

import kotlin.jvm.javaPrimitiveType
import kotlin.math.min
import kotlin.reflect.KClass

/**
 * An animated value interpolates a current value between an initial and target state.
 * In addition you can choose between different interpolators, e.g. linear or cubic.
 * Finally, it is based on multiplication, addition and subtraction, so its almost possible
 * to use any Value as ValueType, if matching operation support is
 * implemented by the receivers.
 *
 * @param[currentValue] The initial and current value.
 * @param[interpolator] The chosen interpolator, which has also defined, if its a double or float.
 */
class AnimatedValue<ValueType, ScalarType>(
    private val interpolator: (time01: Double) -> ScalarType,
    currentValue: ValueType
) {
    /**
     * Reflection lookups are shared per value class and scalar Java type, so a new Reflections is
     * built only the first time a pair is seen. A null initial value or a null interpolator result
     * throws here.
     */
    private val refl: Reflections = ReflectionTables.getOrPut(AnimatedValue::class.java, currentValue!!.javaClass, interpolator(0.0)!!.getJavaType()) {
            Reflections(currentValue.javaClass.kotlin)
        }

    private var startValue: ValueType = currentValue
    private var targetValue: ValueType = currentValue
    private var startTime = 0L
    private var endTime = 0L

    companion object {
        @JvmStatic
        @JvmOverloads
        fun <ValueType, ScalarType> make(initialValue: ValueType, scalarType: Class<ScalarType>, interpolator: Interpolator = Interpolator.Cubic): AnimatedValue<ValueType, ScalarType> {
            return AnimatedValue(interpolator.make(scalarType), initialValue)
        }
    }

    /**
     * The current, possible interpolated value. May be equal to the target value or totally random, if animation is ongoing.
     */
    var currentValue: ValueType
        get() = computeValue()
        /**
         * Sets the current and target value, which immediately transitions into a stable state.
         */
        set(newValue) {
            startValue = newValue
            targetValue = newValue
            // Both times at 0 make startTime equal endTime, so computeValue returns the new value
            // without interpolating.
            startTime = 0L
            endTime = 0L
        }

    /**
     * Invoke this method within onLayout,onDraw etc. to behave nicely with the android view life cycle.
     * Start a new animation with the given duration and the new target value. The starting value is computed from
     * the current animator state, the [currentValue] property.
     * Midst a running animation, you can just redefine the target and the animation will smoothly transition towards the new one
     */
    operator fun invoke(duration: Long, targetValue: ValueType) {
        // The start is taken from the interpolated value at this moment, so retargeting
        // mid-animation continues from where the value currently is, with no jump.
        startValue = currentValue
        startTime = System.currentTimeMillis()
        // With a duration of 0, endTime equals startTime, which counts as not running, so the
        // target is returned at once.
        endTime = startTime + duration
        this.targetValue = targetValue
    }

    /**
     * Setting this to false, auto complete the animation and is equivalent to do nothing for the same time.
     * Note that setting true just redefines the startTime to the current timer, so you may want to redefine
     * starting and end values too before setting this to false.
     */
    var running : Boolean
        get() = startTime != endTime
        set(value) {
            // Setting false makes startTime equal endTime, which is the finished state, and keeps
            // the current target.
            startTime = if (value) System.currentTimeMillis() else endTime // just complete the animation, so no need to set end time to 0
        }

    /**
     * Updates the currently represented value by computing an interpolated state and checking if the interpolation target is reached.
     */
    private fun computeValue(): ValueType {
        if (endTime == startTime) {
            return targetValue
        }
        // Clamping to endTime means a late frame yields exactly the target instead of
        // overshooting.
        val time = min(System.currentTimeMillis(), endTime)
        if (time >= endTime) {
            // Setting startTime to endTime marks the animation as finished, so running reads false
            // and later calls return targetValue directly.
            startTime = endTime
            return targetValue
        }

        // no need to special handle the beginning, as we just compute the fraction
        val v = interpolator((time - startTime).toDouble() / (endTime -startTime))

        // The result is start + (target - start) * v, for example start 10.0, target 20.0, v 0.25
        // gives 12.5. The value type needs minus, plus and a times that takes the scalar type.
        val delta = refl.minus(targetValue as Any, startValue as Any)
        @Suppress("USELESS_CAST", "UNCHECKED_CAST")
        return refl.plus(startValue as Any, refl.times(delta, v as Any)) as ValueType
    }

    private fun Any.getJavaType() = this::class.javaPrimitiveType ?: this::class.java

    private fun getMathFunc(result: KClass<*>, op1: KClass<*>, op2: KClass<*>, name: String): (op1: Any, op2:Any) -> Any {

        // Double and Float use direct arithmetic, because the boxed primitive classes are matched
        // here before any member lookup.
        if (op1 == Double::class) {
            return when(name) {
                "times" -> { x: Any, y: Any -> (x as Double) * (y as Double)}
                "plus" -> { x: Any, y: Any -> (x as Double) + (y as Double)}
                "minus" -> { x: Any, y: Any -> (x as Double) - (y as Double)}
                else -> throw NotImplementedError()
            }
        }

        if (op1 == Float::class) {
            return when(name) {
                "times" -> { x: Any, y: Any -> (x as Float) * (y as Float)}
                "plus" -> { x: Any, y: Any -> (x as Float) + (y as Float)}
                "minus" -> { x: Any, y: Any -> (x as Float) - (y as Float)}
                else -> throw NotImplementedError()
            }
        }

        // Other types need a member with this name whose parameters are exactly the receiver class
        // and the operand class. If none exists, the returned lambda throws when first called, not
        // here.
        val cand = op1.members.firstOrNull { member ->
            member.name == name && member.parameters.map { it.type.classifier } == listOf(op1, op2)
        }

        return { x: Any, y: Any -> cand!!.call(x, y)!! }
    }

    private inner class Reflections(clazz: KClass<*>) {
        /**
         * The scalar class comes from interpolator(0.0), so times is resolved for the value class
         * multiplied by that scalar.
         */
        var times = getMathFunc(clazz, clazz, interpolator(0.0)!!::class, "times")
        var minus = getMathFunc(clazz, clazz, clazz, "minus")
        var plus = getMathFunc(clazz, clazz, clazz, "plus")
    }
}
