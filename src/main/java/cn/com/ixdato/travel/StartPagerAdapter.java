/*
 * Adapter for the intro screens that shows one drawable per page and reveals the start button only
 * on the page at index 2, the last of the three pages StartPagesActivity supplies. Clicks on that
 * button are forwarded to the StartPagerListener set with setListener.
 */
package cn.com.ixdato.travel;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.syledex.android.widgets.ViewHolderArrayAdapter;

import java.util.List;

public class StartPagerAdapter extends ViewHolderArrayAdapter<StartPagerAdapter.StartPagerViewHolder,Integer> {



	private StartPagerListener listener;
	public StartPagerAdapter(Context context, int resourceId,List<Integer> items) {
		super(context, resourceId, items);
	}

	@Override
	protected void fillViewHolder(StartPagerViewHolder vh, int position) {
		int picId = getItem(position);
		vh.startPageImageView.setImageResource(picId);
		// The index is fixed at 2, so the button appears on the third page whatever the list
		// length.
		if(position == 2){
			vh.startAppBtn.setVisibility(View.VISIBLE);
		}else{
			vh.startAppBtn.setVisibility(View.GONE);
		}
	}

	@Override
	protected StartPagerViewHolder initViewHolder(View view) {
		StartPagerViewHolder vh = new StartPagerViewHolder();
		vh.startPageImageView = (ImageView) view.findViewById(R.id.start_image_view);
		vh.startAppBtn = view.findViewById(R.id.start_app_btn);
		vh.startAppBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The listener is read when the button is clicked, so setListener may be called
				// after the views are built; with no listener set, the click does nothing.
				if(listener != null){
					listener.startApp();
				}
			}
		});
		return vh;
	}

	public void setListener(StartPagerListener listener) {
		this.listener = listener;
	}

	public class StartPagerViewHolder extends ViewHolderArrayAdapter.ViewHolder{
		ImageView startPageImageView;
		View startAppBtn;
	}

	public interface StartPagerListener{
		public void startApp();
	}
}
