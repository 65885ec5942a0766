package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.scrollstuff;

/**
 * Tracks simple values and returns just the velocity as difference to the last value within the time
 * 
 *
 */
public class VTracker {
    
    float lastValue;
    long lastTime;
    float velocity;
    long deltaTime;
    
    public VTracker() {
        reset();
    }
    
    /**
     * Resets the tracker to its initial state
     */
    public void reset() {
        // NaN marks the state where no value has been tracked yet. The next track only stores a
        // baseline.
        lastValue = Float.NaN;
        velocity = Float.NaN;
    }
    
    /**
     * Tracks the newest value by its actual time
     * 
     *
     * @param value
     * the value to track.
     */
    public void track(final float value) {
        if (Float.isNaN(lastValue)) {
            lastValue = value;
            lastTime = System.currentTimeMillis();
            velocity = Float.NaN;
        } else {
            final long currentTimeMillis = System.currentTimeMillis();
            deltaTime = currentTimeMillis - lastTime;
            // A repeated value keeps the previous velocity and timestamp, but deltaTime is still
            // updated.
            if (lastValue == value) {
                return;
            }
            
            // Two values within the same millisecond would divide by zero, so the velocity becomes
            // NaN instead.
            if (deltaTime == 0) {
                velocity = Float.NaN;
            } else {
                // Example: moving from 100 to 130 in 15 ms gives 2000 units per second.
                velocity = (value - lastValue) * 1000 / (currentTimeMillis - lastTime);
            }
            
            lastValue = value;
            lastTime = currentTimeMillis;
        }
    }
    
    /**
     * Returns the current velocity or NaN if no track event or no movement happened at all
     * 
     *
     * @return
     * the velocity in units per second
     */
    public float getVelocity() {
        return velocity;
    }
    
    /**
     * Returns the time between the last two tracked values.
     * 
     *
     * @return
     * the time of the last deltaTime velocity computation
     */
    public long getDeltaTime() {
        return deltaTime;
    }
    
}
