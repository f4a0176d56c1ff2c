/*
 * Checks the main menu's routing under Robolectric: which screen each row opens depending on
 * whether a token is stored, the GPS notice shown at start, and the two ActivityBase static flags
 * that close screens. Each test first sets the stored preferences with installed, then starts the
 * menu and reads the intent the app asked for. The closing tests instead drive ActivityControllers
 * by hand through pause, stop, restart and resume, as Android does when one screen covers another,
 * and check which screens are finishing.
 */
package fr.fendavik.gd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import fr.fendavik.gd.tools.Messages;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {

    @Test
    public void withoutTokenRowsOpenLogInCarryingTheirScreen() {
        // With no token stored, the shops and account rows both go through LogActivity, which
        // carries the screen to open afterwards as a Parcelable extra named "intent".
        installed(null, null);
        MainActivity main = start(MainActivity.class);
        assertEquals(3, ((ListView) main.findViewById(R.id.activity_main_listview)).getCount());

        clickRow(main, R.id.activity_main_listview, main.getString(R.string.activity_main_localize_title));
        Intent log = nextIntent(LogActivity.class);
        assertEquals(StoreSelectionActivity.class.getName(),
                ((Intent) log.getParcelableExtra("intent")).getComponent().getClassName());

        clickRow(main, R.id.activity_main_listview, main.getString(R.string.activity_main_account_title));
        log = nextIntent(LogActivity.class);
        assertEquals(AccountActivity.class.getName(),
                ((Intent) log.getParcelableExtra("intent")).getComponent().getClassName());
        // Passing true as the default means this assertion also fails if the account row leaves
        // out the "trialButton" extra, so the discovery button is really turned off.
        assertFalse(log.getBooleanExtra("trialButton", true));

        clickRow(main, R.id.activity_main_listview, main.getString(R.string.activity_main_infos_title));
        nextIntent(HelpActivity.class);
    }

    @Test
    public void withTokenAccountRowOpensTheAccount() {
        installed("token", "a@example.com");
        MainActivity main = start(MainActivity.class);
        clickRow(main, R.id.activity_main_listview, main.getString(R.string.activity_main_account_title));
        nextIntent(AccountActivity.class);
    }

    @Test
    public void gpsWithoutNetworkLocationShowsTheNotice() {
        installed(null, null);
        // resetApp turns GPS off for every test; turning it on here, with no network provider
        // enabled, is what makes the menu show the location notice as soon as it starts.
        gps(true);
        start(MainActivity.class);
        assertEquals(Messages.INFORMATION_LOCATION_GPS.toString(), dialogMessage());
    }

    @Test
    public void anHourIdleClosesTheScreenAndMainSaysItRebooted() throws Exception {
        installed(null, null);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        clickRow(main.get(), R.id.activity_main_listview, main.get().getString(R.string.activity_main_infos_title));
        // Pausing and stopping main matches what Android does when Help covers it, so main can be
        // restarted and resumed at the end.
        main.pause().stop();
        ActivityController<HelpActivity> help = nextController(HelpActivity.class);

        help.pause();
        // PAUSED_TIME is set to 61 minutes ago, one minute past an hour, so the resume that
        // follows treats the screen as idle for too long.
        staticField("PAUSED_TIME").set(null, new Date().getTime() - 61 * 60 * 1000L);
        help.resume();
        assertTrue(help.get().isFinishing());

        // Main is resumed only after Help has finished, and it is main that shows the reboot
        // toast.
        main.restart().resume();
        assertEquals(Messages.INFORMATION_REBOOT.toString(), toast());
    }

    @Test
    public void goHomeClosesEveryScreenUpToMain() throws Exception {
        installed("token", "a@example.com");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        clickRow(main.get(), R.id.activity_main_listview, main.get().getString(R.string.activity_main_account_title));
        main.pause().stop();
        ActivityController<AccountActivity> account = nextController(AccountActivity.class);
        clickRow(account.get(), R.id.activity_account_listview, account.get().getString(R.string.activity_account_pswd_title));
        account.pause().stop();
        UserPswdActivity pswd = next(UserPswdActivity.class);

        // Tapping the view that shows the app's name finishes the password screen, then each
        // screen below finishes when resumed, until main, which stays open and has cleared
        // GO_HOME.
        click(pswd, R.string.app_name);
        assertTrue(pswd.isFinishing());
        account.restart().resume();
        assertTrue(account.get().isFinishing());
        main.restart().resume();
        assertFalse(main.get().isFinishing());
        assertFalse((Boolean) staticField("GO_HOME").get(null));
    }
}
