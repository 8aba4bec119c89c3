/*
 * Title bar that inflates its own layout into itself, exposes its menu, list and title views, and
 * drives a search panel with place suggestions. Each text change reported by the panel cancels the
 * previous lookup and starts a background task. That task queries the Places autocomplete service,
 * limited to country au, and fills the panel's adapter with the returned descriptions on the UI
 * thread. While suggestions show, the bar is stretched to fill its parent; picking a result
 * shrinks it back and passes the text to the HomeListener, which should be set before results
 * arrive because the result handler calls it.
 */
package au.com.raltalin.cyclingcentral.views;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import au.com.raltalin.cyclingcentral.HomeActivity;
import au.com.raltalin.cyclingcentral.R;
import au.com.raltalin.cyclingcentral.adapter.SuggestionArrayAdapter;
import au.com.raltalin.cyclingcentral.interfaces.HomeListener;

import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.j2ee.moskvin.exception.SearchException;
import ru.j2ee.moskvin.widget.SearchPanel;

public class CustomTitleBar extends RelativeLayout implements SearchPanel.SearchListener{

    private static final String LOG_TAG = "CyclingCentral";
    private static final String PLACES_API_BASE = "https://maps.googleapis.com/maps/api/place";
    private static final String TYPE_AUTOCOMPLETE = "/autocomplete";
    private static final String OUT_JSON = "/json";

    private static final String API_KEY = "YOUR_PLACES_API_KEY";
    
    /**
     * This adapter is the list the panel displays, so new results have to be added to it and not
     * to suggestions.
     */
    private ArrayAdapter<String> searchAdapter = null;
    private ArrayList<String> suggestions = new ArrayList<String>();
    
    public final ImageView mListItems;
    public final ImageView mMenu;
    public final TextView mTitle;
    private final View mTitleBar;
    private HomeListener mHomelistener;
    public SearchPanel searchPanel;
    private Context mContext;
    
    public CustomTitleBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        
        mContext = context;
        
        // With attachToRoot true, inflate returns the root passed in, so mTitleBar is this layout
        // itself; hide, show and the layout-param changes below act on the whole bar.
        mTitleBar = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_title_bar, this, true);
        mMenu = (ImageView)mTitleBar.findViewById(R.id.sbs_icon);
        
        mTitle = (TextView)mTitleBar.findViewById(R.id.title);
        mListItems = (ImageView)mTitleBar.findViewById(R.id.listitems);
        mListItems.setTag("map");
        
        searchPanel = (SearchPanel) findViewById(R.id.search_panel);
        try
        {
            // These steps share one try, so a SearchException from any of them skips the rest; if
            // it comes before the adapter is built, searchAdapter stays null.
            searchPanel.setSearchTag("tag_search");
            searchPanel.setSearchListener(this);
            // The adapter wraps the same list object as suggestions. Once onPostExecute replaces
            // that field with a task's result, the adapter keeps the old list, and results are
            // copied into the adapter one by one.
            searchAdapter = new SuggestionArrayAdapter(context, R.layout.search_list_item, suggestions);
            searchPanel.setSearchAdapter(searchAdapter);
            
        } catch (SearchException e) {
            // The search panel stays without suggestions
        }
        
    }
    
    public void setOnMenuClickListener(final OnClickListener listener) {
        mMenu.setOnClickListener(listener);
    }
    
    public void setOnListClickListener(final OnClickListener listener) {
        mListItems.setOnClickListener(listener);
    }
    
    public void setOnSearchSubmitListener(final HomeListener listener) {
        mHomelistener = listener;
    }
    
    public void hide() {
        mTitleBar.setVisibility(GONE);
    }
    
    public void show() {
        mTitleBar.setVisibility(VISIBLE);
    }
    
    public void setTitle(final String title) {
        mTitle.setText(title);
    }

    /**
     * Holds only the newest task, and only weakly, so a task that has already been released is
     * simply not cancelled.
     */
    private WeakReference<SearchTask> searchTaskReference;
    @Override
    public void onAutoSuggestion(String text) 
    {
        // Stretches the bar to fill its parent in both directions so the suggestion list has room;
        // onClickSearchResult restores the normal height.
        RelativeLayout.LayoutParams params = 
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        mTitleBar.setLayoutParams(params);
        // A newer text replaces the look-up for the older one, so its results are never shown.
        if (searchTaskReference != null && searchTaskReference.get() != null)
            searchTaskReference.get().cancel(true);
        // A new task is built for every call because an AsyncTask can be executed only once.
        SearchTask task = new SearchTask(text);
        task.execute();
        searchTaskReference = new WeakReference<SearchTask>(task);
    }

    @Override
    public void onClickSearchResult(String text) 
    {
        // The dimension resource is cast to whole pixels, dropping any fraction.
        int titleBarHeight= (int)getResources().getDimension(R.dimen.title_bar_height);
        RelativeLayout.LayoutParams params = 
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,titleBarHeight);
        mTitleBar.setLayoutParams(params);
        
        // With no submit listener set, a click only resizes the bar.
        if (mHomelistener != null)
            mHomelistener.onSearchRequested(text);
    }

    /**
     * Runs on the background thread and returns prediction descriptions in response order. It
     * returns null when the URL is bad, when the connection or read fails, or when the JSON fails
     * before the list is created; a JSONException partway through the loop returns the
     * descriptions read so far.
     */
    private ArrayList<String> autocomplete(String input) 
    {
        ArrayList<String> resultList = null;
        HttpURLConnection conn = null;
        StringBuilder jsonResults = new StringBuilder();
        try 
        {
            String sensor = "sensor=false";
            String key = "key=" + API_KEY;
            // URLEncoder uses form encoding, so the input "st kilda" is sent as "st+kilda", giving
            // a URL ending in components=country:au&input=st+kilda.
            String input_ = "&input=" + URLEncoder.encode(input, "utf8");
            String components = "&components=country:au";

            String urlString = PLACES_API_BASE + TYPE_AUTOCOMPLETE + OUT_JSON+ "?" + sensor + "&" + key + components + input_;

            URL url = new URL(urlString);
            conn = (HttpURLConnection) url.openConnection();
            InputStreamReader in = new InputStreamReader(conn.getInputStream());

            int read;
            char[] buff = new char[1024];
            // Appends the response in chunks of up to 1024 characters until read returns -1 at the
            // end of the stream.
            while ((read = in.read(buff)) != -1) 
            {
                jsonResults.append(buff, 0, read);
            }
        } 
        catch (MalformedURLException e) 
        {
            Log.e(LOG_TAG, "Error processing Places API URL", e);
            return resultList;
        } 
        catch (IOException e) 
        {
            Log.e(LOG_TAG, "Error connecting to Places API", e);
            return resultList;
        } 
        finally 
        {
            // The finally block also runs on the early returns above, so the connection is
            // released on every path.
            if (conn != null) {
                conn.disconnect();
            }
        }
    
        try 
        {
            // Create a JSON object hierarchy from the results
            JSONObject jsonObj = new JSONObject(jsonResults.toString());
            JSONArray predsJsonArray = jsonObj.getJSONArray("predictions");
    
            // Extract the Place descriptions from the results
            resultList = new ArrayList<String>(predsJsonArray.length());
            for (int i = 0; i < predsJsonArray.length(); i++) 
            {
                resultList.add((predsJsonArray.getJSONObject(i)).getString("description"));
            }
        } 
        catch (JSONException e) 
        {
            Log.e(LOG_TAG, "Cannot process JSON results", e);
        }
    
        return resultList;
    }   
    
    public void resetAddRow() {
        getResources().getDrawable(R.drawable.add_row);
    }
    
    public ImageView getmMenu() {
        return mMenu;
    }
    
    private class SearchTask extends AsyncTask<Void, Void, ArrayList<String>>
    {
        private final String query;

        public SearchTask(String str)
        {
            query = str;
        }
        @Override
        protected void onPostExecute(ArrayList<String> result)
        {
            // Runs on the UI thread; a task cancelled with cancel(true) does not reach this
            // method.
            suggestions = result;
            // A null or empty result leaves the adapter as onPreExecute cleared it, keeps the
            // search-for label, and does not notify the listener.
            if (suggestions != null && suggestions.size() != 0)
            {
                Iterator<String> i = suggestions.iterator();
                while (i.hasNext())
                {
                    searchAdapter.add(i.next());
                }
                searchPanel.hideSearchForLabel(true);
                mHomelistener.onAutoComplete();
                super.onPostExecute(result);
            }
        }
        @Override
        protected void onPreExecute()
        {
            // Runs on the UI thread before doInBackground; the label is the search_for string, a
            // space, then the query in double quotes.
            if (searchPanel != null)
            {
                searchPanel.hideSearchForLabel(false);
                searchPanel.setTextSearchResult(getResources().getString(R.string.search_for) + " " + "\"" + 
                                                query + "\"");
                searchPanel.beforeShowResult();
            }
            // Clearing first keeps results for an earlier query from mixing with this one's.
            searchAdapter.clear();
            // A failed lookup leaves the list null
            if (suggestions != null)
                suggestions.clear();
            super.onPreExecute();
        }
        
        @Override
        protected ArrayList<String> doInBackground(Void... params)
        {
            // Each task builds its own list here and gets it back in onPostExecute on the UI thread.
            return autocomplete(query);
        }
    }

    @Override
    public void onClear() {
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // When the bar sits in HomeActivity, any move gesture inside it turns off the activity's
        // sliding menu; the event is then dispatched as usual.
        if (mContext instanceof HomeActivity)
        {
        final HomeActivity homeActivity = (HomeActivity)mContext;
        switch (ev.getAction())
        {
            case MotionEvent.ACTION_MOVE:
                homeActivity.slidingMenu.setSlidingEnabled(false);
                break;
        }
        return super.dispatchTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }
}
