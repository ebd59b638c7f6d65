/*
 * Binds each Timeline to a row view through ViewHolderArrayAdapter. initViewHolder looks up the
 * row's image and three text views once into a TimelineViewHolder, and fillViewHolder fills them
 * for the entry at a given position. A missing thumbnail falls back to a default image and a
 * missing member name falls back to a fixed string. The time is formatted through one Calendar
 * that is reused for every row.
 */
package cn.com.ixdato.travel.modules.timeline.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.modules.timeline.Timeline;
import cn.com.ixdato.travel.utils.IportUtils;

import com.syledex.android.widgets.ViewHolderArrayAdapter;
import com.syledex.android.widgets.imageview.AsyncImageView;
import com.syledex.core.android.utils.StringUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

@SuppressLint("ViewConstructor")
public class TimelineListAdapter extends
		ViewHolderArrayAdapter<TimelineListAdapter.TimelineViewHolder, Timeline> {
	/**
	 * Shared by all rows; fillViewHolder resets it with setTime before each format, so no row
	 * shows another row's time.
	 */
	private Calendar calendar = Calendar.getInstance();

	public TimelineListAdapter(Context context, int res, List<Timeline> timelines) {
		super(context, res,timelines);
	}

	@Override
	protected void fillViewHolder(TimelineViewHolder holder, int position) {
		Timeline timeline = getItem(position);
		// An entry without a thumbnail name gets the default drawable, so a recycled row never
		// keeps the previous entry's image.
		if(StringUtils.isNotEmpty(timeline.getThumbnailName())){
			holder.image.loadImage(timeline.getThumbnailName());
		}else{
			holder.image.setImageResource(R.drawable.default_image);
		}
		holder.titleValue.setText(timeline.getContent());

		// 姓名
		String name ="";
		if(timeline.getMember() !=null){
			name = timeline.getMember().getName();
		}
		// Covers both a missing member and a member whose name is empty; either way the passby
		// string is shown.
		if(StringUtils.isEmpty(name)){
			name = this.getContext().getString(R.string.passby);
		}
		holder.nameValue.setText(name);
		// getTime is read as milliseconds since the epoch, which is what new Date(long) expects.
		calendar.setTime(new Date(timeline.getTime()));
		holder.dateValue.setText(IportUtils.getTimelineFormatDate(calendar,
				this.getContext()));

	}

	@Override
	protected TimelineViewHolder initViewHolder(View view) {
		TimelineViewHolder holder = new TimelineViewHolder();
		// The id iamge must match the image view's id in the row layout.
		holder.image = (AsyncImageView) view.findViewById(R.id.iamge);
		holder.titleValue = (TextView) view.findViewById(R.id.title_value);
		holder.nameValue = (TextView) view.findViewById(R.id.name_value);
		holder.dateValue = (TextView) view.findViewById(R.id.date_value);
		return holder;
	}

	class TimelineViewHolder extends ViewHolderArrayAdapter.ViewHolder {
		private AsyncImageView image;
		private TextView titleValue;
		private TextView nameValue;
		private TextView dateValue;
	}
}
