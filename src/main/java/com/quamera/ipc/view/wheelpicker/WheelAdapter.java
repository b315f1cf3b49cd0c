/*
 * Supplies a wheel with its item count, item strings and maximum length.
 */
package com.quamera.ipc.view.wheelpicker;

/**
 * Wheel adapter interface
 */
public interface WheelAdapter {
    int getItemsCount();
    int getMaximumLength();
    String getItem(int index);
}
