/*
 * Binds each TradeServiceInfo to a list row: initViewHolder looks up the row's title TextView once
 * when a row holder is created, and fillViewHolder then writes the title of the item at each
 * position into that cached view.
 */
package cn.com.ixdato.travel.modules.tradeservice.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.modules.tradeservice.TradeServiceInfo;

import com.syledex.android.widgets.ViewHolderArrayAdapter;
import com.syledex.core.android.utils.StringUtils;

import java.util.List;

@SuppressLint("ViewConstructor")
public class TradeServiceAdapter extends ViewHolderArrayAdapter<TradeServiceAdapter.TradeServiceHolder, TradeServiceInfo> {

	public TradeServiceAdapter(Context context, int resourceId, List<TradeServiceInfo> dataSource) {
		super(context, resourceId, dataSource);
	}

	@Override
	protected void fillViewHolder(TradeServiceHolder viewHolder, int position) {
		TradeServiceInfo info = this.getItem(position);
		String title = info.getTitle();
		
		// Both branches set the text, so a missing or empty title clears the view instead of
		// leaving whatever title a reused row showed before.
		if(StringUtils.isNotEmpty(title)) {
			viewHolder.titleValue.setText(title);
		} else {
			viewHolder.titleValue.setText("");
		}
		
	}

	@Override
	protected TradeServiceHolder initViewHolder(View convertView) {
		TradeServiceHolder serviceholder = new TradeServiceHolder();
		serviceholder.titleValue = (TextView)convertView.findViewById(R.id.service_info_title);
		return serviceholder;
	}
	
	/**
	 * Caches the title view found in initViewHolder so fillViewHolder can write to it without
	 * searching the row again.
	 */
	public class TradeServiceHolder extends ViewHolder {
		TextView titleValue;
	}
}
