/*
 * Binds each promoted-app record to a reused row with an icon, title, summary and two buttons.
 * initViewHolder looks up the views once per new row and attaches one shared click listener to
 * both buttons. fillViewHolder runs on every bind and stores the current record as each button's
 * tag. On a click the listener reads that tag back and forwards it, by button id, to the
 * HotAppAdapterListener set through setAdapterListener.
 */
package cn.com.ixdato.travel.modules.hotapp.activity;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.modules.hotapp.HotApp;

import com.syledex.android.widgets.ViewHolderArrayAdapter;
import com.syledex.android.widgets.imageview.AsyncImageView;

import java.util.List;

public class HotAppAdapter extends ViewHolderArrayAdapter<HotAppAdapter.ViewHolder, HotApp> {

	private HotAppAdapterListener adapterListener;
	
	public HotAppAdapter(Context context, int resource, List<HotApp> apps) {
		super(context, resource, apps);
	}
	
	public void setAdapterListener(HotAppAdapterListener adapterListener) {
        this.adapterListener = adapterListener;
    }
	
	@Override
	protected void fillViewHolder(ViewHolder holder, int position) {
		HotApp app = getItem(position);
		// Without an icon URL, the loader cancels the row's pending load and clears the icon.
		holder.iconImageView.loadImage(app.getIconUrl());
		holder.titleTextView.setText(app.getName());
		holder.summaryTextView.setText(app.getSummary());
		// Tags are reset on every bind because rows are recycled. The tag is the only link from a
		// click back to the record the row now shows.
		holder.launchButton.setTag(app);
		holder.openBtn.setTag(app);
	}
	
	private View.OnClickListener lauchButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Until a listener is set, clicks on either button do nothing.
            if (adapterListener != null) {
                HotApp app = (HotApp) v.getTag();
                // Dispatching on the view id lets one listener instance serve both buttons. Any
                // other id falls through to no action.
                switch (v.getId()) {
                    case R.id.app_launch_button:
                        adapterListener.lauchApp(app);
                        break;
                    case R.id.app_wap_button:
                    	adapterListener.openWap(app);
                    	break;
                    default:
                        break;
                }
            }
        }
    };
	
	@Override
	protected HotAppAdapter.ViewHolder initViewHolder(View view) {
		HotAppAdapter.ViewHolder holder = new HotAppAdapter.ViewHolder();
		holder.iconImageView = (AsyncImageView) view.findViewById(R.id.app_image_view);
		holder.titleTextView = (TextView) view.findViewById(R.id.app_title_text_view);
		holder.summaryTextView = (TextView) view.findViewById(R.id.app_summary_text_view);
		holder.launchButton = (Button) view.findViewById(R.id.app_launch_button);
		holder.launchButton.setOnClickListener(lauchButtonClickListener);
		holder.openBtn = (View) view.findViewById(R.id.app_wap_button);
		holder.openBtn.setOnClickListener(lauchButtonClickListener);
		return holder;
	}
	
	/**
	 * Keeps the child views found once, so later binds skip findViewById.
	 */
	public class ViewHolder extends com.syledex.android.widgets.ViewHolderArrayAdapter.ViewHolder {
		
		public AsyncImageView iconImageView;
		
		public TextView titleTextView;
		
		public TextView summaryTextView;
		
		public Button launchButton;
		
		public View openBtn;
		
	}
	
	/**
	 * Callbacks the hosting screen implements to act on the record of a clicked row.
	 */
	public interface HotAppAdapterListener {
		
		public void lauchApp(HotApp app);
		
		public void openWap(HotApp app);
		
	}

}
