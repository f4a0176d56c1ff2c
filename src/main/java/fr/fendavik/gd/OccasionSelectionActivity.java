/*
 * Shows a fixed list of four occasions and opens the definition screen for the one tapped.
 * onCreate builds the food sub-view table once; onStart rebuilds the occasion list on every start,
 * resets and refills WINE_FINDER's list, and takes the list adapter back from WINE_FINDER. A tap
 * clears the earlier selection in WINE_FINDER, selects the tapped row by position and opens
 * OccasionDefinitionActivity, which works on the occasion WINE_FINDER then holds. setSubViewDicts
 * has to run before setAdapter, since the food occasion is built with foodSubViewsDict.
 */
package fr.fendavik.gd;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import fr.fendavik.gd.model.ActivityBase;
import fr.fendavik.gd.model.AdapterBase;
import fr.fendavik.gd.object.Occasion;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Lists the four occasion types. Tapping one selects it in WINE_FINDER and opens
 * OccasionDefinitionActivity.
 */
public class OccasionSelectionActivity extends ActivityBase {

	// -------------------------- CONSTANT FIELDS ---------------------------
	// View ids to setActivity and setListView adapter
	// occasion
	private final int LAYOUT_VIEW_ID = R.layout.activity_occasionselection;
    private final int TITLE_ID = R.string.activity_occasion_title;
    private final int LISTVIEW_VIEW_ID = R.id.activity_occasion_listview;
	// gift
	private final int GIFT_TITLE_ID = R.string.occasion_gift_title;
	private final int GIFT_SUBTITLE_ID = R.string.occasion_gift_subtitle;
	private final int GIFT_ICON_ID = R.drawable.ic_gift;
	private final int GIFT_TAG_ID = R.string.gift_tag;
	private final int GIFT_VIEW_ID = R.layout.view_gift;
	// food
	private final int FOOD_TITLE_ID = R.string.occasion_food_title;
	private final int FOOD_SUBTITLE_ID = R.string.occasion_food_subtitle;
	private final int FOOD_ICON_ID = R.drawable.ic_food;
	private final int FOOD_TAG_ID = R.string.food_tag;
	private final int FOOD_WHEN_TAG_ID = R.string.food_when_tag;
	private final int FOOD_MEAL_TAG_ID = R.string.food_meal_tag;
	private final int FOOD_VIEW_ID = R.layout.view_food;
	private final int FOOD_WHEN_FIRST_VIEW_ID = R.id.view_food_choice_first_layout;
	private final int FOOD_WHEN_MEAL_VIEW_ID = R.id.view_food_meal_layout;
	private final int FOOD_WHEN_CHEESE_VIEW_ID = R.id.view_food_choice_cheese_layout;
	private final int FOOD_WHEN_DESERT_VIEW_ID = R.id.view_food_choice_desert_layout;
	private final int FOOD_MEAL_MEAT_VIEW_ID = R.id.view_food_choice_meat_layout;
	private final int FOOD_MEAL_SEA_VIEW_ID = R.id.view_food_choice_sea_layout;
	private final int FOOD_MEAL_VEGETABLES_VIEW_ID = R.id.view_food_choice_vegetables_layout;
	private final int FOOD_MEAL_OTHER_VIEW_ID = R.id.view_food_choice_other_layout;
	// home
	private final int HOME_TITLE_ID = R.string.occasion_home_title;
	private final int HOME_SUBTITLE_ID = R.string.occasion_home_subtitle;
	private final int HOME_ICON_ID = R.drawable.ic_home;
	private final int HOME_TAG_ID = R.string.home_tag;
	private final int HOME_VIEW_ID = R.layout.view_home;
	// event
	private final int EVENT_TITLE_ID = R.string.occasion_event_title;
	private final int EVENT_SUBTITLE_ID = R.string.occasion_event_subtitle;
	private final int EVENT_ICON_ID = R.drawable.ic_event;
	private final int EVENT_TAG_ID = R.string.event_tag;
	private final int EVENT_VIEW_ID = R.layout.view_event;
	
	// ---------------------------- INSTANCE FIELDS -----------------------------
	// Named parameters used as Keys to define the Sub views structure based on a Hashtable
	private Hashtable<String, Integer[]> foodSubViewsDict;
	
	private AdapterBase adapter;
	private ListView listView;
		
	// ---------------------------------------------------------------------
	// ------------------------------ LIFECYCLE ----------------------------
	// ---------------------------------------------------------------------
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("OccasionSelectionActivity", "onCreate");

		super.onCreate(savedInstanceState);
		
		// When this is true the activity finishes without a layout and foodSubViewsDict stays
		// null.
		if (isAppFacingErrorReboot()) {
			finish();
		} else {

			// set activity child layout
			setContentView(LAYOUT_VIEW_ID);
			// setActivity title activity
			setBarTitle(TITLE_ID);
				
			// set sub views structures before adapter set up.
			setSubViewDicts();
		}
	}

	@Override
	protected void onStart() {
		Log.d("OccasionSelectionActivity", "onStart");

		// set contextual data if coming back from another activity or upon closing and reopening
		setAdapter();
		setListView();

		super.onStart();
	}
	
	@Override
	public void close() {
		Log.d("OccasionSelectionActivity", "close");
		// this activity has no async task running
	}
	
	private void setSubViewDicts() {
		Log.d("OccasionSelectionActivity", "setSubViewDicts");

		// built Food subViews Dict
		foodSubViewsDict = new Hashtable<String, Integer[]>() {
			// An anonymous Hashtable subclass filled in an instance initializer; it declares a
			// serialVersionUID because Hashtable is Serializable, and the getString calls inside
			// resolve to the enclosing activity.
			private static final long serialVersionUID = 5899231446501680919L;
			{
				// Two keys, the food "when" and "meal" tag strings read from resources, each map
				// to four layout ids kept in a fixed order.
				put(getString(FOOD_WHEN_TAG_ID), 
					new Integer[] {FOOD_WHEN_FIRST_VIEW_ID, FOOD_WHEN_MEAL_VIEW_ID, FOOD_WHEN_CHEESE_VIEW_ID, FOOD_WHEN_DESERT_VIEW_ID});
				put(getString(FOOD_MEAL_TAG_ID), 
					new Integer[] {FOOD_MEAL_MEAT_VIEW_ID, FOOD_MEAL_SEA_VIEW_ID, FOOD_MEAL_VEGETABLES_VIEW_ID, FOOD_MEAL_OTHER_VIEW_ID});
			}
		};
	}

	private void setAdapter() {
		Log.d("OccasionSelectionActivity", "setAdapter");

		// The stored list is reset and then replaced with four new occasions on each start.
		WINE_FINDER.resetOccasionsList();

	    List<Occasion> occasionsList = new ArrayList<Occasion>();
	    // Rows are added as gift, food, home, event, so with an adapter that keeps list order,
	    // positions 0 to 3 in onItemClick match them in that order.
	    occasionsList.add(new Occasion(
	    					getString(GIFT_TAG_ID), 
	    					getString(GIFT_TITLE_ID), 
	    					getString(GIFT_SUBTITLE_ID), 
	    					GIFT_ICON_ID, 
	    					GIFT_VIEW_ID));
	    	    
	    // Only food gets the sub-view table; the other three occasions use the constructor without
	    // it.
	    occasionsList.add(new Occasion(
	    					getString(FOOD_TAG_ID), 
	    					getString(FOOD_TITLE_ID), 
	    					getString(FOOD_SUBTITLE_ID), 
	    					FOOD_ICON_ID, 
	    					FOOD_VIEW_ID,
	    					foodSubViewsDict));
	    
	    occasionsList.add(new Occasion(
	    					getString(HOME_TAG_ID), 
	    					getString(HOME_TITLE_ID), 
	    					getString(HOME_SUBTITLE_ID),
	    					HOME_ICON_ID,
	    					HOME_VIEW_ID));
	    
	    occasionsList.add(new Occasion(
	    					getString(EVENT_TAG_ID), 
	    					getString(EVENT_TITLE_ID), 
	    					getString(EVENT_SUBTITLE_ID), 
	    					EVENT_ICON_ID, 
	    					EVENT_VIEW_ID));
	    
	    WINE_FINDER.setOccasionsList(occasionsList);
	    // The adapter comes from WINE_FINDER, built over the list just set, rather than straight
	    // from occasionsList.
	    adapter = WINE_FINDER.getOccasionsAdapter(this);
	}
	
	private void setListView() {
		Log.d("OccasionSelectionActivity", "setListView");

	    listView = (ListView) findViewById(LISTVIEW_VIEW_ID);
	    listView.setAdapter(adapter);
	    // No row stays checked; taps are handled only by the listener below.
	    listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
	    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
	    {
	        @Override
	        public void onItemClick(AdapterView<?> a, View v, int position, long id) 
	        {
	        	// reset occasion definition in case occasion found to define
	        	WINE_FINDER.resetOccasionSelection();
	        	// The reset comes before the selection; position 1, for instance, picks the food
	        	// occasion as added in setAdapter.
	        	WINE_FINDER.selectOccasion(position);
	        	Intent intentDefineOccasion = new Intent(OccasionSelectionActivity.this, OccasionDefinitionActivity.class);
				startActivity(intentDefineOccasion);
	        }
	    });
	}
	
}
