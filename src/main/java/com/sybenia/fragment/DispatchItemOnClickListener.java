package com.sybenia.fragment;

import com.sybenia.entity.DispatchItem;

/**
 * Implemented by the host activity to open the details of the tapped dispatch item.
 */
public interface DispatchItemOnClickListener {
	public void OnItemClick(DispatchItem item);
}
