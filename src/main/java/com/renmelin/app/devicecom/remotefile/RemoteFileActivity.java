/*
 * Shows remote files in two swipeable tabs, videos and images. onCreate splits the "remoteList"
 * intent extra by fileType into the public lists that RemoteFileFragment reads back through
 * getActivity(), so the lists are filled before the pager creates any fragment. Files whose type
 * is neither constant are left out. The net_on extra is kept for the fragments' list adapters.
 */
package com.renmelin.app.devicecom.remotefile;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.pelvitra.app.R;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;

public class RemoteFileActivity extends FragmentActivity{
	/**
	 * Index 0 is the video tab and index 1 the image tab; fragments pick their list by comparing
	 * against CONTENT[0].
	 */
	public static final String[] CONTENT=new String[]{"视频","图片"};
	private ArrayList<RemoteFile> remoteFileList=null;
	public ArrayList<RemoteFile> remoteVideoList=new ArrayList<RemoteFile>();
	public ArrayList<RemoteFile> remoteImgList=new ArrayList<RemoteFile>();
	public boolean net_on;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.remotefile_activity);
		// A missing extra gives null, which leaves both lists empty.
		remoteFileList=getIntent().getParcelableArrayListExtra("remoteList");
		if(remoteFileList!=null){
			for(int i=0;i<remoteFileList.size();i++){
				if(RemoteFile.VideoType.equals(remoteFileList.get(i).fileType))
					remoteVideoList.add(remoteFileList.get(i));
				else if(RemoteFile.ImgType.equals(remoteFileList.get(i).fileType))
					remoteImgList.add(remoteFileList.get(i));
			}
		}
		// Defaults to false when the intent has no "net_on" extra.
		net_on=getIntent().getBooleanExtra("net_on", false);
        RemoteFileAdapter adapter = new RemoteFileAdapter(getSupportFragmentManager());
        
        ViewPager pager = (ViewPager)findViewById(R.id.pager);
        pager.setAdapter(adapter);
        
        TabPageIndicator indicator = (TabPageIndicator)findViewById(R.id.indicator);
        indicator.setViewPager(pager);
        
    }

    class RemoteFileAdapter extends FragmentPagerAdapter {
        public RemoteFileAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            RemoteFileFragment fragment = new RemoteFileFragment();
            Bundle args = new Bundle();
            // getCount limits positions to 0 and 1, so each page gets the title of its tab as its
            // CONTENT argument.
            if(position==0){
            	args.putString("CONTENT", CONTENT[0]);
            }else if(position==1){
            	args.putString("CONTENT", CONTENT[1]);
            }
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index inside CONTENT for any position.
            return CONTENT[position % CONTENT.length];
        }

        @Override
        public int getCount() {
            return CONTENT.length;
        }
    }
}
