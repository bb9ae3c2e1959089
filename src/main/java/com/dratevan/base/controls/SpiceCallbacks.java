package com.dratevan.base.controls;

/**
 * Told when an effect of the gallery is chosen.
 */
public interface SpiceCallbacks {

    void selectSpice(int index);
}
