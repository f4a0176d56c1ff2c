/*
 * Lets the user change the account password from a screen showing the stored email read-only.
 * updatePswd checks both password fields locally and only then starts an UpdateUserPswd task,
 * passing the old and new passwords as its two parameters. The task prepares and posts the request
 * in the background, and on success stores the string found under KEY_JSON_RESPONSE as the user's
 * new token. A bad-token answer opens LogActivity with an intent back to this screen; other
 * failures show an information dialog.
 */
package fr.fendavik.gd;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import fr.fendavik.gd.exception.AcceptedRequestException;
import fr.fendavik.gd.exception.PreferencesCommitException;
import fr.fendavik.gd.exception.RejectedRequestException;
import fr.fendavik.gd.exception.ServerException;
import fr.fendavik.gd.exception.TokenException;
import fr.fendavik.gd.model.ActivityBase;
import fr.fendavik.gd.model.ActivityUser;
import fr.fendavik.gd.model.AsyncTaskServer;
import fr.fendavik.gd.object.ServerResponse;
import fr.fendavik.gd.tools.Messages;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * UserPswdActivity is a class that provides control over
 * the user's password modification. Linked with the activity_userpswd
 * layout.
 * 
 * @see android.app.Activity
 * @see ActivityBase
 * @see ActivityUser
 * 
 */
public class UserPswdActivity extends ActivityUser {
	

	
	private static final String TAG = "UserPswdActivity";


	/**
	 * LAYOUT_VIEW_ID and TITLE_ID are final static integer identifying
	 * the layout and the title of the activity.
	 */
	private static final int LAYOUT_VIEW_ID = R.layout.activity_userpswd;
	private static final int TITLE_ID = R.string.activity_userpswd_title;


	/**
	 * Tasks for asynchronous server requests 
	 */
	private UpdateUserPswd updateUserPswd = null;
	


	/*
	 * ------------------------- Activity's onMethods ------------------------
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LAYOUT_VIEW_ID);
		setBarTitle(TITLE_ID);
		setUserMail();
		((EditText) this.findViewById(R.id.useredittext_email)).setText(email);
		// Turning off focus keeps the shown email from being edited here; the request itself uses
		// the email field, not this view's text.
		this.findViewById(R.id.useredittext_email).setFocusable(false);
	}
	
	@Override
	public void close(){
		Log.d(TAG, "close");
		// updateUserPswd stays null until the first valid click, so close does nothing before any
		// request was started.
		if (updateUserPswd != null){
			updateUserPswd.cancel(true);
		}
	} 
	

	
	/**
	 * The onClick method updatePswd is called when the update button is clicked and calls the
	 * corresponding server asynchronous task.
	 * 
	 * @param view is the View to reach UI elements
	 */
	public void updatePswd(View view){
		
		boolean infosOk = true;
		EditText oldPswd = (EditText) this.findViewById(R.id.useredittext_oldpswd);
		EditText newPswd = (EditText) this.findViewById(R.id.useredittext_newpswd);

		// Both fields must pass isPasswordValid; if either fails, no request is sent.
		if (!isPasswordValid(oldPswd.getText().toString())
				|| !isPasswordValid(newPswd.getText().toString())) {
			infosOk = false;
		}
		
		if (infosOk){
			updateUserPswd = new UpdateUserPswd();
			// The old password goes first and the new one second, matching how doInBackground
			// reads params[0] and params[1].
			updateUserPswd.execute(oldPswd.getText().toString(), newPswd.getText().toString());
		}
		else{
			// Each invalid field gets its own error mark, so both can be flagged at once, followed
			// by a single toast.
			if (! isPasswordValid(oldPswd.getText().toString())){
				oldPswd.setError(getErrorMessage(Messages.LOG_NOT_VALID_PSWD.toString()));
			}
			if (! isPasswordValid(newPswd.getText().toString())){
				newPswd.setError(getErrorMessage(Messages.LOG_NOT_VALID_PSWD.toString()));
			}
			Toast.makeText(this, Messages.LOG_NOT_VALID.toString(), Toast.LENGTH_LONG).show();
		}
	}
	
	
	/**
	 * 
	 * 
	 * UpdateUserPswd is an asynchronous task that send the updated user's password to
	 * update on the server side.
	 * 
	 * @see fr.fendavik.gd.model.AsyncTaskServer
	 * @see AsyncTask
	 * @see fr.fendavik.gd.object.ServerResponse
	 *
	 */
	private class UpdateUserPswd extends AsyncTaskServer<String>{
		
		public UpdateUserPswd(){
			super(UserPswdActivity.this, Messages.PROGRESS_DIALOG_UPDATE_USER_PSWD_START, Messages.PROGRESS_DIALOG_UPDATE_USER_PSWD_ONCANCEL);
		}
		
		@Override
		protected ServerResponse doInBackground(String... params) {
			// Stays null whenever cancellation is noticed between steps, so a cancelled task
			// returns nothing.
			ServerResponse result = null;
			Log.d(TAG + "-UpdateUserPswd", "doInBackground");
			
			if (this.isCancelled()) return result;
			// Unlike the account-info requests, this one sends no token; the email, both passwords
			// and the phone id go to the server.
			server.prepareUpdateUserPswdRequest(email, params[0], params[1], USER.getPhoneId());
			if (this.isCancelled()) return result;
				
			// Send request
			JSONObject json;
			try{
				json = server.handlePostRequest();
			} catch (RejectedRequestException e) {
				// A rejected request is reported to the user as a wrong password.
				return new ServerResponse(Messages.REQUEST_ANSWER_WRONG_PSWD.toString());
		    } catch (ServerException e) {
		    	return new ServerResponse(e.getMessage());
			} catch (TokenException e){
				return new ServerResponse(e.getMessage(), ServerResponse.RequestStatus.BAD_TOKEN);
			} catch (AcceptedRequestException e){
				// An accepted-request exception counts as unexpected here, because success has to
				// come back as a JSON body carrying the new token.
				return new ServerResponse(Messages.ERROR_UNEXPLAINED_BEHAVIOR.toString());
			}
			
			// Handle the request's answer
	    	if (this.isCancelled()) return result;
			
			try {
				// The raw value under KEY_JSON_RESPONSE is wrapped unchanged; onPostExecute later
				// casts it to String to store as the token.
				result = new ServerResponse(json.get(KEY_JSON_RESPONSE));
			} catch (JSONException e) {
				return new ServerResponse(Messages.EXCEPTION_SERVER_JSON, e.getMessage());
			}

			return result;
		}
		
		
		@Override
		protected void onPostExecute(ServerResponse result) {
			Log.d(TAG + "-UpdateUserPswd", "onPostExecute");
			if (this.isCancelled()){
				onCancelled();
			}
			else{
				if (dialog != null && dialog.isShowing()) dialog.dismiss();
				if (result.requestSucceded()){
					        Toast.makeText(UserPswdActivity.this,
								Messages.REQUEST_ANSWER_ACCOUNT_UPDATED.toString(),
								Toast.LENGTH_SHORT).show();
							try {
								// The returned value replaces the stored token. A non-string value
								// raises ClassCastException and shows an error dialog, while a
								// failed preferences commit shows an information dialog; the
								// success toast above is shown either way.
								USER.setToken(UserPswdActivity.this, (String) result.getResponse());
							} catch (ClassCastException e) {
								Log.e(TAG + "-UpdateUserPswd-onPostExecute", e.getMessage());
								UserPswdActivity.this.showDialog(Messages.EXCEPTION_SERVER_CLASS_CAST.toString(),
										ActivityBase.DialogType.ERROR);
							} catch (PreferencesCommitException e){
								Log.e(TAG + "-UpdateUserPswd-onPostExecute", "PreferencesCommitException");
								UserPswdActivity.this.showDialog(Messages.EXCEPTION_PREFERENCES_COMMIT_USER_CREATION.toString(),
										ActivityBase.DialogType.INFORMATION);
							}
				}
				else{
					if (result.isBadToken()){
						// On a bad token the user is sent to log in again, with an intent to come
						// back to this screen and the "trialButton" extra set to false.
						Intent newIntent = new Intent(UserPswdActivity.this, LogActivity.class);
						newIntent.putExtra("intent",
							new Intent(UserPswdActivity.this, UserPswdActivity.class));
						newIntent.putExtra("trialButton", false);
						UserPswdActivity.this.showDialog(result.getMessage(), newIntent);
					}
					else{
						UserPswdActivity.this.showDialog(result.getMessage(), ActivityBase.DialogType.INFORMATION);
					}
				}
			}
		}

		@Override
		protected void onCancelled() {
			Log.w("NewUserActivity-AddNewUser", "onCancelled");
			if (dialog != null && dialog.isShowing()) dialog.dismiss();
		    Toast.makeText(UserPswdActivity.this,
		    		Messages.PROGRESS_DIALOG_UPDATE_USER_PSWD_CANCELLED.toString(), Toast.LENGTH_SHORT).show();
		}
	}
	

	
	
}
