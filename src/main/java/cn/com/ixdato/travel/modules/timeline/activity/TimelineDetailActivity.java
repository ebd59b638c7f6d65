/*
 * Shows a single image whose URL comes from the intent's url string extra, under a back button and
 * the timeline list title.
 */
package cn.com.ixdato.travel.modules.timeline.activity;

import android.os.Bundle;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.common.TravelBaseActivity;
import cn.com.ixdato.travel_second_phase.utils.MyLog;

import com.syledex.android.widgets.imageview.AsyncImageView;

public class TimelineDetailActivity extends TravelBaseActivity {
	
    private AsyncImageView imageView;

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.timeline_detail);
		super.showTopLeftButton(R.drawable.back_btn_bg);
		super.showHeaderTitle(R.string.timeline_list);
		
		this.imageView = (AsyncImageView) this.findViewById(R.id.timeline_img);
		MyLog.i("timeline_img "+getIntent().getStringExtra("url"));
		// The URL is logged, then loaded into the AsyncImageView unchanged.
		imageView.loadImage(getIntent().getStringExtra("url"));
	}
}
