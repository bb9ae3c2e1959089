package org.metalev.multitouch.controller;

/**
 * Stand-in for the multitouch library (stubs/: not served): only its position and scale value,
 * centre x, y, scale and angle.
 */
public class MultiTouchController {

    public static class PositionAndScale {
        private final float xOff, yOff, scale, angle;

        public PositionAndScale(float xOff, float yOff, float scale, float angle) {
            this.xOff = xOff;
            this.yOff = yOff;
            this.scale = scale;
            this.angle = angle;
        }

        public float getXOff() {
            return xOff;
        }

        public float getYOff() {
            return yOff;
        }

        public float getScale() {
            return scale;
        }

        public float getAngle() {
            return angle;
        }
    }
}
