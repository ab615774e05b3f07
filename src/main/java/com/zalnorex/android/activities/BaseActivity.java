/*
 * Base for screens that each show one main fragment: on first creation it inflates a layout and
 * puts the subclass's fragment into its container, unless a subclass takes over setup through the
 * hijack hooks. Lifecycle callbacks log to Crashlytics, and onStart and onStop bracket EasyTracker
 * activity tracking. launchFragment and showDialogFragment both hide the soft keyboard before
 * building their transaction.
 */
package com.zalnorex.android.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.inputmethod.InputMethodManager;

import com.crashlytics.android.Crashlytics;
import com.google.analytics.tracking.android.EasyTracker;
import com.zalnorex.android.R;

public abstract class BaseActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	Crashlytics.log("onCreate for BaseActivity " + this.getClass().getName());
		// When this returns true, no content view is set and no fragment is launched, so
		// runSetupHijack must do both itself.
		if(shouldHijackSetup()) {
			runSetupHijack(savedInstanceState);
		} else {
			setContentView(getContentViewLayoutId());
	        // A non-null bundle means the activity is being recreated and the fragment manager
	        // restores the earlier fragment, so launching again would add a second copy.
	        if (savedInstanceState == null) {
	        	launchFragment(getFragmentForActivity());
	        }
		}
    }
    
    @Override
    protected void onDestroy() {
    	Crashlytics.log("onDestroy for BaseActivity" + this.getClass().getName());
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
    	Crashlytics.log("onBackPressed for BaseActivity" + this.getClass().getName());
        super.onBackPressed();
    }
    
    @Override
	protected void onPause() {
    	Crashlytics.log("onPause for BaseActivity" + this.getClass().getName());
		super.onPause();
	}

	@Override
    protected void onStart() {
    	Crashlytics.log("onStart for BaseActivity" + this.getClass().getName());
       // An IllegalArgumentException from the superclass is logged and dropped, so analytics
       // tracking still starts below.
       try {
      	 super.onStart();
       } catch (IllegalArgumentException iae) {
      	 Crashlytics.log("An IllegalArgumentException was triggered for " + this.getClass().getName() + " when BaseActivity called onStart()");
       }
    	
       EasyTracker.getInstance(this).activityStart(this);
    }

	@Override
    protected void onResume() {
       try {
      	 super.onResume();
       } catch (IllegalArgumentException iae) {
      	 Crashlytics.log("An IllegalArgumentException was triggered for " + this.getClass().getName() + " when BaseActivity called onResume()");
       }
    }
    
	@Override
    protected void onStop() {
    	Crashlytics.log("onStop for BaseActivity" + this.getClass().getName());
    	super.onStop();
    	// Ends the tracking that onStart began.
    	EasyTracker.getInstance(this).activityStop(this);
    }
	
	protected int getContentViewLayoutId() {
		return R.layout.activity_base;
	}
	
	protected boolean shouldHijackSetup() { return false; }
	
	protected void runSetupHijack(Bundle savedInstanceState) { }
	
	protected abstract Fragment getFragmentForActivity();
	
	protected void launchFragment(Fragment fragmentToLaunch) {
		hideSoftKeyboard();
		
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.activity_base_fragmentContainer, fragmentToLaunch);
        // When getFragments returns null, the replace is not put on the back stack, so back does
        // not return to an empty container.
        if (fm.getFragments() != null) {
            ft.addToBackStack(null);
        }
		ft.commit();
	}
	
	protected void showDialogFragment(DialogFragment dialogToShow) {
		hideSoftKeyboard();
		
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// Putting the dialog's transaction on the back stack lets back dismiss it.
		ft.addToBackStack(null);
		dialogToShow.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		dialogToShow.show(ft, "dialog");
	}
	
	   public void hideSoftKeyboard() {
		    // With no focused view there is no window token to hide the keyboard from, so nothing
		    // is done.
		    if(getCurrentFocus()!=null) {
		    	InputMethodManager mgr =
		    		    (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
		    	mgr.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		    }
	   }
}
