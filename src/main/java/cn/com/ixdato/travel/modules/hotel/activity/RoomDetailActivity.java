/*
 * Builds a room detail screen from the room and hotel held in the shared HotelModel singleton. The
 * room must be set before the activity is created, since its fields are read with no null check.
 * The first image URL is loaded, or a no-picture placeholder is shown instead. Labelled lines for
 * name, area, facilities and price notes are then joined into one text block. After them comes one
 * line per day of the stay, counted from the hotel's arrival date, and the block goes into a
 * single TextView.
 */
package cn.com.ixdato.travel.modules.hotel.activity;

import java.util.Calendar;
import java.util.List;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.common.TravelBaseActivity;
import cn.com.ixdato.travel.modules.hotel.Hotel;
import cn.com.ixdato.travel.modules.hotel.HotelModel;
import cn.com.ixdato.travel.modules.hotel.Room;
import cn.com.ixdato.travel.utils.IportUtils;

import com.syledex.android.widgets.imageview.AsyncImageView;

/**
 * Shows the room held in HotelModel, as HotelDetailActivity shows the hotel: its first image,
 * name, size, facilities, price notes and, for each day of the stay, the price and rooms left.
 */
public class RoomDetailActivity extends TravelBaseActivity {

	/**
	 * Shared singleton; the room and hotel it holds are read once per onCreate, so later changes
	 * to them only show when the activity is created again.
	 */
	private HotelModel model = HotelModel.getInstance();

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.hotel_detail_layout);
		showHeaderTitle(R.string.hotel_room_detail_title);
		showTopLeftButton(R.drawable.back_btn_bg);
		Room room = model.getRoom();
		AsyncImageView roomImageView = (AsyncImageView) findViewById(R.id.hotel_imageview);
		View noPicView = findViewById(R.id.hotel_no_pic_view);
		((TextView) findViewById(R.id.no_room_hint_value)).setText(R.string.hotel_room_no_pic);
		String[] urls = room.getImages();
		// A null array and an empty array both lead to the placeholder; when there are images,
		// only urls[0] is loaded and the rest are ignored.
		if (urls == null || urls.length == 0) {
			roomImageView.setVisibility(View.GONE);
			noPicView.setVisibility(View.VISIBLE);
		} else {
			roomImageView.loadImage(urls[0]);
			roomImageView.setVisibility(View.VISIBLE);
			noPicView.setVisibility(View.GONE);
		}
		// Each appended line ends with '\n', so the finished text ends with a newline.
		StringBuilder text = new StringBuilder();
		text.append(getString(R.string.hotel_room_name_label)).append(room.getName()).append('\n');
		text.append(getString(R.string.hotel_room_size_label)).append(room.getArea()).append('\n');
		text.append(getString(R.string.hotel_room_facilities_label)).append(room.getFeature()).append('\n');
		text.append(getString(R.string.hotel_room_price_describe_label)).append(room.getPriceInfo()).append('\n');
		List<Integer> amounts = room.getEverydayAmount();
		List<Integer> counts = room.getDayAvailableCount();
		Hotel hotel = model.getHotel();
		// Day lines need the arrival date to label each day; if the amounts, the hotel or its
		// arrival calendar is missing, they are skipped and only the four label lines show.
		if (amounts != null && hotel != null && hotel.getArriveCalendar() != null) {
			// Cloned so that stepping the day forward leaves the hotel's own arrival calendar
			// unchanged.
			Calendar day = (Calendar) hotel.getArriveCalendar().clone();
			// The number of day lines follows the amounts list; the counts list is matched to it
			// by index.
			for (int i = 0; i < amounts.size(); i++) {
				text.append(getString(R.string.hotel_room_date_label)).append(IportUtils.getFormateDate(day));
				text.append(' ').append(getString(R.string.hotel_room_single_price_label))
						.append(getString(R.string.hotel_price, amounts.get(i)));
				// Counts may be null or shorter than the amounts; with three amounts and two
				// counts, the third day shows its price but no rooms left.
				if (counts != null && i < counts.size()) {
					text.append(' ').append(getString(R.string.hotel_room_remain_count_label)).append(counts.get(i));
				}
				text.append('\n');
				// Calendar.add carries into the next month and year, so an arrival on 31 January
				// gives 1 February on the next line.
				day.add(Calendar.DAY_OF_MONTH, 1);
			}
		}
		((TextView) findViewById(R.id.hotel_detail_value)).setText(text);
	}
}
