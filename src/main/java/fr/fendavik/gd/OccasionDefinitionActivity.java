package fr.fendavik.gd;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Toast;

import fr.fendavik.gd.lib.TableLayoutRadioGroup;
import fr.fendavik.gd.model.ActivityBase;
import fr.fendavik.gd.model.AdapterSingleView;
import fr.fendavik.gd.tools.Messages;

/**
 * Lets the user describe the chosen occasion through radio groups. Each answer is stored in
 * WINE_FINDER under the tag of its group.
 */
public class OccasionDefinitionActivity extends ActivityBase {

	// --------------------------- INSTANCE FIELDS ------------------------------
	private final int LAYOUT_VIEW_ID = R.layout.activity_occasiondefinition;
    private final int TITLE_ID = R.string.activity_occasiondefinition_title;
    private final int LISTVIEW_VIEW_ID = R.id.activity_occasiondefinition_listview;
    
	private BaseAdapter adapter;
	private ListView listView;
	
	
	// ---------------------------  LIFECYCLE -----------------------------------
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// When the app is recovering from an error, the activity finishes before any layout or
		// adapter is set.
		if (isAppFacingErrorReboot()) {
			finish();
		} else {
			setContentView(LAYOUT_VIEW_ID);
			setBarTitle(TITLE_ID);
			
			
			// set contextual data
			setAdapter();
			setListView();
		}
	}

	@Override
	public void close() {
		Log.d("OccasionDefinitionActivity", "close");
		// this activity has no async task running
	}


	private void setAdapter() {
		Log.d("OccasionDefinitionActivity", "setAdapter");
		adapter = new AdapterSingleView(this, WINE_FINDER.getSelectedOccasionView());
	}
	
	private void setListView() {
		Log.d("OccasionDefinitionActivity", "setListView");
		listView = (ListView) findViewById(LISTVIEW_VIEW_ID);
		listView.setAdapter(adapter);
		listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
	}

	
	// --------------------------------------------------------------------
	// ---------------------------- ACTIVITY LISTENER ---------------------
	// --------------------------------------------------------------------	
	/**
	 * This method is called when radio button is clicked.
	 * It adds or modifies occasion information as views are defined with 
	 * xml set up. 
	 * 
	 * @param view of the clicked radio button
	 */
	public void addOccasionInformation(View view) {
		Log.d("OccasionDefinitionActivity","addOccasionInformation");
		// Both tags must be String values set in the layout; any other tag type throws
		// ClassCastException here. The button tag is the answer and the parent group tag is the
		// key.
		String information = (String)view.getTag();
		String informationKey = (String)((ViewGroup)view.getParent()).getTag();
		WINE_FINDER.addOccasionInformation(informationKey, information);
	}
	
	/**
	 * This method is called when the validation button is clicked a new view is 
	 * fired to find wine as checks are done on all information completes.
	 * 
	 * @param view of the clicked button
	 */
	public void nextActivity(View view) {
		Log.d("OccasionDefinitionActivity","nextActivity");
		
		if (checkAllRadioGroupChecked(view)) {
			Intent intentDefinedAd = new Intent(OccasionDefinitionActivity.this, AdActivity.class);
			startActivity(intentDefinedAd);
		} else {
			Toast.makeText(this, Messages.EXCEPTION_MISSING_FIELDS.toString(), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * This method is called when the user clicks on a radioButton. It hides all
	 * subViews and displays only clicked one.
	 * 
	 * @param view of clicked radioButton
	 */
	public void addSubView(View view) {
		RadioGroup rg = (RadioGroup)view.getParent();
		String   tag = (String)rg.getTag();
		// The position counts every child of the group, so the sub-view ids must be listed in the
		// same child order.
		int  position = rg.indexOfChild(view);
		
		Log.d("OccasionDefinitionActivity-addSubView", "tag / position : "+tag+" / "+position);
		
		// hide all Layouts / RadioButtons and delete data choices on the line except first level of Views
		for (int i = 0; i < rg.getChildCount(); i++) {
			
			// hide all RadioButtons if corresponding View exists
			int viewToHideId = WINE_FINDER.getSelectedButtonSubViewId(tag, i);				
			// Each child index must resolve to an existing LinearLayout id; a missing view throws
			// NullPointerException on the next line.
			LinearLayout viewToHide = (LinearLayout)findViewById(viewToHideId);
			viewToHide.setVisibility(View.GONE);
			
			// clear data choice if checked
			View subView = viewToHide.getChildAt(1);
			if (subView instanceof RadioGroup) {
				((RadioGroup)subView).clearCheck();
				
				// hide all RadioButtons second level if corresponding View exists
				for (int j  = 0; j < ((RadioGroup)subView).getChildCount(); j++) {
					// Second level: each nested sub-layout must also exist and hold a
					// TableLayoutRadioGroup as its second child.
					int subViewToHideId = WINE_FINDER.getSelectedButtonSubViewId((String)subView.getTag(), j);			
					LinearLayout subViewToHide = (LinearLayout)findViewById(subViewToHideId);
					subViewToHide.setVisibility(View.GONE);

					((TableLayoutRadioGroup)subViewToHide.getChildAt(1)).cleanCheck();
				}				
			} else if (subView instanceof TableLayoutRadioGroup){
				((TableLayoutRadioGroup)subView).cleanCheck();
			}
			
			// Stored answers are removed for every sibling, including the one about to be shown,
			// so choosing it again starts empty.
			WINE_FINDER.delOccasionInformation((String)subView.getTag());
		}
		
		// display the selected view
		int viewToShowId = WINE_FINDER.getSelectedButtonSubViewId(tag, position);				
		this.findViewById(viewToShowId).setVisibility(View.VISIBLE);
		
		// The list is notified so that it redraws with the new visibility.
		adapter.notifyDataSetChanged();

	}
	
	/**
	 * This method check if all Occasion information are completes.
	 * 
	 * @param view of the clicked button
	 * @return correctness of the occasion info fields  
	 */
	private boolean checkAllRadioGroupChecked(View view) {
		LinearLayout information = (LinearLayout)view.getParent();
		// the parent layout tag holds the number of expected RadioGroups
		int expected = Integer.valueOf((String)information.getTag());
		int checked  = WINE_FINDER.getNbOfOccasionInfos();
		
		Log.d("OccasionDefinitionActivity-checkAllRadioGroupChecked", "checked / expected : "+checked+" / "+expected);

		return (checked == expected);
	}
}
