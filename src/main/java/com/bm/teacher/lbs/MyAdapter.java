/*
 * Adapts the Content list to rows of the item layout. A Holder stored in each row's tag lets a
 * recycled row skip looking up its two text views again.
 */
package com.bm.teacher.lbs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bm.teacher.R;

import java.util.List;

/**
 * The city rows (layout item): the city name, with the letter header shown on the first city of
 * each letter. The list must be sorted by letter (PinyinComparator).
 */
public class MyAdapter extends BaseAdapter {
	private Context context;
	private List<Content> list;

	public MyAdapter(Context context, List<Content> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item, parent, false);
			holder = new Holder();
			holder.catalog = (TextView) convertView.findViewById(R.id.catalog);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		String letter = list.get(position).getLetter();
		// The letter is set even when hidden, so a recycled row never keeps an old header.
		holder.catalog.setText(letter);
		// A header shows when this row's letter differs from the previous row's. For letters A, A,
		// B, rows 0 and 2 show it, and row 1 hides it with GONE so it takes no space.
		boolean first = position == 0 || !letter.equals(list.get(position - 1).getLetter());
		holder.catalog.setVisibility(first ? View.VISIBLE : View.GONE);
		holder.title.setText(list.get(position).getName());
		return convertView;
	}

	class Holder {
		TextView catalog;
		TextView title;
	}
}
