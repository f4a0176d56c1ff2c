/*
 * Follows the gift occasion from a picked shop to AdActivity: the first shop in the list has an
 * ad, shown until its close button is tapped, while the second shop goes straight on to the wines.
 */
package fr.fendavik.gd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdActivityTest extends AppTestBase {

    @Test
    public void aShopWithAnAdShowsItUntilClosed() throws Exception {
        answer(chooseOccasion(pickShop("ad@example.com", 0), R.string.occasion_gift_title), GIFT);
        AdActivity ad = next(AdActivity.class);
        View close = ad.findViewById(R.id.activity_ad_close);
        waitFor(() -> close.getVisibility() == View.VISIBLE);

        // The ad request, type 7, carries the shop's id, where row 0 gives store 1, and the
        // Finder's occasion infos as dict.
        assertEquals("7", lastRequest().get("type"));
        assertEquals("1", lastRequest().get("store"));
        assertEquals(finder().getOccasionInfos(), lastRequest().get("dict"));
        assertNotNull(((BitmapDrawable) ((ImageView) ad.findViewById(R.id.activity_ad_img)).getDrawable()).getBitmap());
        close.performClick();
        nextIntent(WineSelectionActivity.class);
    }

    @Test
    public void aShopWithoutAdGoesStraightToTheWines() throws Exception {
        // Row 1 gives store 2, and no close tap is needed before WineSelectionActivity is asked
        // for.
        answer(chooseOccasion(pickShop("noad@example.com", 1), R.string.occasion_gift_title), GIFT);
        next(AdActivity.class);
        nextIntent(WineSelectionActivity.class);
        assertEquals("2", lastRequest().get("store"));
    }
}
