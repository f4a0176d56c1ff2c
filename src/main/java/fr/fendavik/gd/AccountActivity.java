/*
 * Shows a fixed list of four account actions and sends a tap either to another screen or to an
 * information dialog. onCreate sets the layout and title, then setAdapter builds the rows from
 * string and drawable resources, and setListView binds them to the list. That order is needed
 * because setListView hands over the adapter that setAdapter has already built. The click handler
 * first checks for an Internet connection, then finds the tapped row by comparing its displayed
 * title with the same title strings used to build the rows.
 */
package fr.fendavik.gd;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import fr.fendavik.gd.model.ActivityBase;
import fr.fendavik.gd.model.ActivityUser;
import fr.fendavik.gd.model.AdapterBase;
import fr.fendavik.gd.model.AdapterBaseItem;
import fr.fendavik.gd.tools.Messages;
import fr.fendavik.gd.tools.ToolBox;

import java.util.ArrayList;
import java.util.List;

/**
 * General account management: 
 *    - UserAccountActivity
 *    - UserPswdActivity 
 * TODO FACEBOOK ACCOUNT 
 * TODO FAVORITE WINE
 */
public class AccountActivity extends ActivityUser {
	
	private static final int LAYOUT_VIEW_ID = R.layout.activity_account;
	private final int LISTVIEW_VIEW_ID = R.id.activity_account_listview;
	private static final int TITLE_ID = R.string.activity_account_title;

	/**
	 * Each title, subtitle and icon triple below describes one list row, and the title string also
	 * acts as the key the click handler matches on, so every row's title must differ for it to
	 * reach its own action.
	 */
	private final int MODIFY_TITLE_ID = R.string.activity_account_modify_title;
	private final int MODIFY_SUBTITLE_ID = R.string.activity_account_modify_desc;
	private final int MODIFY_ICON_ID = R.drawable.ic_modify;
	
	private final int PSWD_TITLE_ID = R.string.activity_account_pswd_title;
	private final int PSWD_SUBTITLE_ID = R.string.activity_account_pswd_desc;
	private final int PSWD_ICON_ID = R.drawable.ic_pswd;
	
	private final int FAVORITE_TITLE_ID = R.string.activity_account_favorite_title;
	private final int FAVORITE_SUBTITLE_ID = R.string.activity_account_favorite_desc;
	private final int FAVORITE_ICON_ID = R.drawable.ic_favorite;
	
	private final int FACEBOOK_TITLE_ID = R.string.activity_account_facebook_title;
	private final int FACEBOOK_SUBTITLE_ID = R.string.activity_account_facebook_desc;
	private final int FACEBOOK_ICON_ID = R.drawable.ic_facebook;
	
	private ListView listView;
	private AdapterBase adapter;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LAYOUT_VIEW_ID);
		
		// Set title bar
		setBarTitle(TITLE_ID);
		
		// Set adapter
		setAdapter();
		
		// Set list view
		setListView();			
	}
	
	/**
	 * Only logs, since the activity holds no task or thread that would need stopping.
	 */
	@Override
	public void close(){
		Log.d("AccountActivity", "close");
	}
	
	private void setAdapter(){
		Log.d("AccountActivity", "setAdapter");
		
		// The order of these adds sets the row order: modify, password, favorite, Facebook. The
		// click handler ignores position and matches on title instead.
		List<AdapterBaseItem> actionsList = new ArrayList<AdapterBaseItem>();
		actionsList.add(new AdapterBaseItem(getString(MODIFY_TITLE_ID), getString(MODIFY_SUBTITLE_ID), MODIFY_ICON_ID));
		actionsList.add(new AdapterBaseItem(getString(PSWD_TITLE_ID), getString(PSWD_SUBTITLE_ID), PSWD_ICON_ID));
		actionsList.add(new AdapterBaseItem(getString(FAVORITE_TITLE_ID), getString(FAVORITE_SUBTITLE_ID), FAVORITE_ICON_ID));
		actionsList.add(new AdapterBaseItem(getString(FACEBOOK_TITLE_ID), getString(FACEBOOK_SUBTITLE_ID), FACEBOOK_ICON_ID));
				
		adapter = new AdapterBase(this, actionsList);	
	}	
	
	private void setListView(){		
		Log.d("AccountActivity", "setListView");
        
		// Set Adapter
        listView = (ListView)findViewById(LISTVIEW_VIEW_ID);
        listView.setAdapter(adapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        
        // Set OnClickListener
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.d("AccountActivity.onClick", "onClick");
				
				// Test Internet connection
				if(ToolBox.isInternetAvailable(AccountActivity.this)){
					
					// The title is read back from the row's view instead of using position. A
					// title that matches none of the four strings leaves intent null, so the tap
					// does nothing.
					String title = ((TextView)view.findViewById(R.id.view_adapterbaseitem_title)).getText().toString();
					Intent intent = null;
					
					if(title.equals(getString(MODIFY_TITLE_ID))){
						intent = new Intent(AccountActivity.this, UserAccountActivity.class);
	    			}
					
					if(title.equals(getString(PSWD_TITLE_ID))){
						intent = new Intent(AccountActivity.this, UserPswdActivity.class);
	    			}
					
					// The favorite and Facebook rows only show the not-available message and leave
					// intent null.
					if(title.equals(getString(FAVORITE_TITLE_ID))){
						showDialog(Messages.INFORMATION_NOT_AVAILABLE.toString(), ActivityBase.DialogType.INFORMATION);					
	    			}
					
					if(title.equals(getString(FACEBOOK_TITLE_ID))){
						showDialog(Messages.INFORMATION_NOT_AVAILABLE.toString(), ActivityBase.DialogType.INFORMATION);					
	    			}	

		    		// intent is set only for the modify and password rows.
		    		if(intent!=null)
		    			startActivity(intent);				
		    		
				}else{
	    			// Without a connection, every row, the favorite and Facebook ones included,
	    			// only shows this message.
	    			showDialog(Messages.CONTROL_INTERNET_ACCESS.toString(), ActivityBase.DialogType.INFORMATION);		
	    		}			
			}
		});
	}
}
