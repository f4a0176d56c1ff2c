package fr.fendavik.gd;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import fr.fendavik.gd.exception.AcceptedRequestException;
import fr.fendavik.gd.exception.RejectedRequestException;
import fr.fendavik.gd.exception.ServerException;
import fr.fendavik.gd.exception.TokenException;
import fr.fendavik.gd.model.ActivityBase;
import fr.fendavik.gd.model.AsyncTaskServer;
import fr.fendavik.gd.object.ServerResponse;
import fr.fendavik.gd.tools.Messages;

/**
 * Provides a screen to display information concerning a selected wine. 
 */
public class WineActivity extends ActivityBase { 
	
	private static final int LAYOUT_VIEW_ID = R.layout.activity_wine;
	private static final int TITLE_ID = R.string.activity_wine_title;
	
	private static final int NAME_TEXT_VIEW_ID = R.id.view_wine_name;
	private static final int INFOS_TEXT_VIEW_ID = R.id.view_wine_infos;
	private static final int TYPE_TEXT_VIEW_ID = R.id.view_wine_type;
	private static final int CAPACITY_TEXT_VIEW_ID = R.id.view_wine_capacity;
	private static final int PRICE_TEXT_VIEW_ID = R.id.view_wine_price;
	private static final int EXTRA_TEXT_VIEW_ID = R.id.view_wine_extra;
	private static final int AB_IMAGE_VIEW_ID = R.id.view_wine_bio_icon;
	private static final int IMG_IMAGE_VIEW_ID = R.id.view_wine_img;
	private static final int IMG_ZOOM_LAYOUT_ID = R.id.view_wine_layout_zoom;
	private static final int IMG_ZOOM_IMAGE_VIEW_ID = R.id.view_wine_img_zoom;
	
	
	// AsyncTask
	private SetSelectedWine asyncTask;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("WineActivity", "onCreate");
		super.onCreate(savedInstanceState);
		
		// Stops if the app is rebooting after an error
		if ( isAppFacingErrorReboot() ) {
			// Finishes without a layout or task, so close() must tolerate a null asyncTask.
			finish();
		} else {
			setContentView(LAYOUT_VIEW_ID);
			setBarTitle(TITLE_ID);
			
			// The wine details are only filled in after this request completes, even though they
			// are read locally from WINE_FINDER.
			asyncTask = new SetSelectedWine();
			asyncTask.execute();
		}		
	}
	
	@Override
	public void close() {
		Log.d("WineActivity", "close");
		// The task is null when onCreate finished early on an error reboot. Cancelling it makes
		// the task finish this activity.
		if ( asyncTask != null ) {
			asyncTask.cancel(true);
		}
	}
	
	
	// Display the information of the wine
	private void setWinesInformation() {
		Log.d("WineActivity", "setWinesInformation");
		 ((TextView)findViewById(NAME_TEXT_VIEW_ID)).setText(WINE_FINDER.getSelectedWineName());
		 ((TextView)findViewById(INFOS_TEXT_VIEW_ID)).setText(WINE_FINDER.getSelectedWineInfos());
		 ((TextView)findViewById(TYPE_TEXT_VIEW_ID)).setText(WINE_FINDER.getSelectedWineType());
		 ((TextView)findViewById(CAPACITY_TEXT_VIEW_ID)).setText(WINE_FINDER.getSelectedWineCapacity());
		 ((TextView)findViewById(PRICE_TEXT_VIEW_ID)).setText(WINE_FINDER.getSelectedWinePrice());
		 ((TextView)findViewById(EXTRA_TEXT_VIEW_ID)).setText(WINE_FINDER.getSelectedWineExtra());
		 
		 // The bio icon is only ever made visible here and is never hidden again.
		 if ( WINE_FINDER.getSelectedWineIsBio() ) {
			 findViewById(AB_IMAGE_VIEW_ID).setVisibility(View.VISIBLE);
		 }
		 
		 ((ImageView)findViewById(IMG_IMAGE_VIEW_ID)).setImageBitmap(WINE_FINDER.getSelectedWineImage());
		 ((ImageView)findViewById(IMG_ZOOM_IMAGE_VIEW_ID)).setImageBitmap(WINE_FINDER.getSelectedWineImage());
	}
	
	
	// Zoom the image when the user clicks on it 
	public void zoomImage(View v) {     
		Log.d("WineActivity", "zoomImage");
	    // The zoomed image was already filled in by setWinesInformation, so only the overlay's
	    // visibility changes.
	    RelativeLayout zoomLayout=(RelativeLayout)findViewById(IMG_ZOOM_LAYOUT_ID);
	    zoomLayout.setVisibility(View.VISIBLE);
	}
	
	// Reset the image zoomed when the user clicks on it
	public void resetZoomImage(View v) {
		Log.d("WineActivity", "resetZoomImage");
		// GONE rather than INVISIBLE, so the hidden overlay takes no space.
		RelativeLayout zoomLayout=(RelativeLayout)findViewById(IMG_ZOOM_LAYOUT_ID);
	    zoomLayout.setVisibility(View.GONE);
	}
	
	// AsyncTask to set Selected Wine
	private class SetSelectedWine extends AsyncTaskServer<Void> {
		
		// Constructor
		public SetSelectedWine() {
			// Define the progress dialog message and text for cancel button
			super(WineActivity.this, Messages.PROGRESS_DIALOG_SET_SELECTED_WINE_START, Messages.PROGRESS_DIALOG_SET_SELECTED_WINE_ONCANCEL);
		}
		
		@Override
		protected ServerResponse doInBackground(Void... params) {
			Log.d("WineActivity-SetSelectedWine", "doInBackground");
			
			// After the progress dialog is shown and if the user doesn't cancel it
			if ( !isCancelled() ) {
				ServerResponse response= null;
				
				// Sets the selected wine in the server
				server.prepareSetSelectedWineRequest(WINE_FINDER.getSelectedWineId(),
						( isTrialMode ) ? "" : USER.getToken(),
						USER.getPhoneId(), WINE_FINDER.getStoreId());
				
				// If the user doesn't cancel before the request is sent
				if ( !isCancelled() ) {
					// Any rejected, server, token or accepted-request exception still yields an
					// empty ServerResponse, so onPostExecute displays the wine whether or not the
					// server accepted the selection.
					try {
						// Sends the request
						server.handlePostRequest();
					// Catches server request exceptions
					} catch (RejectedRequestException
							| ServerException
							| TokenException
							| AcceptedRequestException e) {
						// Unsuccessful request --> an empty response is returned anyway
						return new ServerResponse();
					}
		
					// If the user doesn't cancel before the response has been received
					if ( !isCancelled() ) {
						// Successful request !
						response = new ServerResponse();
					}
				}
				
				// Null here means the task was cancelled after the request was prepared, either
				// before it was sent or before the reply arrived.
				return response;
			} else {
				// Cancelled before the request was even prepared, so nothing is sent.
				return null;
			}
			
		}
		
		@Override
	    protected void onPostExecute(ServerResponse result) {
			Log.d("WineActivity-SetSelectedWine", "onPostExecute");
			// After the task has finished, if the user has canceled it (doesn't wait for the server to respond) 
			if ( isCancelled() ) {
				// Routes a late cancellation through the same path as a normal cancel: dismiss the
				// dialog, toast, then finish.
				onCancelled();
			// After the task has finished, if the user doesn't cancel it (wait for the server to respond)
			} else {
				// Hides the progress dialog
				if ( dialog != null && dialog.isShowing() ) {
					// Only dismissed while showing, since the dialog may already be closed.
					dialog.dismiss();
				}
				
				// Displays the information of the wine
				setWinesInformation();
			}	
	    }
		
		@Override
	    protected void onCancelled() {
			Log.d("WineActivity-SetSelectedWine", "onCancelled");
			// Hides the progress dialog
			if ( dialog != null && dialog.isShowing() ) {
				// Same guard as onPostExecute, because either method can close the dialog.
				dialog.dismiss();
			}
			
			// Toast the cancel
			Toast.makeText(WineActivity.this,
					Messages.PROGRESS_DIALOG_SET_SELECTED_WINE_CANCELLED.toString(),
					Toast.LENGTH_SHORT).show();
			
			// Finishes the activity
			WineActivity.this.finish();
	    }
		
	}
	
	
}
