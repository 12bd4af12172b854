/*
 * Image view that adds nothing to AppCompatImageView: each of its three constructors passes its
 * arguments straight to the matching superclass constructor, so it inflates and behaves like the
 * base widget.
 */
package com.aldedex.mode;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

public class MyImageView extends AppCompatImageView
{
    public MyImageView(Context context)
    {
        super(context);
    }

    public MyImageView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
    }

    public MyImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

}
