/*
 * Adapts a list of image addresses to rows that each load one address into an AsyncImageView.
 */
package cn.com.ixdato.travel.modules.hotel.activity;

import android.content.Context;
import android.view.View;

import cn.com.ixdato.travel.R;

import com.syledex.android.widgets.ViewHolderArrayAdapter;
import com.syledex.android.widgets.imageview.AsyncImageView;

import java.util.List;

public class HotelPicAdapter extends ViewHolderArrayAdapter<HotelPicAdapter.HotelPicViewHolder, String> {

	public HotelPicAdapter(Context context, int resource, List<String> urls) {
		super(context, resource, urls);
	}

	@Override
	protected void fillViewHolder(HotelPicViewHolder holder, int position) {
		holder.imageView.loadImage(getItem(position));
	}

	@Override
	protected HotelPicViewHolder initViewHolder(View view) {
		HotelPicViewHolder holder = new HotelPicViewHolder();
		holder.imageView = (AsyncImageView) view.findViewById(R.id.pager_image_view);
		// Set once per new row because holders are reused, so every later bind keeps this fallback
		// image for failed loads.
		holder.imageView.setBrokenImageResource(R.drawable.default_hotel_pic);
		return holder;
	}
	
	public class HotelPicViewHolder extends ViewHolderArrayAdapter.ViewHolder {
		
		/**
		 * Private, but the enclosing adapter can still read it, as Java allows for nested classes.
		 */
		private AsyncImageView imageView;
			
	}
	
}
