/*
 * Fills each list row with an entry's name and one gray TextView per phone number, caching the
 * row's views in a TelViewHolder. initViewHolder runs when a row view is created. fillViewHolder
 * runs for each item shown, clears the number views and rebuilds them.
 */
package cn.com.ixdato.travel.modules.tradeservice.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.modules.tradeservice.CommonTel;

import com.syledex.android.widgets.ViewHolderArrayAdapter;
import com.syledex.core.android.utils.StringUtils;

import java.util.List;

@SuppressLint("ViewConstructor")
public class TelAdapter extends ViewHolderArrayAdapter<TelAdapter.TelViewHolder, CommonTel> {

	/**
	 * Kept to build the number TextViews and resolve their color, since fillViewHolder gets no
	 * context.
	 */
	private Context mContext;
	
	public TelAdapter(Context context,int resourceId, List<CommonTel> data) {
		super(context,resourceId, data);
		this.mContext = context;
	}

	@Override
	protected void fillViewHolder(TelViewHolder holder, int position) {
		CommonTel tel = getItem(position);
		String telName = tel.getName();
		
		// An empty or null name is set to "" rather than skipped, so a reused row does not keep
		// the previous entry's name.
		if(StringUtils.isNotEmpty(telName))
			holder.telNameValue.setText(telName);
		else
			holder.telNameValue.setText("");
		
		// recycled rows still hold the numbers of their previous item
		holder.phoneList.removeAllViews();
		
		List<String> telList = tel.getTelList();
		// Returns after the views are cleared, so an entry with no numbers shows an empty number
		// area.
		if(telList.size() == 0)
			return;
		
		for(String telNum:telList) {
			TextView textView = new TextView(mContext);
			textView.setText(telNum);
			textView.setTextColor(mContext.getResources().getColor(R.color.tel_gray_color));
			textView.setTextSize(12);
			holder.phoneList.addView(textView);
		}
	}

	@Override
	protected TelViewHolder initViewHolder(View view) {
		TelViewHolder holder = new TelViewHolder();
		holder.telNameValue = (TextView)view.findViewById(R.id.tel_name);
		holder.phoneList = (LinearLayout)view.findViewById(R.id.phone_list);
		return holder;
	}

	/**
	 * Caches the two row views so fillViewHolder does not look them up again for each item.
	 */
	public class TelViewHolder extends ViewHolderArrayAdapter.ViewHolder {
		LinearLayout phoneList;
		TextView telNameValue;
	}

}
