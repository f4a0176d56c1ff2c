package fr.fendavik.gd.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * A list of one row: the layout is inflated once and the same view is returned on every call, so
 * what the user checked in it stays.
 */
public class AdapterSingleView extends BaseAdapter {

	private Context context;
	private int layoutId;
	private View view = null;

	public AdapterSingleView(Context context, int layoutId) {
		this.context = context;
		this.layoutId = layoutId;
	}

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return layoutId;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(layoutId, parent, false);
		}
		return view;
	}
}
