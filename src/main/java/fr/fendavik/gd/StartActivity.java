package fr.fendavik.gd;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import fr.fendavik.gd.exception.AcceptedRequestException;
import fr.fendavik.gd.exception.PreferencesCommitException;
import fr.fendavik.gd.exception.RejectedRequestException;
import fr.fendavik.gd.exception.ServerException;
import fr.fendavik.gd.exception.TokenException;
import fr.fendavik.gd.model.ActivityBase;
import fr.fendavik.gd.model.AsyncTaskServer;
import fr.fendavik.gd.object.ServerResponse;
import fr.fendavik.gd.tools.AppParameters;
import fr.fendavik.gd.tools.Messages;
import fr.fendavik.gd.tools.ToolBox;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry activity. On the first run it registers the phone with the server before the splash delay;
 * on later runs it only waits the delay, then hands over to MainActivity.
 */
public class StartActivity extends ActivityBase {

	
	/**
	 * Sleep duration for the splash screen thread.
	 */
	private final long SLEEP_TIME = AppParameters.LNG_SPLASH_SCREEN_DELAY.getLong();
	
	/**
	 * The thread which manages the splash screen.
	 * It is saved in "thread" attribute to be able to interrupt it.
	 * This could be necessary during the closing of the application.
	 */
	private Thread thread;
	
	/**
	 *
	 * AsyncTask retrieving phone id from server 
	 * used only for the first execution of the application.
	 * It is saved in "asynctask" attribute to be able to cancel it.
	 * This could be necessary during the closing of the application.
	 * 
	 */
	private Install asynctask;
	
	/**
	 * Id of the activity layout XML file.
	 */
	private final int LAYOUT_VIEW_ID = R.layout.activity_start;

	
	/* ############################################################ */
	/* ############################################################ */
	/* ###################### ACTIVITY METHODS ###################### */
	/* ############################################################ */
	/* ############################################################ */
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LAYOUT_VIEW_ID);		
		
		// If internet is not available, notify the user
		if (!ToolBox.isInternetAvailable(this)) {
			// Without internet access neither the install request nor the next screens can work,
			// so init is skipped and only the error dialog is shown.
			showDialog(Messages.CONTROL_INTERNET_ACCESS.toString(), DialogType.ERROR);
		} 
		else {
			
			// Launch the init methods
			init(this);
			
			// Launch asyncTask giving phone id if not already done,
			// or start splash screen thread
			if (StartActivity.USER == null) {
				// The preferences could not be committed while the user was created.
				showDialog(Messages.EXCEPTION_PREFERENCES_COMMIT_INSTALLATION.toString(), DialogType.ERROR);
			}
			else if (!StartActivity.USER.isInstallationAlreadyDone()) {
				// Kept in a field so close() can cancel it. On success its onPostExecute starts
				// the splash thread, so the delay only begins once the phone id is stored.
				asynctask = new Install();
				asynctask.execute();
			}
			else {
				thread = new SleepThread();
				thread.start();
			}
		}
	}
	
	
	
	/* ############################################################ */
	/* ############################################################ */
	/* #################### IMPLEMENTED METHODS ################### */
	/* ############################################################ */
	/* ############################################################ */

	@Override
	public void close() {
		Log.d("StartActivity", "close");

		// Either field may still be null: onCreate sets at most one of them, and neither when
		// internet is missing.
		if (null != thread) {
			thread.interrupt();
		}
		if (null != asynctask) {
			asynctask.cancel(true);
		}
	}
	
	
	/* ############################################################ */
	/* ############################################################ */
	/* ################## PRIVATE/ABSTRACT CLASS ################## */
	/* ############################################################ */
	/* ############################################################ */


	/**
	 * Thread in charge of the splash screen.
	 */	
	private class SleepThread extends Thread {
		
		/**
		 * Constructor.
		 */
		public SleepThread() {}

		/**
		 * Method starting the thread.
		 */
		public void run() {
			Log.d("StartActivity-SleepThread", "run");

			try {
				Thread.sleep(SLEEP_TIME);
			} catch (InterruptedException e) {
				Log.e("StartActivity", "InterruptedException");
				// Sleep clears the interrupt flag when it throws; setting it again keeps the
				// interrupt visible to later code on this thread.
				Thread.currentThread().interrupt();
				clear(); // reset static variables
				// The app is closing, so main activity is not launched.
				return;
			}

			// Launch main activity and destroy this one
			Intent intent = new Intent(StartActivity.this, MainActivity.class);
			// Finishing the splash activity keeps back navigation from returning to it.
			startActivity(intent);
			finish();
		}
	}
	
	
	/**
	 * 
	 * AsyncTask retrieving phone id from server 
	 * used only for the first execution of the application.
	 * 
	 */
	private class Install extends AsyncTaskServer<Void> {
		
		
		/* ############################################################ */
		/* ###################### PUBLIC METHODS ######################     */
		/* ############################################################ */
		
		/**
		 * Constructor
		 */		
		public Install() {
			super(StartActivity.this, Messages.PROGRESS_DIALOG_INSTALLATION_START, Messages.PROGRESS_DIALOG_INSTALLATION_ONCANCEL);
		}


		/**
		 * Request the phone id from the server in background.
		 */
		@Override
		protected ServerResponse doInBackground(Void...params) {
			Log.d("StartActivity-Install", "doInBackground");
			
			// Check cancellation
			if (isCancelled()) {
				// A null result sends onPostExecute down its cancelled branch, which calls
				// onCancelled().
				return null;
			}
			
			// Input generation to the server
			server.prepareNewPhoneRequest(
					StartActivity.USER.getInstalDate(StartActivity.this),
					StartActivity.USER.getAndroidId(StartActivity.this),
					StartActivity.USER.getPhoneInfos(StartActivity.this),
					StartActivity.USER.getScreenDensity(StartActivity.this),
					StartActivity.USER.getScreenHeight(StartActivity.this),
					StartActivity.USER.getScreenWidth(StartActivity.this));
			
			// Check cancellation
			if (isCancelled()) {
				return null;
			}

			// Emission req
			JSONObject jsonReceived = null;
			try {				
				// Every failure is turned into a failed ServerResponse instead of escaping the
				// background thread, so onPostExecute handles all outcomes on the UI thread.
				// Rejected and unexpectedly accepted requests both give the generic
				// unexplained-behaviour message.
				jsonReceived = server.handlePostRequest();
			} catch(RejectedRequestException rre) {
				return new ServerResponse(Messages.ERROR_UNEXPLAINED_BEHAVIOR);
			} catch(ServerException se) {
				return new ServerResponse(se.getMessage());
			} catch(TokenException te) {
				return new ServerResponse(te.getMessage());
			} catch(AcceptedRequestException are) {
				return new ServerResponse(Messages.ERROR_UNEXPLAINED_BEHAVIOR.toString());
			}
			
			// Check cancellation
			if (isCancelled()) {
				return null;
			}

			// Server response processing
			ServerResponse answer;
			try {
				// The phone id comes from the "value" key; a missing key yields an
				// EXCEPTION_SERVER_JSON response rather than a crash.
				answer = new ServerResponse(jsonReceived.get("value"));
			} catch(JSONException je) {
				answer = new ServerResponse(Messages.EXCEPTION_SERVER_JSON, je.getMessage());
			}

			return answer;
		}
		
		
		/**
		 * Process the answer of the server.
		 */
		@Override
		protected void onPostExecute(ServerResponse answer) {
			Log.d("StartActivity-Install", "onPostExecute");

			// if the task has not been cancelled 
			if ((!isCancelled()) && (answer != null)) {
				
				// Remove the progress dialog
				if ((null != dialog) && (dialog.isShowing())) {
					dialog.dismiss();
				}

				if (answer.requestSucceded()) {
					try {
						// The cast is checked here: a non-string "value" throws ClassCastException
						// and ends on the error dialog with static state cleared.
						StartActivity.USER.setPhoneId(StartActivity.this, (String) answer.getResponse());
						
						// Start splash screen
						thread = new SleepThread();
						thread.start();
					}
					catch (ClassCastException cce) {
						Log.e("StartActivity-Install-onPostExecute", cce.getMessage());
						clear(); // reset static variables
						showDialog(Messages.EXCEPTION_SERVER_CLASS_CAST.toString(), DialogType.ERROR);
					} catch (PreferencesCommitException e) {
						Log.e("StartActivity-Install-onPostExecute", "PreferencesCommitException");
						clear(); // reset static variables
						showDialog(Messages.EXCEPTION_PREFERENCES_COMMIT_INSTALLATION.toString(), DialogType.ERROR);
					}
				}
				else {
					// A failed request clears the installation data and static variables before
					// the error is shown.
					resetInstal();
					showDialog(answer.getMessage(), DialogType.ERROR);
				}
			}
			else {
				// Also reached when answer is null, that is, when doInBackground stopped at a
				// cancellation check.
				onCancelled();
			}
		}
		
		
		/**
		 * Reset the installation and finish the activity.
		 */
		@Override 
		protected void onCancelled() {
			Log.w("StartActivity-Install", "onCancelled");

			// Reset installation infos and static variables
			resetInstal();
			
			// Remove the progress dialog
			if ((null != dialog) && (dialog.isShowing())) {
				dialog.dismiss();
			}
			
			// Warn the user with a toast
			Toast.makeText(StartActivity.this, Messages.PROGRESS_DIALOG_INSTALLATION_CANCELLED.toString(), Toast.LENGTH_SHORT).show();
			
			// Finish
			finish();
		}		
		
				
		/* ############################################################ */
		/* ##################### HELPERS METHODS ######################     */
		/* ############################################################ */
		
		/**
		 * Reset installation infos and static variables
		 */
		private void resetInstal() {
			Log.w("StartActivity-Install", "resetInstal");			
			try {
				// A commit failure is only logged; clear() below still runs, so static variables
				// are reset either way.
				StartActivity.USER.resetInstal(StartActivity.this);
			} catch (PreferencesCommitException e) {
				Log.e("StartActivity-Install-resetInstal", "PreferencesCommitException");
			}
			clear(); // reset static variables
		}
		
	}

}
