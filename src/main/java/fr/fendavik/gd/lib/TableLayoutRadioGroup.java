/*
 * Table layout that keeps at most one radio button checked across all its rows. Each row added
 * registers this layout as click listener for the radio buttons directly inside it; a click
 * unchecks the previously active button, checks the clicked one and forwards the view to the
 * hosting OccasionDefinitionActivity. cleanCheck and getCheckedRadioButtonId read and reset that
 * single active button.
 */
package fr.fendavik.gd.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TableRow;

import fr.fendavik.gd.OccasionDefinitionActivity;

public class TableLayoutRadioGroup extends TableLayout implements View.OnClickListener {
    
    private RadioButton activeRadioButton = null;
    
    public TableLayoutRadioGroup (Context context) {
        super(context);
    }
    
    public TableLayoutRadioGroup (Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The context must be an OccasionDefinitionActivity or the cast throws; clicking the button
     * that is already active leaves it checked and still forwards the view.
     */
    @Override
    public void onClick (View view) {
        RadioButton rb = (RadioButton) view;
        if (activeRadioButton != null)
            activeRadioButton.setChecked (false);

        activeRadioButton = rb;
        activeRadioButton.setChecked (true);
        ((OccasionDefinitionActivity) getContext ()).addOccasionInformation (view);
    }

    /**
     * Each child must be a TableRow or the cast throws; radio buttons added to a row after the row
     * itself was attached don't receive this listener.
     */
    @Override
    public void addView (View child, int index, ViewGroup.LayoutParams params) {
        super.addView (child, index, params);
        setChildrenOnClickListener ((TableRow) child);
    }

    @Override
    public void addView (View child, ViewGroup.LayoutParams params) {
        super.addView (child, params);
        setChildrenOnClickListener ((TableRow) child);
    }
    
    private void setChildrenOnClickListener (TableRow tableRow) {
        for (int i=0, c = tableRow.getChildCount (); i < c; i++) {
            View v = tableRow.getChildAt (i);
            if (v instanceof RadioButton)
                v.setOnClickListener (this);
        }
    }
    
    /**
     * After this, getCheckedRadioButtonId returns NO_ID until the next click.
     */
    public void cleanCheck () {
        if (activeRadioButton != null)
            activeRadioButton.setChecked (false);
        activeRadioButton = null;
    }
    
    public int getCheckedRadioButtonId () {
        return (activeRadioButton != null ? activeRadioButton.getId () : View.NO_ID);
    }    
}
