package de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.renderelements;

/**
 * This class implements a simple animation handler for the render elements left, top, width, height, rotation,
 * alpha and inner matrix.
 * <h2>Interpolation</h2>
 * The interpolation/animation itself is simple and done by using a delta depending on the elapsed time,
 * so that each frame moves the current value closer to the target value.
 * <h2>Usage</h2>
 * When the state of a render element has changed, so that the value is no longer equal the target, call
 * computeFrame with the target state until hasStopped reports true.
 */
public class RenderElementAnimation {

  /**
   * Current, animated values. They approach the target passed to computeFrame and are not the
   * target itself.
   */
  private float mLeft;
  private float mTop;
  private float mWidth;
  private float mHeight;
  private float mRotation;
  private float mAlpha;
  private float[] mInnerMatrix;

  private enum State {
    RUNNING, STOPPED;
  }

  private long mLastTimeTick = 0;
  private State mState = State.STOPPED;
  /**
   * Each frame moves a value by distance * elapsedMs / mSpeed. With 300 and a 30 ms frame, 10% of
   * the remaining distance is covered.
   */
  private float mSpeed; // divisor for the step per frame
  private static float TOLERANCE = 1;
  private static float TOLERANCE_ROT = 0.5f;
  private static float TOLERANCE_MAT = 0.001f;

  public RenderElementAnimation() {
    mSpeed = 300;
    mAlpha = 255;
  }

  /**
   * Jumps to the given state without animating and stops any running animation. Alpha is left as
   * it was.
   */
  public synchronized void set(float left, float top, float width, float height, float rotation) {
    stop();
    mLeft = left;
    mTop = top;
    mWidth = width;
    mHeight = height;
    mRotation = normalizeAngle(rotation);
  }

  public synchronized void set(float left, float top, float width, float height, float rotation, float[] innerMatrix) {
    set(left, top, width, height, rotation);
    if (mInnerMatrix == null) {
      mInnerMatrix = new float[9];
    }
    for (int i = 0; i < mInnerMatrix.length; i++) {
      // Copied element by element so later changes to the caller's array do not move the
      // animation. The caller must pass at least 9 values.
      mInnerMatrix[i] = innerMatrix[i];
    }
  }

  public synchronized void setAlpha(float alpha) {
    mAlpha = alpha;
  }

  public float getLeft() {
    return mLeft;
  }

  public float getTop() {
    return mTop;
  }

  public float getWidth() {
    return mWidth;
  }

  public float getHeight() {
    return mHeight;
  }

  public float getRotation() {
    return mRotation;
  }

  public float getAlpha() {
    return Math.min(255, Math.max(0, mAlpha));
  }

  public float[] getInnerMatrix() {
    return mInnerMatrix;
  }

  private void start() {
    if (mState == State.STOPPED) {
      mLastTimeTick = System.currentTimeMillis();
    }
    mState = State.RUNNING;
  }

  private void stop() {
    mState = State.STOPPED;
  }

  /**
   * When stopped, any difference beyond tolerance restarts the animation, so a target change
   * between frames is not lost. Returns true only when every value is within tolerance.
   */
  public synchronized boolean hasStopped(float left, float top, float width, float height, float rotation, float alpha, float[] innerMatrix) {
    if (mState == State.RUNNING) {
      return false;
    }

    if (Math.abs(mLeft - left) > TOLERANCE) {
      start(); // only because we shouldn't miss the stuff
      return false;
    }

    if (Math.abs(mTop - top) > TOLERANCE) {
      start(); // only because we shouldn't miss the stuff
      return false;
    }

    if (Math.abs(mWidth - width) > TOLERANCE) {
      start(); // only because we shouldn't miss the stuff
      return false;
    }

    if (Math.abs(mHeight - height) > TOLERANCE) {
      start(); // only because we shouldn't miss the stuff
      return false;
    }

    rotation = normalizeAngle(rotation);
    if (Math.abs(mRotation - rotation) > TOLERANCE_ROT) {
      start(); // only because we shouldn't miss the stuff
      return false;
    }

    if (Math.abs(mAlpha - alpha) > TOLERANCE) {
      start(); // only because we shouldn't miss the stuff
      return false;
    }

    if (mInnerMatrix != null && innerMatrix != null) {
      for (int i = 0; i < mInnerMatrix.length; i++) {
        // The matrix tolerance is relative to element 0 (the x scale), so it scales with zoom. If
        // element 0 is 0, any difference at all counts.
        if (Math.abs(mInnerMatrix[i] - innerMatrix[i]) > Math.abs(TOLERANCE_MAT * mInnerMatrix[0])) {
          start();
          return false;
        }
      }
    }

    stop();


    return true;
  }

  public synchronized void computeFrame(float left, float top, float width, float height, float rotation, float alpha, float[] innerMatrix) {
    long timeTick = System.currentTimeMillis();
    // At least 1 ms, so d is finite. After a long pause (mSpeed or more) the frame reaches the
    // target: d is at least 1.
    float elapsedDelta = Math.max(1, timeTick - mLastTimeTick);
    mLastTimeTick = timeTick;

    float d = Math.max(1, mSpeed / elapsedDelta);

    boolean hasChanged = false;

    float dst = mLeft - left;
    if (Math.abs(dst) > TOLERANCE) {

      mLeft -= dst / d;
      hasChanged = true;

    } else {
      mLeft = left;
    }

    dst = mTop - top;

    if (Math.abs(dst) > TOLERANCE) {
      mTop -= (dst / d);
      hasChanged = true;

    } else {
      mTop = top;
    }

    dst = mWidth - width;
    if (Math.abs(dst) > TOLERANCE) {
      // Width and height never go below 1 while animating.
      mWidth = Math.max(1, mWidth -= (dst / d));
      hasChanged = true;

    } else {
      mWidth = width;
    }

    dst = mHeight - height;
    if (Math.abs(dst) > TOLERANCE) {
      mHeight = Math.max(1, mHeight -= (dst / d));
      hasChanged = true;

    } else {
      mHeight = height;
    }

    rotation = normalizeAngle(rotation);
    // The difference is normalised, so the turn goes the short way round: from 170 to -170 the
    // difference is 340, which becomes -20.
    if (mRotation != rotation) {
      dst = normalizeAngle(mRotation - rotation);

      if (Math.abs(dst) > TOLERANCE_ROT) {
        mRotation = normalizeAngle(mRotation - dst / d);
        hasChanged = true;

      } else {
        mRotation = rotation;
      }
    }

    dst = mAlpha - alpha;
    if (Math.abs(dst) > TOLERANCE) {
      mAlpha -= (dst / d);
      hasChanged = true;

    } else {
      mAlpha = alpha;
    }

    if (innerMatrix != null) {
      if (mInnerMatrix == null) {
        // The first matrix is taken as is, with no animation from an empty state.
        mInnerMatrix = new float[9];
        for (int i = 0; i < mInnerMatrix.length; i++) {
          mInnerMatrix[i] = innerMatrix[i];
        }
      } else {
        for (int i = 0; i < mInnerMatrix.length; i++) {
          dst = mInnerMatrix[i] - innerMatrix[i];
          if (Math.abs(dst) > Math.abs(TOLERANCE_MAT * mInnerMatrix[0])) {
            mInnerMatrix[i] -= dst / d;
            hasChanged = true;
          } else {
            mInnerMatrix[i] = innerMatrix[i];
          }

        }
      }
    }

    if (!hasChanged) {
      stop();
    }

  }

  /**
   * Maps to about [-180, 180]. For example, 370 becomes 10 and -190 becomes 170.
   */
  private float normalizeAngle(float v) {
    v = v % 360f;
    if (v < -180) {
      v += 360;
    } else if (v > 180) {
      v -= 360;
    }
    return v;
  }
}
