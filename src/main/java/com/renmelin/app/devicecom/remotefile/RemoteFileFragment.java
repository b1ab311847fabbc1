/*
 * Shows one tab of remote files. It takes the host activity's video list when its CONTENT argument
 * equals the first tab title, and otherwise the image list, then binds that list and net_on to a
 * list adapter. The back button finishes the host activity.
 */
package com.renmelin.app.devicecom.remotefile;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;

import com.pelvitra.app.R;
import com.renmelin.app.adapter.RemoteFileAdapter;

import java.util.ArrayList;

public class RemoteFileFragment extends Fragment{
	private View view;
	private ListView mListView;
	private ImageButton back_bt;
	private ArrayList<RemoteFile> remoteList; 
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.remote_file_fragment, null);
		// Expects to be created by RemoteFileActivity with a CONTENT argument; any other value,
		// including none, selects the image list.
		if(RemoteFileActivity.CONTENT[0].equals(getArguments().getString("CONTENT")))
			remoteList=((RemoteFileActivity)getActivity()).remoteVideoList;
		else
			remoteList=((RemoteFileActivity)getActivity()).remoteImgList;
		mListView=(ListView)view.findViewById(R.id.remote_file_list);
		back_bt=(ImageButton)view.findViewById(R.id.back);
		RemoteFileAdapter adapter=new RemoteFileAdapter(getActivity(), remoteList,((RemoteFileActivity)getActivity()).net_on);
		mListView.setAdapter(adapter);
		back_bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		return view;
	}
}
