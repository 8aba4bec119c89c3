/*
 * Dialog for picking a time. In duration mode, set with setDurationFlag before the dialog is
 * created, it opens a 24-hour picker at 00:00 titled "Duration". Otherwise it opens at the current
 * time, using the device's 12 or 24-hour setting. The chosen hour and minute are wrapped in a
 * TimeSelect and passed to the listener given to setDialogClickedListener.
 */
package au.com.raltalin.cyclingcentral.fragment;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import java.util.Calendar;

public class TimePickerFragment extends DialogFragment implements
        TimePickerDialog.OnTimeSetListener {
    private DatePickerFragment.OnDialogClickedListener mListener;
    /**
     * Read only in onCreateDialog, so it must be set before the dialog is shown.
     */
    private boolean isDuration = false;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	TimePickerDialog dialog;
    	// Duration mode starts at 0:00 in 24-hour form so hours are counted from zero.
    	if (isDuration) {
    		dialog = new TimePickerDialog(getActivity(), this, 0, 0,
                    true);
    		dialog.setTitle("Duration");
    	} else {
	        // Use the current time as the default values for the picker
	        final Calendar c = Calendar.getInstance();
	        int hour = c.get(Calendar.HOUR_OF_DAY);
	        int minute = c.get(Calendar.MINUTE);
	
	        // Create a new instance of TimePickerDialog and return it
	        dialog = new TimePickerDialog(getActivity(), this, hour, minute,
	                DateFormat.is24HourFormat(getActivity()));
    	}
        return dialog;
    }
    
    public void setDurationFlag() {
    	isDuration = true;
    }
    
    public void setDialogClickedListener(DatePickerFragment.OnDialogClickedListener listener) {
        mListener = listener;
    }   

    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Pass the time chosen by the user to the listener

        TimeSelect timeSelect = new TimeSelect(hourOfDay, minute);
        // The listener must be set before the user confirms a time.
        mListener.onDialogClicked(timeSelect);
    }
    
    /**
     * Holds the picked time; hourOfDay is 0 to 23 even when the picker shows 12-hour time.
     */
    public static class TimeSelect {
		public int hourOfDay;
		public int minute;
		
		public TimeSelect(int hourOfDay, int minute) {
			this.hourOfDay = hourOfDay;
			this.minute = minute;
		}
    }
}
