/*
 * A view that hands its drawing to a listener. Each onDraw passes the canvas to onDrawTools, and a
 * true result calls invalidate, so the listener keeps getting frames until it returns false. The
 * listener must be non-null.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.views;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

public class ViewTools extends View {


    public interface ListenerTools {
        void drawTools();
    }

    public interface ListenerOnDrawTools {
        boolean onDrawTools(Canvas canvas);
    }


    ListenerOnDrawTools mListener;


    public ViewTools(Context context, ListenerOnDrawTools listener) {
        super(context);

        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mListener.onDrawTools(canvas)) {
            invalidate();
        }
    }


}
