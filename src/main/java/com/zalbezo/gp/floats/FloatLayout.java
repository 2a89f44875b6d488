/*
 * Inflates float_layout into a frame shown in its own window and moves that window by rewriting
 * the LayoutParams that the constructor fills in and hands to the WindowManager. Each touch starts
 * on down and becomes a drag once the finger passes the touch slop. It counts as a tap only if it
 * never did: taps reach the listener, while drags update params.x/y and the static centerX.
 */
package com.zalbezo.gp.floats;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.zalbezo.gp.utils.MResource;

/**
 * The float button. A drag moves its window; a tap calls the click listener.
 */
public class FloatLayout extends FrameLayout {
    /**
     * Screen x of the button's centre, read by FloatSideChecker.
     */
    static int centerX;
    /**
     * Same object the caller passes in, edited in place, so each updateViewLayout call sends the
     * current position.
     */
    private final WindowManager.LayoutParams params;
    private final WindowManager windowManager;
    private final int touchSlop;
    private NoDuplicateClickListener clickListener;
    private float downX, downY;
    private int startX, startY;
    private boolean dragging;

    public FloatLayout(Context context, WindowManager.LayoutParams params, WindowManager windowManager) {
        super(context);
        this.params = params;
        this.windowManager = windowManager;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Top-left gravity makes params.x/y offsets from the screen's top-left corner, the same
        // origin as the raw touch coordinates used below.
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.format = PixelFormat.TRANSLUCENT;
        centerX = params.x;
        LayoutInflater.from(context).inflate(MResource.getIdByName(context, "layout", "float_layout"), this);
    }

    public void setNoDuplicateClickListener(NoDuplicateClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                // Window position at touch down; each move adds the total finger offset to it, so
                // rounding does not build up across events.
                startX = params.x;
                startY = params.y;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int dx = (int) (event.getRawX() - downX);
                int dy = (int) (event.getRawY() - downY);
                // Once either axis passes the slop, the gesture stays a drag until the next down.
                // With slop 16, an offset of (10, 20) starts dragging and moves the window by the
                // full 20, not 4.
                if (!dragging && (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)) {
                    dragging = true;
                }
                if (dragging) {
                    params.x = startX + dx;
                    params.y = startY + dy;
                    centerX = params.x + getWidth() / 2;
                    windowManager.updateViewLayout(this, params);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!dragging && clickListener != null) {
                    clickListener.onClick(this);
                }
                break;
        }
        // Consuming the down as well is what keeps the move and up of the same gesture arriving
        // here.
        return true;
    }

    /**
     * Shows that the menu is open: the button turns from orange to purple.
     */
    public void onMenuOpen() {
        setSelected(true);
    }

    public void onMenuClose() {
        setSelected(false);
    }

    /**
     * Called before the button leaves the window: taps no longer reach the listener.
     */
    public void release() {
        clickListener = null;
    }
}
