package fr.fendavik.gd;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.Toast;

import fr.fendavik.gd.model.ActivityBase;
import fr.fendavik.gd.model.ActivityUser;
import fr.fendavik.gd.tools.Messages;

/**
 * Activity going to the <code>Launcher Activity</code> only if certain conditions
 * are respected. This activity is only showed before the <code>Launcher Activity</code>
 * was called for the firt time
 *
 */
public class LegalControlActivity extends ActivityUser {

	// Intent from previous activity
	private Intent savedIntent = null;
	private AlertDialog dialog;

	// Views
	private final int LAYOUT_VIEW_ID = R.layout.activity_legalcontrol;
	private final int TITLE_ID = R.string.activity_legalcontrol_title;
	private final int AGE_BUTTON_ID = R.id.activity_legalcontrol_age;


	/**
	 * Called when the activity is starting.
	 * @param savedInstanceState a mapping from String values to various Parcelable types
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(LAYOUT_VIEW_ID);
		setBarTitle(TITLE_ID);

		// First activity
		Bundle extras = getIntent().getExtras();
		activeCguUrl();

		// Components for next activity recovery
		if (extras != null) {
			// Holds the activity to open once the legal checks pass. Without extras it stays null.
			savedIntent = (Intent) extras.getParcelable("intent");
		}

		showDialog(Messages.INFORMATION_TRIAL_MODE_START.toString(), ActivityBase.DialogType.INFORMATION);
	}

	/**
	 * Regroups actions to do when this activity needs to be finishing
	 */
	@Override
	public void close() {
		Log.d("LegalControlActivity", "close");
		if(dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * Called when logging or skipping is validated and all the legal
	 * informations are entered
	 * @param view the view which has been clicked
	 */
	public void nextActivity(View view) {
		Log.d("LegalControlActivity", "nextActivity");
		boolean age, cgu;
		RadioGroup radioAge = (RadioGroup) findViewById(AGE_BUTTON_ID);
		CheckBox checkCgu = (CheckBox) findViewById(R.id.useredittext_cgu_box);
		int ageId = radioAge.getCheckedRadioButtonId();

		// Checking if age id selected or not
		if (ageId != View.NO_ID) {
			age = true;
		} else {
			age = false;
		}

		// Checking if cgu have been accepted or not
		cgu = checkCgu.isChecked();

		// Both an age choice and CGU acceptance are required to continue. Otherwise the user stays
		// here with a toast.
		if (age && cgu) {
			launchNextActivity(savedIntent);
		} else {
			Toast.makeText(this, Messages.LOG_NOT_VALID_LEGAL_CONTROL.toString(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Raise a dialog explaining to the user that the age control failed
	 * @param view the view which has been clicked
	 */
	public void ageControlFailed(View view) {
		Log.d("LegalControlActivity", "ageControlFailed");
		// clear() runs before the age error dialog is shown.
		clear();
		showDialog(Messages.CONTROL_AGE.toString(), ActivityBase.DialogType.ERROR);
	}
}
