/*
 * A sliding-menu list fragment. Its header shows the stored user name and a portrait, and its rows
 * are built from the parallel name and icon arrays in Constant. Tapping a row maps its position to
 * one activity in GotoNext, and tapping the portrait opens Personal_InfoActivity. The header
 * portrait is picked from the stored head path, or else from the stored sex, both in onCreateView
 * and again when row 0 is drawn.
 */
package com.example.xicheba.custom;

import com.example.xicheba.common.CommonNetwork;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.xicheba.MainApplication;
import com.example.xicheba.R;
import com.example.xicheba.activity.Left_GetJiFenActivity;
import com.example.xicheba.activity.Left_MoreFunc_HelpFeedbackActivity;
import com.example.xicheba.activity.Left_MoreFunc_OperateGuideActivity;
import com.example.xicheba.activity.Left_MoreFunc_ServiceProtocolsActivity;
import com.example.xicheba.activity.Left_MoreFunc_SettingActivity;
import com.example.xicheba.activity.Left_NormalManage_CarInfoActivity;
import com.example.xicheba.activity.Left_TransactionDetailActivity;
import com.example.xicheba.activity.Main_HomeActivity;
import com.example.xicheba.activity.Personal_InfoActivity;
import com.example.xicheba.common.Constant;
import com.example.xicheba.pic.AsynImageLoader;
import com.example.xicheba.utils.DataUtil;

/**
 * GotoNext passes myContext to setClass. The Context constructor sets it, and onCreateView sets it
 * again from the activity, because the system recreates the fragment through the no-argument one.
 */
@SuppressLint("ValidFragment") 
public class MainSlidingMenuFragment extends ListFragment implements View.OnClickListener
{

	/**
	 * Set to 1 when the switch picks a target and to 0 for positions with no case; only 1 starts
	 * an activity.
	 */
	private int mJump;
	private Context myContext;
	private ImageButton imgHead;
	private TextView txtPhoneNum;
	
	@SuppressLint("ValidFragment")
	public MainSlidingMenuFragment() 
	{
		
	}
	
	public MainSlidingMenuFragment(Context context)
	{
		myContext = context;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{

		View view = inflater.inflate(R.layout.main_menu_list,null);
		myContext = getActivity();
		txtPhoneNum = (TextView) view.findViewById(R.id.mText_Menu_Title);
		// The header text comes from the static user field on Main_HomeActivity, not from
		// DataUtil.
		txtPhoneNum.setText(Main_HomeActivity.user);
		
		imgHead = (ImageButton) view.findViewById(R.id.imgHead);
		//为imgHead添加点击监听事件
		imgHead.setOnClickListener(this);
		
		
		AsynImageLoader imageLoaderInstance = AsynImageLoader.getImageLoaderInstance();
		String headPath = DataUtil.getData("USERINFO_HEAD_PATH"); 
		// The stored value "no_info" means no head picture. A real path is prefixed with the
		// server address and "icmsService" to form the URL.
		if(headPath.equals("no_info"))
			headPath = null;
		if(headPath != null){
			headPath = CommonNetwork.serverAddress + "icmsService" + headPath; // 服务器给出的头像路径
		}
		// Fallback portrait passed with the path: the man picture, switched to the woman picture
		// only when the stored sex equals the woman string.
		int photopid = R.drawable.portrait_man;
		if(!DataUtil.isEmpty("USERINFO_SEX")){
			String sex = DataUtil.getData("USERINFO_SEX");
			if(sex.equals(getString(R.string.sex_man))){
				photopid = R.drawable.portrait_man;
			}else if(sex.equals(getString(R.string.sex_woman))){
				photopid = R.drawable.portrait_woman;
			}
		}
		imageLoaderInstance.showImageAsyn(imgHead, headPath, photopid, false,1);
		
		
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		
		SampleAdapter adapter = new SampleAdapter(getActivity());
		
		// Names and icons are read with the same index, so slidingmenu_icon must be at least as
		// long as slidingmenu_name.
		for(int i = 0; i < Constant.slidingmenu_name.length; i++)
		{
			adapter.add(new SampleItem(Constant.slidingmenu_name[i], Constant.slidingmenu_icon[i]));
		}
		
		setListAdapter(adapter);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) 
	{
		// The row position is passed straight through, so the order of slidingmenu_name must match
		// the cases in GotoNext.
		GotoNext(position);
	}

	/**
	 * Positions 0 to 6 open car info, transaction detail, operate guide, get points, service
	 * protocols, help and feedback, and settings; any other position starts nothing.
	 */
	public void GotoNext(int id)
	{
		Intent i = new Intent();
		mJump = 1;

		switch(id)
		{
		//车辆管理	
		case 0:
			i.setComponent(new ComponentName("com.example.xicheba", "com.example.xicheba.activity.Left_NormalManage_CarInfoActivity"));
			// setClass replaces the component set on the line above, so the class given to
			// setClass decides which activity starts; the same holds in every case.
			i.setClass(myContext, Left_NormalManage_CarInfoActivity.class);
			break;
		
		//交易明细
		case 1:
			//跳入交易明细
			i.setComponent(new ComponentName("com.example.xicheba", "com.example.xicheba.activity.TransactionDetailActivity"));
			i.setClass(myContext, Left_TransactionDetailActivity.class);
			break;
		
		//操作流程
		case 2:
			i.setComponent(new ComponentName("com.example.xicheba", "com.example.xicheba.activity.Left_MoreFunc_OperateGuideActivity"));
			i.setClass(myContext, Left_MoreFunc_OperateGuideActivity.class);
			break;
		//获取积分
		case 3:
			i.setComponent(new ComponentName("com.example.xicheba", "com.example.xicheba.activity.Left_GetJiFenActivity"));
			i.setClass(myContext, Left_GetJiFenActivity.class);
			break;	
			//服务协议
		case 4:
			i.setComponent(new ComponentName("com.example.xicheba", "com.example.xicheba.activity.Left_MoreFunc_ServiceProtocolsActivity"));
			i.setClass(myContext, Left_MoreFunc_ServiceProtocolsActivity.class);
			break;
		//帮助与反馈		
		case 5:
			i.setComponent(new ComponentName("com.example.xicheba", "com.example.xicheba.activity.Left_MoreFunc_HelpFeedbackActivity"));    
			i.setClass(myContext, Left_MoreFunc_HelpFeedbackActivity.class);
			break;
		//设置	
		case 6:
			//跳入设置         
			i.setComponent(new ComponentName("com.example.xicheba", "com.example.xicheba.activity.Left_MoreFunc_SettingActivity"));
			i.setClass(myContext, Left_MoreFunc_SettingActivity.class);
			break;
			
		default:
			mJump = 0;
			break;
		}

		if(1 == mJump)
		{
			startActivity(i);
		}
	}
	

	/**
	 * Built with resource id 0 because getView inflates each row itself.
	 */
	private class SampleAdapter extends ArrayAdapter<SampleItem>
	{

		public SampleAdapter(Context context) 
		{
			super(context, 0);
		}
		
		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			// Recycled rows are reused, and icon, title and background are set again every time.
			if(convertView == null)
			{
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.main_menu_list_element,null);
			}
			ImageView icon = (ImageView) convertView.findViewById(R.id.mMenu_Icon);
			icon.setImageResource(getItem(position).iconRes);
			TextView title = (TextView) convertView.findViewById(R.id.mMenu_Title);
			title.setText(getItem(position).tag);
			// setBackground needs API 16, hence the NewApi suppression on this method.
			convertView.setBackground(getActivity().getResources().getDrawable(R.drawable.lightgrey_background));
			// Row 0 also refreshes the header portrait using the same sex rule as onCreateView, unless
			// a head picture path is stored: then the picture loaded in onCreateView stays. It relies
			// on imgHead having been set there, which happens before onActivityCreated builds this
			// adapter.
			if(position == 0 && DataUtil.isEmpty("USERINFO_HEAD_PATH")){
				int photopid = R.drawable.portrait_man;
				if(!DataUtil.isEmpty("USERINFO_SEX")){
					String sex = DataUtil.getData("USERINFO_SEX");
					if(sex.equals(getString(R.string.sex_man))){
						photopid = R.drawable.portrait_man;
					}else if(sex.equals(getString(R.string.sex_woman))){
						photopid = R.drawable.portrait_woman;
					}
				}
				imgHead.setBackgroundResource(photopid);
				
			}
			return convertView;
		}
		
	}
	
	/**
	 * One menu row: its title text and its icon drawable resource id.
	 */
	private class SampleItem
	{
		public String tag;
		public int iconRes;
		public SampleItem(String tag,int iconRes)
		{
			this.tag = tag;
			this.iconRes = iconRes;
		}
	}

	/**
	 * Only the header portrait is handled. The intent is built with the application context but
	 * started from the hosting activity.
	 */
	@Override
	public void onClick(View v) 
	{
		int viewId = v.getId();
		if(viewId == R.id.imgHead){
			Intent in = new Intent();
			in.setClass(MainApplication.getAppContext(), Personal_InfoActivity.class);
			getActivity().startActivity(in);
		}
		
		
	}
}
