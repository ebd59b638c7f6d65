/*
 * Binds News items to list rows that show the title and publish date, using the view-holder base
 * class so each row's text views are looked up once and then reused.
 */
package cn.com.ixdato.travel.modules.news.activity;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.modules.news.News;

import com.syledex.android.widgets.ViewHolderArrayAdapter;
import com.syledex.core.android.utils.StringUtils;

import java.util.List;

public class NewsAdapter extends ViewHolderArrayAdapter<NewsAdapter.NewsViewHolder, News> {

	public NewsAdapter(Context context, int resource, List<News> data) {
		super(context, resource, data);
	}

	@Override
	protected void fillViewHolder(NewsViewHolder viewHolder, int position) {
		// Rows are recycled, so both fields are written in every case, blank or not, which keeps a
		// previous item's text from showing.
		News news = this.getItem(position);
		
		String title = news.getTitle();
		// An empty or missing title or date clears the view's current text.
		if(StringUtils.isNotEmpty(title)){
			viewHolder.titleValue.setText(title);
		} else {
			viewHolder.titleValue.setText("");
		}
		
		String publishDate = news.getPublishDate();
		if(StringUtils.isNotEmpty(publishDate)){
			viewHolder.publishDateValue.setText(publishDate);
		} else {
			viewHolder.publishDateValue.setText("");
		}
	}

	@Override
	protected NewsViewHolder initViewHolder(View convertView) {
		// Called for a new row view; both ids must exist in the layout given to the constructor,
		// or the fields stay null.
		NewsViewHolder viewHolder = new NewsViewHolder();
		viewHolder.titleValue = (TextView)convertView.findViewById(R.id.news_title);
		viewHolder.publishDateValue = (TextView)convertView.findViewById(R.id.publish_date_value);
		return viewHolder;
	}

	public class NewsViewHolder extends ViewHolderArrayAdapter.ViewHolder{
		TextView titleValue;
		TextView publishDateValue;	
	}
}
