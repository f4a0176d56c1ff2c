package fr.fendavik.gd.model;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import fr.fendavik.gd.object.ServerResponse;
import fr.fendavik.gd.tools.Messages;
import fr.fendavik.gd.tools.ServerUI;

/**
 * Base for server requests. Subclasses supply doInBackground and onCancelled; this class shows the
 * progress dialog and creates the server.
 */
public abstract class AsyncTaskServer<Input> extends
AsyncTask<Input, Void, ServerResponse> {

	/** The context in which the task is performed. */
	private Context context;

	/** The message to display on the progress dialog. */
	private String progressDialogMessage;

	/** The dialog to display. */
	protected ProgressDialog dialog;

	/** The message to display when computation is cancelled. */
	private String cancelMessage;

	/** The server. */
	protected ServerUI server;

	/**
	 * This class is a base task for server requests, showing a progress
	 * dialog while it runs.
	 * @param context The context of the current Activity
	 * @param progressDialogMessage The message that will be displayed during 
	 * the asynchronous treatment
	 * @param cancelMessage The message that will be displayed when the user cancel
	 * the treatment
	 */
	public AsyncTaskServer (Context context, Messages progressDialogMessage,
			Messages cancelMessage) {
		this.context = context;
		// Both messages are turned into strings here, so neither may be null.
		this.progressDialogMessage = progressDialogMessage.toString();
		this.cancelMessage = cancelMessage.toString();
	}

	/**
	 * This method display a progress dialog to the user with can be cancelled by
	 * pressing the back button
	 */
	private void setDialog() {
		Log.d(this.getClass().getSimpleName(), "setDialog");
		// super is not called, so the back key cancels the task and the pending request but does
		// not itself close the dialog.
		dialog = new ProgressDialog(context) {
			@Override
			public void onBackPressed() {
				Toast.makeText(context, cancelMessage, Toast.LENGTH_SHORT).show();
				AsyncTaskServer.this.cancel(true);
				// The dialog is shown before the server is created in onPreExecute, so a back
				// press can arrive while the server is still null.
				if (server != null) {
					server.cancelPostRequest();
				}
			}
		};
		dialog.setMessage(progressDialogMessage);
		// Only the back key can cancel; touching outside the dialog does nothing.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

    @Override
    protected void onPreExecute() {
    	Log.d(this.getClass().getSimpleName(), "onPreExecute");
    	setDialog();

    	// Instantiate server
    	server = new ServerUI();
	}
    
    /* (non-Javadoc)
	 * @see android.os.AsyncTask#onCancelled()
	 */
	@Override
	protected abstract void onCancelled();
}
