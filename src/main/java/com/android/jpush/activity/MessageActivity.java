/*
 * Hosts the three message tabs in a ViewPager tied to a TabLayout, with one MessageFrgment per
 * PushMessage type. onCreate fills the fragments list before initUiAndListener, because the
 * adapter reads that list for its count and its pages. The "position" extra picks the opening tab,
 * and onNewIntent uses it to refresh the matching fragment. Both notification activities send
 * position 0.
 */
package com.android.jpush.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.android.jpush.entity.PushMessage;
import com.android.jpush.fragment.MessageFrgment;
import com.pelvitra.app.R;

import java.util.ArrayList;

public class MessageActivity extends AppCompatActivity{
    public TabLayout tabs;
    public ViewPager vp_view;
    /**
     * Title i labels fragment i, so this order must match the order of the adds in onCreate.
     */
    private static final String[] titles = { "评价", "报警", "通知" };
    private  ArrayList<Fragment> fragments = new ArrayList<Fragment> (
            titles.length);
    private FragmentPagerAdapter mAdapter;
    private  int position = 0;

    @Override
    protected  void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		int layout=setContentView();
		setContentView(layout);
		// Defaults to the first tab when the extra is absent.
		position = getIntent().getIntExtra("position", 0);
		fragments.add(MessageFrgment.newInstance(PushMessage.Type.Evalute));
		fragments.add(MessageFrgment.newInstance(PushMessage.Type.Alarm));
		fragments.add(MessageFrgment.newInstance(PushMessage.Type.Info));
        initUiAndListener();
    }

	private int setContentView() {
		return R.layout.message_activity;
	}

    public  void initUiAndListener() {
        tabs = (TabLayout) findViewById(R.id.tabs);
        vp_view = (ViewPager) findViewById(R.id.vp_view);
        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[ position];
            }
        };
        vp_view.setAdapter(mAdapter);
        tabs.setupWithViewPager(vp_view);
        // Runs after setAdapter and setupWithViewPager so the pager has pages and the tabs follow
        // the selection.
        vp_view.setCurrentItem( position);
	}

    @Override
    protected void onNewIntent( Intent intent) {
        position = intent.getIntExtra("position", 0);
        // The position must lie in 0 to 2, or get throws IndexOutOfBoundsException.
        MessageFrgment frg = (MessageFrgment) fragments.get( position);
        frg.reFresh();
    }

}
