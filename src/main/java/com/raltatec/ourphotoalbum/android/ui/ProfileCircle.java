/*
 * Shows a single upper-case initial on a circular background and always measures as a square. The
 * size attribute chooses between a mini and a normal dimension resource. onMeasure fits that
 * dimension to the parent's constraints and uses the smaller side for both width and height. The
 * bg attribute chooses an opaque or a translucent circle drawable.
 */
package com.raltatec.ourphotoalbum.android.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.raltatec.ourphotoalbum.R;

public class ProfileCircle extends AppCompatTextView {
    private int size;
    private int background;

    public ProfileCircle(Context context) {
        this(context, null);
    }

    public ProfileCircle(Context context,
                     AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public ProfileCircle(Context context,
                          AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Reads the custom size and bg attributes. A missing attribute yields 0, which means
        // normal size and the opaque circle.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProfileCircle, 0, 0);

        size = a.getInt(R.styleable.ProfileCircle_size, 0);
        background = a.getInt(R.styleable.ProfileCircle_bg, 0);

        // Placeholder initial. The overridden setText turns any text into one upper-case letter.
        setText("A");
        setBackgroundResource(background == 0 ? R.drawable.shape_initials_circle : R.drawable.shape_initials_circle_tanslucent);
        setGravity(Gravity.CENTER);
    }

    /**
     * Resolves the spec the usual way: EXACTLY forces the parent's size, AT_MOST caps it, and
     * UNSPECIFIED keeps the suggestion. For example, a suggested 48 under AT_MOST 40 gives 40.
     */
    private static int resolveDimension(int suggestedSize, int measureSpec) {
        final int mode = View.MeasureSpec.getMode(measureSpec);
        final int maxSize = View.MeasureSpec.getSize(measureSpec);
        switch (mode) {
            case View.MeasureSpec.EXACTLY:
                suggestedSize = maxSize;
                break;
            case View.MeasureSpec.AT_MOST:
                suggestedSize = Math.min(suggestedSize, maxSize);
                break;
        }
        return suggestedSize;
    }

    public int getSize() {
        return size;
    }

    int getSizeDimension() {
        final int size = this.size;
        final Resources res = getResources();
        // Only 1 selects the mini dimension; 0 and any other value use the normal one.
        switch (size) {
            case 1:
                return res.getDimensionPixelSize(R.dimen.design_profile_size_mini);
            default:
                return res.getDimensionPixelSize(R.dimen.design_profile_size_normal);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int sizeDimension = getSizeDimension();
        final int w = resolveDimension(sizeDimension, widthMeasureSpec);
        final int h = resolveDimension(sizeDimension, heightMeasureSpec);
        // Keeps the view square, so 48 by 40 is measured as 40 by 40.
        int c = Math.min(w, h);
        setMeasuredDimension(
                c,
                c
        );
    }

    /**
     * Any nonzero value selects the translucent drawable, and the new background is applied at
     * once.
     */
    public void setBG(int background) {
        this.background = background;
        setBackgroundResource(this.background == 0 ? R.drawable.shape_initials_circle : R.drawable.shape_initials_circle_tanslucent);
    }

    /**
     * Only stores the value; it is used at the next measure pass, and nothing here asks for a
     * relayout.
     */
    public void setSize(int size) {
        this.size = size;
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // Null or empty text shows "A". Longer text keeps only its first character, so "mary"
        // shows "M".
        if(text == null || text.length() == 0)
            text = "A";
        else if(text.length()>1)
            text=text.subSequence(0,1);
        super.setText(String.valueOf(Character.toUpperCase(text.charAt(0))), type);
    }
}
