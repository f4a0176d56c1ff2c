package fr.fendavik.gd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import fr.fendavik.gd.tools.Messages;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The wines that suit the occasion, and their filters. */
@RunWith(RobolectricTestRunner.class)
public class WineSelectionActivityTest extends AppTestBase {

    private static ListView list(WineSelectionActivity wines) {
        return wines.findViewById(R.id.activity_wineselection_listview);
    }

    private static String title(ListView list, int row) {
        View view = list.getAdapter().getView(row, null, list);
        return ((TextView) view.findViewById(R.id.view_adapterbaseitem_title)).getText() + " / "
                + ((TextView) view.findViewById(R.id.view_adapterbaseitem_subtitle)).getText();
    }

    private static int background(WineSelectionActivity wines, int buttonId) {
        return shadowOf(wines.findViewById(buttonId).getBackground()).getCreatedFromResId();
    }

    @Test
    public void theWinesOfTheShopForTheOccasionAreListedAndOneOpens() throws Exception {
        WineSelectionActivity wines = winesForGift("wines@example.com");
        Map<String, String> request = lastRequest();
        assertEquals("4", request.get("type"));
        assertEquals("1", request.get("list"));
        assertEquals("1", request.get("store"));
        assertEquals(finder().getOccasionInfos(), request.get("dict"));

        ListView list = list(wines);
        assertEquals(3, list.getCount());
        assertEquals("Pinot Noir, Maison Rameau / Bourgogne", title(list, 0));
        View row = list.getAdapter().getView(1, null, list);
        assertNotNull(((ImageView) row.findViewById(R.id.view_adapterbaseitem_icon)).getDrawable());

        shadowOf(list).performItemClick(1);
        nextIntent(WineActivity.class);
        assertEquals(102, finder().getSelectedWineId());
    }

    @Test
    public void noWineForTheOccasionSaysSo() throws Exception {
        OccasionDefinitionActivity food = chooseOccasion(pickShop("nowine@example.com", 1), R.string.occasion_food_title);
        click(food, R.string.food_type_simple);
        click(food, R.string.food_when_cheese);
        answer(food, R.string.food_choice_camembert);
        next(AdActivity.class);
        next(WineSelectionActivity.class);
        waitFor(() -> dialogMessage().equals(Messages.REQUEST_ANSWER_NO_WINE_AVAILALBE.toString()));
    }

    @Test
    public void aPriceFilterNarrowsTheListUntilReset() throws Exception {
        WineSelectionActivity wines = winesForGift("filter@example.com");
        assertEquals(R.drawable.bg_radiobutton, background(wines, R.id.activity_wineselection_button_price));
        click(wines, R.string.activity_wineselection_button_price);
        AlertDialog prices = (AlertDialog) ShadowDialog.getLatestDialog();
        click(prices.getWindow().getDecorView(), wines.getString(R.string.extradialog_price_10_20));

        waitFor(() -> "10_20".equals(lastRequest().get("price")) && list(wines).getCount() == 1);
        assertEquals("Pinot Noir, Maison Rameau / Bourgogne", title(list(wines), 0));
        assertEquals(R.drawable.bg_filter, background(wines, R.id.activity_wineselection_button_price));

        click(wines, R.string.activity_wineselection_button_price);
        prices.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        waitFor(() -> !lastRequest().containsKey("price") && list(wines).getCount() == 3);
        assertEquals(R.drawable.bg_radiobutton, background(wines, R.id.activity_wineselection_button_price));
    }

    @Test
    public void inDiscoveryModeFiltersShowTheNotice() {
        StoreSelectionActivity shops = discoveryShops();
        fix(47.3225, 5.0420);
        waitFor(() -> ((ListView) shops.findViewById(R.id.activity_stores_listview)).getAdapter() != null);
        shadowOf((ListView) shops.findViewById(R.id.activity_stores_listview)).performItemClick(1);
        answer(chooseOccasion(next(OccasionSelectionActivity.class), R.string.occasion_gift_title), GIFT);
        next(AdActivity.class);
        WineSelectionActivity wines = next(WineSelectionActivity.class);
        waitFor(() -> list(wines).getAdapter() != null);

        assertEquals("", lastRequest().get("token"));
        click(wines, R.string.activity_wineselection_button_color);
        assertEquals(Messages.INFORMATION_TRIAL_MODE_NO_ACCESS.toString(), dialogMessage());
        assertFalse(lastRequest().containsKey("color"));
    }
}
