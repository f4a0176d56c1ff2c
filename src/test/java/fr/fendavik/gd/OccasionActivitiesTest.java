/*
 * Checks the occasion screens reached after pickShop: the list of occasions, and how taps on
 * OccasionDefinitionActivity fill the Finder held in ActivityBase.WINE_FINDER. The tests read the
 * Finder's count of kept answers and its joined answer string to see which answers stay. They read
 * the visibility of the sub-layouts to see which questions are shown. Validation is checked both
 * refused, with a toast, and accepted, when the ad screen is asked for.
 */
package fr.fendavik.gd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import fr.fendavik.gd.tools.Messages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Choosing and describing the occasion, after a shop is picked. */
@RunWith(RobolectricTestRunner.class)
public class OccasionActivitiesTest extends AppTestBase {

    /**
     * Returns View.VISIBLE or View.GONE for one sub-layout of the definition screen.
     */
    private static int visibility(OccasionDefinitionActivity definition, int id) {
        return definition.findViewById(id).getVisibility();
    }

    @Test
    public void fourOccasionsAndATapOpensItsView() throws Exception {
        OccasionSelectionActivity occasions = pickShop("occasion@example.com", 0);
        assertEquals(4, ((ListView) occasions.findViewById(R.id.activity_occasion_listview)).getCount());

        chooseOccasion(occasions, R.string.occasion_home_title);
        // The Finder keeps the layout id of the chosen occasion, here the home view.
        assertEquals(R.layout.view_home, finder().getSelectedOccasionView());
    }

    @Test
    public void giftAnswersAreKeptByGroupAndValidateNeedsThemAll() throws Exception {
        OccasionDefinitionActivity gift = chooseOccasion(pickShop("gift@example.com", 0), R.string.occasion_gift_title);
        // Two type answers in a row keep only the last, so four taps leave three kept answers
        // (type, sex, age), and validation is refused for the missing expertise group.
        answer(gift, R.string.gift_type_special, R.string.gift_type_usual, R.string.gift_sex_woman, R.string.gift_age_35);
        assertEquals(Messages.EXCEPTION_MISSING_FIELDS.toString(), toast());
        assertEquals(3, finder().getNbOfOccasionInfos());

        // With the fourth group answered, validation opens the ad screen, and the answer string
        // starts with the occasion name and a comma and holds each kept answer.
        answer(gift, R.string.gift_exp_expert);
        nextIntent(AdActivity.class);
        String dict = finder().getOccasionInfos();
        assertTrue(dict.startsWith("gift,"));
        for (String value : new String[] {"gift_type_usual", "gift_sex_woman", "gift_age_35", "gift_exp_expert"}) {
            assertTrue(dict.contains(value));
        }
    }

    @Test
    public void foodSubViewsFollowTheAnswersAndSwitchingClearsTheChoice() throws Exception {
        OccasionDefinitionActivity food = chooseOccasion(pickShop("food@example.com", 0), R.string.occasion_food_title);
        click(food, R.string.food_type_cooked);
        // Choosing a meal shows the meal questions and hides the starter choices.
        click(food, R.string.food_when_meal);
        assertEquals(View.VISIBLE, visibility(food, R.id.view_food_meal_layout));
        assertEquals(View.GONE, visibility(food, R.id.view_food_choice_first_layout));

        click(food, R.string.food_meal_sea);
        assertEquals(View.VISIBLE, visibility(food, R.id.view_food_choice_sea_layout));
        assertEquals(View.GONE, visibility(food, R.id.view_food_choice_meat_layout));
        click(food, R.string.food_choice_salmon);
        // The four taps above leave two kept answers.
        assertEquals(2, finder().getNbOfOccasionInfos());

        // Switching to a starter hides the meal questions and drops the answers made under them,
        // leaving one.
        click(food, R.string.food_when_first);
        assertEquals(View.GONE, visibility(food, R.id.view_food_meal_layout));
        assertEquals(View.VISIBLE, visibility(food, R.id.view_food_choice_first_layout));
        assertEquals(1, finder().getNbOfOccasionInfos());

        answer(food, R.string.food_choice_foiegras);
        nextIntent(AdActivity.class);
        // The first five characters must be exactly "food,", the occasion name then the comma.
        assertEquals("food,", finder().getOccasionInfos().substring(0, 5));
    }
}
