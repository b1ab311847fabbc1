/*
 * Tracks select-all for a deletion list by comparing its size with the full list's size. selectAll
 * toggles: with total 5 and delete 5, the delete list is emptied and false is reported. With
 * delete 3, it is replaced by all 5 items and true is reported.
 */
package com.sybenia.task;

import java.util.ArrayList;

public class DeleteListHandler<T> {
	private ArrayList<T> TotalList;
	private ArrayList<T> DeleteList;
	private DeleteCallback callBack;
	public DeleteListHandler(ArrayList<T> TotalList,ArrayList<T> DeleteList){
		this.TotalList = TotalList;
		this.DeleteList = DeleteList;
	}
	public void setDeleteCallback(DeleteCallback callBack){
		this.callBack = callBack;
	}
	public void setTotalList(ArrayList<T> TotalList){
		this.TotalList = TotalList;
	}
	public void selectAll(){
		if(!(DeleteList.size() < TotalList.size())){
			DeleteList.removeAll(DeleteList);
			if(callBack != null){
				callBack.update(false);
			}
		}else{
			DeleteList.removeAll(DeleteList);
			DeleteList.addAll(TotalList);
			if(callBack != null){
				callBack.update(true);
			}
		}
	}
	public void updateSelectAll(){
		// Only the sizes are compared, not the contents; a delete list at least as long as the
		// total counts as all selected.
		if(!(DeleteList.size() < TotalList.size())){
			if(callBack != null){
				callBack.update(true);
			}
		}else{
			if(callBack != null){
				callBack.update(false);
			}
		}
	}
}
