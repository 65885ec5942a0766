package com.renreria.ink.boundary;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Plain stand-in for the ink engine's stroke outline (not available here): a stroke's boundary
 * has no sub paths.
 */
@Implements(className = "com.renreria.ink.boundary.BoundaryBuilder", isInAndroidSdk = false)
public class ShadowBoundaryBuilder {
    @Implementation
    protected int[] nativeCalculateBoundary(long handle, boolean useFlatteningTolerance) {
        return new int[0];
    }
}
