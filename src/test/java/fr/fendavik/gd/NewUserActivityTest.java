/*
 * Drives the account-creation form that the log-in screen's new-account button opens, against the
 * test backend. openForm fills the mail, password, age and terms box; each test then submits. It
 * checks either the request the backend recorded and the token stored afterwards, or the field
 * error and toast that stop the form before anything is sent.
 */
package fr.fendavik.gd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;

import fr.fendavik.gd.tools.Messages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NewUserActivityTest extends AppTestBase {

    /** The form as the log-in screen's new-account button opens it, on the way to the account. */
    private NewUserActivity openForm(String mail, String age, boolean cgu) {
        // With no token stored, the account row of the main menu opens LogActivity rather than the
        // account.
        installed(null, null);
        LogActivity log = fromMain(R.string.activity_main_account_title, LogActivity.class);
        click(log, R.string.activity_log_new_user_button);
        NewUserActivity form = next(NewUserActivity.class);
        type(form, R.id.useredittext_email, mail);
        type(form, R.id.useredittext_pswd, "abc123");
        type(form, R.id.useredittext_age, age);
        ((CheckBox) form.findViewById(R.id.useredittext_cgu_box)).setChecked(cgu);
        return form;
    }

    @Test
    public void createsTheAccountThenOpensTheSavedScreen() {
        NewUserActivity form = openForm("new@example.com", "30", true);
        click(form, R.string.useredittext_sex_button_woman);
        click(form, R.string.activity_newuser_new_user_button);

        // The answer comes back off the main thread, so waitFor keeps running the main looper
        // until the dialog shows the new-user message.
        waitFor(() -> dialogMessage().equals(Messages.INFORMATION_NEW_USER.toString()));
        // The backend records each request's fields; type "5" is what this form's submit sends,
        // and sex "1" follows from the woman button tapped above.
        assertEquals("5", lastRequest().get("type"));
        assertEquals("1", lastRequest().get("sex"));
        assertNotNull(app.getSharedPreferences("userPrefs", 0).getString("token", null));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        nextIntent(AccountActivity.class);
    }

    @Test
    public void minorsAndUncheckedTermsAreRefused() {
        // The count is taken once the form is open, so the final check proves that neither refusal
        // sent a request; age 16 is caught as an error on the age field.
        NewUserActivity form = openForm("minor@example.com", "16", true);
        int before = requestCount();
        click(form, R.string.activity_newuser_new_user_button);
        assertEquals(Messages.LOG_NOT_VALID_AGE.toString(),
                ((EditText) form.findViewById(R.id.useredittext_age)).getError().toString());

        // Age 18 passes the age check, so the refusal that follows comes from the unchecked terms
        // alone, shown as a toast rather than as a field error.
        type(form, R.id.useredittext_age, "18");
        ((CheckBox) form.findViewById(R.id.useredittext_cgu_box)).setChecked(false);
        click(form, R.string.activity_newuser_new_user_button);
        assertEquals(Messages.LOG_NOT_VALID_CGU.toString(), toast());
        assertEquals(before, requestCount());
    }

    @Test
    public void aMailWithAnAccountIsRefused() throws Exception {
        // The account is first created straight through ServerUI, so the form's request for the
        // same mail gets the creation-failed answer.
        createAccount("taken@example.com", "abc123");
        NewUserActivity form = openForm("taken@example.com", "30", true);
        click(form, R.string.activity_newuser_new_user_button);

        waitFor(() -> dialogMessage().equals(Messages.REQUEST_ANSWER_USER_CREATION_FAILED.toString()));
    }
}
