/*
 * A text view whose font is fixed to one of four RobotoCondensed styles picked by an XML
 * attribute. Bold is the default, and unknown values give regular. Both public setTypeface
 * overrides ignore the typeface passed in and reapply mTypeface, so neither styles nor callers can
 * swap the font after construction.
 */
package au.com.raltalin.cyclingcentral.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import au.com.raltalin.cyclingcentral.R;
import au.com.raltalin.cyclingcentral.util.TypefaceUtil;

public class RobotoCondensedTextView extends EllipsizingTextView {

    private Typeface mTypeface;

    public class TypefaceType {
        public static final int REGULAR = 0;
        public static final int ITALIC = 1;
        public static final int BOLD = 2;
        public static final int BOLDITALIC = 3;
    }

    public RobotoCondensedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Index 0 of the styleable holds the style number.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs,R.styleable.RobotoCondensedTextView, 0, 0);

        int typeface = 0;
        try{
            typeface = a.getInteger(0, TypefaceType.BOLD);
        } finally {
            a.recycle();
        }

        // In the layout editor no font is loaded, and mTypeface stays null.
        if (!isInEditMode()) {
            setTypeface(typeface);
        }
    }

    /**
     * Picks the font, then goes through the one-argument override, which applies mTypeface.
     */
    private void setTypeface(int type) {
        switch (type) {
            case TypefaceType.REGULAR :
                mTypeface = TypefaceUtil.getRobotoCondensedRegular(getContext());
                break;
            case TypefaceType.ITALIC :
                mTypeface = TypefaceUtil.getRobotoCondensedItalic(getContext());
                break;
            case TypefaceType.BOLD :
                mTypeface = TypefaceUtil.getRobotoCondensedBold(getContext());
                break;
            case TypefaceType.BOLDITALIC :
                mTypeface = TypefaceUtil.getRobotoCondensedBoldItalic(getContext());
                break;
            default:
                mTypeface = TypefaceUtil.getRobotoCondensedRegular(getContext());
                break;
        }

        setTypeface(mTypeface);
    }

    /**
     * Only the style argument reaches TextView. Until the constructor finishes, mTypeface is null,
     * so calls made from the superclass apply the default typeface.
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
