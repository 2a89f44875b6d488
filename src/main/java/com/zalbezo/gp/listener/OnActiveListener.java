/*
 * A single success callback carrying four boolean display flags.
 */
package com.zalbezo.gp.listener;

public interface OnActiveListener {
    void onSuccess(boolean isFBShow, boolean isMorePayShow, boolean isFbEffectShow, boolean isEvalShow);
}
