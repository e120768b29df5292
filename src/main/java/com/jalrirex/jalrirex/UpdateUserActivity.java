/*
 * Lets the signed-in user edit their profile and upload it. onCreate pre-fills the fields,
 * spinners and photo from the first map in the shared UserMenuService item list. Tapping the photo
 * opens the gallery, and onActivityResult chains the pick into a 120x120 crop whose bitmap bytes
 * are kept in data2_img. The upload button checks the name and email and the network, then runs
 * mthread_upload on a new thread. That thread posts numbered messages to the static
 * mProgressHandler, which closes the progress dialog and shows the outcome on the UI thread.
 */
package com.jalrirex.jalrirex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;

import com.jalrirex.bean.LocationInfo;
import com.jalrirex.common.Common;
import com.jalrirex.common.FormFile;
import com.jalrirex.common.NetworkToPic;
import com.jalrirex.common.RegExpValidator;
import com.jalrirex.service.UserMenuService;
import com.jalrirex.view.BgView;
import com.mobclick.android.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

//更新个人信息
public class UpdateUserActivity extends Activity {
	/**
	 * These four fields are filled in onCreate and read again by mthread_upload off the UI thread.
	 */
	private EditText EditText_UserName;
	private EditText EditText_phoneNumber;
	private EditText EditText_email;
	private EditText EditText_address;
	private ImageButton ImageView_UserImage;	
	/**
	 * Button_uploadListener sets this flag and mIsUserName on each click, and the upload starts
	 * only when both are true.
	 */
	public boolean mIsSendEmail = false;
	public boolean mIsUserName = false;
	public boolean mIsUserPic = false;
	/**
	 * Spinner position, not the item text, sent as the "sex" parameter; it stays 0 until the
	 * spinner listener fires.
	 */
	public int mFemaleOrMale_int = 0;
	public int age = 0;

	/**
	 * Bytes of the cropped bitmap from NetworkToPic.getBytes; while it is still null,
	 * mthread_upload sends the request that carries no file.
	 */
	byte[] data2_img=null;

	private Spinner spinner_age;
	private Spinner spinner_sex;
	/**
	 * Both statics are reassigned on every onCreate; the handler is the target for messages from
	 * the click listener and the worker thread.
	 */
	private static Context context;
	private static Handler mProgressHandler = null;
	private Bitmap mBitmap;
	/**
	 * Holds the "Activity" extra of the starting intent.
	 */
	String act_data;
	private Button Button_upload;
	private Button goback;
	private ProgressDialog progressDialog;

	/**
	 * Shared singletons: locationinfo gives a fallback address and user_mservice holds the profile
	 * data and makes the requests.
	 */
	protected static final LocationInfo locationinfo = LocationInfo.getInstance();
	protected static final UserMenuService user_mservice = UserMenuService
			.getInstance();
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.updateuser_act);
		context=UpdateUserActivity.this;
		// The service is given this activity before any of its data is read or any request is
		// made.
		user_mservice.setActivity(UpdateUserActivity.this);


		EditText_UserName = (EditText) findViewById(R.id.EditText_UserName);
		EditText_phoneNumber = (EditText) findViewById(R.id.EditText_phoneNumber);
		EditText_email = (EditText) findViewById(R.id.EditText_email);
		EditText_address = (EditText) findViewById(R.id.EditText_address);

		// Every pre-filled value reads the map at index 0, so the service's item list must be
		// non-empty when this screen opens.
		EditText_UserName.setText((String) user_mservice.getList_jobj_item()
				.get(0).get("response_user_userName"));
		EditText_phoneNumber
				.setText((String) user_mservice.getList_jobj_item()
						.get(0).get("response_user_phoneNumber"));
		EditText_email
				.setText((String) user_mservice.getList_jobj_item()
						.get(0).get("response_user_email"));
		String addr = (String) user_mservice.getList_jobj_item()
				.get(0).get("response_user_address");
		// Only an exactly empty stored address is replaced by the current location address; a null
		// address goes to the else branch, because "".equals(null) is false.
		if("".equals(addr)){
			EditText_address.setText(locationinfo.getStrAddr());
		} else{
			EditText_address.setText(addr);
		}

		goback=(Button)findViewById(R.id.goback);
	    goback.setOnClickListener(new gobackListener());

		String pic_path = (String) user_mservice.getList_jobj_item()
				.get(0).get("response_user_imageUrl");
		new BgView(this, pic_path, (ImageView) findViewById(R.id.ImageView_UserImage));
		ImageView_UserImage=(ImageButton)findViewById(R.id.ImageView_UserImage);

		Button_upload=(Button)findViewById(R.id.Button_upload);
	    Button_upload.setOnClickListener(new Button_uploadListener());
	    // Swaps the button's background between the dark drawable while it has focus and the light
	    // one otherwise.
	    Button_upload.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			public void onFocusChange(View v, boolean hasFocus)
			{if(hasFocus == true){
				Button_upload.setBackgroundResource(R.drawable.warehouse_dark_zhong);
			}else{
				Button_upload.setBackgroundResource(R.drawable.warehouse_light_zhong);
			}
			}});
	    	  	    
	    sp = getSharedPreferences("user", Activity.MODE_PRIVATE);
	    
	    spinner_age = (Spinner) findViewById(R.id.spinner_age);
		ArrayAdapter<CharSequence> Ad = ArrayAdapter
				.createFromResource(context.getApplicationContext(), R.array.spinnerNum,
						R.layout.myspinner);
		Ad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_age.setAdapter(Ad);
		// The stored ageGroup string is used as the spinner index, so "2" selects the third entry;
		// a null or non-numeric value makes parseInt throw NumberFormatException and falls back to
		// index 0.
		try{
			spinner_age.setSelection(Integer.parseInt((String) user_mservice.getList_jobj_item()
					.get(0).get("response_user_ageGroup")));
		} catch(NumberFormatException nfe) {
			spinner_age.setSelection(0);
		} 

		spinner_age.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Keeps the position index, which mthread_upload sends as "agegroup"; the
				// getItemAtPosition result is discarded.
				age = position;
				parent.getItemAtPosition(position).toString();
			}

			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		
		spinner_sex = (Spinner) findViewById(R.id.spinner_sex);
		ArrayAdapter<CharSequence> Ad_sex = ArrayAdapter
				.createFromResource(context.getApplicationContext(), R.array.spinnersex,
						R.layout.myspinner);
		Ad_sex.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_sex.setAdapter(Ad_sex);
		//加入默认设置
		try{
			spinner_sex.setSelection(Integer.parseInt((String) user_mservice.getList_jobj_item()
					.get(0).get("response_user_sex")));
		} catch(NumberFormatException nfe) {
			spinner_sex.setSelection(0);
		}

		spinner_sex.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				mFemaleOrMale_int = position;
			}

			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		
		// getExtras is dereferenced directly, so the starting intent is expected to carry extras.
		Intent m_Intent = this.getIntent();
		Bundle bundle = m_Intent.getExtras();
		act_data = bundle.getString("Activity");
		bundle.getString("Data"); 
		
		// Created in onCreate on the UI thread, so handleMessage runs there even for messages sent
		// from mthread_upload; codes 3, 4 and 9 are results of the upload, and 6 means no network.
		mProgressHandler = new Handler(){
			@Override
			public void handleMessage(Message msg){
				switch(msg.what){
				  case 1://取消更新
					  progressDialog.dismiss();
					  finish();
				  break;
				  case 2://跳转到主页
					progressDialog.dismiss();
					String str = "aaaaaa";
					Intent intent = new Intent(UpdateUserActivity.this,IndexActivity.class);
					Bundle bundle = new Bundle(); 
				    bundle.putString("Data", str); 
				    intent.putExtras(bundle);
					startActivityForResult(intent, 0); 
					finish();
				  break;			  
				  // Sent when the server code is 20003; the progress dialog is closed and
				  // confirming the alert finishes the activity.
				  case 3:
					  progressDialog.dismiss();
	      			  AlertDialog.Builder b2 = new AlertDialog.Builder(UpdateUserActivity.this)	 
	      				.setTitle(R.string.errorTitle)
	      				.setMessage(R.string.uploadSuss)
	      				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener(){
	      					public void onClick(DialogInterface dialog, int which){
	      						finish();
	      					}
	      				});
	      			  b2.show();
				  break;
			   	 // msg.obj carries the server's message string, shown as-is; the activity stays
			   	 // open so the user can edit and retry.
			   	 case 4:
			   		progressDialog.dismiss();
	      		 AlertDialog.Builder b1 = new AlertDialog.Builder(UpdateUserActivity.this)
	      			.setTitle(R.string.errorTitle)
	      			.setMessage((String)msg.obj)
	      			.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener(){
	      				public void onClick(DialogInterface dialog, int which) {
	      				}
	      			});
	      		 b1.show();
			   	 break;
			   	 // Unlike the other alert cases, this one does not dismiss the progress dialog.
			   	 case 5:			
			   		AlertDialog.Builder b_null = new AlertDialog.Builder(UpdateUserActivity.this)
			   			.setTitle(R.string.errorTitle)
	      				.setMessage(R.string.picIsNull)
	      				.setPositiveButton(R.string.uploadSuss, new DialogInterface.OnClickListener(){
	      					public void onClick(DialogInterface dialog, int which){
	      					}
	      				});
	      			 b_null.show();	 
			   	 break;
			   	 // Posted by the upload listener before any progress dialog is shown, so there is
			   	 // nothing to dismiss.
			   	 case 6:
			   		 AlertDialog.Builder b = new AlertDialog.Builder(context)
		 	 			.setTitle(R.string.errorTitle)
		 	 			.setMessage(R.string.errorMessageNetwork)
		 	 			.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
		 	 				public void onClick(DialogInterface dialog, int which) {
		 	 				}
		 	 			});
		 	 		 b.show();
			   	 break;
			   	 // Sent when the service returned no code at all; only a toast is shown and the
			   	 // activity stays open.
			   	 case 9:
			   		 progressDialog.dismiss();
			   		 Common.make_toast(getResources().getString(R.string.errorNetworkFailed), context);
				 break; 
				}	
			}
		};

		imgViewListener = new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The list has a single entry, so the chooser can only pass item 0 and take the
				// gallery branch.
				CharSequence[] items = { "相册" };
				AlertDialog dlg = new AlertDialog.Builder(UpdateUserActivity.this)
						.setTitle("选择")
						.setItems(items, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int item) {
								if (item == 0) {
									// The picked image comes back under PHOTOZOOM, and
									// onActivityResult hands it on to the crop step.
									Intent intent = new Intent(Intent.ACTION_PICK, null);
									intent.setDataAndType(
											MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
											IMAGE_UNSPECIFIED);
									startActivityForResult(intent, PHOTOZOOM);
								} else {
									Intent intent1 = new Intent("android.media.action.IMAGE_CAPTURE");
									intent1.putExtra("output",
											Uri.fromFile(new File(Environment
													.getExternalStorageDirectory(),
													"temp.jpg")));
									startActivityForResult(intent1, PHOTOHRAPH);
								}
							}
						}).create();
				dlg.show();
			}
			
		};
		ImageView_UserImage.setOnClickListener(imgViewListener);
	}
	
	//检测网络是否连接
	public boolean isNetworkAvailable() {  
		   try {  
		       ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);  
		       if (cwjManager != null) {  
		           NetworkInfo info = cwjManager.getActiveNetworkInfo();  
		           if (info.isAvailable()) {  
		               return true;  
		           }  
		       }  
		   } catch (Exception e) {  
		   }  
		       return false;  
		}
	
	/**
	 * NONE equals Activity.RESULT_CANCELED (0); the other three are request codes that route
	 * results in onActivityResult.
	 */
	public static final int  NONE = 0;  
    public static final int PHOTOHRAPH = 11;  
    public static final int PHOTOZOOM = 12; 
    public static final int PHOTORESOULT = 13; 
    public static final String IMAGE_UNSPECIFIED = "image/*";
    private SharedPreferences sp;

	private View.OnClickListener imgViewListener;

	File picture;
	
	/**
	 * Steps are chained by request code: PHOTOHRAPH crops the temp.jpg file, PHOTOZOOM crops the
	 * picked URI, and PHOTORESOULT stores the cropped bitmap. Any cancelled result (code 0) is
	 * ignored.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != NONE) {
			if (requestCode == PHOTOHRAPH) {
                // This branch runs before the null check on data, because the camera writes to
                // temp.jpg and may return no intent.
                File picture = new File(Environment.getExternalStorageDirectory() + "/temp.jpg");  
                startPhotoZoom(Uri.fromFile(picture));
            }
			if (data != null) {
				if (requestCode == PHOTOZOOM) {
					startPhotoZoom(data.getData());
				}
				if (requestCode == PHOTORESOULT) {
					Bundle extras = data.getExtras();
					if (extras != null) {
						// The crop activity returns the bitmap under "data" because startPhotoZoom
						// asks for return-data.
						mBitmap = extras.getParcelable("data");
						data2_img=NetworkToPic.getBytes(mBitmap);
						ImageView_UserImage.setImageBitmap(mBitmap);	
					}
				}
				// The superclass is called only when data is non-null; a null data result never
				// reaches it.
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	/**
	 * Requests a square 1:1 crop scaled to 120x120 and returned inline, and the result comes back
	 * as PHOTORESOULT.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 120);
		intent.putExtra("outputY", 120);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTORESOULT);
	}
	

	class gobackListener implements android.view.View.OnClickListener {
		public void onClick(View v) {
			finish();
		}
	}
	
	
	class Button_uploadListener implements android.view.View.OnClickListener {				
		public void onClick(View v) {
			// The name must be non-empty and pass RegExpValidator.isName; otherwise the flag is
			// cleared and a toast explains why.
			if((!"".equals(EditText_UserName.getText().toString()))&&RegExpValidator.isName(EditText_UserName.getText().toString()))
			{
				mIsUserName = true;
			}else {
				mIsUserName = false;
				Common.make_toast(getResources().getString(R.string.erroruserNoNullOrFormat), context);
			} 
			// Email is optional: an empty field passes, but a non-empty one must pass isEmail.
			if(!"".equals(EditText_email.getText().toString()))
			{
				if(!RegExpValidator.isEmail(EditText_email.getText().toString())){
					mIsSendEmail = false;
					Common.make_toast(getResources().getString(R.string.errorEmail), context);
				}else {
					mIsSendEmail = true;
				}
			}else {
				mIsSendEmail = true;
			}			
			// If either check failed, nothing is sent, since the toasts were already shown above.
			if(mIsUserName && mIsSendEmail){
				if(isNetworkAvailable())
				{
					try{
						// The dialog is not cancelable, which keeps the user from clicking again
						// while the thread runs; an exception while showing it is ignored.
						progressDialog = ProgressDialog.show(
								UpdateUserActivity.this, "加载中...", "请稍等...", true, false);
					} catch(Exception e) { } 
					new Thread(mthread_upload).start();	
				} else {
					Message msg = Message.obtain(mProgressHandler, 6);
					msg.sendToTarget();
				}				
			}
		}	
	}
	
	/**
	 * Runs on a worker thread and reads the field values as they are at start time. The requests
	 * are assumed to complete synchronously, because getCode and getMessage are read right after
	 * them.
	 */
	private final Runnable mthread_upload = new Runnable() {
		@Override
        public void run() {
			String phonenumber = EditText_phoneNumber.getText().toString();	
			String name = EditText_UserName.getText().toString();
			String email = EditText_email.getText().toString();
			String address = EditText_address.getText().toString();
			FormFile formfile = new FormFile("android_profile_img.jpg",data2_img, "img",null);
			FormFile[] files = {formfile};
			Map<String, String> params = new HashMap<String, String>();
			params.put("id", user_mservice.getValue("id"));
			params.put("phonenumber", phonenumber);
			params.put("name", name);
			// age and mFemaleOrMale_int are spinner positions, sent as decimal strings, so
			// position 2 becomes "2".
			params.put("agegroup", (age)+"");
			params.put("email", email);
			params.put("address", address);
			// The city value is derived from the address text by Common.stringSplit.
			params.put("city", Common.stringSplit(address));
			params.put("postalcode", "");
			params.put("weiboaccountid", "");
			params.put("sex", (mFemaleOrMale_int)+"");
			
			String urlcons = "https://mobile.service.example/WcfRestDataSrv/MHDoctorSrv/UserUpdateFormPost";
			user_mservice.setRetrieveUrl(urlcons);

			// With no cropped image the plain update request is used; otherwise the multipart
			// upload sends the one FormFile under field name "img".
			if(data2_img==null){
				user_mservice.retrieveUserUpdateInfo(params);
			}	else {
				user_mservice.retrieveUserUpload(params, files);	
			}

			String meta_code = user_mservice.getCode();
			String message_error = user_mservice.getMessage();
			
			// A null code posts 9, a code other than 20003 posts 4 with the server message, and
			// 20003 posts 3 (success).
			if(meta_code==null){
				Message msg = Message.obtain(mProgressHandler, 9);
				msg.sendToTarget();
			} else if(!(20003==Integer.parseInt(meta_code))){
				Message msg = Message.obtain(mProgressHandler, 4, message_error);
				msg.sendToTarget();
			} else {	
				Message msg = Message.obtain(mProgressHandler, 3);
				msg.sendToTarget();
			}
		}
	};

	/**
	 * Calls MobclickAgent.onResume here and onPause below in matching lifecycle callbacks.
	 */
	public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return super.onKeyDown(keyCode, event);
	}
}
