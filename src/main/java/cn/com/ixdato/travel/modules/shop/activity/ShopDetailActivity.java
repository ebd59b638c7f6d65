/*
 * Shows one shop's details. onCreate wires the views and the selection dialog, then initComponents
 * reads the shop id and name from the launching intent. Only when the id is not 0 does it run
 * getShopWorker, which fetches the shop and fills address, phone, summary and image through
 * setShopDetail. Tapping the phone button splits its comma-separated number into one button per
 * number in a selection dialog. Choosing one opens the dialer.
 */
package cn.com.ixdato.travel.modules.shop.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.common.TravelBaseActivity;
import cn.com.ixdato.travel.modules.shop.Shop;
import cn.com.ixdato.travel.modules.shop.service.ShopService;
import cn.com.ixdato.travel.modules.shop.service.ShopServiceImpl;
import cn.com.ixdato.travel.widgets.SelectionDialog;

import com.syledex.android.mvc.AsyncWorker;
import com.syledex.android.widgets.imageview.AsyncImageView;
import com.syledex.core.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ShopDetailActivity extends TravelBaseActivity {

	public static final String SHOP_THUMBNAIL_INTENT_KEY = "shop_thumbnail";
	public static final String SHOP_ID_INTENT_KEY = "shop_id";
	public static final String SHOP_NAME_INTENT_KEY = "shop_name";
	/**
	 * 0 doubles as no id: getIntExtra returns it when the extra is missing, and onCreate then
	 * skips the fetch.
	 */
	private static final int INVALID_SHOP_ID = 0;
	
	private ShopService shopService = new ShopServiceImpl();
	private AsyncImageView thumbnailImageView;
	private TextView nameTextView;
	private TextView addressTextView;
	private Button phoneButton;
	private TextView summaryTextView;
	private int shopId;
	private SelectionDialog selectionDialog;
	private String[] telList;
	
	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.shop_detail_layout);
		showHeaderTitle(R.string.shop_detail);
		showTopLeftButton(R.drawable.back_btn_bg);
		selectionDialog = new SelectionDialog(this);
        selectionDialog.setOnSelectionDialogClickListener(onSelectionClickListener);
        
		thumbnailImageView = (AsyncImageView) findViewById(R.id.shop_thumbnail_image_view);
		nameTextView = (TextView) findViewById(R.id.shop_name_text_view);
		addressTextView = (TextView) findViewById(R.id.shop_address_text_view);
		phoneButton = (Button) findViewById(R.id.shop_phone_button);
		phoneButton.setOnClickListener(phoneButtonClickListener);
		summaryTextView = (TextView) findViewById(R.id.shop_summary_text_view);
		
		// Must follow the findViewById calls, since it writes to nameTextView and
		// thumbnailImageView. It also sets shopId, which the next check reads.
		initComponents();
		if (shopId != INVALID_SHOP_ID) {
			executeTask(getShopWorker);
		}
	}
	
	private void initComponents() {
		Intent intent = getIntent();
		shopId = intent.getIntExtra(SHOP_ID_INTENT_KEY, INVALID_SHOP_ID);
		String name = intent.getStringExtra(SHOP_NAME_INTENT_KEY);
		if (StringUtils.isNotEmpty(name)) {
			nameTextView.setText(name);
		}
		// The same placeholder shows while loading and when the image fails.
		thumbnailImageView.setDefaultImageResource(R.drawable.detail_loading);
		thumbnailImageView.setBrokenImageResource(R.drawable.detail_loading);
	}
	
	private void setShopDetail(Shop shop) {
		if (shop != null) {
			if (StringUtils.isNotEmpty(shop.getAddress())) {
				addressTextView.setText(shop.getAddress());
			} else {
				addressTextView.setText("");
			}
			if (StringUtils.isNotEmpty(shop.getTelephone())) {
				phoneButton.setText(shop.getTelephone());
				// The click listener reads the tag, not the text. With no telephone the tag stays
				// unset (null on a fresh screen), so a tap does nothing.
				phoneButton.setTag(shop.getTelephone());
			} else {
				phoneButton.setText("");
			}
			if (StringUtils.isNotEmpty(shop.getSummary())) {
				summaryTextView.setText(shop.getSummary());
			} else {
				summaryTextView.setText("");
			}
			// Without an image URL, the placeholder set in initComponents stays.
			if (StringUtils.isNotEmpty(shop.getImgUrl())) {
				thumbnailImageView.loadImage(shop.getImgUrl());
			}
		}
	}
	
	/**
	 * execute fetches by the shopId read in initComponents. callback passes the result, possibly
	 * null, to setShopDetail, which ignores null.
	 */
	private AsyncWorker<Shop> getShopWorker = new AsyncWorker<Shop>() {
		
		@Override
		public Shop execute() throws Exception {
			return shopService.getDetail(shopId);
		}
		
		@Override
		public void callback(Shop shop) throws Exception {
			setShopDetail(shop);
		}
	};
	
	private View.OnClickListener phoneButtonClickListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			String phone = (String) v.getTag();
			// no telephone number has been set on the button
			if (phone == null) {
				return;
			}
	        // For example, 123,456 becomes two entries. telList is kept in a field because the
	        // dialog listener looks it up by the chosen index.
	        telList = phone.split(",");
	        if (telList.length != 0) {
	            List<Button> btns = new ArrayList<Button>();
	            Drawable drawable = getResources().getDrawable(R.drawable.phone_icon_blue);
	            // Shifts the icon 33 px right within its bounds while keeping its natural width
	            // and height.
	            drawable.setBounds(33, 0, drawable.getMinimumWidth() + 33, drawable.getMinimumHeight());
	            for (String tel : telList) {
	                Button btn = new Button(ShopDetailActivity.this);
	                btn.setText(tel);
	                btn.setTextColor(getResources().getColor(R.color.blue_color));
	                btn.setTextSize(17);
	                btn.setCompoundDrawables(drawable, null, null, null);
	                btn.setBackgroundResource(R.drawable.seletion_item_bg);
	                btns.add(btn);
	            }
	            selectionDialog.setSelectionList(btns);
	            selectionDialog.showDialogTitle(getString(R.string.tel_seletion_title,
	                    getString(R.string.shop_tel)));
	            selectionDialog.show();
	        }
		}
	};
	
	private SelectionDialog.OnSelectionDialogClickListener onSelectionClickListener = new SelectionDialog.OnSelectionDialogClickListener() {

        @Override
        public void onFunctionBtnClick(int index) {
            // Relies on index following telList's order, the order in which the buttons were
            // added.
            String tel = telList[index];
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_DIAL);
            // ACTION_DIAL opens the dialer with the number filled in; it does not place the call
            // itself.
            intent.setData(Uri.parse("tel:" + tel));
            startActivity(intent);  
        }
    };

    
}
