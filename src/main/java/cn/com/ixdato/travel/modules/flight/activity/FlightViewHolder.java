/*
 * Holds the views of one flight row plus the Flight currently bound to it. The adapter fills the
 * view references once per inflated row, replaces flight on each bind, and its click handlers read
 * that flight back through the view tags.
 */
package cn.com.ixdato.travel.modules.flight.activity;

import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.ixdato.travel.modules.flight.Flight;

import com.syledex.android.widgets.ViewHolderArrayAdapter;
import com.syledex.android.widgets.imageview.AsyncImageView;

public class FlightViewHolder extends ViewHolderArrayAdapter.ViewHolder {
    public View statusIcon;
    public TextView statusValue;
    
    public View normalFlight;
    public TextView timeValue;
    public ImageView directionArrow;
    
    public View followView;
    public Button shareBtn;
    
    
    public RelativeLayout visibleView;
    public View followBtn;
    public View cancelFlight;
    
    public HorizontalScrollView scrollView;
    public TextView airlineNameValue;
    public TextView flightCodeValue;
    public TextView orginValue;
    public TextView destinationValue;
    public AsyncImageView airlineLogo;
    /**
     * Replaced on every bind, so it matches what the row currently shows.
     */
    public Flight flight;
}
