/*
 * A single close notification with no values.
 */
package com.zalbezo.gp.listener;

public interface OnMorePayListener {
    void onClose();
}
