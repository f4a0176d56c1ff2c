package fr.fendavik.gd;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WineActivityTest extends AppTestBase {

    private static String text(WineActivity wine, int id) {
        return ((TextView) wine.findViewById(id)).getText().toString();
    }

    @Test
    public void theChosenWineIsSentAndShownWithItsZoom() throws Exception {
        WineSelectionActivity wines = winesForGift("detail@example.com");
        shadowOf((ListView) wines.findViewById(R.id.activity_wineselection_listview)).performItemClick(1);
        WineActivity wine = next(WineActivity.class);
        waitFor(() -> text(wine, R.id.view_wine_name).length() > 0);

        assertEquals("11", lastRequest().get("type"));
        assertEquals("102", lastRequest().get("wine"));
        assertEquals("Crémant, Caves de Bailly", text(wine, R.id.view_wine_name));
        assertEquals("Crémant de Bourgogne brut", text(wine, R.id.view_wine_infos));
        assertEquals("Vin blanc effervescent", text(wine, R.id.view_wine_type));
        assertEquals("75 cl", text(wine, R.id.view_wine_capacity));
        assertEquals("9.90", text(wine, R.id.view_wine_price));
        assertEquals("Informations : Méthode traditionnelle, Médaille d'or", text(wine, R.id.view_wine_extra));
        assertEquals(View.VISIBLE, wine.findViewById(R.id.view_wine_bio_icon).getVisibility());

        wine.findViewById(R.id.view_wine_img).performClick();
        assertEquals(View.VISIBLE, wine.findViewById(R.id.view_wine_layout_zoom).getVisibility());
        wine.findViewById(R.id.view_wine_img_zoom).performClick();
        assertEquals(View.GONE, wine.findViewById(R.id.view_wine_layout_zoom).getVisibility());
    }
}
