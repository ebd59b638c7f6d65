package com.syledex.android.widgets;

import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

/**
 * An ArrayAdapter whose rows are inflated from one layout. Each row gets its holder once, from
 * initViewHolder, kept as the row's tag; fillViewHolder fills it for each position.
 */
public abstract class ViewHolderArrayAdapter<VH extends ViewHolderArrayAdapter.ViewHolder, T> extends ArrayAdapter<T> {

	private final int resourceId;

	public ViewHolderArrayAdapter(Context context, int resourceId, List<T> items) {
		super(context, resourceId, items);
		this.resourceId = resourceId;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		VH holder;
		if (view == null) {
			view = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
			holder = initViewHolder(view);
			view.setTag(holder);
		} else {
			holder = (VH) view.getTag();
		}
		fillViewHolder(holder, position);
		return view;
	}

	protected abstract VH initViewHolder(View view);

	protected abstract void fillViewHolder(VH holder, int position);

	/** Holds a row's views. */
	public static class ViewHolder {
	}
}
