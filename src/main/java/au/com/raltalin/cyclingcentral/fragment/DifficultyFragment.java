/*
 * A dialog offering three difficulty levels; tapping one sends that level's string resource to the
 * listener given through setAttachFragment and then dismisses the dialog. CreateContainerFragment
 * registers itself as that listener and compares the returned text against the same resources to
 * choose a server constant.
 */
package au.com.raltalin.cyclingcentral.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import au.com.raltalin.cyclingcentral.R;
import au.com.raltalin.cyclingcentral.interfaces.DialogRespondListener;

import com.facebook.UiLifecycleHelper;

/**
 * A no-title dialog with easy, medium and hard rows that reports the chosen row as text.
 */
public class DifficultyFragment extends DialogFragment {
	private UiLifecycleHelper mUiLifecycleHelper;
	private RelativeLayout difficulty_easy,difficulty_medium,difficulty_hard;
	private Dialog mdialog;
	private DialogRespondListener mRespondListener;

	  /**
     * Create a new instance of DifficultyFragment
     */
    public static DifficultyFragment newInstance(){
        return new DifficultyFragment();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
    
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){
    	    	
    	mdialog = new Dialog(getActivity());
		// The no-title feature has to be requested before setContentView, because Android rejects
		// feature requests once content is added.
		mdialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    	mdialog.setContentView(R.layout.difficulty_dialog);
    	
    	difficulty_hard=(RelativeLayout)mdialog.findViewById(R.id.difficulty_hard);
    	difficulty_hard.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// If no listener was set, the tap does nothing and the dialog stays open; the same
				// holds for the other two rows.
				if(mRespondListener!=null){
					String value=getActivity().getResources().getString(R.string.difficulty_hard);
					mRespondListener.setResult(value);
					getDialog().dismiss();
				}
			}
		});
    	
       	difficulty_medium=(RelativeLayout)mdialog.findViewById(R.id.difficulty_medium);
       	difficulty_medium.setOnClickListener(new View.OnClickListener() {
 			
 			@Override
 			public void onClick(View arg0) {
 				if(mRespondListener!=null){
 					String value=getActivity().getResources().getString(R.string.difficulty_medium);
 					mRespondListener.setResult(value);
 					getDialog().dismiss();
 				}
 			}
 		});
       	
       	difficulty_easy=(RelativeLayout)mdialog.findViewById(R.id.difficulty_easy);
       	difficulty_easy.setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View arg0) {
    				if(mRespondListener!=null){
    					String value=getActivity().getResources().getString(R.string.difficulty_easy);
    					mRespondListener.setResult(value);
    					getDialog().dismiss();
    				}
    			}
    		});
       	
		return mdialog;
    }
    
    @Override
	public void onActivityCreated(Bundle b){		
		super.onActivityCreated(b);
	}
    
    public void onDestroy(){
		super.onDestroy();		
	}
	
	public void onResume(){
		super.onResume();
		
	}
	
	public void onPause(){
		super.onPause();
		
	}
	
	public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {    	
    	super.onActivityResult(requestCode, resultCode, data);
    }

	/**
	 * Must be called before the dialog is shown for a tap to report anything; the caller passes
	 * itself.
	 */
	public void setAttachFragment(DialogRespondListener fragment) {
		mRespondListener=fragment;
	}
	
}
