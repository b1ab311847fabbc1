/*
 * Shows a dispatch-order list and its detail view in one fragment container. onCreate places
 * DispatchOrdersFragment; a tap comes back through OnItemClick, which swaps in a
 * DispatchDetailsFragment and records the swap on the back stack, and OnBackClick pops that entry
 * to restore the list. The menu key is swallowed.
 */
package com.sybenia.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.TextView;

import com.pelvitra.app.R;
import com.sybenia.entity.DispatchItem;
import com.sybenia.fragment.BackOnClickListener;
import com.sybenia.fragment.DispatchDetailsFragment;
import com.sybenia.fragment.DispatchItemOnClickListener;
import com.sybenia.fragment.DispatchOrdersFragment;

import java.util.ArrayList;
import java.util.List;

public class DispatchListActivity extends FragmentActivity implements DispatchItemOnClickListener,BackOnClickListener {
	
	private FragmentManager fmanager;
	private TextView kind_text;
	private DispatchDetailsFragment fragment;
	public List<DispatchItem> dispatchItemList = new ArrayList<DispatchItem>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		  setContentView(R.layout.maintain_activity);
		  
		  kind_text = (TextView) this.findViewById(R.id.maintain_kind);
		  kind_text.setText("任务表单");
		  
		  fmanager=this.getSupportFragmentManager();  
	      
	      // A local variable, separate from the field that holds the detail fragment.
	      Fragment fragment=new DispatchOrdersFragment();
	      fmanager.beginTransaction().replace(R.id.maintainfragment, fragment).commit(); 	                     
	}

	@Override
	public void OnItemClick(DispatchItem item) {
		fragment=new DispatchDetailsFragment();
		// UpdateDetail runs before the transaction commits, so the item reaches the fragment
		// before it is attached.
		fragment.UpdateDetail(item);

		FragmentTransaction transaction = fmanager.beginTransaction();
		transaction.replace(R.id.maintainfragment,fragment);
		// OnBackClick's popBackStack needs this entry; without it the list would not come back.
		transaction.addToBackStack(null);
		transaction.commit();
	}

	@Override
	public void OnBackClick() {
		fmanager.popBackStack();		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_MENU)
	    { 
	    	return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}

}
