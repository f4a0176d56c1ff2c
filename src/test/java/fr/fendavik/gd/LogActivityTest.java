/*
 * Exercises the log-in screen that the account row opens when no token is stored. A good log-in
 * sends a type 6 request, stores the token and mail in userPrefs and asks for AccountActivity.
 * Malformed fields are flagged on the fields themselves and send nothing, a wrong password shows a
 * dialog and stores no token, and the reset link sends type 20 and confirms with the mail.
 */
package fr.fendavik.gd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.widget.EditText;

import fr.fendavik.gd.tools.Messages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LogActivityTest extends AppTestBase {

    /** The log-in screen as MainActivity's account row opens it without a token. */
    private LogActivity openLogIn() {
        installed(null, null);
        return fromMain(R.string.activity_main_account_title, LogActivity.class);
    }

    /**
     * Fills both fields and taps the connexion button without waiting, so each caller waits for
     * the outcome it expects.
     */
    private LogActivity logIn(String mail, String pswd) {
        LogActivity log = openLogIn();
        type(log, R.id.useredittext_email, mail);
        type(log, R.id.useredittext_pswd, pswd);
        click(log, R.string.activity_log_connexion_button);
        return log;
    }

    @Test
    public void logInStoresTokenAndMailThenOpensTheSavedScreen() throws Exception {
        createAccount("login@example.com", "abc123");
        logIn("login@example.com", "abc123");

        // The screen asked for afterwards is AccountActivity, the one behind the account row that
        // opened the log-in screen.
        nextIntent(AccountActivity.class);
        assertEquals("6", lastRequest().get("type"));
        SharedPreferences prefs = app.getSharedPreferences("userPrefs", 0);
        assertNotNull(prefs.getString("token", null));
        assertEquals("login@example.com", prefs.getString("mail", null));
    }

    @Test
    public void malformedMailAndPasswordAreMarkedAndNotSent() {
        // The count taken before shows that the form check runs before any request: it is
        // unchanged after the tap.
        int before = requestCount();
        LogActivity log = logIn("not-a-mail", "abcdef");

        assertEquals(Messages.LOG_NOT_VALID_EMAIL.toString(),
                ((EditText) log.findViewById(R.id.useredittext_email)).getError().toString());
        assertEquals(Messages.LOG_NOT_VALID_PSWD.toString(),
                ((EditText) log.findViewById(R.id.useredittext_pswd)).getError().toString());
        assertEquals(before, requestCount());
    }

    @Test
    public void wrongPasswordSaysTheConnexionFailed() throws Exception {
        createAccount("wrong@example.com", "abc123");
        logIn("wrong@example.com", "xyz789");

        waitFor(() -> dialogMessage().equals(Messages.REQUEST_ANSWER_CONNEXION_FAILED.toString()));
        // A failed log-in leaves userPrefs without a token, as installed(null, null) set it.
        assertNull(app.getSharedPreferences("userPrefs", 0).getString("token", null));
    }

    @Test
    public void resetPasswordConfirmsWithTheMail() throws Exception {
        createAccount("forgot@example.com", "abc123");
        LogActivity log = openLogIn();
        click(log, R.string.reset_pswd_text);
        // The reset dialog holds its own mail field, with the same id as the log-in form's, and
        // its button is looked for in the dialog's own window.
        AlertDialog resetDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) resetDialog.findViewById(R.id.useredittext_email)).setText("forgot@example.com");
        click(resetDialog.getWindow().getDecorView(), log.getString(R.string.extradialog_reset_pswd_button));

        waitFor(() -> dialogMessage().contains("forgot@example.com"));
        assertEquals("20", lastRequest().get("type"));
        // The confirmation dialog has replaced the reset dialog as the latest one and names the
        // mail the reset was asked for.
        assertTrue(dialogMessage().startsWith("Demande de réinitialisation"));
    }
}
