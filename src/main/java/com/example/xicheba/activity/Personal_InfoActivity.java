/*
 * Shows the signed-in user's avatar, name, phone number and sex, and sends changes to the server's
 * userUpdateInfo endpoint. Saving the name and checking a sex radio button each start an
 * AsyncLoadingTask. Its callback's analysisLoadingData parses the JSON "status" and stores
 * errorMsg, and doAfterLoading then reacts to that status. An avatar change goes from the popup to
 * the camera or gallery, then to the crop activity, and is saved to external storage. A background
 * thread uploads it, and handler dismisses the shared static progress dialog. onResume re-reads
 * stored name and sex, using isInitRadioButton so its programmatic check does not trigger an
 * upload.
 */
package com.example.xicheba.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.example.xicheba.MainApplication;
import com.example.xicheba.R;
import com.example.xicheba.account.AccountManager;
import com.example.xicheba.common.CommonNetwork;
import com.example.xicheba.common.Constant;
import com.example.xicheba.common.HttpConnect;
import com.example.xicheba.custom.AsyncLoadingInterface;
import com.example.xicheba.custom.AsyncLoadingTask;
import com.example.xicheba.custom.SelectPicPopupWindow;
import com.example.xicheba.pic.AsynImageLoader;
import com.example.xicheba.pic.FileUtil;
import com.example.xicheba.pic.PicUtil;
import com.example.xicheba.utils.DataUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 功能：个人信息，展示用户头像，姓名，性别，电话号码；可修改姓名，密码
 */
public class Personal_InfoActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private static final String TAG = "Personal_InfoActivity";
	
	private ImageButton btnTopLeft;
	private TextView txtTopMid, txtTopRight;
	private EditText txtUserName;
	private TextView txtPhoneNum;
	private ImageButton btnUserIcon;
    private ImageButton btnName;
    private ImageButton btnPhoneNum;
    private Button btnModifyPwd;
    private Button btnExit;
    private RadioButton radioMale, radioFemale;
    /**
     * Set when a radio button becomes checked and read again by that request's callbacks to store
     * the value and pick the default portrait.
     */
    private String sex = "";
    /**
     * Raised by onResume only when it is about to change a radio button's state; onCheckedChanged
     * consumes it once so the programmatic change sends no request.
     */
    private boolean isInitRadioButton = false;
    private String userName;
    /**
     * Written by setPicToView before the upload thread starts; the thread reads it to find the
     * file to send.
     */
    private String urlpath;
    private AccountManager accountManager;
	/**
	 * Shared between the parse methods, which set it from the server "message" or a fixed error
	 * string, and doAfterLoading, which toasts it for non-network failures.
	 */
	private String errorMsg;
	
    /*头像*/
	private static final int REQUESTCODE_PICK = 0; // 相册选图标记
	private static final int REQUESTCODE_TAKE = 1; // 相机拍照标记
	private static final int REQUESTCODE_CUTTING = 2; // 图片裁切标记
    private static final String IMAGE_FILE_NAME_CAMERA = "camera_take.jpg";
    private static final String IMAGE_FILE_NAME_AVATARIMAGE = "avatarImage.jpg";
    /**
     * Static and shared: created in setPicToView and dismissed only by handler when the upload
     * thread reports back.
     */
    private static ProgressDialog pd = null;
    private SelectPicPopupWindow menuWindow;

    /*选图弹窗的点击事件*/
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The popup is closed first so it is not left over the camera, gallery or crop
            // screens.
            menuWindow.dismiss();
            switch (v.getId()) {
            case R.id.takePhotoBtn:
                Intent takeIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                try {
                    // The camera writes its full photo to this cache file, and the
                    // REQUESTCODE_TAKE branch reopens the same name. If building the intent or
                    // launching it throws, control falls through to the gallery case instead.
                    takeIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(FileUtil.getCacheFile(IMAGE_FILE_NAME_CAMERA)));
                    startActivityForResult(takeIntent, REQUESTCODE_TAKE);
                    return;
                } catch (Exception e) {
                    /*拍照不可用时改为从相册选图*/
                }
                // fall through
            case R.id.pickPhotoBtn:
                Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
                pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(pickIntent, REQUESTCODE_PICK);
                break;
            default:
                break;
            }
        }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_info_page);		
		// Registers this screen with the application object, whose exit() is called on logout.
		MainApplication.getInstance().addActivity(this);
		findViews();
	}
	
	private void findViews(){
        btnTopLeft = (ImageButton) findViewById(R.id.btnTopLeft);
        txtTopMid = (TextView) findViewById(R.id.txtTopMid);
        txtTopRight = (TextView) findViewById(R.id.txtTopRight);
		txtUserName = (EditText) findViewById(R.id.user_name);
		txtPhoneNum = (TextView) findViewById(R.id.user_phone_num);
		btnName = (ImageButton) this.findViewById(R.id.btnName);
		btnPhoneNum = (ImageButton) this.findViewById(R.id.btnPhoneNum);
		btnModifyPwd = (Button) findViewById(R.id.btnModifyPwd);
		btnExit = (Button) findViewById(R.id.btnExit);
		btnUserIcon = (ImageButton) findViewById(R.id.imagebtn_UserIcon);
		radioMale = (RadioButton) findViewById(R.id.radioMale);
		radioFemale = (RadioButton) findViewById(R.id.radioFemale);
        
        radioMale.setOnCheckedChangeListener(this);
        radioFemale.setOnCheckedChangeListener(this);
        
        btnExit.setOnClickListener(this);
        btnName.setOnClickListener(this);
        btnPhoneNum.setOnClickListener(this);
        txtTopRight.setOnClickListener(this);
        btnModifyPwd.setOnClickListener(this);
        btnTopLeft.setOnClickListener(this);
        btnUserIcon.setOnClickListener(this);
        
 	   	/*加载默认头像，检查是否有单独设置的头像*/
		AsynImageLoader imageLoaderIns = AsynImageLoader.getImageLoaderInstance();
		String headimagePath = DataUtil.getData("USERINFO_HEAD_PATH");
		String totalHeadImagePath = null;
		// "no_info" marks that no server avatar path is stored, so totalHeadImagePath stays null;
		// e.g. a stored "/a.jpg" becomes serverAddress + "icmsService/a.jpg".
		if(!headimagePath.equals("no_info"))
			totalHeadImagePath = CommonNetwork.serverAddress + "icmsService" + headimagePath; // 服务器给出的头像路径
		// R.drawable.portrait_man is passed as the fallback image; onResume may swap in the female
		// default later.
		imageLoaderIns.showImageAsyn(btnUserIcon, totalHeadImagePath, R.drawable.portrait_man, false, 1);
        
        /*设置显示内容*/
        txtTopRight.setVisibility(View.VISIBLE);
        txtTopMid.setText(R.string.top_personal_info_mid);
        txtTopRight.setText(R.string.save);      
        // Main_HomeActivity.user is both the shown phone number and the user parameter of every
        // update request.
        txtPhoneNum.setText(Main_HomeActivity.user);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		/*设置姓名*/
		DataUtil.setViewText("USERINFO_NAME", txtUserName);
		txtPhoneNum.setText(Main_HomeActivity.user); // 修改手机号码后返回时更新
		
   	   	/*设置性别*/
		if(!DataUtil.isEmpty("USERINFO_SEX")){
			String sex = DataUtil.getData("USERINFO_SEX");
			if(sex.equals("男")){
				// Example: stored "男" with radioMale unchecked gives true, and the
				// setChecked(true) below fires onCheckedChanged once, which clears the flag
				// instead of uploading. If radioMale is already checked, setChecked(true) fires no
				// callback, so the flag must stay false.
				isInitRadioButton = !radioMale.isChecked();
				radioMale.setChecked(true);
				radioFemale.setChecked(false);
				setDefaultPortrait(R.drawable.portrait_man);
			}else if(sex.equals("女")){
				isInitRadioButton = !radioFemale.isChecked();
				radioMale.setChecked(false);
				radioFemale.setChecked(true);
				setDefaultPortrait(R.drawable.portrait_woman);
			}
		}
	}

	/*没有单独设置的头像时，按性别显示默认头像*/
	private void setDefaultPortrait(int resId) {
		// The sex-based default is applied only when no avatar path is stored at all.
		if (DataUtil.isEmpty("USERINFO_HEAD_PATH"))
			btnUserIcon.setBackgroundResource(resId);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	
	@Override
    public void onClick(View v) {
        switch(v.getId())
        {
        case R.id.btnExit:
        	ExitApp();
        	break;
        case R.id.btnName:
        	Intent in1 = new Intent();
	    	in1.setClass(this, Personal_ModifyNameActivity.class);
	    	startActivity(in1);
        	break;
        case R.id.btnPhoneNum:
        	Intent in2 = new Intent();
	    	in2.setClass(this, Personal_ModifyPhoneNumActivity.class);
	    	startActivity(in2);
        	break;
        case R.id.btnModifyPwd:
        	Intent in3 = new Intent();
	    	in3.setClass(this, Personal_ModifyPwdActivity.class);
	    	startActivity(in3);
        	break;
        case R.id.btnTopLeft:
        	finish();
        	break;
        // The popup's buttons are routed to itemsOnClick.
        case R.id.imagebtn_UserIcon: // 选择头像来源
        	menuWindow = new SelectPicPopupWindow(this, itemsOnClick);
        	menuWindow.showAtLocation(btnUserIcon, android.view.Gravity.BOTTOM | android.view.Gravity.CENTER_HORIZONTAL, 0, 0);
        	break;
        case R.id.txtTopRight:
			userName = txtUserName.getText().toString();
			// An empty name is rejected with a toast, and break leaves the switch without sending
			// anything.
			if(userName.equals("")){
				Toast.makeText(this, getString(R.string.info_not_complete), Toast.LENGTH_SHORT).show();
				break;
			}
			/*发起网络请求，更新用户姓名*/
			AsyncLoadingInterface loadingInterface = new AsyncLoadingInterface(){
				@Override
				public void doBeforeLoading() {					
					showProgressDialog(getString(R.string.sync_info));
				}
	
				@Override
				public void doAfterLoading(int result) {
					Log.d(TAG, "startThreadToDoOnlineOffline, doAfterLoading, result="+result);
					hideProgressDialog();
					// Nothing is left to do on success: analysisLoadingData has already toasted,
					// stored the name and called finish().
					if (result == CommonNetwork.HTTP_STATUS_OK) {
					} else if((result == CommonNetwork.UNAVAILABLE_NETWORK)
							|| (result == CommonNetwork.UNAVAILABLE_HOST)
							|| (result == CommonNetwork.UNAVAILABLE_HOST_AND_PORT)){
						/*网络异常*/
						Toast.makeText(Personal_InfoActivity.this, CommonNetwork.getErrorStringByErrorCode(Personal_InfoActivity.this, result), Toast.LENGTH_LONG).show();
					} else {
						/*非网络异常*/
						Toast.makeText(Personal_InfoActivity.this, errorMsg, Toast.LENGTH_LONG).show();
						// Status 300 from the server sends the user to the login screen after the
						// error toast.
						if(result == 300){ /*重新登录*/
							Intent in = new Intent(); 
							in.setClass(Personal_InfoActivity.this, Personal_LoginMainActivity.class);
							startActivity(in);
						}
					}
				}
	
				@Override
				public int analysisLoadingData(String result) {
					// Stays -1 when the response is not valid JSON, which lands in
					// doAfterLoading's non-network branch with the fixed connection error.
					int status = -1;
					try {
						JSONObject json = new JSONObject(result);
						status = json.getInt("status");
						// On success the new name is saved locally and the screen closes. This
						// happens here, before doAfterLoading runs.
						if (status == CommonNetwork.HTTP_STATUS_OK) {
							/*用户信息更新成功，状态返回*/
							showToast(getString(R.string.sync_success));					
							/*更新本地的用户信息*/	
							DataUtil.setData("USERINFO_NAME", userName);
							/*更新个人信息*/
							finish();
						} else {
							/*返回错误信息*/
							errorMsg = json.getString("message");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						status = -1;
						errorMsg = getResources().getString(R.string.service_error_cannot_connect);
					}
					return status;
				}
	
			};
			// Only the name is passed through Uri.encode, so spaces or Chinese characters in it
			// become percent escapes.
			String loadingUrl = CommonNetwork.serverAddress + "icmsService"
					+ "/interactiveMobile/user/userUpdateInfo?user="
					+ Main_HomeActivity.user 
					+ "&name=" + Uri.encode(userName);
			AsyncLoadingTask alt = new AsyncLoadingTask(loadingUrl, loadingInterface);
			alt.start(1, 1, -1, "");
        	break;
        }
    }
	
	@Override
	  public void onActivityResult(int requestCode, int resultCode, Intent data) {
	   switch (requestCode) {
	    case REQUESTCODE_PICK:// 直接从相册获取
	    	try {
	    		// A cancelled gallery pick returns null data; the resulting NullPointerException
	    		// is caught, so nothing is cropped.
	    		startPhotoZoom(data.getData());
	    	} catch(NullPointerException e ) {
	    		e.printStackTrace();
	    	}        
	    	break;
	    case REQUESTCODE_TAKE:// 调用相机拍照
	    	// Checked so that a cancelled capture does not crop a photo left in the cache file
	    	// from an earlier capture.
	    	if (resultCode != RESULT_OK) { // 取消拍照时没有新照片
	    		break;
	    	}
	    	File temp = FileUtil.getCacheFile(IMAGE_FILE_NAME_CAMERA);
	    	startPhotoZoom(Uri.fromFile(temp));
	    	break;
	    case REQUESTCODE_CUTTING:// 取得裁剪后的图片
	    	// Cancelling the crop returns null data, and the avatar is then left unchanged.
	    	if (data != null) {
	    		setPicToView(data);
	    	}
	    	break;
	    default:break;
	   }
	   super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	  * 裁剪图片方法实现
	  */
	public void startPhotoZoom(Uri uri) {
		// Asks a crop activity for a 1:1 area scaled to 300x300. With return-data true the bitmap
		// comes back inline in the "data" extra that setPicToView reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
	   intent.setDataAndType(uri, "image/*");
	   // crop为true是设置在开启的intent中设置显示的view可以剪裁
	   intent.putExtra("crop", "true");
	   // aspectX aspectY 是宽高的比例，这里设置正方形
	   intent.putExtra("aspectX", 1);
	   intent.putExtra("aspectY", 1);	   
	   intent.putExtra("outputX", 300);
	   intent.putExtra("outputY", 300);
	   intent.putExtra("return-data", true);
	   startActivityForResult(intent, REQUESTCODE_CUTTING);
	}
	/**
	  * 保存裁剪之后的图片数据
	  */
	private void setPicToView(Intent picdata) {
	   Bundle extras = picdata.getExtras();
	   if (extras != null) {
		   // 取得裁剪后的图片并保存到SDCard
		   Bitmap photo = extras.getParcelable("data");
		   Drawable drawable = new BitmapDrawable(null, photo);
		   
		   // The bitmap is written to a fixed path, external storage +
		   // Constant.PIC_LOCAL_FILE_CACHE + "avatarImage.jpg", because the multipart upload sends
		   // a File. Each new avatar overwrites the last.
		   urlpath = Environment.getExternalStorageDirectory().getPath() 
				   + Constant.PIC_LOCAL_FILE_CACHE + IMAGE_FILE_NAME_AVATARIMAGE;
		   PicUtil.writeBitmtpToFile(getApplicationContext(), photo, urlpath);
		   
		   // The icon shows the new picture before the upload finishes; a failed upload only
		   // toasts and does not restore the old image.
		   btnUserIcon.setImageDrawable(drawable);
		   
		   /*将图片上传至服务器*/
		   pd = ProgressDialog.show(this, null, getString(R.string.uploading_image_wait));
		   new Thread(uploadImageRunnable).start();
	   }
	}
	
    /** 上传服务器代码* */
    Runnable uploadImageRunnable = new Runnable() {        
    	@Override
    	public void run() {
			String loadingUrl = CommonNetwork.serverAddress + "icmsService" + "/interactiveMobile/user/userUpdateInfo";
			Map<String, String> textParams = new HashMap<String, String>();
			Map<String, File> fileparams = new HashMap<String, File>();
			
			textParams.put("user", Main_HomeActivity.user);
			
            // 裁剪后的图片上传
            File file = new File(urlpath);
            fileparams.put("photo", file);
    		
    		// Sends the "user" text field and the "photo" file to the same endpoint used for name
    		// and sex updates.
    		String responst = HttpConnect.doMultiPartFormData(loadingUrl, textParams, fileparams);
			// The status is turned into message 0 for success or -1 for failure, because this
			// thread must not touch the UI itself.
			if(analysisMultipartUploadUserIcon(responst) == CommonNetwork.HTTP_STATUS_OK){
				/*上传照片成功*/
				handler.sendEmptyMessage(0);
			}else{
				/*上传照片失败*/
				handler.sendEmptyMessage(-1);
			}
    	}
    };
    
    /**
     * Created during construction, so it is bound to the main thread's looper and can safely
     * dismiss the dialog and show toasts.
     */
    Handler handler = new Handler(new Handler.Callback() {        
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
	            case 0:
	                pd.dismiss();
	                break;
	            case -1:
					pd.dismiss();
	                Toast.makeText(Personal_InfoActivity.this, getString(R.string.uploading_headico_fail), Toast.LENGTH_LONG).show();
	                break;
            }
            // Returning false lets Handler's own handleMessage run too; it does nothing by
            // default.
            return false;
        }
    });
    
    /**
     * Same status parsing as the name and sex callbacks. The errorMsg it sets is not shown here,
     * since the upload failure toast uses a fixed string.
     */
    public int analysisMultipartUploadUserIcon(String result){
    	int status = -1;
		try {
			JSONObject json = new JSONObject(result);
			status = json.getInt("status");
			if (status == CommonNetwork.HTTP_STATUS_OK) {
				/*用户信息更新成功，状态返回*/
				;
			} else {
				/*返回错误信息*/
				errorMsg = json.getString("message");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			status = -1;
			errorMsg = getResources().getString(R.string.service_error_cannot_connect);
		}
		return status;
    }

	private void ExitApp() {
		// Logout confirmation. "yes" sits on the negative button and "no" on the positive one, so
		// the button roles must not be swapped by position alone.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.exit_verify));
		builder.setMessage(getString(R.string.exit_app_verify));
		builder.setNegativeButton(getString(R.string.yes),new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialoginterface,int i) {
						
						// AccountManager is created lazily on first logout and then reused.
						if(accountManager == null)
					    	accountManager = new AccountManager(MainApplication.getAppContext());
					    accountManager.clearAccount();
						// The account is cleared and the app's activities are shut, then all
						// stored user data is wiped before the start page opens.
						MainApplication.getInstance().exit();
						/*清空sharediffernce中的数据*/
						DataUtil.clear();
					    Intent intent = new Intent();
						intent.setClass(Personal_InfoActivity.this, StartPageActivity.class);
						startActivity(intent);
					}
				});
		builder.setPositiveButton(getString(R.string.no),new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialoginterface, int i) {
					}
				});
		Dialog dialog = builder.create();
		// Neither the back key nor an outside touch closes the dialog, so the user must choose yes
		// or no.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Swallows exactly one callback, the one caused by onResume's setChecked.
		if(isInitRadioButton){
			/*初始化RadioButton，无需重复上传*/
			isInitRadioButton = false;
		}else{
			// Only the newly checked button sends a request; the unchecked event from the other
			// button is ignored.
			if(isChecked){
				if(buttonView.equals(radioMale))
					sex = getString(R.string.sex_man);
				else
					sex = getString(R.string.sex_woman);
				
				/*发起网络请求，更新用户性别*/
				AsyncLoadingInterface loadingInterface = new AsyncLoadingInterface(){
					@Override
					public void doBeforeLoading() {					
						showProgressDialog(getString(R.string.sync_info));
					}
		
					@Override
					public void doAfterLoading(int result) {
						Log.d(TAG, "startThreadToDoOnlineOffline, doAfterLoading, result="+result);
						hideProgressDialog();
						// On success the sex is stored again, and if no avatar path exists the
						// matching default portrait replaces the old one.
						if (result == CommonNetwork.HTTP_STATUS_OK) {
							/*更新本地的用户信息*/	
							DataUtil.setData("USERINFO_SEX", sex);				    	
					    	if(sex.equals(getString(R.string.sex_man)))
					        	setDefaultPortrait(R.drawable.portrait_man);
					    	else if(sex.equals(getString(R.string.sex_woman)))
					        	setDefaultPortrait(R.drawable.portrait_woman);
						} else if((result == CommonNetwork.UNAVAILABLE_NETWORK)
								|| (result == CommonNetwork.UNAVAILABLE_HOST)
								|| (result == CommonNetwork.UNAVAILABLE_HOST_AND_PORT)){
							/*网络异常*/
							Toast.makeText(Personal_InfoActivity.this, CommonNetwork.getErrorStringByErrorCode(Personal_InfoActivity.this, result), Toast.LENGTH_LONG).show();
						} else {
							/*非网络异常*/
							Toast.makeText(Personal_InfoActivity.this, errorMsg, Toast.LENGTH_LONG).show();
							if(result == 300){ /*重新登录*/
								Intent in = new Intent(); 
								in.setClass(Personal_InfoActivity.this, Personal_LoginMainActivity.class);
								startActivity(in);
							}
						}
					}
		
					@Override
					public int analysisLoadingData(String result) {
						// Same parsing pattern as the name update, but without finish(), so the
						// screen stays open after a sex change.
						int status = -1;
						try {
							JSONObject json = new JSONObject(result);
							status = json.getInt("status");
							if (status == CommonNetwork.HTTP_STATUS_OK) {
								/*用户信息更新成功，状态返回*/
								showToast(getString(R.string.sync_success));		
								
								/*更新本地的用户信息*/	
								DataUtil.setData("USERINFO_SEX", sex);
							} else {
								/*返回错误信息*/
								errorMsg = json.getString("message");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							status = -1;
							errorMsg = getResources().getString(R.string.service_error_cannot_connect);
						}
						return status;
					}
		
				};

				// The request carries the localized sex string taken from R.string.sex_man or
				// R.string.sex_woman.
				String loadingUrl = CommonNetwork.serverAddress + "icmsService"
						+ "/interactiveMobile/user/userUpdateInfo?user="
						+ Main_HomeActivity.user 
						+ "&sex=" + sex;
				AsyncLoadingTask alt = new AsyncLoadingTask(loadingUrl, loadingInterface);
				alt.start(1, 1, -1, "");
			}
		}
	}
}
