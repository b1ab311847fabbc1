/*
 * Builds one flat list of MaintainItem entries from up to four sets of 1-based table IDs. The
 * titles and contents for each set come from the MaintainBuilder given at construction. Each
 * item's kind is the passed kind plus the set number, so "A" with set_2 gives "A2".
 */
package com.sybenia.entity;

import java.util.ArrayList;
import java.util.List;

public class DirectorMaintainBuilder {

	private MaintainBuilder mBuilder;
	/**
	 * Shared across calls: constructMaintainList appends to this list and returns it, so a second
	 * call on one instance keeps the items of the first.
	 */
	private List<MaintainItem> maintainItemList;
	
	public DirectorMaintainBuilder(MaintainBuilder builder){
		mBuilder = builder;
		maintainItemList = new ArrayList<MaintainItem>();
	}
	
	public List<MaintainItem> constructMaintainList(String kind, int[] set_1, int[] set_2, int[] set_3, int[] set_4) {
		if(set_1 != null && set_1.length > 0)
			constructMaintain(kind+"1", set_1, mBuilder.getT1Title(kind), mBuilder.getT1Content(kind));
		if(set_2 != null && set_2.length > 0)
			constructMaintain(kind+"2", set_2, mBuilder.getT2Title(kind), mBuilder.getT2Content(kind));
		if(set_3 != null && set_3.length > 0)
			constructMaintain(kind+"3", set_3, mBuilder.getT3Title(kind), mBuilder.getT3Content(kind));
		if(set_4 != null && set_4.length > 0)
			constructMaintain(kind+"4", set_4, mBuilder.getT4Title(kind), mBuilder.getT4Content(kind));
		return maintainItemList;
	}

	/**
	 * Skips the set when either array is null. Otherwise each value is a 1-based index, so {1, 3}
	 * takes entries 0 and 2. A 0, or a value past the array length, throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private void constructMaintain(String kind, int[] set, String[] title, String[] content) {
		if(title == null || content == null)
			return;
		for(int i = 0;i < set.length;i++){
			MaintainItem item = new MaintainItem();
			item.setKind(kind);
			item.setTable_id(set[i]);
			item.setItem_title(title[set[i]-1]);
			item.setItem_content(content[set[i]-1]);
			maintainItemList.add(item);
		}
	}
}
