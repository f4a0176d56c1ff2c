package fr.fendavik.gd;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import fr.fendavik.gd.exception.AcceptedRequestException;
import fr.fendavik.gd.exception.RejectedRequestException;
import fr.fendavik.gd.exception.ServerException;
import fr.fendavik.gd.exception.TokenException;
import fr.fendavik.gd.model.ActivityBase;
import fr.fendavik.gd.model.ActivityUser;
import fr.fendavik.gd.model.AsyncTaskServer;
import fr.fendavik.gd.object.ServerResponse;
import fr.fendavik.gd.tools.AppParameters;
import fr.fendavik.gd.tools.Messages;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * UserAccountActivity is a class that provides control over
 * the user's personal infos modification. Linked with the activity_useraccount
 * layout.
 * 
 * @see android.app.Activity
 * @see ActivityBase
 * @see ActivityUser
 * 
 */
public class UserAccountActivity extends ActivityUser {
	

	
	private static final String TAG = "HandleUserActivity";
	
	/**
	 * LAYOUT_VIEW_ID and TITLE_ID are final static integer identifying
	 * the layout and the title of the activity.
	 */
	private static final int LAYOUT_VIEW_ID = R.layout.activity_useraccount;
	private static final int TITLE_ID = R.string.activity_useraccount_title;
	
	/**
	 * The key to get the user's information in Json {@code JSONObject}
	 */
	private static final String KEY_JSON_USER_INFOS = AppParameters.STR_SERVER_KEY_USER_INFO.getString();
	
	/**
	 * Tasks for asynchronous server requests 
	 */
	private GetUserInfos getUserInfos = null;
	private UpdateUserInfos updateUserInfos = null;
	

	/*
	 * ------------------------- Activity's onMethods ------------------------
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LAYOUT_VIEW_ID);
		setBarTitle(TITLE_ID);
		setUserMail();
		
		// The form is filled only after this request succeeds. If it fails or is cancelled, the
		// screen closes.
		getUserInfos = new GetUserInfos();
		getUserInfos.execute();
	}
	
	@Override
	public void close(){
		Log.d(TAG, "close");
		if (getUserInfos != null){
			getUserInfos.cancel(true);
		}
		if (updateUserInfos != null){
			updateUserInfos.cancel(true);
		}
	}
	
	/**
	 * The method fillEditTexts fills the EditText with the user's
	 * personal information added in the respective EditText.
	 */
	private void fillEditTexts(){
		setEditText(email, R.id.useredittext_email);
		setEditText(firstname, R.id.useredittext_firstname);
		setEditText(name, R.id.useredittext_name);
		setEditText(mobile, R.id.useredittext_mobile);
		setEditText(city, R.id.useredittext_city);
		setEditText(zip, R.id.useredittext_zip);
		setEditText(age, R.id.useredittext_age);
		setCheckBox(advertising, R.id.useredittext_advertising_box);
		setCheckBox(mails, R.id.useredittext_mails_box);
		setCheckBox(cgu, R.id.useredittext_cgu_box);
		RadioGroup rg = (RadioGroup) findViewById(R.id.useredittext_sex_radiogroup);
		if (!sex.equals("")) {
			// sex holds the position of a radio button inside the group, so the order of the
			// buttons in the layout must match the values the server sends. An empty value skips
			// this line, which would otherwise throw on the number parse.
			rg.check(rg.getChildAt(Integer.valueOf(sex)).getId());
		}
		// The email field and the CGU box are filled with their values but then locked against
		// user edits.
		freezeConstant();
		activeCguUrl();
	}
	
	
	/**
	 * setEditText sets the EditText view with some
	 * text value.
	 * 
	 * @param value is the text to display in the {@code EditText}
	 * @param id is the unique identifier of the {@code EditText} to modify
	 */
	private void setEditText(String value, int id){
		if (value.length() >= 0){
			((EditText) this.findViewById(id)).setText(value);
		}
	}
	
	/**
	 * setCheckBox tries to set the EditView checkbox with or without
	 * a check mark.
	 * 
	 * @param value is the true/false value
	 * @param id is the unique identifier of the view
	 * 
	 */
	private void setCheckBox(String value, int id){
		// Only the exact string "1" checks the box. Any other value, including "null", leaves the
		// box as the layout set it.
		if (value.equals("1")){
			((CheckBox) this.findViewById(id)).setChecked(true);
		}
	}
	
	
	/**
	 * freezeConstant deactivate edition mode of different views thanks to setFocusable and 
	 * setClickAble methods.
	 * 
	 */
	private void freezeConstant(){
		this.findViewById(R.id.useredittext_email).setFocusable(false);
		this.findViewById(R.id.useredittext_cgu_box).setClickable(false);
	}

	
	/**
	 * The onClick method updateUser is called when the update button is clicked and calls the
	 * corresponding server asynchronous task.
	 * 
	 * @param view is the View to reach UI elements
	 */
	public void updateUser(View view){
		// Age is stored before it is checked. The other fields are copied from the views only when
		// the check passes.
		age = ((EditText) this.findViewById(R.id.useredittext_age)).getText().toString();
		boolean ageOk = isAgeValid(age);
		
		if (!ageOk){
			((EditText) this.findViewById(R.id.useredittext_age)).setError(
					getErrorMessage(Messages.LOG_NOT_VALID_AGE.toString()));
			Toast.makeText(this, Messages.LOG_NOT_VALID.toString(), Toast.LENGTH_LONG).show();
		}
		else{
			
			firstname = ((EditText) this.findViewById(R.id.useredittext_firstname)).getText().toString();		
			name = ((EditText) this.findViewById(R.id.useredittext_name)).getText().toString();					
			mobile = ((EditText) this.findViewById(R.id.useredittext_mobile)).getText().toString();					
			city = ((EditText) this.findViewById(R.id.useredittext_city)).getText().toString();		
			zip = ((EditText) this.findViewById(R.id.useredittext_zip)).getText().toString();
			// The check boxes are stored as "true" or "false", unlike the "1" that setCheckBox
			// reads.
			advertising = Boolean.toString(((CheckBox) this.findViewById(R.id.useredittext_advertising_box)).isChecked());
			mails = Boolean.toString(((CheckBox) this.findViewById(R.id.useredittext_mails_box)).isChecked());
			
			// A new task is created on each click. close() cancels only the one referenced last.
			updateUserInfos = new UpdateUserInfos();
			updateUserInfos.execute();
		}
	}
	
	
	/**
	 * 
	 * GetUserInfos is an asynchronous task that handle and displays the user's personal information in the
	 * associated EditText views.
	 * 
	 * @see fr.fendavik.gd.model.AsyncTaskServer
	 * @see AsyncTask
	 * @see fr.fendavik.gd.object.ServerResponse
	 *
	 */
	private class GetUserInfos extends AsyncTaskServer<Void>{
		

		public GetUserInfos(){
			super(UserAccountActivity.this, Messages.PROGRESS_DIALOG_GET_USER_INFOS_START, Messages.PROGRESS_DIALOG_GET_USER_INFOS_ONCANCEL);
		}
		
		@Override
		protected ServerResponse doInBackground(Void... params) {
			ServerResponse result = null;
			Log.d(TAG + "-GetUserInfos", "doInBackground");
			
			// A null result marks cancellation, and onPostExecute then closes the screen.
			if (this.isCancelled()) return result;
				server.prepareGetUserInfosRequest(email, USER.getPhoneId(), USER.getToken());
			if (this.isCancelled()) return result;
			   
			// Send request
			JSONObject response;
			try{
				response = server.handlePostRequest();
			} catch (RejectedRequestException e) {
				// A rejected request is treated as an invalid token, which sends the user to the
				// login screen.
				return new ServerResponse(Messages.REQUEST_ANSWER_BAD_TOKEN.toString(), ServerResponse.RequestStatus.BAD_TOKEN);
		    } catch (ServerException e) {
		    	return new ServerResponse(e.getMessage());
			} catch (TokenException e){
				return new ServerResponse(e.getMessage(), ServerResponse.RequestStatus.BAD_TOKEN);
			} catch (AcceptedRequestException e){
				// Only a returned JSON object lets the fields be filled, so an accepted answer
				// without one is reported as an error.
				return new ServerResponse(Messages.ERROR_UNEXPLAINED_BEHAVIOR.toString());
			}
			
			// Handle the request's answer
	    	if (this.isCancelled()) return result;
	    	
	    	JSONObject json;
			try {
				// The user fields are nested under a single object in the answer.
				json = response.getJSONObject(KEY_JSON_USER_INFOS);
			} catch (ClassCastException e) {
				return new ServerResponse(Messages.EXCEPTION_SERVER_CLASS_CAST, e.getMessage());
			} catch (JSONException e) {
				return new ServerResponse(Messages.EXCEPTION_SERVER_JSON, e.getMessage());
			}
	    	
			if (this.isCancelled()) return result;
			try {
				// getString returns the text "null" for a JSON null. It becomes "" here, and for
				// sex this makes fillEditTexts skip the radio group.
				firstname = json.getString(KEY_FIRST_NAME).equals("null") ? "" : json.getString(KEY_FIRST_NAME);
				name = json.getString(KEY_NAME).equals("null") ? "" : json.getString(KEY_NAME);
				advertising = json.getString(KEY_ADVERTISING);
				cgu = json.getString(KEY_CGU);
				mails = json.getString(KEY_MAILS);
				age = json.getString(KEY_AGE);
				mobile = json.getString(KEY_MOBILE).equals("null") ? "" : json.getString(KEY_MOBILE);
				zip = json.getString(KEY_ZIP).equals("null") ? "" : json.getString(KEY_ZIP);
				city = json.getString(KEY_CITY).equals("null") ? "" : json.getString(KEY_CITY);
				sex = json.getString(KEY_SEX).equals("null") ? "" : json.getString(KEY_SEX);
			} catch (JSONException e) {
				return new ServerResponse(Messages.EXCEPTION_SERVER_JSON, e.getMessage());
			}

			return new ServerResponse();
		}
		
		@Override
		protected void onPostExecute(ServerResponse result) {
			Log.d(TAG + "-GetUserInfos", "onPostExecute");
			// A cancelled task or a null result ends in onCancelled, which finishes the activity.
			if (! this.isCancelled() && result != null){
				if (dialog != null && dialog.isShowing()) dialog.dismiss();
					if (result.requestSucceded()){
						fillEditTexts();
					}else if (result.isBadToken()){
						// The login screen receives an intent back to this screen as the "intent"
						// extra, and the trial button is hidden.
						Intent newIntent = new Intent(UserAccountActivity.this, LogActivity.class);
						newIntent.putExtra("intent",
							new Intent(UserAccountActivity.this, UserAccountActivity.class));
						newIntent.putExtra("trialButton", false);
						UserAccountActivity.this.showDialog(result.getMessage(), newIntent);
					}else{
						UserAccountActivity.this.showDialog(result.getMessage(), ActivityBase.DialogType.ERROR);
					}
			}
			else{
				onCancelled();
			}
		}

		@Override
		protected void onCancelled() {
			Log.w(TAG + "-GetUserInfos", "onCancelled");
		    if (dialog != null && dialog.isShowing()) dialog.dismiss();
		    Toast.makeText(UserAccountActivity.this,
		    		Messages.PROGRESS_DIALOG_GET_USER_INFOS_CANCELLED.toString(), Toast.LENGTH_SHORT).show();
		    // The form is useless without the loaded data, so the activity is closed.
		    UserAccountActivity.this.finish();
		}
	}
	
	

	/**
	 * 
	 * UpdateUserInfos is an asynchronous task that send the modifications on the
	 * user's personal information.
	 * 
	 * @see fr.fendavik.gd.model.AsyncTaskServer
	 * @see AsyncTask
	 * @see fr.fendavik.gd.object.ServerResponse
	 *
	 */
	private class UpdateUserInfos extends AsyncTaskServer<Void> {
		
		public UpdateUserInfos(){
			super(UserAccountActivity.this, Messages.PROGRESS_DIALOG_UPDATE_USER_INFOS_START, Messages.PROGRESS_DIALOG_UPDATE_USER_INFOS_ONCANCEL);
		}
		
		@Override
		protected ServerResponse doInBackground(Void... params) {
			Log.d(TAG + "-UpdateUserInfos", "doInBackground");
			
			if (this.isCancelled()) return null;
			// All values come from the member fields. sex is sent as it was loaded, because the
			// radio group is never read back.
			server.prepareUpdateUserInfosRequest(email, USER.getPhoneId(), USER.getToken(), firstname,
					name, age, mobile, sex, city, zip, advertising, mails);
			if (this.isCancelled()) return null;
			
			// Send request
			try {
				// For this request, an AcceptedRequestException is the success path. A normal
				// return falls through to the error below.
				server.handlePostRequest();
			} catch (RejectedRequestException e) {
				return new ServerResponse(Messages.ERROR_UNEXPLAINED_BEHAVIOR.toString());
			} catch (ServerException e) {
				return new ServerResponse(e.getMessage());
			} catch (TokenException e) {
				// BAD_TOKEN makes onPostExecute send the user to log in.
				return new ServerResponse(e.getMessage(), ServerResponse.RequestStatus.BAD_TOKEN);
			} catch (AcceptedRequestException e){
				return new ServerResponse();
			}

			// Handle the request's answer
			return new ServerResponse(Messages.ERROR_UNEXPLAINED_BEHAVIOR.toString());
		}
		
		@Override
		protected void onPostExecute(ServerResponse result) {
			Log.d(TAG + "-UpdateUserInfos", "onPostExecute");
			if (! this.isCancelled() && result != null){
				if (dialog != null && dialog.isShowing()) dialog.dismiss();
				if (result.requestSucceded()){
					        Toast.makeText(UserAccountActivity.this,
								Messages.REQUEST_ANSWER_ACCOUNT_UPDATED.toString(),
								Toast.LENGTH_SHORT).show();
				}
				else{
					if (result.isBadToken()){
						Intent newIntent = new Intent(UserAccountActivity.this, LogActivity.class);
						newIntent.putExtra("intent",
							new Intent(UserAccountActivity.this, UserAccountActivity.class));
						newIntent.putExtra("trialButton", false);
						UserAccountActivity.this.showDialog(result.getMessage(), newIntent);
					}
					else{
						UserAccountActivity.this.showDialog(result.getMessage(), ActivityBase.DialogType.INFORMATION);
					}
				}

			}
			else{
				onCancelled();
			}
		}

		@Override
		protected void onCancelled() {
			// Unlike the loading task, cancelling an update keeps the form open.
			Log.w(TAG + "-GetUserInfos", "onCancelled");
			if (dialog != null && dialog.isShowing()) dialog.dismiss();
		    Toast.makeText(UserAccountActivity.this,
		    		Messages.PROGRESS_DIALOG_GET_USER_INFOS_CANCELLED.toString(), Toast.LENGTH_SHORT).show();
		}
	}

}
