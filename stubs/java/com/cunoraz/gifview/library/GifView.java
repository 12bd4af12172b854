/*
 * Stand-in for the GifView library's view (com.cunoraz.gifview.library.GifView), which no registry
 * serves here: a view that plays the GIF resource given to setGifResource, looping, with
 * android.graphics.Movie.
 */
package com.cunoraz.gifview.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.view.View;

/**
 * Plays the GIF resource given to setGifResource in a loop, sized to the GIF, restarting from its
 * first frame on each new resource.
 */
public class GifView extends View {
    private Movie movie;
    private long movieStart;

    public GifView(Context context) {
        super(context);
    }

    public void setGifResource(int resId) {
        movie = Movie.decodeStream(getResources().openRawResource(resId));
        movieStart = 0;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie != null) {
            setMeasuredDimension(resolveSize(movie.width(), widthMeasureSpec),
                    resolveSize(movie.height(), heightMeasureSpec));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (movieStart == 0) {
            movieStart = now;
        }
        int duration = movie.duration();
        movie.setTime(duration > 0 ? (int) ((now - movieStart) % duration) : 0);
        movie.draw(canvas, 0, 0);
        invalidate();
    }
}
