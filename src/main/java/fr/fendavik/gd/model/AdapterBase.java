package fr.fendavik.gd.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import fr.fendavik.gd.R;

import java.util.List;

/**
 * This class is used to display items list
 */
public class AdapterBase extends BaseAdapter {

	public static final int TITLE_VIEW_ID = R.id.view_adapterbaseitem_title;
	protected static final int SUBTITLE_VIEW_ID = R.id.view_adapterbaseitem_subtitle;
	protected static final int ICON_VIEW_ID = R.id.view_adapterbaseitem_icon;

	// XML layouts
	protected static final int LAYOUT_VIEW_ID = R.layout.view_adapteritem;
	protected static final int LAYOUT_FIT_VIEW_ID = R.layout.view_adapteritemfit;

	/** Context. */
	protected Context context;

	/** Inflater. */
	protected LayoutInflater inflater;

	/** List of items. */
	protected List<? extends AdapterBaseItem> itemsList;

	/**
	 * Constructor.
	 * @param context
	 * @param itemsList
	 */
	public AdapterBase(Context context, List<? extends AdapterBaseItem> itemsList) {
		this.itemsList = itemsList;
		this.inflater = LayoutInflater.from(context); 
		this.context = context;
	}

	@Override
	public int getCount() {
		return this.itemsList.size();
	}

	@Override
	public AdapterBaseItem getItem(int position) {
		return this.itemsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it refers to a different item whenever the list changes.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Items with an icon resource and items with a bitmap use different layouts, so a row is
		// only recycled for an item of its own kind.
		return itemsList.get(position).getIcon() != null ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// get current item in the items list
		AdapterBaseItem i = itemsList.get(position);
		View view = null;
		
		// no view to recycle, so a new one is inflated
		if(convertView == null) {
			// The layout is chosen only when a new row is inflated; a recycled row was inflated
			// for an item of the same view type.
			if (i.getIcon() != null) {
				view = inflater.inflate(LAYOUT_VIEW_ID, parent, false);
			} else {
				view = inflater.inflate(LAYOUT_FIT_VIEW_ID, parent, false);
			}
		} else {
			view = convertView;
		}


		// set the right title and subtitle and other fields 
		((TextView)view.findViewById(TITLE_VIEW_ID)).setText(i.getTitle());
		((TextView)view.findViewById(SUBTITLE_VIEW_ID)).setText(i.getSubTitle());
		// A resource id wins over a bitmap; the bitmap may be null, which leaves the icon view
		// empty.
		if (i.getIcon() != null) {
			((ImageView)view.findViewById(ICON_VIEW_ID)).setBackgroundResource(i.getIcon());
		} else {
			((ImageView)view.findViewById(ICON_VIEW_ID)).setImageBitmap(i.getBitmap());
		}
		
		// A null tag leaves the view's tag unchanged, so a recycled row keeps the tag of the item
		// it last showed.
		if (i.getTag() != null) {
			view.setTag(i.getTag());
		}

		// return this item
		return view;
	}

	/**
	 * @return the AdapterItemlist
	 */
	public List<? extends AdapterBaseItem> getItemsList() {
		return itemsList;
	}
}
