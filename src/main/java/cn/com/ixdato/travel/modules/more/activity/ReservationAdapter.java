/*
 * Binds hotel reservations to list rows with the view-holder pattern. initViewHolder looks up the
 * five text views once for each row view, and fillViewHolder rewrites each of them from the
 * reservation at the row's position every time the row is shown, so reused rows never keep the
 * previous item's text.
 */
package cn.com.ixdato.travel.modules.more.activity;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.modules.hotel.HotelReservation;
import cn.com.ixdato.travel.modules.hotel.Room;

import com.syledex.android.widgets.ViewHolderArrayAdapter;

import java.util.List;

public class ReservationAdapter extends ViewHolderArrayAdapter<ReservationAdapter.ReservationViewHolder,HotelReservation> {

	public ReservationAdapter(Context context, int resource, List<HotelReservation> reservation) {
		super(context, resource, reservation);
	}

	@Override
	protected void fillViewHolder(ReservationViewHolder holder, int position) {
		HotelReservation reservation = getItem(position);
		// The reservation number and arrival date are put into localized format strings rather
		// than shown raw.
		holder.orderNumValue.setText(getContext().getString(R.string.hotel_reservation_num, reservation.getReservationNum()));
		Room room = reservation.getRoom();
		// When there is no room, the room text is cleared for this row.
		if(room != null) {
			// Room name followed by the formatted room count, for example the name then the count
			// text from hotel_room_num.
			holder.roomValue.setText(room.getName() + getContext().getString(R.string.hotel_room_num, reservation.getRoomNum()));
		} else {
			holder.roomValue.setText("");
		}
		holder.liverValue.setText(reservation.getLiver());
		holder.dateValue.setText(getContext().getString(R.string.hotel_reservation_arrive_time_value, reservation.getArriveDate()));
		// The total price is shown after a yuan sign, using the string form of the value that
		// getTotalPrice returns.
		holder.priceValue.setText("￥" + reservation.getTotalPrice());
	}

	@Override
	protected ReservationViewHolder initViewHolder(View view) {
		ReservationViewHolder holder = new ReservationViewHolder();
		holder.orderNumValue = (TextView) view.findViewById(R.id.order_num_value);
		holder.roomValue = (TextView) view.findViewById(R.id.room_value);
		holder.liverValue = (TextView) view.findViewById(R.id.contacter_value);
		holder.dateValue = (TextView) view.findViewById(R.id.date_value);
		holder.priceValue = (TextView) view.findViewById(R.id.order_price);
		return holder;
	}
	
	/**
	 * Holds the row's text views, so fillViewHolder does not repeat the findViewById lookups each
	 * time a row is reused.
	 */
	public class ReservationViewHolder extends ViewHolderArrayAdapter.ViewHolder{
		TextView orderNumValue;
		TextView roomValue;
		TextView liverValue;
		TextView dateValue;
		TextView priceValue;
	}

}
