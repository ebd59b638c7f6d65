/*
 * Shows one hotel's first image, or a no-picture placeholder, along with its description. The
 * hotel is taken from the shared HotelModel when the activity is built, so it must be set there
 * before this screen starts. Images come from that copy straight away, while the description comes
 * from a background detail request keyed by the hotel's id.
 */
package cn.com.ixdato.travel.modules.hotel.activity;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.common.TravelBaseActivity;
import cn.com.ixdato.travel.modules.hotel.Hotel;
import cn.com.ixdato.travel.modules.hotel.HotelModel;
import cn.com.ixdato.travel.modules.hotel.service.HotelService;
import cn.com.ixdato.travel.modules.hotel.service.HotelServiceImpl;

import com.syledex.android.mvc.AsyncWorker;
import com.syledex.android.widgets.imageview.AsyncImageView;

public class HotelDetailActivity extends TravelBaseActivity {

	private HotelService hotelService = new HotelServiceImpl();
	
	private HotelModel model = HotelModel.getInstance();
	
	/**
	 * Read once when the activity object is built, so later changes to the model do not reach this
	 * screen.
	 */
	private Hotel hotel = model.getHotel();
	
	private TextView hotelDetailValue;
	
	private AsyncImageView hotelImageView;
	
	private View noPicView;
	
	private TextView noPicHintValue;
	
	private AsyncWorker<Hotel> getHotelDetailWorker = new AsyncWorker<Hotel>() {

		@Override
		public Hotel execute() throws Exception {
			return hotelService.getHotelDetail(hotel.getId());
		}

		@Override
		public void callback(Hotel hotel) throws Exception {
			if (hotel != null) {
				hotelDetailValue.setText(hotel.getDescription());
			}
		}
		
	};
	
	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.hotel_detail_layout);
		showHeaderTitle(R.string.hotel_detail_title);
		showTopLeftButton(R.drawable.back_btn_bg);
		hotelImageView = (AsyncImageView) findViewById(R.id.hotel_imageview);
		noPicView = findViewById(R.id.hotel_no_pic_view);
		noPicHintValue = (TextView) findViewById(R.id.no_room_hint_value);
		// getDimension already returns pixels, so the size is applied in PX units to avoid scaling
		// it a second time.
		noPicHintValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.big_text_size));
		String[] urls = hotel.getImages();
		// A null or empty image list hides the image view and shows the placeholder. Otherwise
		// only the first address is loaded.
		if (urls == null || urls.length == 0) {
		    hotelImageView.setVisibility(View.GONE);
		    noPicView.setVisibility(View.VISIBLE);
		} else {
		    hotelImageView.loadImage(urls[0]);
		    hotelImageView.setVisibility(View.VISIBLE);
	        noPicView.setVisibility(View.GONE);
		}
		// Assigned before executeTask so that the worker's callback has a view to write into.
		hotelDetailValue = (TextView) findViewById(R.id.hotel_detail_value);
		executeTask(getHotelDetailWorker);
	}
	
}
