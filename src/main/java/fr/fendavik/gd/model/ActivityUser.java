/*
 * Base for the form screens that collect account data: field ids, server keys, current field
 * values and validation rules are shared here. Subclasses read their launch extras, wire listeners
 * on the edit texts through setMandatoryEditText and setNonMandatoryEditText, check input with the
 * isXValid methods and move on with launchNextActivity. The inner listeners clear a field's error
 * when it loses focus and close the keyboard on the done, go or send actions, one of them also
 * pressing a given button. The consent fields start as the string False rather than a boolean.
 */
package fr.fendavik.gd.model;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import fr.fendavik.gd.R;
import fr.fendavik.gd.exception.PreferencesCommitException;
import fr.fendavik.gd.tools.AppParameters;
import fr.fendavik.gd.tools.Messages;
import fr.fendavik.gd.tools.ToolBox;

public abstract class ActivityUser extends ActivityBase {

    /**
     * Widget ids of the forms; a layout need not contain all of them, and setMandatoryEditText
     * uses whether the age field exists to tell the two form kinds apart.
     */
    protected static final int ADVERTISING_BUTTON_ID = R.id.useredittext_advertising_box;    
    protected static final int AGE_VIEW_ID = R.id.useredittext_age;
    protected static final int BAN_LAYOUT_ID = R.id.activity_log_titlebar;
    protected static final int CGU_BUTTON_ID = R.id.useredittext_cgu_box;
    protected static final int CGU_TEXT_ID = R.id.useredittext_cgu_text;
    protected static final int CITY_VIEW_ID = R.id.useredittext_city;
    private static final int CONNEXION_BUTTON_ID = R.id.activity_log_in_button;
    protected static final int EMAIL_VIEW_ID = R.id.useredittext_email;
    protected static final int FIRST_NAME_VIEW_ID = R.id.useredittext_firstname;
    protected static final int MAILS_BUTTON_ID = R.id.useredittext_mails_box;
    protected static final int MOBILE_VIEW_ID = R.id.useredittext_mobile;
    protected static final int NAME_VIEW_ID = R.id.useredittext_name;
    protected static final int NEW_PSWD_VIEW_ID = R.id.useredittext_newpswd;
    protected static final int OLD_PSWD_VIEW_ID = R.id.useredittext_oldpswd;
    protected static final int PSWD_VIEW_ID = R.id.useredittext_pswd;
    protected static final int SEX_VIEW_ID = R.id.useredittext_sex_radiogroup;
    protected static final int TEXT_ERROR_COLOR = R.color.default_error_text;
    protected static final int TEXT_HINT_COLOR = R.color.useredittext_hint;
    private static final int TRIAL_BUTTON_ID = R.id.activity_log_trial_button;    
    protected static final int ZIP_VIEW_ID = R.id.useredittext_zip;
    
    /**
     * Server field names and the minimum age, read from AppParameters when the class loads.
     */
    protected static final String KEY_JSON_RESPONSE = AppParameters.STR_SERVER_KEY_ANSWER.getString ();
    protected static final int VALUE_MIN_AGE = AppParameters.INT_LOG_USER_MIN_AGE.getInteger ();
    protected static final String KEY_AGE = AppParameters.STR_SERVER_KEY_AGE.getString ();
    protected static final String KEY_CGU = AppParameters.STR_SERVER_KEY_CGU.getString ();
    protected static final String KEY_ADVERTISING = AppParameters.STR_SERVER_KEY_ADVERTISING.getString ();
    protected static final String KEY_MAILS = AppParameters.STR_SERVER_KEY_MAILS.getString ();
    
    protected static final String KEY_FIRST_NAME = AppParameters.STR_SERVER_KEY_FIRSTNAME.getString ();
    protected static final String KEY_NAME = AppParameters.STR_SERVER_KEY_NAME.getString ();
    protected static final String KEY_MOBILE = AppParameters.STR_SERVER_KEY_MOBILE.getString ();
    protected static final String KEY_CITY = AppParameters.STR_SERVER_KEY_CITY.getString ();
    protected static final String KEY_ZIP = AppParameters.STR_SERVER_KEY_ZIP.getString ();
    protected static final String KEY_SEX = AppParameters.STR_SERVER_KEY_SEX.getString ();
    
    /**
     * Intent to start once the form is done, taken from the KEY_INTENT extra; null when the extras
     * or that key are missing.
     */
    protected Intent savedIntent = null;
    /**
     * Boxed Boolean that defaults to true and stays true when the extras lack the trial-button
     * key.
     */
    protected Boolean trialButtonActive = true;
    
    protected String sex = "";
    protected String email = "";
    protected String firstname = "";
    protected String name = "";
    protected String age = "";
    protected String mobile = "";
    protected String city = "";
    protected String zip = "";
    protected String cgu = "False";
    protected String advertising = "False";
    protected String mails = "False";
        
    /**
     * With no extras, shows a blocking error dialog that finishes the activity when closed, and
     * savedIntent stays null.
     */
    protected void extractSavedIntent () {
      Log.d(getLocalClassName(), "extractSavedIntent");
      Bundle extras = getIntent().getExtras ();
      if (extras != null) {
          savedIntent = (Intent) extras.getParcelable (KEY_INTENT);
      }
      else {
          Log.e(getLocalClassName()+"-extractSavedIntent", "No extras defined");
          showDialog (Messages.ERROR_UNEXPLAINED_BEHAVIOR.toString (), DialogType.ERROR);
      }
    }
    
    /**
     * With no extras, shows the same blocking error and keeps the default of true.
     */
    protected void extractTrialButtonActivation () {
        Log.d(getLocalClassName(), "extractTrialButtonActivation");
        Bundle extras = getIntent().getExtras ();
        if (extras != null) {
            trialButtonActive = extras.getBoolean (KEY_TRIAL_BUTTON, true);
        }
        else {
          Log.e(getLocalClassName()+"-extractTrialButtonActivation", "No extras defined");
          showDialog (Messages.ERROR_UNEXPLAINED_BEHAVIOR.toString (), DialogType.ERROR);
        }
    }
    
    /**
     * Only hides the button, so it relies on the layout showing it by default; run it after
     * extractTrialButtonActivation so the extra is applied.
     */
    protected void setTrialButtonVisibility () {
        Log.d(getLocalClassName(), "setTrialButtonVisibility");
        if (!trialButtonActive)
            findViewById (TRIAL_BUTTON_ID).setVisibility (View.GONE);
    }

    /**
     * USER must already be set by init or the call throws; if the preferences commit fails, email
     * keeps its previous value.
     */
    protected void setUserMail () {
        Log.d ("HandleUserActivity", "getUserInfos");
        try {
            email = USER.getUserMail (this);
        } catch (PreferencesCommitException e) {
            Log.e ("HandleUserActivity-getUserInfos", "PreferencesCommitException");
        }
    }
    
    /**
     * Makes the links inside the terms text respond to taps.
     */
    protected void activeCguUrl () {
        Log.d(getLocalClassName(), "activeCguUrl");
        ((TextView)findViewById(CGU_TEXT_ID)).setMovementMethod(LinkMovementMethod.getInstance());
    }
    
    /**
     * A null intent, as savedIntent is when the extras were missing, clears the shared user and
     * finder and shows a blocking error; otherwise the next screen starts and this one finishes,
     * so Back does not return to the form.
     */
    protected void launchNextActivity (Intent intent) {
        Log.d(getLocalClassName(), "launchNextActivity");
        if (null == intent) {
            clear ();
            showDialog (Messages.ERROR_UNEXPLAINED_BEHAVIOR.toString (), DialogType.ERROR);
        }
        else {
            startActivity (intent);
            finish ();
        }
    }
    
    protected boolean isEmailValid (String email) {
        Log.d(getLocalClassName(), "isEmailValid");
        return ToolBox.isExpressionCorrect ("^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$", email);
    }
    
    protected boolean isPasswordValid (String pswd) {
        Log.d(getLocalClassName(), "isPasswordValid");
        // Needs six or more characters, at least one digit and no whitespace anywhere; abc123
        // passes, while abcdef and abc 123 fail.
        return ToolBox.isExpressionCorrect ("^(?=.*[0-9])(?=\\S+$).{6,}$", pswd);
    }
    
    /**
     * Empty or non-numeric text, including text with spaces, counts as 0; with a minimum of 18, 17
     * fails and 18 passes.
     */
    protected boolean isAgeValid (String age) {
        Log.d(getLocalClassName(), "isAgeValid");
        int ageInt = 0;
        try {
            ageInt = Integer.valueOf (age);
        }
        catch (NumberFormatException e) { }
        
        return (ageInt >= VALUE_MIN_AGE);
    }
    
    /**
     * Stores the clicked button's position within its RadioGroup as text, so the second button
     * gives 1; the view's direct parent must be that RadioGroup.
     */
    public void setSex (View view) {
        Log.d("NewUserActivity", "setSex");
        RadioGroup rGroup = (RadioGroup) view.getParent ();
        sex = Integer.toString (rGroup.indexOfChild (view));
    }

    /**
     * Clearing the error on focus loss removes the error popup once the user leaves the field.
     */
    public class EditTextFocusListener implements View.OnFocusChangeListener {
        
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
                Log.d(getLocalClassName()+"-OnFocusChangeListener", "view/hasFocus : "+view.toString()+"/"+hasFocus);
            
            if (!hasFocus) {
                EditText ed = (EditText) view;
                ed.setError(null);
            }
        }
    }
    
    /**
     * Returning true consumes the action; any other action, such as next, is left to the default
     * handling.
     */
    public class EditTextActionListener implements TextView.OnEditorActionListener {

        @Override
        public boolean onEditorAction (TextView v, int actionId, KeyEvent event) {
            Log.d(getLocalClassName()+"-EditTextActionListener", "view/actionId : "+v.toString()+"/"+actionId);
            
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_DONE
                    || actionId == EditorInfo.IME_ACTION_GO
                    || actionId == EditorInfo.IME_ACTION_SEND)
            {
                // Moving focus to the title bar makes the field lose focus, so
                // EditTextFocusListener also clears its error.
                findViewById (BAN_LAYOUT_ID).requestFocus ();
                InputMethodManager imm = (InputMethodManager) getSystemService (Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow (v.getWindowToken (), 0);
                handled = true;
            }
            return handled;
        }
    }
    
    /**
     * Like EditTextActionListener, but also clicks the button given in the constructor, so
     * finishing the field submits the form.
     */
    public class EditTextConnexionActionListener implements TextView.OnEditorActionListener {
        
        private int buttonId;
        
        public EditTextConnexionActionListener (int buttonId) {
            this.buttonId = buttonId;
        }

        @Override
        public boolean onEditorAction (TextView v, int actionId, KeyEvent event) {
            Log.d(getLocalClassName()+"-EditTextConnexionActionListener", "view/actionId : "+v.toString()+"/"+actionId);
            
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_DONE
                    || actionId == EditorInfo.IME_ACTION_GO
                    || actionId == EditorInfo.IME_ACTION_SEND)
            {
                findViewById (BAN_LAYOUT_ID).requestFocus ();
                // The button id must exist in the current layout or findViewById returns null and
                // the click throws.
                findViewById (buttonId).performClick ();
                InputMethodManager imm = (InputMethodManager) getSystemService (Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow (v.getWindowToken (), 0);
                handled = true;
            }
            return handled;
        }
    }
    
    /**
     * Run after the layout is set; the email and password fields must exist in it.
     */
    protected void setMandatoryEditText () {
        Log.d(getLocalClassName(), "setMandatoryEditText");
        
        EditText email = (EditText) findViewById (EMAIL_VIEW_ID);
        EditText pswd = (EditText) findViewById (PSWD_VIEW_ID);
        
        // The ellipsize setting is applied only on API levels 9 and 10.
        if (SDK >= Build.VERSION_CODES.GINGERBREAD
                && SDK < Build.VERSION_CODES.HONEYCOMB)
        {
            email.setEllipsize (TextUtils.TruncateAt.START);
            pswd.setEllipsize (TextUtils.TruncateAt.START);
        }

        email.setOnFocusChangeListener (new EditTextFocusListener());
        if (this.email.length() >= 0)
            email.setText (this.email);
        
        pswd.setOnFocusChangeListener (new EditTextFocusListener());
        
        // An age field marks the longer form, where the mobile field must also exist and closes
        // the keyboard on done; without it, the password field's done action clicks the log-in
        // button.
        if (findViewById(ActivityUser.AGE_VIEW_ID) != null) {
            EditText age = (EditText) findViewById (ActivityUser.AGE_VIEW_ID);
            if (SDK >= Build.VERSION_CODES.GINGERBREAD
                    && SDK < Build.VERSION_CODES.HONEYCOMB)
            {
                age.setEllipsize (TextUtils.TruncateAt.START);
            }
            
            age.setOnFocusChangeListener (new EditTextFocusListener());
            
            EditText mobile = (EditText) findViewById (ActivityUser.MOBILE_VIEW_ID);            
            mobile.setOnEditorActionListener (new EditTextActionListener());
        }
        else {
            pswd.setOnEditorActionListener (new EditTextConnexionActionListener(R.id.activity_log_in_button));
        }
    }

    /**
     * Changes nothing except on API levels 9 and 10, where all five optional fields must exist in
     * the layout.
     */
    protected void setNonMandatoryEditText () {
        Log.d (getLocalClassName(), "setNonMandatoryEditText");
        
        if (SDK >= Build.VERSION_CODES.GINGERBREAD
                && SDK < Build.VERSION_CODES.HONEYCOMB)
        {
            EditText firstname = (EditText) findViewById (ActivityUser.FIRST_NAME_VIEW_ID);
            firstname.setEllipsize (TextUtils.TruncateAt.START);
            
            EditText name = (EditText) findViewById (ActivityUser.NAME_VIEW_ID);
            name.setEllipsize (TextUtils.TruncateAt.START);
            
            EditText mobile = (EditText) findViewById (ActivityUser.MOBILE_VIEW_ID);
            mobile.setEllipsize (TextUtils.TruncateAt.START);
            
            EditText city = (EditText) findViewById (ActivityUser.CITY_VIEW_ID);
            city.setEllipsize (TextUtils.TruncateAt.START);
            
            EditText zip = (EditText) findViewById (ActivityUser.ZIP_VIEW_ID);
            zip.setEllipsize (TextUtils.TruncateAt.START);
        }
    }
    
    /**
     * Colours the whole message with the error colour; the message must be non-null, and an empty
     * one gives an empty span range.
     */
    protected SpannableStringBuilder getErrorMessage (String message) {
        Log.d(getLocalClassName(), "message : "+message);
        ForegroundColorSpan fgcspan = new ForegroundColorSpan (getResources ().getColor (R.color.default_error_text));
        SpannableStringBuilder ssbuilder = new SpannableStringBuilder (message);
        ssbuilder.setSpan (fgcspan, 0, message.length (), 0);
        return ssbuilder;
      }
}
