/*
 * Stand-in for the ink engine's EGL context (the engine is not available here).
 */
package com.renreria.ink.rendering;

public class EGLRenderingContext {

    public static class EGLConfiguration {
        public final int red, green, blue, alpha, depth, stencil;

        public EGLConfiguration(int red, int green, int blue, int alpha, int depth, int stencil) {
            this.red = red;
            this.green = green;
            this.blue = blue;
            this.alpha = alpha;
            this.depth = depth;
            this.stencil = stencil;
        }
    }
}
