/*
 * Registers a new account from a form: createNewUser reads and validates the fields, copies them
 * into the inherited user fields, and starts an AddNewUser task with the password as its only
 * argument. The task prepares and posts the request through the inherited server object in the
 * background, turning server and JSON failures into a ServerResponse instead of throwing. On the
 * UI thread, a success stores the returned token and email through USER and shows a dialog tied to
 * savedIntent, while a failure shows the response message. close cancels the task only if one has
 * been started.
 */
package fr.fendavik.gd;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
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

public class NewUserActivity extends ActivityUser {

	// ---------------------------- STATIC FIELDS -----------------------------
	private static final int LAYOUT_VIEW_ID = R.layout.activity_newuser;
	private static final int TITLE_ID = R.string.activity_newuser_title;
	
	// ---------------------------- INSTANCE FIELDS -----------------------------	
	private AddNewUser asyncTask = null;
	
		
	// ---------------------------------------------------------------------
	// ---------------------------- LIFECYCLE ------------------------------
	// ---------------------------------------------------------------------
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// setActivity layout
		setContentView(LAYOUT_VIEW_ID);
		
		// setTitle activity
		setBarTitle(TITLE_ID);
		
		// setActivity intents
		extractSavedIntent();
		
		// set mandatory field
		setMandatoryEditText();
		setNonMandatoryEditText();
		
		// enabling web cgu access
		activeCguUrl();
	}

	@Override
	public void close() {
		Log.d("NewUserActivity", "close");
		// asyncTask stays null until a form passes validation, so close does nothing before the
		// first valid submit; cancel(true) lets AsyncTask interrupt the running background thread.
		if (asyncTask!=null)
			asyncTask.cancel(true);
	}


	
	// ---------------------------------------------------------------------
	// ---------------------------- ACTIVITY LISTENERS ---------------------
	// ---------------------------------------------------------------------	
	public void createNewUser(View v) {
		// Name, mobile, city and zip are copied into the inherited fields on every tap, even when
		// the form is then rejected; email and age are copied only once the form passes.
		Log.d("NewUserActivity","createNewUser");
		
		// getUser info
		firstname = ((EditText) findViewById(R.id.useredittext_firstname)).getText().toString();
		name = ((EditText) findViewById(R.id.useredittext_name)).getText().toString();
		mobile = ((EditText) findViewById(R.id.useredittext_mobile)).getText().toString();
		city = ((EditText) findViewById(R.id.useredittext_city)).getText().toString();
		zip = ((EditText) findViewById(R.id.useredittext_zip)).getText().toString();
		
		// get request info
		CheckBox advertising = (CheckBox) findViewById(R.id.useredittext_advertising_box);
		CheckBox mails = (CheckBox) findViewById(R.id.useredittext_mails_box);

		// set of eeditText for control
		EditText emailEditText = (EditText) findViewById(R.id.useredittext_email);
		EditText pswdEditText = (EditText) findViewById(R.id.useredittext_pswd);
		EditText ageEditText = (EditText) findViewById(R.id.useredittext_age);
		CheckBox cgu = (CheckBox) findViewById(R.id.useredittext_cgu_box);
		
		// control email / password / age & cgu
		boolean infosOk = isEmailValid(emailEditText.getText().toString())
				&& isPasswordValid(pswdEditText.getText().toString())
				&& isAgeValid(ageEditText.getText().toString());
			
		// Each tap that passes all checks replaces asyncTask with a fresh task.
		if (infosOk && cgu.isChecked()) {
			asyncTask = new AddNewUser();
			
			// setActivity string for param request
			email = emailEditText.getText().toString();
			age = ageEditText.getText().toString();

			// setActivity string for request
			this.cgu = Boolean.toString(cgu.isChecked());
			this.advertising = Boolean.toString(advertising.isChecked());
			this.mails = Boolean.toString(mails.isChecked());
			
			// The password reaches the task only as params[0] and is not copied into a field of
			// this activity.
			asyncTask.execute(pswdEditText.getText().toString());

		} else {
			// get the right messages
			if (!isEmailValid(emailEditText.getText().toString()))
				emailEditText.setError(getErrorMessage(Messages.LOG_NOT_VALID_EMAIL.toString()));

			// The validators run again one by one, unlike the short-circuit && above, so email,
			// password and age can all show an error at once.
			if (!isPasswordValid(pswdEditText.getText().toString()))
				pswdEditText.setError(getErrorMessage(Messages.LOG_NOT_VALID_PSWD.toString()));

			if (!isAgeValid(ageEditText.getText().toString()))
				ageEditText.setError(getErrorMessage(Messages.LOG_NOT_VALID_AGE.toString()));
			
			// A bad email with the box unticked shows LOG_NOT_VALID, because the terms toast needs
			// all three fields valid.
			if (!cgu.isChecked() && infosOk) {
				Toast.makeText(NewUserActivity.this, Messages.LOG_NOT_VALID_CGU.toString(), Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(NewUserActivity.this, Messages.LOG_NOT_VALID.toString(), Toast.LENGTH_LONG).show();
			}
		}
	}

	
	// --------------------------------------------------------------------
	// ---------------------------- ASYNC TASKS ---------------------------
	// --------------------------------------------------------------------
	private class AddNewUser extends AsyncTaskServer<String> {

		public AddNewUser() {
			super(NewUserActivity.this, Messages.PROGRESS_DIALOG_USER_CONNEXION_START, Messages.PROGRESS_DIALOG_USER_CREATION_ONCANCEL);
		}
		
		@Override
		protected ServerResponse doInBackground(String... params) {
			Log.d("NewUserActivity-AddNewUser", "doInBackground");
			
			// Cancellation is checked before preparing, before posting and before parsing;
			// onPostExecute never reads the null it returns, because it hands off to onCancelled
			// first.
			if (isCancelled())
				return null;
			
			// check cancellation + Preparing Request
			server.prepareNewUserRequest(email, params[0], age, firstname, name, mobile, sex, USER.getPhoneId(), city, zip, cgu, advertising, mails);
			if (isCancelled())
				return null;
			
			JSONObject jsonResponse;
			try {
				// A rejected request maps to the creation-failed message, a ServerException keeps
				// its own message, and token or accepted-request exceptions map to the
				// unexplained-behaviour message.
				jsonResponse = server.handlePostRequest();
			} catch (RejectedRequestException e) {
				return new ServerResponse(Messages.REQUEST_ANSWER_USER_CREATION_FAILED);
			} catch (ServerException e) {
				return new ServerResponse(e.getMessage());
			} catch (TokenException | AcceptedRequestException e) {
				return new ServerResponse(Messages.ERROR_UNEXPLAINED_BEHAVIOR.toString());
			}
			
			if (isCancelled())
				return null;
			
			ServerResponse response = null;
			try {
				// The value is kept as a raw Object for onPostExecute to cast; a missing key
				// raises JSONException here.
				response = new ServerResponse(jsonResponse.get(KEY_JSON_RESPONSE));
			} catch (JSONException e) {
				return new ServerResponse(Messages.EXCEPTION_SERVER_JSON, e.getMessage());
			}
			
			return response;
		}

		@Override
		protected void onPostExecute(ServerResponse result) {
			Log.d("NewUserActivity-AddNewUser", "onPostExecute");
			
			if (isCancelled()) {
				onCancelled();
				return;
			}
			
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			
			// Neither catch returns, so if storing the token or email throws, the savedIntent
			// branch below still runs and a second dialog follows.
			if (result.requestSucceded()) {
				
				try {
					USER.setToken(NewUserActivity.this, (String)result.getResponse());
					USER.setUserMail(NewUserActivity.this, email); // storage of the user email 
				} catch (ClassCastException e) {
					Log.e("NewUserActivity-AddNewUser-onPostExecute", e.getMessage());
					NewUserActivity.this.showDialog(Messages.EXCEPTION_SERVER_CLASS_CAST.toString(), ActivityBase.DialogType.ERROR);
				} catch (PreferencesCommitException e) {
					Log.e("NewUserActivity-AddNewUser-onPostExecute", "PreferencesCommitException");
					NewUserActivity.this.showDialog(Messages.EXCEPTION_PREFERENCES_COMMIT_USER_CREATION.toString(), ActivityBase.DialogType.INFORMATION);
				}
				
				// Without a savedIntent, clear() runs and an error dialog is shown instead of the
				// success dialog.
				if (savedIntent == null) {
					clear();
					NewUserActivity.this.showDialog( Messages.ERROR_UNEXPLAINED_BEHAVIOR.toString(), ActivityBase.DialogType.ERROR);
				
				} else {
					NewUserActivity.this.showDialog(Messages.INFORMATION_NEW_USER.toString(), savedIntent);						
				}
				
			} else {
				
				NewUserActivity.this.showDialog(result.getMessage(), ActivityBase.DialogType.INFORMATION);
			}
		}

		@Override
		protected void onCancelled() {
			Log.w("NewUserActivity-AddNewUser", "onCancelled");
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			Toast.makeText(NewUserActivity.this, Messages.PROGRESS_DIALOG_USER_CREATION_CANCELLED.toString(), Toast.LENGTH_SHORT).show();
		}		
	}
}
