/*
 * Runs the university picker that subclasses share: a list view, a search box, a spinner and the
 * full list in mUnivercityResponce, all set by the subclass. Once the text listener is attached,
 * each edit either filters the full list on a background task or asks the server. A server reply
 * is shown only if the box still holds the same term. processUnivercityData fills in each
 * University's display fields before any adapter gets the list. The subclass must assign the view
 * fields before it attaches listeners or sends requests.
 */
package com.melvafen.pack1.initialsetup;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.melvafen.R;
import com.melvafen.pack0.adapter.UnivercityListAdapter;
import com.melvafen.pack0.modelclasses.SearchUnivercityListResponce;
import com.melvafen.pack0.modelclasses.UnivercityListResponce;
import com.melvafen.pack0.modelclasses.University;
import com.melvafen.pack0.network.ServiceClient;
import com.melvafen.pack0.network.WebserviceBuilder;
import com.melvafen.pack0.utilities.Logger;
import com.melvafen.pack0.utilities.Utilities;
import com.mparticle.MParticle;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The public fields hold no views until a subclass's layout setup assigns them.
 */
public class Initial0BaseUnivercityListActivityNew extends Activity {

	public EditText editTextSearchUniv;
	public ListView headerListView;
	public LinearLayout linearLayout;
	public int uniselected = 1;
	public ImageView imageViewCleareText;
	public ProgressBar progressBarActivityIndicater;
	/**
	 * Stays null until a subclass stores a status-1 list reply; the text watcher checks it for
	 * null before filtering or restoring.
	 */
	public UnivercityListResponce mUnivercityResponce;
	public String TAG="BaseUnivercityListActivityNew";
	// failures in a row of the search request, for Utilities.shouldRetry
	private int mSearchFailures;
	    
	/**
	 * Used as the denominator of each university's counter text, so a registration count of 40
	 * shows as "40/125".
	 */
	private static int MINIMUM_UNIV_COUNT	= 125;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start and needs a layout containing list_univercity to be set already, so
		// that the search box does not begin with focus.
		findViewById(R.id.list_univercity).requestFocus();		
	
	}	
	
    /**
     * Filters a given list with a case-insensitive substring match off the UI thread. Each
     * keystroke starts its own task, and their results are applied in the order they finish.
     */
    public class SearchUnivercityAsynkTask extends AsyncTask<File, Void, ArrayList<University>> {
    	  private ArrayList<University> mUniversities;
    	  private String strIdentifier;
          public SearchUnivercityAsynkTask(ArrayList<University> univercities,String mStrIdentifier) {
                  super();
                  strIdentifier=mStrIdentifier;
                  mUniversities=univercities;
                  // The term is lowercased once here with Locale.US, the same locale used on each
                  // name in doInBackground, so device locale casing rules cannot make equal
                  // letters fail to match.
                  strIdentifier=strIdentifier.toLowerCase(Locale.US);
                  
          }

          @Override
          protected void onCancelled(ArrayList<University> responce) {

          }

          @Override
          protected void onPreExecute() {
                  super.onPreExecute();
                  progressBarActivityIndicater.setVisibility(View.VISIBLE);
          }

          @Override
          protected ArrayList<University> doInBackground(File... params) {
        	  ArrayList<University> temp = new ArrayList<University>();
        	  // The input order is kept, so with the term "ab", "Alabama" passes and "Yale" does
        	  // not; an empty source list gives an empty result.
        	  for(int i = 0; i < mUniversities.size(); i++){
        	    if(mUniversities.get(i).universityName.toLowerCase(Locale.US).contains(strIdentifier))
        	    { temp.add(mUniversities.get(i));}
        	  }
        	  return temp;
          }

          @Override
          protected void onPostExecute(ArrayList<University> result) {
                  super.onPostExecute(result);
                  progressBarActivityIndicater.setVisibility(View.GONE);
                  Logger.logger("============onPostExecute=========");
                  // No match clears the list rather than leaving older results on screen.
                  if(result.size()==0)
                  {
                	  headerListView.setAdapter(null);
                  }else
                  {
                	  headerListView.setAdapter(new UnivercityListAdapter(result, Initial0BaseUnivercityListActivityNew.this));
                  }
                  // If the box was emptied while the task ran, the full list replaces whatever was
                  // just set.
                  if(editTextSearchUniv.getText().toString().length()==0)
                  {
                	   headerListView.setAdapter(new UnivercityListAdapter(mUnivercityResponce.UniversityList, Initial0BaseUnivercityListActivityNew.this));
                	  
                  }
              
          }

  }
    
	/**
	 * Blanks the hint while the box has focus and restores the string resource hint when focus
	 * leaves.
	 */
	public void setFocusListenerToEdittext() {
		editTextSearchUniv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			if(hasFocus){
				Logger.logger(TAG,"========== onFocusChange  ========"+ hasFocus);
                editTextSearchUniv.setHint("");
			}else {
				Logger.logger(TAG,"========== onFocusChange  ****** "+ hasFocus);
		        editTextSearchUniv.setHint(getResources().getString(R.string.hint_search_univercity_here));
			}
			}
		});
		
	}
    
	public void setListenerToEdittextUnivercitySearch() {
		editTextSearchUniv.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
				// The event is logged on every change, including one that empties the box.
				Map<String, String> eventInfo = new HashMap<String, String>();
				eventInfo.put("Screen Name", "Input Your University");
				Utilities.logMPEventWithInfo("Input University Name", "Input University Name", eventInfo, MParticle.EventType.UserPreference); 
				
				
				// With empty text neither branch below runs, so this restore is the only reaction,
				// and it only happens once the full list has loaded.
				if(s.toString().length()==0){
					       if(mUnivercityResponce!=null)
						   headerListView.setAdapter(new UnivercityListAdapter(mUnivercityResponce.UniversityList, Initial0BaseUnivercityListActivityNew.this));
				}
				
		       // More than three characters queries the server. One to three characters filter the
		       // local list, for example "abc" locally and "abcd" remotely. Each keystroke starts
		       // its own task or request; a server reply is applied only while the box still holds
		       // its term.
		       if(s.toString().length()>3)
		       {
		    	   callSearchUnivercityAsynkTasjk(s.toString());
		       }else if(s.toString().length()<=3 && s.toString().length()>0 && mUnivercityResponce!=null)
		       {
		    	   new SearchUnivercityAsynkTask(mUnivercityResponce.UniversityList,s.toString()).execute();
		    	  
		       }
				
			}
		});
		
	}
	
    /**
     * The spinner stays visible until a callback runs. On failure the same term is sent again
     * while Utilities.shouldRetry allows it.
     */
    protected void callSearchUnivercityAsynkTasjk(final String strUnivercityName) {
    	 // The service client comes from the ServiceClient singleton, and each call sends only the
    	 // term it was given.
    	 progressBarActivityIndicater.setVisibility(View.VISIBLE);
		 WebserviceBuilder.GetUnivercityList mUnivercityListWebService = ServiceClient.getInstance().getClient(this, WebserviceBuilder.GetUnivercityList.class);
		 mUnivercityListWebService.getUnivercitySearch(strUnivercityName,new Callback<SearchUnivercityListResponce>() {
				     @Override
				     public void success(SearchUnivercityListResponce searchUnivercityListResponce, Response response) {
				    	 progressBarActivityIndicater.setVisibility(View.GONE);
				    	 // The counter is shared by every search term, so failures for different
				    	 // terms add up until a success resets it.
				    	 mSearchFailures = 0;
				    	 // A reply for a term the box no longer holds is dropped
				    	 if(strUnivercityName.equals(editTextSearchUniv.getText().toString()))
				    	     checkUnivercitySearchStatusAndShowAlert(searchUnivercityListResponce);
				     }

				    @Override
				    public void failure(RetrofitError error) {
						progressBarActivityIndicater.setVisibility(View.GONE);
				    	// The counter is pre-incremented, so the first failure is passed to
				    	// shouldRetry as 1.
				    	if(Utilities.shouldRetry(Initial0BaseUnivercityListActivityNew.this, ++mSearchFailures))
				           callSearchUnivercityAsynkTasjk(strUnivercityName);
				    }
			    }); 
		
	}
	
	/**
	 * Status 1 shows the server's matches without touching mUnivercityResponce, so emptying the
	 * box later brings back the full list. Status 3 clears the list and shows an alert. Any other
	 * status leaves the screen unchanged.
	 */
	protected void checkUnivercitySearchStatusAndShowAlert(SearchUnivercityListResponce searchUnivercityListResponce) {
		switch (searchUnivercityListResponce.Status.status) {
		case 1:
			processUnivercityData(searchUnivercityListResponce.UniversityList);
			headerListView.setAdapter(new UnivercityListAdapter(searchUnivercityListResponce.UniversityList, Initial0BaseUnivercityListActivityNew.this));
			break;
		case 3:
			headerListView.setAdapter(null);
		    Utilities.showAlertDialogWithTitle(Initial0BaseUnivercityListActivityNew.this, "Oops!", "Unable to load university list, try again later.");
			break;

		default:
			break;
		}
	}
	
	
	/**
	 * Parses each university's status and registration count from strings, then sets its counter
	 * text, text color and lock drawable. For example, status "1" with count "40" gives "40/125"
	 * in green with the green lock, and status 0 gives gray.
	 */
	public void processUnivercityData(ArrayList<University> universityList) {
		for (University university : universityList) {
			
			// If either parse throws, the trace is printed and the loop goes on with whatever int
			// values the object already held. When only the second parse fails, the status is
			// still updated.
			try {
				university.univercityStatus=Integer.parseInt(university.universityStatus);
				university.univercityLockCount=Integer.parseInt(university.universityRegistrationCount);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			university.proccssedUnivercityText=university.univercityLockCount+"/"+MINIMUM_UNIV_COUNT;
		
			if(university.univercityStatus==0){
				university.proccessedTExtColor=getResources().getColor(R.color.gray_text);
				university.proccssedBtnResource=R.drawable.img_lock_gray;
			}else
			{
				university.proccessedTExtColor=getResources().getColor(R.color.green_text);
				university.proccssedBtnResource=R.drawable.img_lock_green;
			}
			
		}
	}

}
