/*
 * Binds SearchCondition items to list rows and lets a side index bar jump to them. Each row shows
 * the item's name, and shows a code column only when type is 2, the airline type set by the list
 * activity. A row also shows a group header when its sort key differs from the previous row's.
 * getPositionForSection maps an index letter to the first matching row.
 */
package cn.com.ixdato.travel.modules.flight.activity;

import android.content.Context;
import android.view.View;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.modules.flight.SearchCondition;

import com.syledex.android.widgets.ViewHolderArrayAdapter;
import com.syledex.core.android.utils.StringUtils;

import java.util.List;

public class SearchConditionAdapter extends
		ViewHolderArrayAdapter<SearchConditionAdapter.ConditionViewHolder, SearchCondition> implements SectionIndexer{
	private int type;

	public SearchConditionAdapter(Context context, int resourceId,
			List<SearchCondition> data) {
		super(context, resourceId, data);
	}


	public int getType() {
		return type;
	}


	public void setType(int type) {
		this.type = type;
	}


	@Override
	protected void fillViewHolder(ConditionViewHolder viewHolder, int position) {
		SearchCondition condition = getItem(position);
		String name = condition.getCnName();
		if(StringUtils.isNotEmpty(name)){
			viewHolder.conditionValue.setText(name);
		}else{
			// Set explicitly so that a reused row never keeps the previous item's name.
			viewHolder.conditionValue.setText("");
		}
		
		if(this.type == 2){
			viewHolder.codeValue.setText(condition.getAbbr());
			viewHolder.codeValue.setVisibility(View.VISIBLE);
		}else{
			viewHolder.codeValue.setVisibility(View.GONE);
		}
		
		// Show the catalog header only on the first item of each group
		String catalog = condition.getSortKey();
		if(StringUtils.isNotEmpty(catalog)){
			if(position == 0){
				viewHolder.catalogValue.setVisibility(View.VISIBLE);
				viewHolder.catalogValue.setText(catalog);
			}else{
				// For example, keys A, A, B show headers on rows 0 and 2 only; this grouping
				// depends on the data arriving sorted by key.
				String lastCatalog = getItem(position-1).getSortKey();
				if(catalog.equals(lastCatalog)){
					viewHolder.catalogValue.setVisibility(View.GONE);
					
				}else {
					viewHolder.catalogValue.setVisibility(View.VISIBLE);
					viewHolder.catalogValue.setText(catalog);
				}
			}
		}else{
			viewHolder.catalogValue.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected ConditionViewHolder initViewHolder(View view) {
		ConditionViewHolder viewHolder = new ConditionViewHolder();
		viewHolder.catalogValue = (TextView)view.findViewById(R.id.catalog_value);
		viewHolder.conditionValue = (TextView)view.findViewById(R.id.condition_value);
		viewHolder.codeValue = (TextView)view.findViewById(R.id.code_value);
		return viewHolder;
	}

	
	
	/**
	 * Returns the first item whose key starts with the section letter. For example, section 'B'
	 * with keys A, B, B gives 1. Items that have no key are skipped.
	 */
	public int getPositionForSection(int section) {
				
		for (int i = 0; i < this.getCount(); i++) {
			SearchCondition condition = this.getItem(i);
			if(StringUtils.isEmpty(condition.getSortKey())){
				continue;
			}
			
			char firstChar = this.getItem(i).getSortKey().charAt(0);
			// The int section is compared with the key's first char, so the caller must pass the
			// letter's character code; -1 means no row matches.
			if (firstChar == section) {
				return i;
			}
		}
		
		return -1;
	}

	/**
	 * This always returns 0 and getSections returns null; only getPositionForSection carries index
	 * information.
	 */
	public int getSectionForPosition(int position) {
		return 0;
	}

	public Object[] getSections() {
		return null;
	}



	public class ConditionViewHolder extends ViewHolderArrayAdapter.ViewHolder{
		TextView catalogValue;
		TextView conditionValue;
		TextView codeValue;
	}
}
