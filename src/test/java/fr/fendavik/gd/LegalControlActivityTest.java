/*
 * Reaches LegalControlActivity in discovery mode from the log-in screen, with no token stored. The
 * screen opens with the discovery-mode dialog and a terms text linking to the terms page. Going on
 * needs both the adult answer and the ticked terms box, otherwise a toast refuses, and the minor
 * answer shows the age dialog.
 */
package fr.fendavik.gd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.CheckBox;
import android.widget.TextView;

import fr.fendavik.gd.tools.Messages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LegalControlActivityTest extends AppTestBase {

    /** Discovery mode, as chosen on the log-in screen that the shops row opens. */
    private LegalControlActivity openDiscovery() {
        installed(null, null);
        LogActivity log = fromMain(R.string.activity_main_localize_title, LogActivity.class);
        click(log, R.string.activity_log_trial_button);
        return next(LegalControlActivity.class);
    }

    @Test
    public void adultWhoAcceptsTheTermsGoesOnInDiscoveryMode() {
        LegalControlActivity legal = openDiscovery();
        assertEquals(Messages.INFORMATION_TRIAL_MODE_START.toString(), dialogMessage());
        Spanned cgu = (Spanned) ((TextView) legal.findViewById(R.id.useredittext_cgu_text)).getText();
        assertEquals(Messages.HTTP_CGU.toString(), cgu.getSpans(0, cgu.length(), URLSpan.class)[0].getURL());
        click(legal, R.string.activity_legalcontrol_button_text);
        // Tapping on with neither the age answered nor the terms ticked is refused with this
        // toast.
        assertEquals(Messages.LOG_NOT_VALID_LEGAL_CONTROL.toString(), toast());

        click(legal, R.string.activity_legalcontrol_yes);
        ((CheckBox) legal.findViewById(R.id.useredittext_cgu_box)).setChecked(true);
        click(legal, R.string.activity_legalcontrol_button_text);

        Intent shops = nextIntent(StoreSelectionActivity.class);
        // The shops screen is told through the trial extra that it runs in discovery mode.
        assertTrue(shops.getBooleanExtra("trial", false));
    }

    @Test
    public void minorGetsTheAgeError() {
        LegalControlActivity legal = openDiscovery();
        click(legal, R.string.activity_legalcontrol_no);
        assertEquals(Messages.CONTROL_AGE.toString(), dialogMessage());
    }
}
