package au.com.raltalin.cyclingcentral.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Search suggestions for the title bar; each row is the given layout, whose root is a TextView.
 */
public class SuggestionArrayAdapter extends ArrayAdapter<String> {

	/**
	 * resource must be a layout whose root is a TextView, because no text view id is given.
	 */
	public SuggestionArrayAdapter(Context context, int resource, List<String> suggestions) {
		super(context, resource, suggestions);
	}
}
