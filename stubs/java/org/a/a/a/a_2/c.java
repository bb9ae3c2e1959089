package org.a.a.a.a_2;

/**
 * Stand-in for the multitouch library's position and scale value (stubs/: not served): centre x,
 * y, scale and angle, read by a() to d().
 */
public class c {
    private final float x, y, scale, angle;

    public c(float x, float y, float scale, float angle) {
        this.x = x;
        this.y = y;
        this.scale = scale;
        this.angle = angle;
    }

    public float a() {
        return x;
    }

    public float b() {
        return y;
    }

    public float c() {
        return scale;
    }

    public float d() {
        return angle;
    }
}
