package fr.fendavik.gd;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import fr.fendavik.gd.exception.AcceptedRequestException;
import fr.fendavik.gd.exception.RejectedRequestException;
import fr.fendavik.gd.exception.ServerException;
import fr.fendavik.gd.exception.TokenException;
import fr.fendavik.gd.model.ActivityBase;
import fr.fendavik.gd.model.AdapterBase;
import fr.fendavik.gd.model.AsyncTaskServer;
import fr.fendavik.gd.model.ObjectListener;
import fr.fendavik.gd.object.ServerResponse;
import fr.fendavik.gd.object.Store;
import fr.fendavik.gd.tools.AppParameters;
import fr.fendavik.gd.tools.Messages;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists stores around the user's position. When no position is known it listens to WINE_FINDER
 * until location is updated; picking a store opens OccasionSelectionActivity.
 */
public class StoreSelectionActivity extends ActivityBase implements ObjectListener {
		
	
	/* ############################################################ */
	/* ######################## ATTRIBUTES ######################## */
	/* ############################################################ */
	
	/**
	 *
	 * AsyncTask retrieving the store list from server
	 * It is saved in "asyncTask" attribute to be able to cancel it.
	 * This could be necessary during the closing of the application.
	 *
	 */
	private GetStoresList asyncTask = null;
	
	/**
	 * Activity data
	 */
	private AdapterBase adapter;
	
	/**
	 * Activity graphic objects
	 */
	private ListView listView;

	/**
	 * "Please wait" dialog for async tasks
	 */
	private ProgressDialog dialog;

	/**
	 * JSON key of the stores list
	 */
	private final String KEY_JSON_STORES = "stores";	

	
	/**
	 * Ids of the activity view (XML) elements
	 */
	private final int LAYOUT_VIEW_ID = R.layout.activity_storeselection;
	private final int TITLE_ID = R.string.activity_stores_title;
	private final int LISTVIEW_VIEW_ID = R.id.activity_stores_listview;
	
	
	/* ############################################################ */
	/* ##################### ACTIVITY METHODS ######################    */
	/* ############################################################ */
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Instantiate or Re-instantiate static objects and static variables
		// if needed (back press from next activity or out of memory by the system)
		if (null != WINE_FINDER) WINE_FINDER.updateLocationIfNeeded(this);
		else init(this);			
		
		// Inflate the XML
		setContentView(LAYOUT_VIEW_ID);
		
		// Update views content
		setBarTitle(TITLE_ID);
		setTrialMode();
		
		// Get the stores list
		getStoresList();
		
		// Show the Google Maps notice depending on the API version
		if (SDK >= AppParameters.INT_GOOGLE_MAPS_MIN_SDK.getInteger()) {
			// The notice is shown only when SDK is at least INT_GOOGLE_MAPS_MIN_SDK.
			Toast.makeText(this, getString(R.string.google_maps_missing_text), Toast.LENGTH_LONG).show();
		}
	}

	
	/* ############################################################ */
	/* ################### IMPLEMENTED METHODS #################### */
	/* ############################################################ */

	@Override
	public void close() {
		Log.d("StoreSelectionActivity", "close");
		
		// cancel running dialog
		closeDialog();
		
		// cancel running async task
		if (null != asyncTask) {
			asyncTask.cancel(true);
		}		
	}


	/* ############################################################ */
	/* ##################### PRIVATE METHODS ###################### */
	/* ############################################################ */
	

	/**
	 * Get the stores list, already known, from the server,
	 * or after the localisation of the user
	 */
	private void getStoresList() {
		// Three paths: a stored list is shown at once, a known position triggers a server fetch,
		// and otherwise localisation starts and update() calls this method again.
		if (WINE_FINDER.isStoresListSet()) {
			Log.d("StoreSelectionActivity-getStoresList", "Stores list defined");
			adapter = WINE_FINDER.getStoresAdapter(this);
			setListView();
		}
		else {
    		if (WINE_FINDER.isLocationAvailable()) {	            
				Log.d("StoreActivity-getStoresList", "Position defined");
				//cancel old task if existing
				if (null != asyncTask) {
					// A fetch still running is cancelled so only one task writes the stores list
					// and handles its dialog.
					asyncTask.cancel(true);
				}
				asyncTask = new GetStoresList();
				asyncTask.execute();
	        }
	        else {
	        	Log.d("StoreActivity-getStoresList", "Position undefined");
	        	waitForLocalisation();
	        	// Registered after the wait dialog is shown; closeDialog() both dismisses the
	        	// dialog and unregisters this listener.
	        	WINE_FINDER.addObjectListener(this);
	            WINE_FINDER.localize(this);
	        }
		}
	}
	
	
    /**
     * Show a progress dialog while waiting for the localisation
     */
    private void waitForLocalisation() {
        Log.d("StoreSelectionActivity", "waitForLocalisation");

        // Display the wait GUI
        dialog = new ProgressDialog(this) {     			
 		    @Override
 		    public void onBackPressed() {
 		    	super.onBackPressed();
 		    	// Warn the user with a toast
 				Toast.makeText(StoreSelectionActivity.this, Messages.PROGRESS_DIALOG_LOCALISATION_CANCEL.toString(), Toast.LENGTH_SHORT).show();
 		    	// Finish activity (back or previous activity)
 		    	finish();
 		    }
        };
        dialog.setMessage(Messages.PROGRESS_DIALOG_LOCALISATION_START.toString());
        // Touching outside must not dismiss the wait; only the back key, which also finishes the
        // activity, can leave it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    
    /**
     * Dismiss the dialog and stop listening to location updates
     */
	private void closeDialog() {
		Log.d("StoreSelectionActivity", "closeDialog");
		if ((null != dialog) && (dialog.isShowing())) {
			dialog.dismiss();
		}
		// Runs even when no dialog is showing, because close() also relies on this to drop the
		// listener.
		WINE_FINDER.delObjectListener(this);
	}
    
    
	/**
     * What to do when the notified class has updated the location.
     */
	@Override
	public void update() {
		Log.d("StoreSelectionActivity", "update");
		
		// close the dialog
		closeDialog();

		// Test if the user coordinates have been found
		if (WINE_FINDER.isLocationAvailable()) { 
			// A position now exists, so this call takes the server branch and does not start
			// localisation again.
			getStoresList();
		}
		else if(!WINE_FINDER.isLocalisationPossible()) {
			// Localisation that cannot be done at all and localisation that was tried and failed
			// get different messages.
			showDialog(Messages.EXCEPTION_LOCALISATION_IMPOSSIBLE.toString(), DialogType.ERROR);
		}
		else {
			showDialog(Messages.EXCEPTION_LOCALISATION_FAILED.toString(), DialogType.ERROR);
		}
	}
	
	
	/**
	 * set the listView
	 */
	private void setListView() {
		Log.d("StoreSelectionActivity", "setListView");
		
		// get the listView from the XML file
		listView = (ListView) findViewById(LISTVIEW_VIEW_ID);

		// set the adapter to the listView
		listView.setAdapter(adapter);

		// set the type of the view (no selection of entries)
		listView.setChoiceMode(ListView.CHOICE_MODE_NONE);

		// add a listener on the items of the listView
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// store the selected entry
				WINE_FINDER.selectStore(pos);
				
				// Start the occasion selection Activity
				Intent intent = new Intent(StoreSelectionActivity.this, OccasionSelectionActivity.class);
				startActivity(intent);
			}
		});
	}


	/* ############################################################ */
	/* ################## PRIVATE/ABSTRACT CLASS ################## */
	/* ############################################################ */

	/**
	 * 
	 * AsyncTask retrieving the store list from server
	 * 
	 */	
	private class GetStoresList extends AsyncTaskServer<Void> {
		
		/**
		 * Constructor
		 */
		public GetStoresList() {
			super(StoreSelectionActivity.this, Messages.PROGRESS_DIALOG_GET_STORES_START, Messages.PROGRESS_DIALOG_CONNEXION_ONCANCEL);
		}


		/**
		 * Retrieve the stores list from the server in background.
		 */
		@Override
		protected ServerResponse doInBackground(Void...params) {
			// In trial mode an empty token is sent instead of the user's token; the phone id is
			// always sent.
			Log.d("StoreSelectionActivity-GetStoresList", "doInBackground");
			
			// Check cancellation
			if (isCancelled()) {
				return null;
			}
			
			// Input generation to the server
			server.prepareStoresListOldRequest(
					WINE_FINDER.getLatitude(), 
					WINE_FINDER.getLongitude(),
					isTrialMode ? "" : USER.getToken(),
					USER.getPhoneId());
			
			// Check cancellation
			if (isCancelled()) {
				return null;
			}
			
			// Emission req
			JSONObject jsonReceived = null;
			try {				
				jsonReceived = server.handlePostRequest();
			} catch(RejectedRequestException rre) {
				// A rejected request is not treated as an error here: it becomes a failed response
				// saying no store is available.
				return new ServerResponse(Messages.REQUEST_ANSWER_NO_STORE_AVAILALBE);
			} catch(ServerException se) {
				return new ServerResponse(se.getMessage());
			} catch(TokenException te) {
				// Only token errors carry BAD_TOKEN, which onPostExecute turns into a login
				// redirect.
				return new ServerResponse(te.getMessage(), ServerResponse.RequestStatus.BAD_TOKEN);
			} catch(AcceptedRequestException are) {
				return new ServerResponse(Messages.ERROR_UNEXPLAINED_BEHAVIOR.toString());
			}
			
			// Check cancellation
			if (isCancelled()) {
				return null;
			}
			
			// Server response processing
			JSONArray jsonStores;
			try {
				// A missing "stores" key or a value that is not an array ends as an
				// EXCEPTION_SERVER_JSON response.
				jsonStores = jsonReceived.getJSONArray(KEY_JSON_STORES);
			} catch(ClassCastException cce) {
				return new ServerResponse(Messages.EXCEPTION_SERVER_CLASS_CAST, cce.getMessage());
			} catch(JSONException je) {
				return new ServerResponse(Messages.EXCEPTION_SERVER_JSON, je.getMessage());
			}		
			
			// Check cancellation
			if (isCancelled()) {
				return null;
			}
			
			
			// Parsing each store Json entry into its object
			List<Store> storesList = new ArrayList<Store>();

			try {
				for (int i = 0; i < jsonStores.length(); i++) {
					// One malformed entry discards the whole list; no partial list is saved.
					storesList.add(new Store(jsonStores.getJSONObject(i)));
				}
			} catch(JSONException je) {
				return new ServerResponse(Messages.EXCEPTION_SERVER_JSON, je.getMessage());
			}

			// Check cancellation
			if (isCancelled()) {
				// Last check before the shared list is written, so a task cancelled by now leaves
				// WINE_FINDER untouched.
				return null;
			}
			
			// save store list
			WINE_FINDER.setStoresList(storesList);
			
			// set and return the answer
			return new ServerResponse();
		}
		
		/**
		 * Process the answer of the server.
		 */
		@Override
		protected void onPostExecute(ServerResponse answer) {
			Log.d("StoreSelectionActivity-GetStoresList", "onPostExecute");
			
			// if the task has not been cancelled 
			if ((!isCancelled()) && (answer != null)) {
				
				// Remove the progress dialog
				if ((null != dialog) && (dialog.isShowing())) {
					dialog.dismiss();
				}
				
				if (answer.requestSucceded()) {
					adapter = WINE_FINDER.getStoresAdapter(StoreSelectionActivity.this);
					setListView();
				}
				else if (answer.isBadToken()) {
					// reset the token
					USER.resetToken();
						
					// start the login activity, then go back to the current activity
					Intent intent = new Intent(StoreSelectionActivity.this, LogActivity.class);
					// The "intent" extra carries a new StoreSelectionActivity intent for
					// LogActivity to open after login.
					intent.putExtra("intent", new Intent(StoreSelectionActivity.this, StoreSelectionActivity.class));
					showDialog(answer.getMessage(), intent);
				}
				else {
					// On any other failure the stored list is reset before the error is shown.
					WINE_FINDER.resetStoresList();
					showDialog(answer.getMessage(), DialogType.ERROR);
				}
			}
			else {
				onCancelled();
			}
		}
			
		
		/**
		 * Finish the activity.
		 */
		@Override 
		protected void onCancelled() {
			// Also reached from onPostExecute when answer is null; the activity always finishes
			// here.
			Log.d("StoreSelectionActivity-GetStoresList", "onCancelled");
			
			// Remove the progress dialog
			if ((null != dialog) && (dialog.isShowing())) {
				dialog.dismiss();
			}	
			
			// Warn the user with a toast
			Toast.makeText(StoreSelectionActivity.this, Messages.PROGRESS_DIALOG_GET_STORES_CANCELLED.toString(), Toast.LENGTH_SHORT).show();
			
			// Finish
			finish();
		}
	}
}
