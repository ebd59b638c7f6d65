/*
 * Binds SlideMenuItem rows to views, looking up the icon, text and background views once per row
 * view and filling them for each position.
 */
package cn.com.ixdato.travel.common;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.ixdato.travel.R;

import com.syledex.android.widgets.ViewHolderArrayAdapter;

import java.util.List;

public class SlideMenuAdapter extends
		ViewHolderArrayAdapter<SlideMenuAdapter.SlideMenuViewHolder, SlideMenuItem> {
	
	/**
	 * Only stores the value; the caller must refresh the list, as the fragment does with
	 * notifyDataSetChanged.
	 */
	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}
	
	public class SlideMenuViewHolder extends ViewHolderArrayAdapter.ViewHolder  {

		ImageView iconView;
		TextView textValue;		
		View background;
	
	}
	
	/**
	 * Defaults to 0, so the first row shows as selected until another position is set.
	 */
	private int selectedPosition;
	
	public SlideMenuAdapter(Context context, int resourceId,
			List<SlideMenuItem> data) {
		super(context, resourceId, data);
	}

	@Override
	protected void fillViewHolder(SlideMenuViewHolder holder, int position) {
		SlideMenuItem item = getItem(position);	
		holder.iconView.setImageResource(item.getIconResourceId());
		holder.textValue.setText(item.getTextResourceId());
		// Exactly one row, the one at selectedPosition, gets the selected state; a value outside
		// the list marks none.
		holder.background.setSelected(position == selectedPosition);
	}

	@Override
	protected SlideMenuViewHolder initViewHolder(View view) {
		SlideMenuViewHolder viewHolder = new SlideMenuViewHolder();
		viewHolder.iconView = (ImageView) view.findViewById(R.id.menu_icon);
		viewHolder.textValue = (TextView) view.findViewById(R.id.menu_text);
		viewHolder.background = view.findViewById(R.id.slide_item);
		return viewHolder;
	}

}
