/*
 * Shows the comments for one route, read from the "Route" argument, and lets the user post a new
 * one. onActivityCreated builds the entity key "CCentral" plus the route id and asks the
 * commenting engine for that key's comments. The list callback refills mModel, sorts it and
 * notifies CommentListAdapter, which draws each row straight from mModel. Posting requires
 * non-empty text and an authenticated engine, tidies the text, attaches a display name from saved
 * preferences, and on success runs the same fetch 500 ms later. Login prompts come from text edits
 * through the host's listener and from touches through a Facebook session check.
 */
package au.com.raltalin.cyclingcentral.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import au.com.torrevo.comment.Comment;
import au.com.torrevo.comment.CommentUtils;
import au.com.torrevo.commentengine.CommentingEngine;
import au.com.raltalin.cyclingcentral.HomeActivity;
import au.com.raltalin.cyclingcentral.LoginTestActivity;
import au.com.raltalin.cyclingcentral.R;
import au.com.raltalin.cyclingcentral.interfaces.MenuSyncListener;
import au.com.raltalin.cyclingcentral.interfaces.UIEventListener;
import au.com.raltalin.cyclingcentral.services.Route;
import au.com.raltalin.cyclingcentral.util.SharedPreferenceUtil;
import au.com.raltalin.cyclingcentral.util.TypefaceUtil;
import au.com.raltalin.cyclingcentral.views.HeroView;
import au.com.raltalin.cyclingcentral.views.OtherTitleBar;

import com.facebook.Session;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ViewCommentsFragment extends Fragment implements TextWatcher,
		OnTouchListener,MenuSyncListener {

	private OtherTitleBar mTitleBar;
	private ListView mListView;
	/**
	 * Backs the adapter; each fetch clears and refills this same list rather than replacing it.
	 */
	private List<Comment> mModel = new ArrayList<Comment>();
	private Route mRoute;
	/**
	 * Set in onActivityCreated; the post button and the text watcher both call it.
	 */
	CommentingEngine commentEngine;
	EditText commentext ;
	private String string;
	/**
	 * Runs the delayed refresh after a successful post.
	 */
	private Handler requestCommentUpdateHandler = new Handler();
	private CommentListAdapter listAdapter;
	private UIEventListener eventlistener;
	/**
	 * Request code passed to startActivityForResult by showLoginWithText.
	 */
	public static int FACEBOOK_LOGIN = 100;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity); 
		
		            // Throws ClassCastException if the host activity does not implement
		            // UIEventListener, which every later callback relies on.
		            eventlistener = (UIEventListener) activity;
		    
		    
	}

	/**
	 * Holds a row's subviews, found once when the row is inflated and kept in the row's tag so
	 * recycled rows skip findViewById.
	 */
	public static class ViewHolder {
		TextView commentBodyText;
		TextView commentTimeText;
		TextView commentNameText;
		View layoutCommentCell;
	}
	private class CommentListAdapter extends BaseAdapter implements OnClickListener{
		private final LayoutInflater mInflater;

		public CommentListAdapter(LayoutInflater inflater) {
			mInflater = inflater;
		}
		

		@Override
		public int getCount() {
			return mModel == null ? 0 : mModel.size();
		}

		@Override
		public Object getItem(int position) {
			// Out-of-range positions give null instead of throwing.
			return mModel == null || position >= mModel.size() || position < 0 ? null
					: mModel.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int arg0) {
			return 1;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are positions, which a refresh that reorders mModel gives to other comments.
			return false;
		}

		@Override
		public boolean isEmpty() {
			return mModel == null || mModel.size() == 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			// A null convertView means the ListView has no recycled row, so one is inflated and
			// given a holder; otherwise the recycled row's holder is reused.
			if (null == convertView) {
				holder = new ViewHolder();

				convertView = mInflater.inflate(
						R.layout.item_list_comment, null);
				holder.commentBodyText = (TextView) convertView
						.findViewById(R.id.commentBodyText);
				holder.commentTimeText = (TextView) convertView
						.findViewById(R.id.commentTimeText);
				holder.layoutCommentCell = convertView.findViewById(R.id.layoutCommentCell);
				holder.commentNameText = (TextView) convertView
						.findViewById(R.id.commentNameText);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

		

			// Reads mModel directly, so position must be below getCount, which the ListView
			// ensures.
			Comment comment = mModel.get(position);
			holder.commentBodyText.setText(comment.getContent());
			holder.commentNameText.setText(comment.getUsername());
			holder.commentTimeText.setText(comment.getDisplayTime());
			
			
		


			return convertView;
		}


		@Override
		public void onClick(View v) {
		
		}
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.comment_layout, null);
		ImageView closecomment = (ImageView) layout.findViewById(R.id.closecomments);
		closecomment.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The close icon asks the host, through syncMenu, to close the comments panel.
				syncMenu();
			}
		});
		
		// consume touches so they don't reach views underneath
		layout.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		mListView = (ListView) layout.findViewById(R.id.list_view);
		listAdapter = new CommentListAdapter(inflater);
		mListView.setAdapter(listAdapter);

		TextView postComment = (TextView) layout.findViewById(R.id.postcomment) ;
		postComment.setTypeface(TypefaceUtil.getRobotoCondensedBold(getActivity()));
		postComment.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Empty text does nothing; without authentication the host is asked to log in and
				// the typed text stays.
				if (!commentext.getText().toString().isEmpty()){
				if(!commentEngine.isAuthenticated()){
					eventlistener.postLogin();
				}else{
					Bundle args = getArguments();
					mRoute = (Route) args.getSerializable("Route");
		
					// Route id 42 gives "CCentral42", the same key the fetch uses, so the delayed
					// refresh includes the new comment.
					String entityKey = "CCentral" + Integer.toString(mRoute.RouteId);
					String content = commentext.getText().toString();
					requestPostComment(entityKey, content);
					// Clearing the box fires afterTextChanged, which repeats the authentication
					// check.
					commentext.setText("");
					InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
						      Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(commentext.getWindowToken(), 0);
					// The list is sorted newest first, so the new comment appears at the top after
					// the delayed refresh.
					mListView.smoothScrollToPosition(0);
				    
				  
				}
				}
			}
		});
		
		// Arguments come from newInstance; a fragment created without them would throw here.
		Bundle args = getArguments();
		mRoute = (Route) args.getSerializable("Route");
		
		HeroView heroview = (HeroView) layout.findViewById(R.id.commentsheroview);
		heroview.setRoute(mRoute);
		heroview.setTag(mRoute);
		
		// The hero view's more-details control is hidden on this screen.
		heroview.findViewById(R.id.moredetails).setVisibility(View.GONE);

		commentext = (EditText) layout.findViewById(R.id.commenttext);
		// The fragment handles touches on the box (Facebook session check) and edits to it (engine
		// check); both can prompt login.
		commentext.setOnTouchListener(this);	
		
		
		commentext.addTextChangedListener(this);
		return layout;
	}
	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Fetched before the first load below, which needs it.
		commentEngine = CommentingEngine.getInstance();
		
		
		Bundle args = getArguments();
		mRoute = (Route) args.getSerializable("Route");
		
	
		
		String entityKey = "CCentral" + Integer.toString(mRoute.RouteId);
		getCommentRequest(entityKey);
	}
	


	/**
	 * Stores the route under "Route", the key every reader in this class uses.
	 */
	public static Fragment newInstance(Route route){
		ViewCommentsFragment fragment = new ViewCommentsFragment();
		
		 Bundle args = new Bundle();
		 args.putSerializable("Route", route);
		 fragment.setArguments(args);
		
		 return fragment;
	}
	private void requestPostComment(String entityKey, String content) {
		// A null key or content is only logged; nothing is sent.
		if (entityKey == null || content == null) {
			Log.d(HomeActivity.LOG_TAG, "Bad ... can't send this");
		} else {

			// replace 3 or more new line character to 2 characters only
			content = content.replaceAll("\\n{3,}", "\n\n");

			// replace 2 or more continuous space characters with 1 space character
			content = content.replaceAll("[^\\S\\n]{2,}", " ");

			// The name sent is the first name, plus a space and the last name's first letter when
			// a last name is saved.
			String fName = SharedPreferenceUtil.loadStringFromLocal(getActivity(), "PREF_KEY_FIRST_NAME");
			String lName = SharedPreferenceUtil.loadStringFromLocal(getActivity(), "PREF_KEY_LAST_NAME");
			String name = fName;

			if(lName != null && !lName.isEmpty())
				name += (" " + lName.charAt(0));
			
			CommentingEngine.postComment(entityKey, content, name,
					new CommentUtils.CommentListener() {

						@Override
						public void onError(String errString) {
							// Only a toast; the text box was already cleared when the post was
							// sent.
							LoginTestActivity.showToast(getActivity(), "Posting comment failed. Please try later...");
						}

						@Override
						public void onComment(Comment comment) {
							// refresh the list shortly after a successful post
							requestCommentUpdateHandler.postDelayed(new Runnable(){
								@Override
								public void run() {
									// Reloads with the same entity key, so the list picks up the
									// comment just posted.
									updateCommentFragment();
								}}, 500);

						}
					});
		}
	}

	/**
	 * Refetches for mRoute, which must already be set by onCreateView or onActivityCreated.
	 */
	public void updateCommentFragment() {
		Log.d(HomeActivity.LOG_TAG,
				">> updateCommentFragment requested!");

		String entityKey = "CCentral" + Integer.toString(mRoute.RouteId);
		getCommentRequest(entityKey);
	
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Runs on every change, including the clear after posting, and asks the host to log in
		// while the engine is not authenticated.
		if(!commentEngine.isAuthenticated()){
			
			eventlistener.postLogin();
		}
		

	}
	/**
	 * Asynchronous; the list changes only when the callback arrives, and an error leaves it as it
	 * was.
	 */
	public void getCommentRequest(String entityKey) {
		// this is where to update this Fragment

		commentEngine.getComments(entityKey, new CommentUtils.CommentListListener() {

			@Override
			public void onError(String errString) {
			}

			@Override
			public void onCommentList(List<Comment> comments) {

				// Clear, fill and sort come first, then the notify, so the ListView redraws from
				// the final order.
				mModel.clear();
				mModel.addAll(comments);

				Collections.sort(mModel, COMPARATOR_DATE_DES); // sort by date, newest first

				listAdapter.notifyDataSetChanged();

			}
		});
	}
	/**
	 * Orders by time descending, with ties broken by id descending. Times 200 and 100 put 200
	 * first; equal times with ids 7 and 5 put 7 first.
	 */
	public static Comparator<Comment> COMPARATOR_DATE_DES = new Comparator<Comment>() {

		@Override
		public int compare(Comment left, Comment right) {
			if (left == null)
				return -1;
			else if (right == null)
				return 1;
			else {
				long leftTime = left.getTime();
				long rightTime = right.getTime();
				if (leftTime < rightTime)
					return 1;
				else if (leftTime > rightTime)
					return -1;
				else {
					int leftId = left.getId();
					int rightId = right.getId();
					if (leftId < rightId) {
						return 1;
					} else if (leftId > rightId) {
						return -1;
					} else {
						return 0;
					}
				}
			}
		}
	};

	/**
	 * Opens LoginTestActivity with the label in the "login_label" extra and the FACEBOOK_LOGIN
	 * request code.
	 */
	public void showLoginWithText(String t) {   
		Intent i=new Intent(getActivity(), LoginTestActivity.class);
		i.putExtra("login_label", t);
		startActivityForResult(i,FACEBOOK_LOGIN);
		
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
        // Prompts for login once per touch, on its down event, while no Facebook session is open.
        if (event.getAction() != MotionEvent.ACTION_DOWN) {
        	// Move and up events pass through untouched.
        	return false;
        }
        Session session = Session.getActiveSession();

     
        // A missing session and an unopened one both show the login screen.
        if( session == null )
        {
        	showLoginWithText(getString(R.string.logintext));
            
        }
        else
        {
            if( !session.isOpened() )
            {
            	
            	showLoginWithText(getString(R.string.logintext));
           
            }
        }
	
		// Returns false so the EditText still takes focus and opens the keyboard.
		return false;
	}
	
	 @Override
	    public void syncMenu() {
		 
		
			// Sends the "view comments" string, while the description screen sends its own, so the
			// host can tell which panel is closing.
			eventlistener.closeComments(getActivity().getResources().getString(R.string.view_comments));
				
		
	    }
}
