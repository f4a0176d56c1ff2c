/*
 * Drives the account menu reached from the main menu's account row, with a phone installed and
 * logged in through an account that openAccount first creates on the test backend. Each test taps
 * menu rows through open, follows the activity the app asks for, then checks the form contents,
 * the last request the backend recorded, or the toast or dialog shown. The favourites row and the
 * social page row only show the not-available dialog.
 */
package fr.fendavik.gd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

import fr.fendavik.gd.tools.Messages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The account menu and the two screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class AccountActivityTest extends AppTestBase {

    /**
     * Every account made here has the password abc123, which the password tests rely on; a token
     * is stored so the account row opens AccountActivity rather than the log-in screen.
     */
    private AccountActivity openAccount(String mail) throws Exception {
        installed(createAccount(mail, "abc123"), mail);
        return fromMain(R.string.activity_main_account_title, AccountActivity.class);
    }

    /**
     * Rows are matched by their shown title, so the string id given must be the one the menu's
     * adapter displays.
     */
    private void open(AccountActivity account, int titleId) {
        clickRow(account, R.id.activity_account_listview, account.getString(titleId));
    }

    @Test
    public void menuOpensItsScreensOrSaysNotAvailable() throws Exception {
        AccountActivity account = openAccount("menu@example.com");
        open(account, R.string.activity_account_modify_title);
        nextIntent(UserAccountActivity.class);
        open(account, R.string.activity_account_pswd_title);
        nextIntent(UserPswdActivity.class);
        open(account, R.string.activity_account_favorite_title);
        assertEquals(Messages.INFORMATION_NOT_AVAILABLE.toString(), dialogMessage());
        // Clears the recorded dialogs so that dialogMessage reads the dialog of the next row and
        // not the one still latest from the favourites row.
        ShadowDialog.reset();
        open(account, R.string.activity_account_facebook_title);
        assertEquals(Messages.INFORMATION_NOT_AVAILABLE.toString(), dialogMessage());
    }

    @Test
    public void infosFillTheFormAndAreUpdated() throws Exception {
        open(openAccount("infos@example.com"), R.string.activity_account_modify_title);
        UserAccountActivity form = next(UserAccountActivity.class);
        // The form is filled only once the account's infos come back, so the wait is on the mail
        // field becoming non-empty before any field is read.
        waitFor(() -> ((EditText) form.findViewById(R.id.useredittext_email)).getText().length() > 0);

        // The expected values are those createAccount sent to the backend, shown again after the
        // app's request for the account's infos.
        assertEquals("infos@example.com", ((EditText) form.findViewById(R.id.useredittext_email)).getText().toString());
        assertEquals("Dupont", ((EditText) form.findViewById(R.id.useredittext_name)).getText().toString());
        RadioGroup sex = form.findViewById(R.id.useredittext_sex_radiogroup);
        assertEquals(sex.getChildAt(0).getId(), sex.getCheckedRadioButtonId());
        assertTrue(((CheckBox) form.findViewById(R.id.useredittext_mails_box)).isChecked());
        assertFalse(((CheckBox) form.findViewById(R.id.useredittext_advertising_box)).isChecked());
        // On this form the terms box cannot be tapped and the mail field cannot take focus, so
        // neither can be changed by the user.
        assertFalse(form.findViewById(R.id.useredittext_cgu_box).isClickable());
        assertFalse(form.findViewById(R.id.useredittext_email).isFocusable());

        type(form, R.id.useredittext_city, "Beaune");
        click(form, R.string.activity_useraccount_update_button);
        // The toast is polled because the update's answer arrives asynchronously; only then is the
        // recorded request checked as type 9 carrying the new city.
        waitFor(() -> Messages.REQUEST_ANSWER_ACCOUNT_UPDATED.toString().equals(toast()));
        assertEquals("9", lastRequest().get("type"));
        assertEquals("Beaune", lastRequest().get("city"));
    }

    @Test
    public void aStaleTokenLeadsToLogIn() throws Exception {
        // The account exists but the stored token is a made-up one, so the backend answers the
        // infos request with the bad-token message.
        createAccount("stale@example.com", "abc123");
        installed("stale-token", "stale@example.com");
        open(fromMain(R.string.activity_main_account_title, AccountActivity.class), R.string.activity_account_modify_title);
        next(UserAccountActivity.class);

        waitFor(() -> dialogMessage().equals(Messages.REQUEST_ANSWER_BAD_TOKEN.toString()));
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the dialog leads to LogActivity, which carries the screen to return to as a
        // parcelable extra named intent, here UserAccountActivity.
        Intent log = nextIntent(LogActivity.class);
        assertEquals(UserAccountActivity.class.getName(),
                ((Intent) log.getParcelableExtra("intent")).getComponent().getClassName());
    }

    @Test
    public void passwordChangeStoresTheNewToken() throws Exception {
        AccountActivity account = openAccount("pswd@example.com");
        // The token is read before the change so it can be compared after: a successful password
        // change must leave a different token stored in userPrefs.
        String oldToken = app.getSharedPreferences("userPrefs", 0).getString("token", null);
        open(account, R.string.activity_account_pswd_title);
        UserPswdActivity form = next(UserPswdActivity.class);
        type(form, R.id.useredittext_oldpswd, "abc123");
        type(form, R.id.useredittext_newpswd, "def456");
        click(form, R.string.activity_userpswd_update_button);

        waitFor(() -> Messages.REQUEST_ANSWER_ACCOUNT_UPDATED.toString().equals(toast()));
        // The password change goes out as type 10, after the same updated toast as the infos form.
        assertEquals("10", lastRequest().get("type"));
        String newToken = app.getSharedPreferences("userPrefs", 0).getString("token", null);
        assertFalse(oldToken.equals(newToken));
    }

    @Test
    public void aWrongOldPasswordIsSaid() throws Exception {
        // A wrong old password is reported in a dialog rather than a toast, and it is waited for
        // because the answer comes back asynchronously.
        open(openAccount("oldpswd@example.com"), R.string.activity_account_pswd_title);
        UserPswdActivity form = next(UserPswdActivity.class);
        type(form, R.id.useredittext_oldpswd, "zzz999");
        type(form, R.id.useredittext_newpswd, "def456");
        click(form, R.string.activity_userpswd_update_button);

        waitFor(() -> dialogMessage().equals(Messages.REQUEST_ANSWER_WRONG_PSWD.toString()));
    }
}
