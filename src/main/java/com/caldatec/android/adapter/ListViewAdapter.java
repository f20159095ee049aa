/*
 * Holds AdapterItem objects that each build their own row view. getView asks the item at a
 * position for a new view, passes a counter that grows by one on each call, and wires clicks to
 * the item's itemOnClick. The public recycler listener maps a scrapped view back to its item by
 * view id and calls onMoveToScrap. Every mutator changes the list and then notifies the view.
 */
package com.caldatec.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class ListViewAdapter extends BaseAdapter {

	private final List<AdapterItem> m_items;
	private final Context m_context;
	private int m_selfIncreamental = 0;

	public final OnRecyclerListener m_recyclerListener = new OnRecyclerListener();

	public class OnRecyclerListener implements AbsListView.RecyclerListener {

		@Override
		public void onMovedToScrapHeap(View v) {
			// The first item whose getViewId equals the view's id is notified; a view with no
			// matching item is ignored.
			AdapterItem i = findItemById(v.getId());
			if (i != null)
				i.onMoveToScrap();
		}

		private AdapterItem findItemById(int id) {
			for (AdapterItem item : m_items)
				if (item.getViewId() == id)
					return item;
			return null;
		}
	}

	public ListViewAdapter(Context context, ArrayList<AdapterItem> items) {
		m_context = context;
		// A non-null list is used directly, not copied, so later changes through this adapter also
		// change the caller's list.
		if (items == null) {
			m_items = new ArrayList<AdapterItem>();
		} else
			m_items = items;
	}

	/**
	 * Each item is added at index 0, so order is reversed: [A, B, C] ends up as [C, B, A].
	 */
	public void resetItems(List<AdapterItem> items) {
		m_items.clear();
		if (items != null)
			for (AdapterItem ai : items)
				m_items.add(0, ai);
		notifyDataSetChanged();
	}

	/**
	 * Replaces the item at pos; pos must be within the list or remove throws.
	 */
	public void updateItem(int pos, AdapterItem item) {
		m_items.remove(pos);
		m_items.add(pos, item);
		notifyDataSetChanged();
	}

	/**
	 * Prepends in reverse: inserting [D, E] before [C, B, A] gives [E, D, C, B, A].
	 */
	public void insertItems(List<AdapterItem> items) {
		if (items != null)
			for (AdapterItem ai : items)
				m_items.add(0, ai); 
		notifyDataSetChanged();
	}

	public void appendItems(List<AdapterItem> items) {
		if (items != null)
			for (AdapterItem ai : items)
				m_items.add(ai); 
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return m_items.size();
	}

	@Override
	public Object getItem(int position) {
		return m_items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(m_context);
		View view;
		// convertView is never reused; each call builds a fresh view from the item.
		if (m_items == null || m_items.size() <= position)
			view = null;
		else {
			view = m_items.get(position).createView(inflater, parent,
					m_selfIncreamental++);

			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					m_items.get(position).itemOnClick(m_context);
				}
			});
		}
		return view;
	}

}
