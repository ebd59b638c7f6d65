/*
 * Binds a list of Shop objects to list rows through a view-holder adapter. initViewHolder looks up
 * the thumbnail, name and location views of a row view. fillViewHolder then fills them for each
 * position from that shop's thumbnail, name and terminal.
 */
package cn.com.ixdato.travel.modules.shop.activity;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.modules.shop.Shop;

import com.syledex.android.widgets.ViewHolderArrayAdapter;
import com.syledex.android.widgets.imageview.AsyncImageView;
import com.syledex.core.android.log.LogUtils;

import java.util.List;

public class ShopAdapter extends ViewHolderArrayAdapter<ShopAdapter.ViewHolder, Shop> {

	public ShopAdapter(Context context, int itemResourceId, List<Shop> list) {
		super(context, itemResourceId, list);
	}

	@Override
	protected void fillViewHolder(ViewHolder holder, int position) {
		Shop shop = getItem(position);
		// Without a thumbnail URL, the loader cancels the row's pending load and clears the image.
		holder.thumbnailImageView.loadImage(shop.getThumbnail());
		holder.nameTextView.setText(shop.getName());
		LogUtils.d("test", "terminal:" + shop.getTerminal());
		// The location line shows the shop's terminal value, not its address.
		holder.locationTextView.setText(shop.getTerminal());
	}

	@Override
	protected ViewHolder initViewHolder(View view) {
		ViewHolder holder = new ViewHolder();
		holder.thumbnailImageView = (AsyncImageView) view.findViewById(R.id.shop_thumbnail_image_view);
		holder.nameTextView = (TextView) view.findViewById(R.id.shop_name_text_view);
		holder.locationTextView = (TextView) view.findViewById(R.id.shop_location_text_view);
		return holder;
	}

	/**
	 * Holds the three views found by initViewHolder so fillViewHolder can set them without another
	 * lookup.
	 */
	public class ViewHolder extends ViewHolderArrayAdapter.ViewHolder {
		public AsyncImageView thumbnailImageView;
		public TextView nameTextView;
		public TextView locationTextView;
	}
}
