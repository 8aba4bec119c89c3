/*
 * Shows a flat list of events interleaved with month header rows in a ListView. Callers append
 * items and separators in display order. Separator rows carry a month number that getRealMonth
 * turns into a label. Event rows show a title, subtitle and date, with a bar sized to the title.
 */
package au.com.raltalin.cyclingcentral.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import au.com.raltalin.cyclingcentral.R;

import java.util.ArrayList;

public class EventListAdapter extends BaseAdapter {

	private ArrayList<EventToDisplay> events = new ArrayList<EventToDisplay>();
	private LayoutInflater mInflater;
    private Context mContext;

	public EventListAdapter(Context context, LayoutInflater inflater) {
        this.mContext=context;
		this.mInflater = inflater;
	}

	public void addItem(final EventToDisplay item) {
		events.add(item);
		notifyDataSetChanged();
	}
	
	/**
	 * The month is zero-based, with JAN as 0, as getRealMonth expects.
	 */
	public void addSeparator(int month) {
		EventToDisplay d = new EventToDisplay();
		d.month = month;
		d.isSeparator = true;
		events.add(d);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return events.size();
	}

	@Override
	public EventToDisplay getItem(int position) {
		return events.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	/**
	 * Inflates a new view on every call and ignores convertView, so no holder or view-type
	 * bookkeeping is needed.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
        EventToDisplay e = events.get(position);
	    if(e.isSeparator) {
            View view = mInflater.inflate(R.layout.item2, null);
            TextView tv = (TextView) view.findViewById(R.id.textSeparator);
            tv.setText(getRealMonth(e.month));
            return view;
        }
        View view = mInflater.inflate(R.layout.event_list_item, null);
        TextView text = (TextView) view.findViewById(R.id.text);
        text.setText(e.title);
        TextView subtitle = (TextView) view.findViewById(R.id.subtitle);
        subtitle.setText(e.subtitle);
        TextView date = (TextView) view.findViewById(R.id.ridedate);
        date.setText(e.date);
        View topbar = view.findViewById(R.id.topbar);
        View topbar_1 = view.findViewById(R.id.topbar_1);
        // topbar_1 is sized to the title's natural width plus 10dp, for example 200px + 30px at
        // density 3.0.
        final float scale = mContext.getResources().getDisplayMetrics().density;
        int pixels = (int) (10 * scale); // 10dip of extra space
        text.measure(0, 0);
        int textwidth = text.getMeasuredWidth() + pixels;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topbar_1.getLayoutParams();
        layoutParams.width = textwidth;
        topbar_1.setLayoutParams(layoutParams);
        return view;
	}
	
	/**
	 * Maps 0 to 11 onto three-letter month names; any other value yields null.
	 */
	public String getRealMonth(int m) {
		String month = null;
		switch(m) {
    		case 0: month = "JAN"; break;
    		case 1: month = "FEB"; break;
    		case 2: month = "MAR"; break;
    		case 3: month = "APR"; break;
    		case 4: month = "MAY"; break;
    		case 5: month = "JUN"; break;
    		case 6: month = "JUL"; break;
    		case 7: month = "AUG"; break;
    		case 8: month = "SEP"; break;
    		case 9: month = "OCT"; break;
    		case 10: month = "NOV"; break;
    		case 11: month = "DEC"; break;
    	}
		return month;
	}

	/**
	 * This is an inner, non-static class, so instances are created through an adapter instance, as
	 * addSeparator does.
	 */
	public class EventToDisplay implements Comparable {
		public String title;
		public String subtitle;
		public String date;
		public int month;
		/**
		 * Sort key used by compareTo; equal ids compare as equal.
		 */
		public long id;
		/**
		 * Set only by addSeparator; getView uses it to choose the header layout.
		 */
		boolean isSeparator = false;

		/**
		 * Orders events by their day id, equal days as equal; a separator always compares as less,
		 * even against itself (separators are added after sorting).
		 */
		@Override
		public int compareTo(Object arg0) {
			EventToDisplay t = (EventToDisplay)arg0;
			if(this.isSeparator){
				return -1;
			}
			else{
				if(this.id > t.id) return 1;
				if(this.id == t.id) return 0;
				return -1;
			}
		}

	}
}
