/*
 * Opens the shops map from the main menu's localize row once a Play services package is installed,
 * which makes that row lead to GoogleMapsActivity. A GPS fix triggers a type 30 request whose
 * shops become markers after the user's own marker. Tapping a shop's info window sets that shop in
 * the Finder and asks for OccasionSelectionActivity, while the user's own marker does nothing. The
 * update button searches around the camera, and localize waits for a new fix before searching
 * again.
 */
package fr.fendavik.gd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import fr.fendavik.gd.tools.Messages;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Shops near me on the map, when Play services are installed. */
@RunWith(RobolectricTestRunner.class)
public class GoogleMapsActivityTest extends AppTestBase {

    /**
     * Kept so the tests can reach the activity's strings and buttons after openMap has returned
     * only the map.
     */
    private GoogleMapsActivity maps;

    private GoogleMap openMap(String mail) throws Exception {
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(playServices);
        installed(createAccount(mail, "abc123"), mail);
        gps(true);
        maps = fromMain(R.string.activity_main_localize_title, GoogleMapsActivity.class);
        return ((SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.activity_googlemaps_map)).getMap();
    }

    @Test
    public void aFixPutsTheShopsOnTheMapAndAnInfoWindowPicksOne() throws Exception {
        GoogleMap map = openMap("map@example.com");
        fix(47.3225, 5.0420);
        // Six markers: the user's position first, then five shops found around this fix.
        waitFor(() -> map.getMarkers().size() == 6);

        assertEquals("30", lastRequest().get("type"));
        List<Marker> markers = map.getMarkers();
        assertEquals(maps.getString(R.string.user_location_text), markers.get(0).getOptions().getTitle());
        assertEquals("Cave du Centre Dijon", markers.get(1).getOptions().getTitle());
        assertEquals(R.drawable.ic_marker_1, markers.get(1).getOptions().getIcon().resourceId);
        assertEquals(R.drawable.ic_marker_26, markers.get(3).getOptions().getIcon().resourceId);

        map.clickInfoWindow(markers.get(0));
        assertNull(shadowOf(app).peekNextStartedActivity());
        map.clickInfoWindow(markers.get(3));
        nextIntent(OccasionSelectionActivity.class);
        // Marker 3 is the third shop, and picking it stores store 4 in the Finder.
        assertEquals(4, finder().getStoreId());
    }

    @Test
    public void updateHereSearchesAroundTheCameraAndRelaunchLocalisesAgain() throws Exception {
        GoogleMap map = openMap("here@example.com");
        fix(47.3225, 5.0420);
        waitFor(() -> map.getMarkers().size() == 6);

        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(47.3130, 5.1060), 12));
        click(maps, R.string.activity_googlemaps_update);
        // Around the camera's centre five shops are found; the request's lat is the camera's, sent
        // as 47.313 without the trailing zero of 47.3130.
        waitFor(() -> map.getMarkers().size() == 5);
        assertEquals("47.313", lastRequest().get("lat"));

        click(maps, R.string.activity_googlemaps_localize);
        assertEquals(Messages.PROGRESS_DIALOG_LOCALISATION_START.toString(), dialogMessage());
        // The request count is taken before the fix so the wait knows a new search was sent,
        // rather than matching the earlier six markers.
        int before = requestCount();
        fix(47.2925, 5.0055);
        waitFor(() -> requestCount() > before && map.getMarkers().size() == 6);
        assertEquals("47.2925", lastRequest().get("lat"));
    }
}
