package au.com.raltalin.cyclingcentral.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * A date dialog that opens on today's date and hands the picked date to the listener as a
 * DateSelect.
 */
public class DatePickerFragment extends DialogFragment implements
        DatePickerDialog.OnDateSetListener {

    /**
     * Receives the value picked in a dialog; TimePickerFragment uses it too.
     */
    public interface OnDialogClickedListener<T> {
        public void onDialogClicked(T data);
    }

    private OnDialogClickedListener<DateSelect> mListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use today's date as the default values for the picker
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, the same base DatePickerDialog takes and reports, so no
        // shift is needed either way.
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        return new DatePickerDialog(getActivity(), this, year, month, day);
    }

    public void setDialogClickedListener(OnDialogClickedListener<DateSelect> listener) {
        mListener = listener;
    }

    /**
     * mListener must be set before the user picks a date.
     */
    public void onDateSet(DatePicker view, int year, int month, int day) {
        mListener.onDialogClicked(new DateSelect(year, month, day));
    }

    /**
     * The raw picker values: month is zero-based (0 = January).
     */
    public static class DateSelect {
        public int year;
        public int month;
        public int day;

        public DateSelect(int year, int month, int day) {
            this.year = year;
            this.month = month;
            this.day = day;
        }
    }
}
