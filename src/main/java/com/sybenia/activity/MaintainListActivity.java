/*
 * Hosts a maintenance item list and its detail view in one container. onCreate titles the screen
 * and puts a list fragment there with the five Intent extras as arguments. An item click swaps in
 * a detail fragment on the back stack, and OnBackClick pops it to return to the list.
 */
package com.sybenia.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.TextView;

import com.pelvitra.app.R;
import com.sybenia.entity.MaintainItem;
import com.sybenia.fragment.BackOnClickListener;
import com.sybenia.fragment.MaintainDetailsFragment;
import com.sybenia.fragment.MaintainItemOnClickListener;
import com.sybenia.fragment.MaintainItemsFragment;

import java.util.ArrayList;
import java.util.List;

public class MaintainListActivity extends FragmentActivity implements MaintainItemOnClickListener, BackOnClickListener {

    private FragmentManager fmanager;
    private TextView kind_text;

    public List<MaintainItem> maintainItemList = new ArrayList<MaintainItem>();
    private MaintainDetailsFragment fragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maintain_activity);
        kind_text = (TextView) findViewById(R.id.maintain_kind);
        // The title is operaKind alone when eleType is null or empty, otherwise, for example,
        // "X(Y)" for operaKind X and eleType Y.
        if (getIntent().getStringExtra("eleType") == null || "".equals(getIntent().getStringExtra("eleType"))) {
            kind_text.setText(getIntent().getStringExtra("operaKind"));
        } else {
            kind_text.setText(getIntent().getStringExtra("operaKind") + "(" + getIntent().getStringExtra("eleType") + ")");
        }
        fmanager = getSupportFragmentManager();
        // This local list fragment is separate from the detail fragment field.
        MaintainItemsFragment fragment = new MaintainItemsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("operaKind", getIntent().getStringExtra("operaKind"));
        bundle.putString("eleType", getIntent().getStringExtra("eleType"));
        bundle.putString("address", getIntent().getStringExtra("address"));
        bundle.putString("ywDetail", getIntent().getStringExtra("ywDetail"));
        bundle.putString("statu", getIntent().getStringExtra("statu"));
        fragment.setArguments(bundle);
        // The first fragment is not added to the back stack, so popping never leaves the container
        // empty.
        fmanager.beginTransaction().replace(R.id.maintainfragment, fragment).commit();
    }


    /**
     * A new detail fragment replaces the previous one in the field on each click. It gets only the
     * statu extra, and UpdateDetail receives the item before the transaction commits.
     */
    public void OnItemClick(MaintainItem itme) {
        fragment = new MaintainDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("statu", getIntent().getStringExtra("statu"));
        fragment.setArguments(bundle);
        fragment.UpdateDetail(itme);
        FragmentTransaction ft = fmanager.beginTransaction();
        ft.replace(R.id.maintainfragment, fragment);
        // Being on the back stack lets both OnBackClick and the system back key return to the
        // list.
        ft.addToBackStack(null);
        ft.commit();
    }


    /**
     * Blocks the menu key; other keys fall through to the default, so back still pops the detail
     * fragment.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    @Override
    public void OnBackClick() {
        fmanager.popBackStack();
    }

}
