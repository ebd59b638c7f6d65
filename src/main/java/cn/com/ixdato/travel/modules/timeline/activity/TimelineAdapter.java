/*
 * Adapts a list of Timeline items to rows through ViewHolderArrayAdapter. initViewHolder looks up
 * the row's views once, and fillViewHolder fills them for each position. Rows with a thumbnail
 * show a picture icon and load the image; rows without one show a text icon and hide the image.
 * The adapter is also a click listener that forwards the Timeline tagged on a clicked view to an
 * optional OnTimelineListener.
 */
package cn.com.ixdato.travel.modules.timeline.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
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

/**
 * 时间轴列表适配器
 * 
 * 
 */
@SuppressLint("ViewConstructor")
public class TimelineAdapter extends
		ViewHolderArrayAdapter<TimelineAdapter.TimelineViweHolder, Timeline> implements
		View.OnClickListener {
	private OnTimelineListener listener;
	/**
	 * A single Calendar is reused for every row, so its time must be set right before each date is
	 * formatted.
	 */
	private Calendar calendar = Calendar.getInstance();

	public TimelineAdapter(Context context, int res, List<Timeline> timelines) {
		super(context, res, timelines);
	}

	@Override
	protected void fillViewHolder(TimelineViweHolder holder, int position) {
		Timeline timeline = getItem(position);
		// Entries with a thumbnail load it without the memory cache, showing default_image while
		// loading. Entries without one hide the image view entirely, so recycled rows must reset
		// its visibility.
		if (StringUtils.isNotEmpty(timeline.getThumbnailName())) {
			holder.typeImg.setImageResource(R.drawable.timeline_icon_pic);
			holder.imageView.setVisibility(View.VISIBLE);
			holder.imageView.setLoadingImageResource(R.drawable.default_image);
			holder.imageView.loadImageWithoutMemoryCache(timeline
					.getThumbnailName());
		} else {
			holder.typeImg.setImageResource(R.drawable.timeline_icon_text);
			holder.imageView.setVisibility(View.GONE);
		}
		holder.locationValue.setText(timeline.getLocation());
		holder.contentValue.setText(timeline.getContent());
		// The timeline's time is handed to new Date, which reads it as milliseconds since the
		// epoch, before IportUtils formats the calendar.
		calendar.setTime(new Date(timeline.getTime()));
		holder.dateValue.setText(IportUtils.getTimelineFormatDate(calendar,
				getContext()));
	}

	@Override
	protected TimelineViweHolder initViewHolder(View view) {
		TimelineViweHolder holder = new TimelineViweHolder();
		holder.typeImg = (ImageView) view.findViewById(R.id.type_img);
		holder.locationValue = (TextView) view.findViewById(R.id.location_value);
		holder.imageView = (AsyncImageView) view.findViewById(R.id.image);
		holder.contentValue = (TextView) view.findViewById(R.id.content_value);
		holder.dateValue = (TextView) view.findViewById(R.id.date_value);
		return holder;
	}

	@Override
	public void onClick(View v) {
		if (listener != null) {
			Timeline timeline = (Timeline) v.getTag();
			listener.onShareClick(timeline);
		}

	}

	public void setListner(OnTimelineListener listener) {
		this.listener = listener;
	}

	/*
	 * 时间轴事件回调接口类
	 */
	public interface OnTimelineListener {
		public void onShareClick(Timeline timeline);
	}

	/**
	 * Caches the row's views so fillViewHolder does not repeat findViewById on every bind.
	 */
	class TimelineViweHolder extends ViewHolderArrayAdapter.ViewHolder {
		private ImageView typeImg;
		private TextView locationValue;
		private AsyncImageView imageView;
		private TextView contentValue;
		private TextView dateValue;
	}

}
