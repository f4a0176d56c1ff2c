/*
 * Asks the server for an advertising image when the screen opens, shows it with a close control,
 * and otherwise moves on to the wine selection screen. onCreate finishes at once when
 * isAppFacingErrorReboot returns true. Otherwise it starts the Advertising task, which builds the
 * request, posts it and extracts the image, checking for cancellation between steps. onPostExecute
 * then shows the image, skips ahead when no image came back, or shows an error dialog. A bad-token
 * result sends the user to the login screen with an intent back to this screen. closeAd and the
 * no-image case both end in launchNextActivity.
 */
package fr.fendavik.gd;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import fr.fendavik.gd.exception.AcceptedRequestException;
import fr.fendavik.gd.exception.RejectedRequestException;
import fr.fendavik.gd.exception.ServerException;
import fr.fendavik.gd.exception.TokenException;
import fr.fendavik.gd.model.ActivityBase;
import fr.fendavik.gd.model.AsyncTaskServer;
import fr.fendavik.gd.object.ServerResponse;
import fr.fendavik.gd.tools.JSONUtils;
import fr.fendavik.gd.tools.Messages;

import org.json.JSONObject;

public class AdActivity extends ActivityBase {
	
	private final int LAYOUT_VIEW_ID = R.layout.activity_ad;
	private final int IMG_VIEW_ID = R.id.activity_ad_img;
	private final int IMG_CLOSE_VIEW_ID = R.id.activity_ad_close;

	private Thread thread;
	/**
	 * Kept in a field so close can cancel the request.
	 */
	private Advertising asynctask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Check before displaying the activity (auto-reboot)
		if(isAppFacingErrorReboot()){
			finish();
		}else{
			// Set view
			setContentView(LAYOUT_VIEW_ID);
			
			// Get advertising
			asynctask = new Advertising();			
			asynctask.execute();
		}	
	}
	
	@Override
	public void close(){
		Log.d("AdActivity", "close");
		
		// asynctask stays null when onCreate finished early. cancel(true) allows the worker thread
		// to be interrupted.
		if(asynctask!=null)
			asynctask.cancel(true);
		
		if(thread!=null)
			thread.interrupt();
	}	
	
	private void setAdvertisingImage(Bitmap image){		
		((ImageView)findViewById(IMG_VIEW_ID)).setImageBitmap(image);
		// The close control is made visible only once an image is on screen.
		findViewById(IMG_CLOSE_VIEW_ID).setVisibility(View.VISIBLE);
	}
	
	private void launchNextActivity(){
		Intent intent = new Intent(this, WineSelectionActivity.class);
		startActivity(intent);
		// Finishing removes the ad screen, so Back from wine selection does not return to it.
		finish();
	}
	
	public void closeAd(View v){
		launchNextActivity();
	}
	
	private class Advertising extends AsyncTaskServer<Void>{
				
		/**
		 * Written by doInBackground on the worker thread and read in onPostExecute. It stays null
		 * when cancellation stopped the task before extraction or when extraction yielded nothing.
		 */
		private Bitmap img = null;
		
		public Advertising(){
			super(AdActivity.this, Messages.PROGRESS_DIALOG_ADVERTISING_START, Messages.PROGRESS_DIALOG_ADVERTISING_ONCANCEL);
		}
		
		@Override
		protected ServerResponse doInBackground(Void... params) {
			Log.d("AdActivity-Advertising", "doInBackground");	
			ServerResponse response = null;

			// Each stage checks isCancelled first, so a cancel between stages skips the rest and
			// returns null.
			if(!isCancelled()){

				// Request creation
				server.prepareAdvertisingRequest(WINE_FINDER.getOccasionInfos(), USER.getToken(), USER.getPhoneId(), WINE_FINDER.getStoreId());

				if(!isCancelled()){
					JSONObject serverResponse = null;
					try {
						// Handle request
						serverResponse = server.handlePostRequest();
					} catch (RejectedRequestException e) {
						// Each exception type maps to its own ServerResponse form. A rejected
						// request uses the no-argument form, the same one built for success below.
						return new ServerResponse();
					} catch (ServerException e) {
						return new ServerResponse(e.getMessage());
					} catch (TokenException e) {
						// onPostExecute checks this BAD_TOKEN status to send the user to the login
						// screen.
						return new ServerResponse(e.getMessage(), ServerResponse.RequestStatus.BAD_TOKEN);
					} catch (AcceptedRequestException e) {
						return new ServerResponse(Messages.ERROR_UNEXPLAINED_BEHAVIOR.toString());
					}
					
					if(!isCancelled()){
						try {
							// Reads the image from the response's "value" field. A
							// ClassCastException from that conversion becomes an error response.
							img = JSONUtils.extractImage(serverResponse, "value");
						} catch (ClassCastException e) {
							return new ServerResponse(Messages.EXCEPTION_SERVER_CLASS_CAST, e.getMessage());
						}
						
						if(!isCancelled()){
							response = new ServerResponse();
						}
					}					
				}
			}			
			// Still null here only when a cancellation was seen along the way.
			return response;
		}
		
		@Override
		protected void onPostExecute(ServerResponse result) {
			Log.d("AdActivity-Advertising", "onPostExecute");
			
			// A cancelled task goes through onCancelled, which dismisses the dialog, shows a toast
			// and finishes the activity.
			if(isCancelled()){
				onCancelled();				
			}else{				
				// Hide progress dialog
				if (dialog!=null && dialog.isShowing())
					dialog.dismiss();
				
    			// Set advertising image
				if(result.requestSucceded()){
					// A successful request with no image goes straight to the next screen, so the
					// user never sees an empty ad.
					if(img!=null){
						setAdvertisingImage(img);
					}else{
		    			Log.d("Advertising", "No img found !");
		    			launchNextActivity();
					}					
				}else{
					// Handle bad-token to automatically disconnect user 
					if(result.isBadToken()){
						Intent intent = new Intent(AdActivity.this, LogActivity.class); 
						// Adds an intent for this ad screen under the "intent" extra key, for the
						// login screen to use.
						intent.putExtra("intent", new Intent(AdActivity.this, AdActivity.class));
						showDialog(result.getMessage(), intent);
					}else{
						showDialog(result.getMessage(), DialogType.ERROR);
					}		
				}
			}	
		}	
		
		@Override
		protected void onCancelled() {
			Log.d("AdActivity-Advertising", "onCancelled");
			
			// AsyncTask specifics
			if (dialog!=null && dialog.isShowing())
				dialog.dismiss();
			
			// Warn user
			Toast.makeText(AdActivity.this, Messages.PROGRESS_DIALOG_ADVERTISING_CANCELLED.toString(), Toast.LENGTH_SHORT).show();
				
			// A cancelled ad ends this screen without moving on to wine selection.
			finish();
		}
	}	
}
