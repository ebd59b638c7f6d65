/*
 * Turns a list of Flight records into rows that can be swiped sideways. In each row, the visible
 * part is as wide as the screen and sits inside a HorizontalScrollView, so anything after it is
 * reached by scrolling. initViewHolder wires a row's views once and stores the holder as the tag
 * of its clickable views. fillViewHolder then binds a Flight into that holder, and the click
 * handlers read the holder back from the tag to pass its flight to the FlightEventListener. A
 * shared lastOpenView remembers the row last swiped, so the previous one can be scrolled back, and
 * subclasses supply the holder type through getNewViewHolder.
 */
package cn.com.ixdato.travel.modules.flight.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.TravelApplicationHelper;
import cn.com.ixdato.travel.modules.flight.Airline;
import cn.com.ixdato.travel.modules.flight.Flight;
import cn.com.ixdato.travel.modules.flight.FlightStatus;
import cn.com.ixdato.travel.utils.FlightUtils;

import com.syledex.android.widgets.ViewHolderArrayAdapter;
import com.syledex.android.widgets.imageview.AsyncImageView;
import com.syledex.core.android.log.LogUtils;
import com.syledex.core.android.utils.AndroidUtils;
import com.syledex.core.android.utils.StringUtils;

import java.util.List;

@SuppressLint("NewApi")
public abstract class FlightStateAdapter<H extends FlightViewHolder> extends ViewHolderArrayAdapter<H, Flight> {
    private static final String TAG = FlightStateAdapter.class.getName();
    /**
     * Pixel width read from the flight_btn_view_width dimension, truncated by the int cast and set
     * once during construction.
     */
    protected int btnViewWidth;

    /**
     * Callbacks for share, follow and row-body taps; each receives the Flight currently bound to
     * the tapped row.
     */
    public interface FlightEventListener {
        void shareClick(Flight flight);

        void followClick(Flight flight);

        void flightClick(Flight flight);
    }

    /**
     * May stay null; both click paths check it first and do nothing when it is unset.
     */
    private FlightEventListener flightListener;

    /**
     * Scroll view of the row swiped most recently, shared across all rows so a swipe on another
     * row can scroll this one back; null until the first swipe.
     */
    protected HorizontalScrollView lastOpenView;

    /**
     * The screenWidth initializer runs right after super returns and before this body, so the
     * width is already known here.
     */
    public FlightStateAdapter(Context context, int resource, List<Flight> objects) {
        super(context, resource, objects);
        getBtnViewWidth();
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    protected void getBtnViewWidth() {
        this.btnViewWidth = (int) getContext().getResources().getDimension(R.dimen.flight_btn_view_width);
    }

    // Remembers the row that was last swiped open and collapses the previous one
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        // Kept across events because this single listener instance is attached to every row's
        // scroll view.
        private float downX = 0;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // initX is the x of the last ACTION_DOWN and collapsedCurrentView stays false. A move
            // therefore counts as a swipe once getX() is more than 10 from initX, either way, on a
            // view that is not the open one.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downX = event.getX();
            }
            float initX = downX;
            boolean collapsedCurrentView = false;
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                LogUtils.d(TAG, "event.getX():" + event.getX());
                if (lastOpenView != v && !collapsedCurrentView) {
                    float xValue = initX - event.getX();
                    if (Math.abs(xValue) > 10) {
                        if (v != lastOpenView) {
                            if (lastOpenView != null) {
                                // Animates the previously opened row back to its start before the
                                // new row is recorded in its place.
                                lastOpenView.smoothScrollTo(0, 0);
                            }
                        }
                        lastOpenView = (HorizontalScrollView) v;
                    }
                }
            }
            // Returning false leaves the event unconsumed, so the HorizontalScrollView still
            // performs its own scrolling.
            return false;
        }
    };

    /**
     * The tapped view's tag must be the row's holder, as initViewHolder sets for the follow
     * button, so the flight reported is the one last bound to that row.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (flightListener != null) {
                FlightViewHolder viewHolder = (FlightViewHolder) v.getTag();
                final Flight flight = viewHolder.flight;
                switch (v.getId()) {
                case R.id.share_btn:
                    // On API level 13 or higher the open row jumps back to its start, without
                    // animation, before the share callback runs.
                    if (AndroidUtils.getSDKVersion() >= 13) {
                        lastOpenView.scrollTo(0, 0);
                    }
                    flightListener.shareClick(flight);
                    break;
                case R.id.iv_follower:
                    flightListener.followClick(flight);
                    break;
                default:
                    break;
                }
            }
        }
    };

    protected abstract H getNewViewHolder();

    // 获取自定义布局的控件信息
    @Override
    protected H initViewHolder(View convertView) {
        // Each inflated row gets a new holder of the subclass's type.
        H holder = (H) getNewViewHolder();
        holder.scrollView = (HorizontalScrollView) convertView.findViewById(R.id.scroll_view);
        holder.scrollView.setOnTouchListener(onTouchListener);

        // Each clickable view carries the holder as its tag, so handlers reach holder.flight,
        // which fillViewHolder replaces whenever the row is reused.
        holder.scrollView.setTag(holder);
        holder.visibleView = (RelativeLayout) convertView.findViewById(R.id.visible_view);
        
        // Making the visible part exactly screen-wide fills the row and pushes whatever follows it
        // in the scroll view off-screen; on a 1080-pixel screen the visible part is 1080 pixels
        // wide.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(screenWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        holder.visibleView.setLayoutParams(lp);
        
        holder.visibleView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                flightClick(v);
            }

        });
        holder.visibleView.setTag(holder);
        holder.followBtn = convertView.findViewById(R.id.iv_follower);
        // The layout may lack a follow button; in that case the follow action is simply not wired
        // for this row.
        if (holder.followBtn != null) {
            holder.followBtn.setOnClickListener(onClickListener);
            holder.followBtn.setTag(holder);
        }
        holder.statusIcon = convertView.findViewById(R.id.status_icon);
        holder.normalFlight = convertView.findViewById(R.id.normal_flight_time);
        holder.timeValue = (TextView) convertView.findViewById(R.id.time_value);
        holder.directionArrow = (ImageView) convertView.findViewById(R.id.direction_arrow);
        holder.cancelFlight = convertView.findViewById(R.id.cancel_flight_layout);
        holder.orginValue = (TextView) convertView.findViewById(R.id.orgin_value);
        holder.destinationValue = (TextView) convertView.findViewById(R.id.destination_value);
        holder.airlineNameValue = (TextView) convertView.findViewById(R.id.airline_name_value);
        holder.flightCodeValue = (TextView) convertView.findViewById(R.id.flight_code_value);
        holder.airlineLogo = (AsyncImageView) convertView.findViewById(R.id.airline_logo);
        holder.statusValue = (TextView) convertView.findViewById(R.id.status_value);
        return holder;
    }

    @Override
    protected void fillViewHolder(H holder, int position) {
        Flight flight = this.getItem(position);
        holder.flight = flight;
        // A recycled row may have been left swiped open, so it is scrolled back to show only the
        // visible part.
        holder.scrollView.scrollTo(0, 0);
        String status = flight.getFlightStatus();
        String statusName = flight.getFlightStatusName();
        String timeValueStr = "";
        if (StringUtils.isNotEmpty(statusName)) {
            holder.statusValue.setText(statusName);
        } else {
            holder.statusValue.setText(getContext().getString(R.string.dlt));
        }
        // The status key is derived in two steps: an empty status becomes DEFALT_KEY, then any
        // non-empty irregular status turns the key into DLY_KEY unless it is CNL_KEY. For example,
        // an empty status with an irregular status ends as DLY_KEY, while CNL_KEY with one stays
        // CNL_KEY.
        if (StringUtils.isEmpty(status)) {
            status = FlightStatus.DEFALT_KEY;
        }
        if (StringUtils.isNotEmpty(flight.getIrregularStatus())) {
            if (!status.equals(FlightStatus.CNL_KEY)) {
                status = FlightStatus.DLY_KEY;
            }

        }
        // 图标颜色的资源ID
        int resourceId = FlightUtils.getColorResourceId(status);

        // With a zero ID neither the icon nor the text colour is set, so both keep whatever the
        // reused row showed before.
        if (resourceId != 0) {
            holder.statusIcon.setBackgroundResource(resourceId);

            // 状态文字颜色的资源ID
            holder.statusValue.setTextColor(getContext().getResources().getColor(resourceId));
        }

        // A zero time value leaves timeValueStr empty, which selects the cancelled layout below.
        long timeValue = FlightUtils.getTimeValue(status, flight);
        if (timeValue != 0) {
            timeValueStr = FlightUtils.getFormatTimeText(timeValue);
        }

        // 普通航班
        if (StringUtils.isNotEmpty(timeValueStr)) {

            // 显示普通航班布局
            holder.normalFlight.setVisibility(View.VISIBLE);
            // 显示具体时间
            holder.timeValue.setText(timeValueStr);
            // 隐藏取消布局
            holder.cancelFlight.setVisibility(View.GONE);
            String direction = flight.getDirection();
            // The value "A" gets the arrive arrow; any other direction value gets the other arrow.
            if (direction.equals("A")) {
                holder.directionArrow.setBackgroundResource(R.drawable.arrive_arrow);
            } else {
                holder.directionArrow.setBackgroundResource(R.drawable.star_off_arrow);
            }

        }
        // 取消航班
        else {
            // 隐藏航班布局
            holder.normalFlight.setVisibility(View.GONE);
            // 显示取消布局
            holder.cancelFlight.setVisibility(View.VISIBLE);

        }
        final String orgin = flight.getOrgin();

        holder.orginValue.setText(orgin);
        final String destination = flight.getDestination();

        holder.destinationValue.setText(destination);

        Airline airline = flight.getAirline();
        // Without an airline, the logo and airline name are cleared.
        if (airline != null) {
            String logoUrl = airline.getAirlinesLogoUrl();

            // With a URL, the logo loads asynchronously without the memory cache and shows the
            // transparent logo while loading; without one, the transparent logo replaces any image
            // left from a recycled row.
            if (StringUtils.isNotEmpty(logoUrl)) {
                holder.airlineLogo.setLoadingImageResource(R.drawable.transparent_logo);
                holder.airlineLogo.loadImageWithoutMemoryCache(logoUrl);
            } else {
                holder.airlineLogo.setImageResource(R.drawable.transparent_logo);
            }
            String airlineName = airline.getCnAbbr();
            holder.airlineNameValue.setText(airlineName);
        } else {
            holder.airlineLogo.setImageResource(R.drawable.transparent_logo);
            holder.airlineNameValue.setText("");
        }

        String filghtCode = flight.getFlightNum();

        holder.flightCodeValue.setText(filghtCode);
    }

    /**
     * Read once when the adapter is constructed and used as the width of every row's visible part.
     */
    private int screenWidth = TravelApplicationHelper.getInstance().getScreenWidth();

    protected LayoutInflater inflater;

    /**
     * Hook that returns no view by default; subclasses may override it.
     */
    protected View getHiddenBtnView(final H holder) {
        return null;
    }

    // 航班点击
    protected void flightClick(View v) {
        // Recovers the holder from the tag set in initViewHolder, so the flight passed on is the
        // one last bound to the tapped row.
        FlightViewHolder viewHolder = (FlightViewHolder) v.getTag();
        Flight flight = viewHolder.flight;
        if (flightListener != null) {
            flightListener.flightClick(flight);
        }
    }

    public FlightEventListener getFlightListener() {
        return flightListener;
    }

    public void setFlightListener(FlightEventListener flightListener) {
        this.flightListener = flightListener;
    }

}
