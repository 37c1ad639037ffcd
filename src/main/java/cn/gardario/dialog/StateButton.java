/*
 * A Button that swaps its background between the normal and highlighted drawables of a
 * DrawablePair as it is pressed and released. It listens to its own touch events and returns
 * false, so normal click handling still runs and click listeners fire.
 */
package cn.gardario.dialog;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

/**
* 创建不同的button，并绑定事件
*/
public class StateButton extends Button implements View.OnTouchListener {
    protected DrawablePair drawables;

    public StateButton(Context context)
    {
        super(context);
        this.setOnTouchListener(this);
        // The button has no background until setDrawables supplies a pair.
        this.setBackgroundDrawable(null);
    }

    public void setDrawables(DrawablePair drawables)
    {
        this.drawables = drawables;
        if (drawables == null)
        {
            this.setBackgroundDrawable(null);
        }
        else
        {
            this.setBackgroundDrawable(drawables.normalDrawable);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent)
    {
        // Without a pair, touches leave the background alone.
        if (drawables != null) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    this.setBackgroundDrawable(drawables.highlightDrawable);
                    break;
                case MotionEvent.ACTION_UP:
                // Cancel restores the normal drawable too, so a press that slides away or is
                // intercepted doesn't stay highlighted.
                case MotionEvent.ACTION_CANCEL:
                    this.setBackgroundDrawable(drawables.normalDrawable);
                    break;
            }
        }
        // Returning false leaves the event unconsumed, so the Button's own press and click
        // handling still run.
        return false;
    }
}
