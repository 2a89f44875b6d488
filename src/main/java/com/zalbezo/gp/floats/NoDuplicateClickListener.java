package com.zalbezo.gp.floats;

import android.view.View;

/**
 * Tap listener of the float button; FloatLayout calls it for a tap, not for a drag.
 */
public interface NoDuplicateClickListener extends View.OnClickListener {
}
