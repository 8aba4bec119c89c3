/*
 * Builds the side navigation menu from eight fixed labels read from string resources and passes
 * taps back to the hosting activity. onActivityCreated fills the label list, wraps it in a
 * HomeActivity.SideMenuModel that it shares with the adapter, and starts with row 0 selected. A
 * tap stores the new position in that shared model, asks the host to toggle the menu and passes
 * the tapped label to switchContentView. The adapter reads the same model to draw the selected row
 * with a caret and white text.
 */
package au.com.raltalin.cyclingcentral.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import au.com.raltalin.cyclingcentral.HomeActivity;
import au.com.raltalin.cyclingcentral.R;
import au.com.raltalin.cyclingcentral.interfaces.UIEventListener;
import au.com.raltalin.cyclingcentral.views.SemiCircleDrawable;

import java.util.ArrayList;
import java.util.List;

public class MenuFragment  extends ListFragment {
	private List<String> menuitems = new ArrayList<String>();
	private UIEventListener mEventListener;
	private MyListAdapter listAdapter;
	private HomeActivity.SideMenuModel sideMenu;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.list, null);
	}

	@Override
	public void onAttach(Activity act)
	{
		super.onAttach(act);
		// The host activity must implement UIEventListener, or this cast throws
		// ClassCastException. onAttach runs before any click, so the listener is set by the time
		// onListItemClick uses it.
		mEventListener = (UIEventListener)act;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		LayoutInflater inflater = (LayoutInflater) this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		Resources res = this.getActivity().getResources();
		// The order here fixes the positions: home is 0 and social hub is 7. The initial selection
		// of 0 below relies on home being first.
		menuitems.add(res.getString(R.string.menu_home));
		menuitems.add(res.getString(R.string.menu_goforride));
		menuitems.add(res.getString(R.string.menu_mymeetups));
		menuitems.add(res.getString(R.string.menu_organisemeetup));
		menuitems.add(res.getString(R.string.menu_addtrack));
		menuitems.add(res.getString(R.string.menu_cyclingvideos));
		menuitems.add(res.getString(R.string.menu_cyclingevents));
		menuitems.add(res.getString(R.string.menu_socialhub));

		// The fragment and the adapter hold the same model instance, so writes to
		// currentSelectedItem here and in onListItemClick are what getView reads.
		sideMenu = new HomeActivity.SideMenuModel(menuitems);
		listAdapter = new MyListAdapter(inflater,sideMenu);
		this.getListView().setAdapter(listAdapter);
		sideMenu.currentSelectedItem = 0;
	}

	@Override
	public void onListItemClick(ListView lv,View v,int position,long id)
	{
		listAdapter.notifyDataSetChanged();
		sideMenu.currentSelectedItem = position;
		mEventListener.toggleMenu();
		// The label text, not the position, is handed on; for example, tapping row 1 passes the
		// go-for-ride label string.
		mEventListener.switchContentView(menuitems.get(position));
	}


	public class MyListAdapter extends BaseAdapter 
	{
		private final LayoutInflater                mInflater;    
		private final HomeActivity.SideMenuModel    model;


		public MyListAdapter(LayoutInflater inflater,HomeActivity.SideMenuModel items)
		{
			mInflater = inflater;
			model = items;
		}

		@Override
		public int getCount() {
			// Returns 0 instead of failing when no model or item list is set.
			return (model != null && model.items != null) ? model.items.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			Object ret = null;
			
			// Positions outside 0..size-1 give null instead of an IndexOutOfBoundsException.
			if (model != null && model.items != null)
				if (position < model.items.size() && position >= 0)
					ret = model.items.get(position);
			
			return ret;
			
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ViewHolder    holder = null;
			
			// Rows are recycled. A new row is inflated once and its child views are cached in a
			// ViewHolder tag, and a reused row gets its holder back. Because of this, every visual
			// property below has to be set on both the selected and the unselected branch.
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_list_sidebar_menu,null);
				holder.view = convertView;
				holder.colorCaret = convertView.findViewById(R.id.menuColorCaret);
				holder.menuLabelText = (TextView)convertView.findViewById(R.id.menuLabelText);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder)convertView.getTag();
			}
			convertView.setBackgroundColor(MenuFragment.this.getActivity().getResources().getColor(R.color.sbs_title_dark_color));
			
			String item = model.items.get(position);
			
			// The icon shows on the social hub row only; a recycled row hides it again.
			convertView.findViewById(R.id.side_list_icon).setVisibility(
					item.equals(MenuFragment.this.getResources().getString(R.string.menu_socialhub)) ? View.VISIBLE : View.GONE);
			
			if (position == model.currentSelectedItem)
			{
				holder.colorCaret.setVisibility(View.VISIBLE);
				int color1=MenuFragment.this.getActivity().getResources().getColor(R.color.meetupcolor);
				SemiCircleDrawable semidrawable = new SemiCircleDrawable(color1, SemiCircleDrawable.Direction.RIGHT);
				holder.colorCaret.setBackgroundDrawable(semidrawable);
				holder.menuLabelText.setTextColor(Color.parseColor("#FFFFFF"));
			}
			else
			{
				// INVISIBLE rather than GONE keeps the caret's space, so labels in selected and
				// unselected rows line up.
				holder.colorCaret.setVisibility(View.INVISIBLE);
				holder.menuLabelText.setTextColor(Color.parseColor("#A6A6A9"));
			}
			
			holder.menuLabelText.setText(item);
			return convertView;
		}
		
	}



	public static class ViewHolder 
	{
		View       view;
		View       colorBar;
		View       colorCaret;
		TextView   menuLabelText;
		TextView   count;
	}

}
