/*
 * A spinner adapter that shows labels and maps the spinner's selected position to the value at the
 * same index in values, so the two lists must line up. The labels are copied into a new list,
 * while values is kept by reference.
 */
package com.selsatec.android.widget;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉框的Adapter：显示labels，选中项对应values中同位置的值。
 */
public class ValueSpinnerAdapter extends ArrayAdapter<String>
{
	private final Spinner spinner;
	private final List values;

	public ValueSpinnerAdapter(Context context, Spinner spinner, List values, List<String> labels)
	{
		super(context, android.R.layout.simple_spinner_item, new ArrayList<String>(labels));
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.spinner = spinner;
		this.values = values;
	}

	/** 当前选中项的值，没有选中项时为null。 */
	public Object getSelectedValue()
	{
		int pos = spinner.getSelectedItemPosition();
		// The bounds check covers a position of -1 when nothing is selected, and a values list
		// shorter than labels.
		return pos >= 0 && pos < values.size() ? values.get(pos) : null;
	}

	/** 选中值为value的一项（没有这个值时不变）。 */
	public void setSelectedValue(Object value)
	{
		// indexOf compares with equals and picks the first match when values has duplicates.
		int pos = values.indexOf(value);
		if (pos >= 0)
			spinner.setSelection(pos);
	}
}
