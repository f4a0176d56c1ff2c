/*
 * Checks StoreSelectionActivity's list mode. A GPS fix sends the coordinates and token to the
 * backend, whose answer fills the list; a rough fix still lists from the last position and stops
 * GPS; no provider gives the impossible-localisation dialog. A stale token leads to log-in, and
 * discovery mode sends an empty token. fix feeds Robolectric's LocationManager and runs the main
 * looper, while waitFor covers the request made off the main thread.
 */
package fr.fendavik.gd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import fr.fendavik.gd.tools.Messages;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Shops near me as a list, when Play services are absent. */
@RunWith(RobolectricTestRunner.class)
public class StoreSelectionActivityTest extends AppTestBase {

    private StoreSelectionActivity openShops(String token) {
        // Turning GPS on makes the screen wait for a fix instead of failing at once.
        installed(token, "shops@example.com");
        gps(true);
        return fromMain(R.string.activity_main_localize_title, StoreSelectionActivity.class);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void aFixListsTheShopsNearestFirstAndOneIsPicked() throws Exception {
        StoreSelectionActivity shops = openShops(createAccount("shops@example.com", "abc123"));
        // Before any fix arrives, a progress dialog shows the localisation start message.
        assertEquals(Messages.PROGRESS_DIALOG_LOCALISATION_START.toString(), dialogMessage());
        fix(47.3225, 5.0420);
        ListView list = shops.findViewById(R.id.activity_stores_listview);
        waitFor(() -> list.getAdapter() != null);

        Map<String, String> request = lastRequest();
        assertEquals("3", request.get("type"));
        // Coordinates are sent as text: 5.0420 arrives as "5.042", since a double's string form
        // drops the trailing zero.
        assertEquals("47.3225", request.get("lat"));
        assertEquals("5.042", request.get("lng"));
        assertEquals(5, list.getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Cave du Centre Dijon 21000", text(first, R.id.view_adapterbaseitem_title));
        // With the fix in the centre of Dijon, the first row is the nearest shop, 67 metres away,
        // and the fifth is the one in Quetigny.
        assertEquals("Distance : 67 mètres", text(first, R.id.view_adapterbaseitem_subtitle));
        assertEquals("Marché aux Vins Quetigny 21800", text(list.getAdapter().getView(4, null, list), R.id.view_adapterbaseitem_title));

        // Picking the second row stores that shop's id, 2, in the Finder and opens the occasions.
        shadowOf(list).performItemClick(1);
        nextIntent(OccasionSelectionActivity.class);
        assertEquals(2, finder().getStoreId());
    }

    @Test
    public void withoutAPreciseFixTheLastPositionListsTheShopsAndTheGpsStops() throws Exception {
        StoreSelectionActivity shops = openShops(createAccount("rough@example.com", "abc123"));
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // An accuracy of 500 m, against the 10 m of the usual fix, is not precise enough, so the
        // screen uses the last position, says so in a toast and removes its GPS listener.
        fix(47.3225, 5.0420, 500);

        ListView list = shops.findViewById(R.id.activity_stores_listview);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(5, list.getCount());
        assertEquals(Messages.EXCEPTION_LOCALISATION_USE_LAST.toString(), toast());
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void withEveryProviderOffLocalisationIsImpossible() {
        // GPS is left off by resetApp and nothing here turns a provider on, so no location can be
        // asked for.
        installed("token", "shops@example.com");
        fromMain(R.string.activity_main_localize_title, StoreSelectionActivity.class);
        assertEquals(Messages.EXCEPTION_LOCALISATION_IMPOSSIBLE.toString(), dialogMessage());
    }

    @Test
    public void aStaleTokenLeadsToLogIn() {
        // "stale-token" matches no account, so the backend answers that the token is bad;
        // confirming the dialog opens log-in, carrying this screen as the one to return to.
        openShops("stale-token");
        fix(47.3225, 5.0420);
        waitFor(() -> dialogMessage().equals(Messages.REQUEST_ANSWER_BAD_TOKEN.toString()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent log = nextIntent(LogActivity.class);
        assertEquals(StoreSelectionActivity.class.getName(),
                ((Intent) log.getParcelableExtra("intent")).getComponent().getClassName());
    }

    @Test
    public void discoveryModeSendsAnEmptyTokenAndStillLists() {
        // discoveryShops reaches the shops through log-in's discovery button, with no token
        // stored.
        StoreSelectionActivity shops = discoveryShops();
        fix(47.3225, 5.0420);

        ListView list = shops.findViewById(R.id.activity_stores_listview);
        waitFor(() -> list.getAdapter() != null);
        // Discovery mode sends the token field empty rather than leaving it out, and the backend
        // still answers with the five shops.
        assertEquals("", lastRequest().get("token"));
        assertEquals(5, list.getCount());
    }
}
