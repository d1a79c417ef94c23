/*
 * A SeekBar that can be switched between a draggable and a locked state; locking swaps the thumb
 * image and swallows touches, while progress can still be set from code.
 */
package com.norvilix.angelplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class AngelSeekBar extends SeekBar {
    private final int SEEKBAR_THUMB_OFFSET = 1;
    boolean m_bSeekable;
    /**
     * Read each time setSeekable(true) runs, including from the constructor, so it must be set
     * before the bar is created to affect the first thumb.
     */
    public static boolean pororo_app = false;

    public AngelSeekBar(Context context) {
        super(context);
        init();
    }

    public AngelSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public AngelSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        m_bSeekable = true;
        setSeekable(true);
    }

    public void setSeekable(boolean bSeekable) {
        m_bSeekable = bSeekable;

        if (bSeekable) {
            if (pororo_app)
                setThumb(getResources().getDrawable(R.drawable.angel_play_acroll));
            else
                setThumb(getResources().getDrawable(R.drawable.angel_play_acroll1));
        } else {
            setThumb(getResources().getDrawable(R.drawable.angel_play_acroll_1));
        }

        // setThumb can reset the thumb offset, so the 1 dp offset is applied after it; at density
        // 2.0 this is 2 pixels.
        setThumbOffset((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, SEEKBAR_THUMB_OFFSET, getResources().getDisplayMetrics()));
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When locked, touches are consumed without reaching SeekBar, so the user cannot drag the
        // thumb.
        if (m_bSeekable) {
            return super.onTouchEvent(event);
        } else {
            return true;
        }
    }
}
