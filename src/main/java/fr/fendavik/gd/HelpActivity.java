/*
 * Presents a fixed list of four help actions (rating, terms, support e-mail, Facebook page) and
 * launches the matching external intent when one is tapped. onCreate builds the AdapterBase from
 * string and drawable resources in setAdapter, then setListView binds it to the ListView and
 * installs the click listener. The listener finds the tapped row by reading its title TextView and
 * comparing it with the resource strings, not by position, so row order can change without
 * touching the dispatch.
 */
package fr.fendavik.gd;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import fr.fendavik.gd.model.ActivityBase;
import fr.fendavik.gd.model.AdapterBase;
import fr.fendavik.gd.model.AdapterBaseItem;
import fr.fendavik.gd.tools.Messages;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity listing possible actions on the application
 *
 */
public class HelpActivity extends ActivityBase {

	// Objects
	private ListView listView;
	/**
	 * Filled by setAdapter and read by setListView, so it must be set before the list is bound.
	 */
	private AdapterBase adapter;

	// Views
	private static final int LAYOUT_VIEW_ID = R.layout.activity_help;
	private final int LISTVIEW_VIEW_ID = R.id.activity_help_listview;
	private static final int TITLE_ID = R.string.activity_help_title;

	// Parameters
	private final int RATE_TITLE_ID = R.string.activity_help_rate_title;
	private final int RATE_SUBTITLE_ID = R.string.activity_help_rate_desc;
	private final int RATE_ICON_ID = R.drawable.ic_rate;
	private final int CGU_TITLE_ID = R.string.activity_help_cgu_title;
	private final int CGU_SUBTITLE_ID = R.string.activity_help_cgu_desc;
	private final int CGU_ICON_ID = R.drawable.ic_cgu;
	private final int SUPPORT_TITLE_ID = R.string.activity_help_support_title;
	private final int SUPPORT_SUBTITLE_ID = R.string.activity_help_support_desc;
	private final int SUPPORT_ICON_ID = R.drawable.ic_support;
	private final int FACEBOOK_TITLE_ID = R.string.activity_help_facebook_title;
	private final int FACEBOOK_SUBTITLE_ID = R.string.activity_help_facebook_desc;
	private final int FACEBOOK_ICON_ID = R.drawable.ic_facebook;	

	public HelpActivity() { }

	/**
	 * Called when the activity is starting.
	 * @param savedInstanceState a mapping from String values to various Parcelable types
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(LAYOUT_VIEW_ID);
		setBarTitle(TITLE_ID);
		// setAdapter must run first: setListView passes the adapter field to the ListView, which
		// would otherwise receive null.
		setAdapter();
		setListView();
	}
	
	/**
	 * Regroups actions to do when this activity needs to be finishing
	 */
	@Override
	public void close() { 
		// Nothing to release here, since this activity holds no dialog or background task.
		Log.d("HelpActivity", "close");
	}
	
	/**
	 * Sets the adapter associated with the <code>ListView</code> displaying
	 * the available actions of the application
	 */
	private void setAdapter() {
		Log.d("HelpActivity", "setAdapter");
		// Each item pairs a title, a subtitle and an icon; the titles also serve as the keys the
		// click listener compares against, so they must stay distinct.
		List<AdapterBaseItem> actionsList = new ArrayList<AdapterBaseItem>();
		actionsList.add(new AdapterBaseItem(
				getString(RATE_TITLE_ID),
				getString(RATE_SUBTITLE_ID),
				RATE_ICON_ID));
		actionsList.add(new AdapterBaseItem(
				getString(CGU_TITLE_ID),
				getString(CGU_SUBTITLE_ID),
				CGU_ICON_ID));
		actionsList.add(new AdapterBaseItem(
				getString(SUPPORT_TITLE_ID),
				getString(SUPPORT_SUBTITLE_ID),
				SUPPORT_ICON_ID));
		actionsList.add(new AdapterBaseItem(
				getString(FACEBOOK_TITLE_ID),
				getString(FACEBOOK_SUBTITLE_ID),
				FACEBOOK_ICON_ID));
		adapter = new AdapterBase(this, actionsList);
	}
	
	/**
	 * Sets the <code>ListView</code> with adapter and click listener
	 * The <code>ListView</code> displays the available actions of the application
	 */
	private void setListView() {
		Log.d("HelpActivity", "setListView");
		listView = (ListView) findViewById(LISTVIEW_VIEW_ID);
		listView.setAdapter(adapter);
		listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				Log.d("HelpActivity.onClick", "onClick");
				// Reads the title from the row view itself; position and id are unused, so
				// dispatch depends only on the displayed text matching one of the four title
				// resources.
				String title = ((TextView) view.findViewById(R.id.view_adapterbaseitem_title)).getText().toString();
				Intent intent;

				// The four checks are separate ifs rather than else-if chains; a title matching
				// none of them does nothing.
				if(title.equals(getString(RATE_TITLE_ID))) {
					intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(Messages.GOOGLE_PLAY_APP_RATE.toString()));
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException anfe) {
						// Market does not exist, start the URL in an web
						// browser
						Log.e("HelpActivity.onClick", "ActivityNotFoundException : " + anfe.getMessage());
						// Reuses the same ACTION_VIEW intent, only swapping its data to the web
						// rating address.
						intent.setData(Uri.parse(Messages.URL_APP_RATE.toString()));
						startActivity(intent);			
					}
				}
				if(title.equals(getString(CGU_TITLE_ID))) {
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Messages.HTTP_CGU.toString()));
					startActivity(intent);
				}
				if(title.equals(getString(SUPPORT_TITLE_ID))) {
					intent = new Intent(Intent.ACTION_SENDTO);
					// The bare mailto: data limits resolution to e-mail apps; the recipient and
					// subject travel as extras.
					intent.setData(Uri.parse("mailto:"));
					intent.putExtra(Intent.EXTRA_EMAIL, new String[]{Messages.SUPPORT_MAIL.toString()});
					intent.putExtra(Intent.EXTRA_SUBJECT, Messages.SUPPORT_EMAIL_OBJECT.toString());
					// The body carries the user's phone id and token, each on its own line, ahead
					// of the fixed support text.
					intent.putExtra(Intent.EXTRA_TEXT, USER.getPhoneId() + "\n"
							+ USER.getToken() + "\n"
							+ Messages.SUPPORT_EMAIL_BODY.toString());
					try {
						// A chooser always resolves, so the e-mail intent itself is checked first.
						if (intent.resolveActivity(getPackageManager()) == null) throw new ActivityNotFoundException();
						startActivity(Intent.createChooser(intent, Messages.SUPPORT_EMAIL_DESC.toString()));
					} catch (ActivityNotFoundException  anfe) {
						// Reached when no e-mail app handles the intent, so the user gets an
						// information dialog instead of an uncaught exception.
						showDialog(Messages.INFORMATION_EMAIL.toString(), DialogType.INFORMATION);
					}
				}
				if(title.equals(getString(FACEBOOK_TITLE_ID))) {
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.facebook_page)));
					startActivity(intent);
				}
			}
		});
	}
}
