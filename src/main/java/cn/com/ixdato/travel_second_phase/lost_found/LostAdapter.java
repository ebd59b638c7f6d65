/*
 * Binds a list of Lost records to rows built from item_lost, reusing row views through a Holder
 * stored in each view's tag. Each row shows two fields joined by two spaces, three more text
 * fields and an image loaded from IMG_HOST plus "/web_img/" plus the record's image name.
 */
package cn.com.ixdato.travel_second_phase.lost_found;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel_second_phase.model.Lost;
import cn.com.ixdato.travel_second_phase.utils.ImageLoadUtil;

import java.util.ArrayList;

public class LostAdapter extends BaseAdapter {
	/** 失物图片服务器 */
	public static String IMG_HOST = "http://www.lostfound.example";
	private LayoutInflater mInflater;
	ArrayList<Lost> listLost;

	public LostAdapter(Context context, ArrayList<Lost> listLost) {
		mInflater = LayoutInflater.from(context);
		this.listLost = listLost;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of failing.
		return (listLost == null) ? 0 : listLost.size();
	}

	@Override
	public Object getItem(int position) {
		return listLost.get(position);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		Holder mHolder;
		// Inflates and looks up the child views only when no recycled view is passed; recycled
		// rows reuse the cached holder.
		if (convertView == null) {
			mHolder = new Holder();
			convertView = mInflater.inflate(R.layout.item_lost, null);
			mHolder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_name);
			mHolder.tv_class = (TextView) convertView
					.findViewById(R.id.tv_class);
			mHolder.tv_place = (TextView) convertView
					.findViewById(R.id.tv_place);
			mHolder.tv_time = (TextView) convertView
					.findViewById(R.id.tv_time);
			mHolder.img_lost = (ImageView) convertView
					.findViewById(R.id.img_lost);
			convertView.setTag(mHolder);
		} else {
			mHolder = (Holder) convertView.getTag();
		}
		Lost mMerchantDiscount = listLost.get(position);
		// For example, fields "A12" and "Wallet" display as "A12  Wallet".
		mHolder.tv_name.setText(mMerchantDiscount.txt_bh+"  "+mMerchantDiscount.txt_mc);
		mHolder.tv_class.setText(mMerchantDiscount.txt_lb);
		mHolder.tv_place.setText(mMerchantDiscount.txt_dd);
		mHolder.tv_time.setText(mMerchantDiscount.txt_rq);
		// For example, an image name "a.jpg" is loaded from IMG_HOST + "/web_img/a.jpg".
		ImageLoadUtil.load_img_big(IMG_HOST + "/web_img/" + mMerchantDiscount.txt_img,
				mHolder.img_lost);
		return convertView;
	}

	public class Holder {
		public TextView tv_name, tv_class, tv_place, tv_time;
		public ImageView img_lost;

	}
	
}
