package au.com.raltalin.cyclingcentral.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import au.com.raltalin.cyclingcentral.R;

public class CaretView extends View{
    private static final String        LOG_TAG = CaretView.class.getSimpleName();
    
    private final int                  defaultColor = Color.BLUE;
    private int                        backgroundColor = Color.BLUE;
    
    private final int                  shape_width=50;
    private final int                  shape_height=25;
    final Paint paint = new Paint();

    public enum Direction { RIGHT, UP, LEFT, DOWN };
    private final Direction            defaultDirection = Direction.RIGHT;
    private Direction                  direction;
    
    
    /**
     * Simple constructor to use when creating a view from code.
     * 
     * @param   context     The Context the view is running in, through which it can
     *                      access the current theme, resources, etc.
     */
    public CaretView(Context context) {
        super(context);
    }

    /**
     * Constructor that is called when inflating a view from XML. This is called
     * when a view is being constructed from an XML file, supplying attributes
     * that were specified in the XML file. This version uses a default style of
     * 0, so the only attribute values applied are those in the Context's Theme
     * and the given AttributeSet.
     * 
     * <p>
     * The method onFinishInflate() will be called after all children have been
     * added.
     * 
     * @param   context     The Context the view is running in, through which it can
     *                      access the current theme, resources, etc.
     * @param   attrs       The attributes of the XML tag that is inflating the view.
     */
    public CaretView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    /**
     * Reads the colour and the facing direction from the Caret attributes.
     *
     * @param   context
     * @param   attrs
     * @param   defStyle
     */
    public CaretView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Attributes come from the Caret styleable with no default style; indexes 0 and 1 below
        // follow the order of that styleable, so reordering it changes which value is read as
        // colour and which as direction.
        TypedArray arr = context.getTheme().obtainStyledAttributes(attrs, R.styleable.Caret, 0, 0);
        
        // Get the colour (first Caret attribute)
        backgroundColor = arr.getColor(0, defaultColor);
        
        // Get the direction
        
        // If the direction isn't set in the attributes, set the default
        direction = defaultDirection;
        // Grab the attribute value (second Caret attribute), which will be a string
        String dirStr = arr.getString(1);
        // A missing attribute keeps RIGHT; matching is case-sensitive, so "Up" or "UP" also falls
        // through to RIGHT.
        if(dirStr != null) { // Not null
            // Equals?
            if(dirStr.contentEquals("up"))
                direction = Direction.UP;
            else if (dirStr.contentEquals("down"))
                direction = Direction.DOWN;
            else if (dirStr.contentEquals("left"))
                direction = Direction.LEFT;
            else // Catches 'right' and anything else
                direction = Direction.RIGHT;
        }
        arr.recycle();
    }
    
    protected void onFinishInflate(){
        super.onFinishInflate();
    }
    
    /**
     * Get the default width of the view, which depends on direction. Up and down
     * have a wide width and short height; left and right have a short width and
     * tall height.
     * 
     * @return The default width in pixels
     */
    private int getDefaultWidth() {
        // LEFT and RIGHT swap the two constants, giving 25 wide by 50 tall; UP and DOWN give 50
        // wide by 25 tall. The values are raw pixels with no density scaling.
        if(direction==Direction.LEFT || direction==Direction.RIGHT)
            return shape_height;
        else
            return  shape_width;
    }
    
    /**
     * @return The default height in pixels
     */
    private int getDefaultHeight() {
        if(direction==Direction.LEFT || direction==Direction.RIGHT)
            return shape_width;
        else
            return shape_height;
    }
    
    /**
     * When overriding this method, one should call
     * {@link #setMeasuredDimension(int, int)} with width and height pixel
     * values of view, after determining these values somehow.
     * 
     * @param   widthMeasureSpec    Horizontal space requirements as imposed by the parent.
     *                              The requirements are encoded with
     *                              {@link View.MeasureSpec}.
     * @param   heightMeasureSpec   Vertical space requirements as imposed by the parent.
     *                              The requirements are encoded with
     *                              {@link View.MeasureSpec}.
     */
    protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
        // Storage variables
        int heightSize = 0;
        int widthSize = 0;
        
        // Extract the constraints and dimension requested by the parent layout
        final int hSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        final int wSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        
        // AT_MOST ignores the parent's limit and returns the default size, even when that limit is
        // smaller.
        switch(hSpecMode) {
            // The parent requested a size. The size should be returned by
            // View.MeasureSpec.getSize(). Fill in the value found.
            case MeasureSpec.EXACTLY:
                heightSize = MeasureSpec.getSize(heightMeasureSpec);
                break;
                
            // Use the default size for the current direction.
            case MeasureSpec.AT_MOST:
                heightSize = getDefaultHeight();
                break;
                
            // No constraint from the parent, take the value passed in the spec
            case MeasureSpec.UNSPECIFIED:
                // This stores the whole encoded spec rather than MeasureSpec.getSize(), so the
                // mode bits travel into the measured height.
                heightSize = heightMeasureSpec;
                break;
        }
        
        // Width follows the same rules as height, with the default taken from getDefaultWidth().
        switch(wSpecMode) {
            case MeasureSpec.EXACTLY:
                widthSize = MeasureSpec.getSize(widthMeasureSpec);
                break;
                
            case MeasureSpec.AT_MOST:
                widthSize = getDefaultWidth();
                break;
                
            case MeasureSpec.UNSPECIFIED:
                widthSize = widthMeasureSpec;
                break;
        }
        
        // A mode outside the three cases leaves the size at 0.
        setMeasuredDimension(widthSize, heightSize);
    }
    
    /**
     * Called by {@link ViewGroup#layout(int, int, int, int)} to determine the size
     * and position of this view and its children. Generally this method does not need
     * to be overridden. If a view class does override onLayout, it should call
     * layout on every widget it contains to lay them out.
     * 
     * <p>Derived classes with children should override this method and call layout on
     * each of their children.</p>
     * 
     * @param   changed     This is a new size or position for this view
     * @param   left        Left position of this view relative to its parent
     * @param   right       Right position of this view relative to its parent
     * @param   top         Top position of this view relative to its parent
     * @param   bttm        Bottom position of this view relative to its parent
     */
    protected void onLayout(boolean changed, int left, int top, int right, int bttm){
        
        
        
    }
    
    protected void onSizeChanged(int w, int h, int oldw, int oldh){
        
    }
        
    /**
     * 
     * @return The colour of the view
     */
    public int getColor() {
        return backgroundColor;
    }
    
    /**
     * 
     * @param c The colour to set
     */
    public void setColor(int c) {
        backgroundColor = c;
        invalidate();
    }
    
    /**
     * 
     * @param d the direction the caret is pointing
     */
    public void setDirection(Direction d) {
        // The default width and height depend on direction, so the view is measured again.
        direction = d;
        requestLayout();
        invalidate();
    }
    
    /**
     * 
     * @return d the direction the caret is pointing
     */
    public Direction getDirection() {
        return direction;
    }

    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // The paint colour is refreshed on every draw, so setColor takes effect at the next draw.
        paint.setColor(backgroundColor);
        Path triangle = new Path();
        triangle.setFillType(Path.FillType.EVEN_ODD);
    }
}
