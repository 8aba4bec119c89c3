/*
 * A labelled text field. A prompt row of icon, label and required marker shows while the field is
 * empty and unfocused, and a small caption with the same prompt replaces it once the user focuses
 * the field or text is set. Its settings come from styleable attributes in the constructor and are
 * pushed through the same setters that code can call later. validate checks the typed text against
 * the required flag and field type and shows the result through the icon. getText and
 * getUrlEncodedText read the live EditText rather than the stored mText.
 */
package au.com.raltalin.cyclingcentral.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.raltalin.cyclingcentral.R;
import au.com.raltalin.cyclingcentral.util.TypefaceUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class InputFieldView extends LinearLayout {
    /**
     * Holds the value last given to setText, not what the user has typed since.
     */
    private String mText;
    private int mType;
    private String mPrompt, mImageSource;
    /**
     * isValid is recomputed by each validate call, and isTheLast picks the keyboard action.
     */
    private boolean isRequired, isValid, isTheLast, isEditable;

    private final ImageView mvImage;
    private final TextView mvText;
    private final EditText mvEdit;
    private final ImageView mvError;
    private final TextView mvRequired, mSmallText;
    private FieldClickListener mClicklistener;
    private Context thiscontext;


    /**
     * Called each time the edit box gains focus.
     */
    public interface FieldClickListener
    {
        public void onClickCalled();
    };

    /**
     * Values for mType, matched in setType and validate. Any other value behaves as plain text.
     */
    public class FieldType {
        public static final int MESSAGE = 0;
        public static final int EMAIL = 1;
        public static final int POSTCODE = 2;
        public static final int NAME = 3;
        public static final int PHONE = 4;
    }

    public void setFieldClickListener(FieldClickListener listener)
    {
        mClicklistener = listener;
    }

    public InputFieldView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        thiscontext = context;

        // Attributes are read by index within the InputFieldView styleable: 0 required, 1 valid, 2
        // editable, 3 last, 4 type, 5 image name, 6 prompt.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs,R.styleable.InputFieldView, 0, 0);

        try {
            isRequired = a.getBoolean(0, false);
            isValid =  a.getBoolean(1, true);
            isEditable =  a.getBoolean(2, true);
            isTheLast = a.getBoolean(3, false);
            mType = a.getInteger(4, 0);
            mPrompt = a.getString(6);
            mImageSource = a.getString(5);
        } finally {
            // recycle runs even if a getter throws, returning the TypedArray to the pool.
            a.recycle();
        }

        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.view_input_field, this, true);

        mvImage = (ImageView) view.findViewById(R.id.image);
        mvText = (TextView) view.findViewById(R.id.text);
        mvEdit = (EditText) view.findViewById(R.id.edit);
        mvError = (ImageView) view.findViewById(R.id.error);
        mvRequired = (TextView) view.findViewById(R.id.required);
        mSmallText = (TextView) view.findViewById(R.id.smalltext);

        // In the layout editor only the views are inflated. Fonts, state, the icon and the focus
        // listener are applied at run time only.
        if (!isInEditMode()) {
            mvText.setTypeface(TypefaceUtil.getSansProRegular(context));
            mvRequired.setTypeface(TypefaceUtil.getSansProRegular(context));
            mvEdit.setTypeface(TypefaceUtil.getSansProRegular(context));

            setRequired(isRequired);
            setValid(isValid);
            setEditable(isEditable);
            setLast(isTheLast);
            setType(mType);
            setPrompt(mPrompt);
            // Clearing the text also shows the prompt row through setPromptEnabled.
            setText("");
            //set the default image to error image
            if (mImageSource != null)
            {
                // getIdentifier returns 0 when no drawable has that name.
                int resid = context.getResources().getIdentifier(mImageSource, "drawable", context.getPackageName());
                mvError.setImageResource(resid);
            }

            mvEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Gaining focus hides the prompt row at once. Losing focus brings it back only
                    // if the box is still empty, so typed text keeps the small caption.
                    if (hasFocus)
                    {
                        setPromptEnabled(false);
                        if (mClicklistener != null)
                            mClicklistener.onClickCalled();
                    }
                    else{
                        if (mvEdit.getText().toString().equals(""))
                            setPromptEnabled(true);
                    }
                }
            });

        }
    }

    /**
     * The prompt row and the small caption are always opposite: one is VISIBLE while the other is
     * GONE.
     */
    public void setPromptEnabled(boolean enable)
    {
        if (enable)
        {   mvImage.setVisibility(View.VISIBLE);
            mvText.setVisibility(View.VISIBLE);
            mvRequired.setVisibility(View.VISIBLE);
            mSmallText.setVisibility(View.GONE);
        }
        else
        {
            mvImage.setVisibility(View.GONE);
            mvText.setVisibility(View.GONE);
            mvRequired.setVisibility(View.GONE);
            mSmallText.setVisibility(View.VISIBLE);
        }
    }

    private void setPrompt(String prompt)
    {
        // A null prompt becomes empty, so both text views can take it.
        if (prompt == null) prompt = "";
        mPrompt = prompt;
        mvText.setText(prompt);
        mSmallText.setText(prompt);
    }

    public void setType(int type)
    {
        mType = type;
        // setInputType replaces the previous input type, so the last call wins.
        switch (type) {
            case FieldType.MESSAGE:
                mvEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
            case FieldType.EMAIL:
                mvEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
            case FieldType.POSTCODE:
                mvEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                // setFilters replaces any existing filters with a 4 character limit, so a fifth
                // digit is refused.
                InputFilter[] FilterArray = new InputFilter[1];
                FilterArray[0] = new InputFilter.LengthFilter(4);
                mvEdit.setFilters(FilterArray);
                break;
            case FieldType.NAME:
                mvEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType
                        .TYPE_TEXT_VARIATION_PERSON_NAME);
                break;
            case FieldType.PHONE:
                mvEdit.setInputType(InputType.TYPE_CLASS_PHONE);
                break;
            default:
                mvEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
        }
    }

    public boolean isRequired() {
        return isRequired;
    }

    public void setRequired(boolean required) {
        isRequired = required;
        // The marker is an asterisk when required and empty text otherwise.
        mvRequired.setText(isRequired ? "*" : "");
    }

    public boolean isValid() {
        return isValid;
    }

    public void setValid(boolean valid) {
        isValid = valid;
        int resid;
        // Both drawables are looked up by name, so renaming red_cross or the attribute image makes
        // the lookup return 0. A field without the image attribute shows no icon while valid.
        if (!isValid)
            resid = thiscontext.getResources().getIdentifier("red_cross", "drawable", thiscontext.getPackageName());
        else if (mImageSource == null)
            resid = 0;
        else
            resid = thiscontext.getResources().getIdentifier(mImageSource, "drawable", thiscontext.getPackageName());
        mvError.setImageResource(resid);
    }

    public boolean isEditable() {
        return isEditable;
    }

    public void setEditable(boolean editable) {
        isEditable = editable;
        // GONE removes the edit box from the row, and validate then treats the field as valid.
        mvEdit.setVisibility(isEditable ? View.VISIBLE : View.GONE);
    }

    public boolean isTheLast() {
        return isTheLast;
    }

    public void setLast(boolean last) {
        isTheLast = last;
        // DONE on the last field ends the chain of fields, while NEXT moves focus onward.
        if (isTheLast)
            mvEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        else
            mvEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
    }

    public void setText(String text) {
        if (text == null) text = "";

        mText = text;
        mvEdit.setText(mText);

        // Empty text shows the prompt row, and any other text shows the small caption.
        setPromptEnabled(mText.equals(""));
    }

    public String getText() {
        return mvEdit.getText().toString();
    }

    /**
     * Spaces become plus signs, so a b gives a+b. If UTF-8 is reported unsupported, the raw text
     * is returned unencoded.
     */
    public String getUrlEncodedText() {
        String text = mvEdit.getText().toString();

        try {
            text = URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return text;
    }

    /**
     * Fields that are optional or not editable are always valid. Otherwise empty text fails, and
     * an email needs both @ and . anywhere: a@b fails, a.b@c passes. The icon is updated through
     * setValid in every path.
     */
    public boolean validate() {
        isValid = true;

        if (!isRequired || !isEditable) {
            setValid(isValid);
            return isValid;
        }

        // The encoded text is empty only when the typed text is empty, so this is an emptiness
        // check.
        if (getUrlEncodedText().length() == 0)
            isValid = false;

        if (mType == FieldType.EMAIL)
            if (!getText().contains("@") || !getText().contains(".") )
                isValid = false;

        setValid(isValid);
        return isValid;
    }
}
