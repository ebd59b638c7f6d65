/*
 * List adapter built on the library's ViewHolderArrayAdapter: initViewHolder finds a row's views
 * once, and fillViewHolder binds a room to them each time the row is shown. Clicks go to the
 * RoomAdapterEventListener given to setListener, with picture and name sharing one detail handler.
 * The hotel given to setHotel is kept but not read in these methods.
 */
package cn.com.ixdato.travel.modules.hotel.activity;

import java.util.List;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.modules.hotel.Hotel;
import cn.com.ixdato.travel.modules.hotel.Room;

import com.syledex.android.widgets.ViewHolderArrayAdapter;
import com.syledex.android.widgets.imageview.AsyncImageView;

/**
 * Rows of the hotel's rooms (R.layout.hotel_item_adapter): picture, name, discount and list price,
 * rooms left and a book button. The picture and name open the room detail; the button books the
 * room while rooms are left.
 */
public class RoomAdapter extends ViewHolderArrayAdapter<RoomAdapter.RoomViewHolder, Room> {

	private Hotel hotel;
	/**
	 * Must be set before a row is tapped, since the click handlers call it without a null check.
	 */
	private RoomAdapterEventListener listener;

	public RoomAdapter(Context context, int resource, List<Room> rooms) {
		super(context, resource, rooms);
	}

	public void setHotel(Hotel hotel) {
		this.hotel = hotel;
	}

	public void setListener(RoomAdapterEventListener listener) {
		this.listener = listener;
	}

	@Override
	protected RoomViewHolder initViewHolder(View view) {
		RoomViewHolder holder = new RoomViewHolder();
		holder.imageView = (AsyncImageView) view.findViewById(R.id.hotel_room_image_view);
		holder.nameValue = (TextView) view.findViewById(R.id.hotel_room_title_view);
		holder.discountValue = (TextView) view.findViewById(R.id.hotel_discount_view);
		holder.priceValue = (TextView) view.findViewById(R.id.hotel_price_value);
		holder.remainValue = (TextView) view.findViewById(R.id.room_remain_count_value);
		holder.bookBtn = (Button) view.findViewById(R.id.book_room_btn);
		return holder;
	}

	@Override
	protected void fillViewHolder(RoomViewHolder holder, int position) {
		// The room is final so the click handlers made below capture this row's room.
		final Room room = getItem(position);
		String[] images = room.getImages();
		// Only the first image is shown; a null or empty array goes to the else branch.
		if (images != null && images.length > 0) {
			holder.imageView.loadImage(images[0]);
		} else {
			// The loader cancels the row's pending load and clears the image.
			holder.imageView.loadImage(null);
		}
		holder.nameValue.setText(room.getName());
		// Both prices go through the hotel_price format with an int, so a discount price of 280
		// yields that string with 280 filled in.
		holder.discountValue.setText(getContext().getString(R.string.hotel_price, room.getDiscountPrice()));
		holder.priceValue.setText(getContext().getString(R.string.hotel_price, room.getPrice()));
		holder.remainValue.setText(String.valueOf(room.getRoomCount()));
		// A count of 0 or below disables booking, while the shown text is still the raw count.
		holder.bookBtn.setEnabled(room.getRoomCount() > 0);
		// New listeners are made on every bind and replace those left on a recycled row, so a
		// reused view never acts on its old room.
		View.OnClickListener detail = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.showRoomDetail(room);
			}
		};
		holder.imageView.setOnClickListener(detail);
		holder.nameValue.setOnClickListener(detail);
		holder.bookBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.bookRoom(room);
			}
		});
	}

	public class RoomViewHolder extends ViewHolderArrayAdapter.ViewHolder {
		AsyncImageView imageView;
		TextView nameValue;
		TextView discountValue;
		TextView priceValue;
		TextView remainValue;
		Button bookBtn;
	}

	/**
	 * Only showRoomDetail and bookRoom are called by this adapter; the other four are not called
	 * here.
	 */
	public interface RoomAdapterEventListener {
		void showRoomDetail(Room room);

		void showHotelLocation();

		void showHotelDetail();

		void refreshRoomList();

		void bookRoom(Room room);

		void callHotel();
	}
}
