package fr.fendavik.gd.model;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import fr.fendavik.gd.R;
import fr.fendavik.gd.exception.PreferencesCommitException;
import fr.fendavik.gd.object.Finder;
import fr.fendavik.gd.object.User;
import fr.fendavik.gd.tools.AppParameters;
import fr.fendavik.gd.tools.Messages;

import java.util.Date;

public abstract class ActivityBase extends FragmentActivity {

    /**
     * Extra keys read from the launching intent by setTrialMode and by subclasses.
     */
    protected static final String KEY_INTENT = "intent";
    protected static final String KEY_TRIAL = "trial";
    protected static final String KEY_TRIAL_BUTTON = "trialButton";
    
    protected static final int TITLE_VIEW_ID = R.id.view_titlebar_subtitle;
    
    /**
     * Platform API level, set in init only when the user is first created; stays 0 until then.
     */
    public static int SDK = 0;
    /**
     * Longest allowed pause, compared in onResume with the gap in milliseconds between pause and
     * resume.
     */
    protected static final long SLEEP_TIME = AppParameters.LNG_MAX_SLEEP_TIME.getLong ();
    /**
     * Wall-clock time in milliseconds of the most recent pause of any activity; null until the
     * first pause.
     */
    protected static Long PAUSED_TIME = null;
    
    /**
     * While either flag is set, each activity that resumes finishes itself, so the stack unwinds
     * screen by screen.
     */
    protected static boolean KILL_APP = false;
    protected static boolean GO_HOME = false;
    protected static User USER = null;
    protected static Finder WINE_FINDER = null;
    
    /**
     * Shared by every activity; setTrialMode keeps the previous value when the intent has no
     * extras.
     */
    protected static boolean isTrialMode = false;
    /**
     * Rebuilt by initDialog on each show and dismissed in onDestroy so it isn't left showing after
     * the activity is gone.
     */
    private AlertDialog messageDialog = null;
    
    public enum DialogType {ERROR, INFORMATION}
     
    /**
     * Creates the user once per process and the finder only once installation is done; repeated
     * calls keep existing instances. SDK is recorded only when the user is first created. USER
     * stays null when the preferences cannot be committed.
     */
    protected static void init (Context context) {
        Log.d("Activity", "init");
        if (USER == null) {
            try {
                USER = new User (context);
            }
            catch (PreferencesCommitException e) {
                Log.e("Activity-init", "PreferencesCommitException");
            }

            SDK = Build.VERSION.SDK_INT;
            Log.i("Activity-init", "SDK : "+SDK);
        }
        
        // The finder needs a user and a completed installation; until both hold it stays null and
        // isAppFacingErrorReboot reports true.
        if (USER != null
                && USER.isInstallationAlreadyDone ()
                && WINE_FINDER == null)
        {
            WINE_FINDER = new Finder (context);
        }
    }
    
    /**
     * True when init left either shared object null, as after a failed preferences commit or
     * before installation is done.
     */
    protected static boolean isAppFacingErrorReboot () {
        Log.d("Activity", "isAppFacingErrorReboot");
        return USER == null || WINE_FINDER == null;
    }
    
    /**
     * Calls exit on the finder before dropping both references; a later init creates new
     * instances.
     */
    protected static void clear () {
        Log.d("Activity", "clear");
        if (WINE_FINDER != null)
            WINE_FINDER.exit ();
        USER = null;
        WINE_FINDER = null;
    }
    
    /**
     * The current layout must contain the subtitle view, otherwise findViewById returns null and
     * setText throws.
     */
    protected void setBarTitle (int titleId) {
        Log.d(getLocalClassName(), "setBarTitle");
        ((TextView) findViewById (TITLE_VIEW_ID)).setText (titleId);
    }
    
    /**
     * With extras present but no trial key, isTrialMode becomes false, since Bundle.getBoolean
     * defaults to false.
     */
    protected void setTrialMode () {
        Bundle extras = getIntent().getExtras();
        
        if (extras != null)
            isTrialMode = extras.getBoolean (KEY_TRIAL);
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        Log.d(getLocalClassName(), "onCreate");
        super.onCreate (savedInstanceState);
    }
    
    @Override
    protected void onDestroy () {
        Log.d(getLocalClassName(), "onDestroy");
        if (messageDialog != null
                && messageDialog.isShowing ())
        {
            messageDialog.dismiss ();
        }

        // Subclass cleanup runs after the dialog is dismissed and before the framework's
        // onDestroy.
        close ();
        super.onDestroy ();
    }
    
    @Override
    protected void onPause () {
        Log.d (getLocalClassName(), "onPause");
        // Stored in a shared static, so the timestamp belongs to whichever activity paused last.
        PAUSED_TIME = new Date ().getTime ();
        Log.d (getLocalClassName(), "PAUSED_TIME : "+PAUSED_TIME);
        super.onPause ();
    }
    
    @Override
    protected void onResume () {
        Log.d (getLocalClassName(), "onResume");
        
        // finish only requests closing; execution goes on, so the timeout check and the required
        // super.onResume still run.
        if (KILL_APP || GO_HOME) {
            finish ();
        }
        
        long currentTime = new Date ().getTime ();
        
        if (PAUSED_TIME != null) {
            Log.d (getLocalClassName(), "currentTime/difference : "+currentTime+"/"+(currentTime-PAUSED_TIME));
            // Example: paused at 1000 ms and resumed at 1000 + SLEEP_TIME + 1 ms sets KILL_APP, so
            // each activity below also finishes as it resumes.
            if (currentTime-PAUSED_TIME > SLEEP_TIME) {
                KILL_APP = true;
                finish ();
            }
        }
        super.onResume ();
    }
    
    /**
     * Lets subclasses that override onResume call the framework's onResume directly, skipping the
     * kill, home and timeout checks above.
     */
    protected void runParentOnResume () {
        super.onResume ();
    }

    /**
     * ERROR dialogs can't be cancelled and finish the activity when closed; INFORMATION dialogs
     * can be cancelled and only dismiss themselves.
     */
    protected void showDialog (String message, final DialogType type) {
        Log.d (getLocalClassName(), "showDialog");
        initDialog ();
        
        if (type.equals (DialogType.INFORMATION))
            messageDialog.setCancelable (true);
        else
            messageDialog.setCancelable (false);
        
        if (type.equals (DialogType.ERROR)) {
            messageDialog.setButton (AlertDialog.BUTTON_POSITIVE, Messages.ALERT_DIALOG_CLOSE_BUTTON.toString (), new DialogInterface.OnClickListener () {
                @Override
                public void onClick (DialogInterface dialog, int which) {
                    dialog.dismiss ();
                    finish ();
                }
            });
        }
        else {
            messageDialog.setButton (AlertDialog.BUTTON_POSITIVE, Messages.ALERT_DIALOG_CLOSE_BUTTON.toString (), new DialogInterface.OnClickListener () {
                @Override
                public void onClick (DialogInterface dialog, int which) {
                    dialog.dismiss ();
                }
            });
        }
        
        messageDialog.setMessage (message);
        messageDialog.show ();
    }
    
    /**
     * Non-cancellable dialog whose close button starts the given intent and then finishes this
     * activity, so the user can leave only through that button.
     */
    protected void showDialog (String message, final Intent intent) {
        Log.d (getLocalClassName(), "showDialog");
        initDialog ();
        
        messageDialog.setCancelable (false);
                
        messageDialog.setButton (AlertDialog.BUTTON_POSITIVE, Messages.ALERT_DIALOG_CLOSE_BUTTON.toString (), new DialogInterface.OnClickListener () {
            @Override
            public void onClick (DialogInterface dialog, int which) {
                dialog.dismiss ();
                startActivity (intent);
                finish ();
            }
        });
        
        messageDialog.setMessage (message);
        messageDialog.show ();
    }
    
    /**
     * Builds a fresh dialog on every call, so the buttons and message of a previous show don't
     * carry over.
     */
    private void initDialog () {
        Log.d (getLocalClassName(), "initDialog");
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder (this);
        messageDialog = alertDialogBuilder.create ();
    }
    
    /**
     * Subclass cleanup, called from onDestroy.
     */
    public abstract void close ();

    /**
     * Does nothing on the two root screens; elsewhere sets GO_HOME and finishes, and each activity
     * that then resumes finishes too.
     */
    public void goHome (View view) {
        if (getLocalClassName ().equals ("MainActivity")
                || getLocalClassName ().equals ("StartActivity"))
        {
        }
        else
        {
            GO_HOME = true;
            finish ();
        }
    }

}
