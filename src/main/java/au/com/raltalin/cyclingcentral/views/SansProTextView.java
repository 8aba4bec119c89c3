/*
 * A text view locked to one of four SansPro typefaces from TypefaceUtil, chosen by an XML
 * attribute whose default is regular. Unknown values also fall back to regular. The setTypeface
 * overrides discard their argument and reapply the stored mTypeface, so the chosen font survives
 * later calls from styles or code.
 */
package au.com.raltalin.cyclingcentral.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import au.com.raltalin.cyclingcentral.R;
import au.com.raltalin.cyclingcentral.util.TypefaceUtil;

public class SansProTextView extends EllipsizingTextView {

    private Typeface mTypeface;

    public class TypefaceType {
        public static final int REGULAR = 0;
        public static final int ITALIC = 1;
        public static final int SEMIBOLD = 2;
        public static final int BOLD = 3;
    }

    public SansProTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The style number is read from index 0 and defaults to REGULAR.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs,R.styleable.SansProTextView, 0, 0);

        int typeface = 0;
        try{
            typeface = a.getInteger(0, TypefaceType.REGULAR);
        } finally {
            a.recycle();
        }

        // Skipped in the layout editor, where mTypeface stays null.
        if (!isInEditMode()) {
            setTypeface(typeface);
        }
    }

    /**
     * Stores the chosen font, and then the one-argument override below applies it.
     */
    private void setTypeface(int type) {
        switch (type) {
            case TypefaceType.REGULAR :
                mTypeface = TypefaceUtil.getSansProRegular(getContext());
                break;
            case TypefaceType.ITALIC :
                mTypeface = TypefaceUtil.getSansProItalic(getContext());
                break;
            case TypefaceType.SEMIBOLD :
                mTypeface = TypefaceUtil.getSansProSemiBold(getContext());
                break;
            case TypefaceType.BOLD :
                mTypeface = TypefaceUtil.getSansProBold(getContext());
                break;
            default:
                mTypeface = TypefaceUtil.getSansProRegular(getContext());
                break;
        }

        setTypeface(mTypeface);
    }

    /**
     * Keeps the requested style but swaps in mTypeface. Calls made while TextView is still
     * constructing pass null and so use the default typeface.
     */
    @Override
    public void setTypeface(Typeface tf, int style) {
        super.setTypeface(mTypeface, style);
    }

    @Override
    public void setTypeface(Typeface tf) {
        super.setTypeface(mTypeface);
    }
}
