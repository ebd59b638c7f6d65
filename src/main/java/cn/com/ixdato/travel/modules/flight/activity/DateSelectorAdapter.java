/*
 * Binds a list of DateModel entries to date cells and highlights the one at the stored selected
 * position. The base adapter calls initViewHolder once per inflated view to look up its child
 * views, and fillViewHolder for each bound position. fillViewHolder compares that position with
 * selectedPosition to choose the selected or unselected background and the day text color.
 */
package cn.com.ixdato.travel.modules.flight.activity;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.modules.flight.DateModel;

import com.syledex.android.widgets.ViewHolderArrayAdapter;

import java.util.List;

public class DateSelectorAdapter extends ViewHolderArrayAdapter<DateSelectorAdapter.DateViewHolder, DateModel>{

	/**
	 * Defaults to 0, so the first item shows as selected until a caller sets another position.
	 */
	private int selectedPosition;
	public DateSelectorAdapter(Context context, int resource,
			List<DateModel> objects) {
		super(context, resource, objects);
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	/**
	 * Only stores the index. A cell's look changes the next time fillViewHolder runs for it, for
	 * example after the adapter is notified of a data change.
	 */
	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	@Override
	protected void fillViewHolder(DateViewHolder holder, int position) {
		DateModel date = getItem(position);
		// Both branches set the background and the color, so a recycled cell that was selected is
		// reset when it is bound to another position.
		if(selectedPosition == position){
			holder.dateView.setBackgroundResource(R.drawable.date_selected);
			holder.dayValue.setTextColor(getContext().getResources().getColor(android.R.color.white));
		}else{
			holder.dateView.setBackgroundResource(R.drawable.date_unselected);
			holder.dayValue.setTextColor(getContext().getResources().getColor(android.R.color.black));
		}
		holder.dateValue.setText(date.getDate());
		holder.dayValue.setText(date.getDay());
		holder.monthValue.setText(date.getMonth());
		holder.weekDayValue.setText(date.getWeekday());
	}

	@Override
	protected DateViewHolder initViewHolder(View view) {
		DateViewHolder holder = new DateViewHolder();
		holder.dateView = view.findViewById(R.id.date_view);
		holder.dateValue = (TextView) view.findViewById(R.id.date_value);
		holder.dayValue  = (TextView) view.findViewById(R.id.day);
		holder.weekDayValue  = (TextView) view.findViewById(R.id.weekday_value);
		holder.monthValue  = (TextView) view.findViewById(R.id.month_value);
		return holder;
	}
	
	public class DateViewHolder extends ViewHolder{
		View dateView;
		TextView dateValue;
		TextView dayValue;
		TextView monthValue;
		TextView weekDayValue;
	}
}
