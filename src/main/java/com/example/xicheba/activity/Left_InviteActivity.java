/*
 * Shows the invite page and, when the share button is tapped, opens the ShareSDK one-key share
 * panel with a link to the app's APK on the server. onCreate registers the activity with
 * MainApplication and wires the views, and onClick routes to showShare or finish. showShare first
 * writes the logo drawable to a cache file through saveBitmap, because the share panel takes its
 * image as a local path.
 */
package com.example.xicheba.activity;

import com.example.xicheba.common.CommonNetwork;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.example.xicheba.MainApplication;
import com.example.xicheba.R;
import com.example.xicheba.pic.FileUtil;

import java.io.FileOutputStream;
import java.io.IOException;

public class Left_InviteActivity extends Activity implements View.OnClickListener
{
	/**
	 * Built once, when the class loads, from CommonNetwork.serverAddress; used as the title link,
	 * the URL and the site URL of the share.
	 */
	public static final String shareURL = CommonNetwork.serverAddress + "icmsService/apkfile/XiCheBa.apk";
	

	private ImageButton btnTopLeft;
	private TextView txtTopMid;
	private Button btnShare;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.left_invite_page);
		MainApplication.getInstance().addActivity(this);
		findViews();
	}

	private void findViews()
	{
		btnTopLeft = (ImageButton) findViewById(R.id.btnTopLeft);
		txtTopMid = (TextView) findViewById(R.id.txtTopMid);
		txtTopMid.setText(R.string.top_get_jifen);

		btnTopLeft.setOnClickListener(this);
		
		btnShare = (Button)findViewById(R.id.btnShare);
		btnShare.setOnClickListener(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.btnShare) {
			showShare();
		} else if (v.getId() == R.id.btnTopLeft) {
			finish();
		}
	}

	/** 分享 */
	private void showShare()
	{
		// Initialises the SDK on every tap, before the OnekeyShare object is built and shown.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		// title标题
		oks.setTitle(getResources().getString(R.string.share));
		// titleUrl跳转链接
		oks.setTitleUrl(shareURL);
		// text是分享文本
		oks.setText(getString(R.string.app_name));
		// imagePath是图片的本地路径
		Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
		// The same cache file name is reused, so each share overwrites the previous icon.jpg.
		String path = FileUtil.getCacheFile("icon.jpg").getAbsolutePath();
		saveBitmap(icon, path);
		oks.setImagePath(path);// 确保有SDcard的读写权限
		// url是分享网址
		oks.setUrl(shareURL);
		// comment是对分享内容的评论
		oks.setComment(getString(R.string.app_name));
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl(shareURL);
		// 启动分享GUI
		oks.show(this);
	}

	/**
	 * Writes the bitmap as JPEG at quality 100. Failures are only printed, so the caller passes
	 * the path on even if nothing was written; the stream is closed in finally whenever it was
	 * opened.
	 */
	private static void saveBitmap(Bitmap bm, String path)
	{
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException ee) {
				ee.printStackTrace();
			}
		}
	}
}
