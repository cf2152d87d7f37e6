package com.commonsware.cwac.merge;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * Stand-in for the CWAC merge library, which no package registry serves. A list adapter that
 * shows the views and adapters added to it one after another. Each added adapter keeps its own
 * view types, so its rows are never recycled into another part; added views are not recycled.
 * Data changes of an added adapter are passed on.
 */
public class MergeAdapter extends BaseAdapter {
	private final ArrayList<ListAdapter> pieces = new ArrayList<ListAdapter>();

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			notifyDataSetInvalidated();
		}
	};

	public void addAdapter(ListAdapter adapter) {
		pieces.add(adapter);
		adapter.registerDataSetObserver(observer);
	}

	/** Adds one fixed row, such as a header, that is not enabled. */
	public void addView(final View view) {
		pieces.add(new BaseAdapter() {
			public int getCount() { return 1; }
			public Object getItem(int position) { return view; }
			public long getItemId(int position) { return position; }
			public View getView(int position, View convertView, ViewGroup parent) { return view; }
			@Override
			public int getItemViewType(int position) { return AdapterView.ITEM_VIEW_TYPE_IGNORE; }
			@Override
			public boolean isEnabled(int position) { return false; }
		});
	}

	@Override
	public int getCount() {
		int count = 0;
		for (ListAdapter piece : pieces) {
			count += piece.getCount();
		}
		return count;
	}

	@Override
	public int getViewTypeCount() {
		int count = 0;
		for (ListAdapter piece : pieces) {
			count += piece.getViewTypeCount();
		}
		return Math.max(count, 1);
	}

	@Override
	public int getItemViewType(int position) {
		int typeOffset = 0;
		for (ListAdapter piece : pieces) {
			int size = piece.getCount();
			if (position < size) {
				int type = piece.getItemViewType(position);
				return type < 0 ? type : typeOffset + type;
			}
			position -= size;
			typeOffset += piece.getViewTypeCount();
		}
		return AdapterView.ITEM_VIEW_TYPE_IGNORE;
	}

	/** The piece holding the given row; the row's position within it is left in local[0]. */
	private ListAdapter pieceAt(int position, int[] local) {
		for (ListAdapter piece : pieces) {
			int size = piece.getCount();
			if (position < size) {
				local[0] = position;
				return piece;
			}
			position -= size;
		}
		throw new IndexOutOfBoundsException("No row " + position);
	}

	@Override
	public Object getItem(int position) {
		int[] local = new int[1];
		return pieceAt(position, local).getItem(local[0]);
	}

	@Override
	public long getItemId(int position) {
		int[] local = new int[1];
		return pieceAt(position, local).getItemId(local[0]);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int[] local = new int[1];
		return pieceAt(position, local).getView(local[0], convertView, parent);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		int[] local = new int[1];
		return pieceAt(position, local).isEnabled(local[0]);
	}
}
