package fr.fendavik.gd.model;

import android.graphics.Bitmap;

/**
 * An item carries either an icon resource id or a bitmap. Each constructor sets one and nulls the
 * other, and a non-null getIcon() decides which one the adapter uses.
 */
public class AdapterBaseItem {
	private String title;
	private String subTitle;
	private Integer iconViewId;
	private Bitmap iconViewBitmap;
	private String tag;
	
	/**
	 * This class is an basic item of the Adapter class. It has a title, a
	 * sub-title and an icon.
	 * @param title
	 * @param subTitle
	 * @param iconResource
	 */
	public AdapterBaseItem(String title, String subTitle, Integer iconResource) {
		this.title = title;
		this.subTitle = subTitle;
		this.iconViewId = iconResource;
		this.iconViewBitmap = null;
		this.tag = null;
	}
	
	public AdapterBaseItem(String title, String subTitle, Bitmap iconResource) {
		this.title = title;
		this.subTitle = subTitle;
		this.iconViewId = null;
		this.iconViewBitmap = iconResource;
		this.tag = null;
	}
	
	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @return the subTitle
	 */
	public String getSubTitle() {
		return subTitle;
	}

	/**
	 * @return the icon
	 */
	public Integer getIcon() {
		return iconViewId;
	}
	
	public Bitmap getBitmap() {
		return iconViewBitmap;
	}
	
	/**
	 * The tag starts as null and is copied onto the row view only when set.
	 */
	public void setTag(String tag) {
		this.tag = tag;
	}
	
	public String getTag() {
		return this.tag;
	}
}
