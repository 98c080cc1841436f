/*
 * Hosts the app's single WebView page and links it to native features. onCreate finishes any
 * earlier live instance, then sets up push, the WebView and its JavaScript bridge, location and
 * update checks. It then fetches a version record on a background thread, and the result comes
 * back through handler to onRequestVersion, which picks the page URL and loads it. Launch data is
 * kept in queryString and turned into a ZJJH.actionCreate script call once the page reports it has
 * loaded, or again when actApp or setQueryString supplies new data. Camera and gallery picks
 * return through onActivityResult, either to a WebView upload callback or to the page as a base64
 * image.
 */
package com.selranix.hlcc;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.getui.IntentService;
import com.getui.PushService;
import com.igexin.sdk.PushManager;
import com.selranix.hlcc.Handler.MyHandler;
import com.selranix.hlcc.util.ContentUtil;
import com.selranix.hlcc.util.ImageUtil;
import com.selranix.hlcc.util.NetUtil;
import com.selranix.hlcc.util.Util;

import java.io.File;
import java.util.ArrayList;

import yd.util.net.http.HttpProxy;
import yd.util.net.json.JsonParser;

public class MainActivity extends Activity
{	
	
	protected final String TAG = getClass().getName();
	private static final int REQUEST_PERMISSION = 0;
	public  ValueCallback<Uri> mUploadMessage;
	private String mCameraPhotoPath;
	private String mCameraPhotoFilePath;
	
	private WebView xwalkview;
	private HLApplication application;
	private GaoLocation gaoLocation;
	private PostClientId postClientId;
	
	public  String queryString = null;
	/**
	 * Set to the task id in onCreate and back to -1 in onDestroy; a value above -1 is read as this
	 * instance being alive.
	 */
	public  int taskId = -1;
	
	private RelativeLayout maskview;
	/**
	 * Becomes true only in onJSBLoadOver; onNetChange uses it to decide whether a restored
	 * connection should retry the version request.
	 */
	private Boolean isLoadOver = false;
	/**
	 * True after the offline screen was shown, so the retry happens once per outage.
	 */
	private Boolean isShowNetWork = false;
	private HttpProxy proxy;
	private Class userPushService = PushService.class;
	
	@Override
	@SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"}) @SuppressWarnings({"deprecation"})
	public void onCreate(Bundle savedInstanceState) {
		
		// An earlier instance whose taskId is still set is finished first, so
		// HLApplication.mainActivity always points at the newest activity.
		if(HLApplication.mainActivity!=null && HLApplication.mainActivity.taskId!=-1){
			HLApplication.mainActivity.finish();
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		HLApplication.mainActivity = this;
		proxy = new HttpProxy();
		// handler must exist before the WebView client, the bridge and doRequestVersion below,
		// since each of them is given it.
		handler = new MainHandler(this);
		application = (HLApplication)getApplication();
		
		//个推SDK初始化
	    // 注意：targetSdkVersion 23 及以上需要动态申请权限
	    PackageManager pkgManager = getPackageManager();
	    // 读写 sd card 权限
	    boolean sdCardWritePermission =
	            pkgManager.checkPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, getPackageName()) == PackageManager.PERMISSION_GRANTED;
	    // read phone state 权限
	    boolean phoneStatePermission =
	            pkgManager.checkPermission(android.Manifest.permission.READ_PHONE_STATE, getPackageName()) == PackageManager.PERMISSION_GRANTED;
	    // Push is initialized here only when no permission request is made; otherwise
	    // onRequestPermissionsResult does it after the user answers.
	    if (Build.VERSION.SDK_INT >= 23 && !sdCardWritePermission || !phoneStatePermission) {
	        requestPermission();
	    } else {
	    	//个推SDK初始化
	        PushManager.getInstance().initialize(this.getApplicationContext(), userPushService);
	    }
		//注册消息推送通道
		PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), IntentService.class);
		
		maskview = findViewById(R.id.maskview);
	    xwalkview = findViewById(R.id.xwalkview);
	  //----------------------------------------------设置缓存
	    xwalkview.getSettings().setDefaultTextEncodingName("utf-8");
		xwalkview.getSettings().setJavaScriptEnabled(true);
		xwalkview.setBackgroundColor(Color.argb(0, 0, 0, 0));
		xwalkview.setOverScrollMode(View.OVER_SCROLL_NEVER);
		
		//启用数据库
		xwalkview.getSettings().setDatabaseEnabled(true);
		xwalkview.getSettings().setLoadWithOverviewMode(true);
		
        xwalkview.getSettings().setAppCacheEnabled(true);//启用缓存
		xwalkview.getSettings().setDomStorageEnabled(true);//启用存储
		
		//设置数据库目录
		if(Build.VERSION.SDK_INT < 19){
			xwalkview.getSettings().setDatabasePath("/data/data/" + xwalkview.getContext().getPackageName() + "/databases/");
		}
		// Remote debugging of the page is turned on only for debuggable builds.
		if(Build.VERSION.SDK_INT >= 19 && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0){
			WebView.setWebContentsDebuggingEnabled(true);
		}
		// Images stay off for the first load: network images are blocked on API 19 and up, and
		// automatic image loading is off below it.
		if(Build.VERSION.SDK_INT >= 19){
			xwalkview.getSettings().setBlockNetworkImage(true);//暂不加载网络图片
		}else{
			xwalkview.getSettings().setLoadsImagesAutomatically(false);//暂不自动加载图片
		}
		xwalkview.setWebChromeClient(new MyWebChromeClient(this));
		xwalkview.setWebViewClient(new MyWebViewClient(handler));
		
		
		// The page reaches native methods under the name JHJSB; the bridge gets both this activity
		// and handler.
		xwalkview.addJavascriptInterface(new JsBridge(this,handler),"JHJSB");
		
		application.activity = this;
		application.xwalkview = xwalkview;
		
		gaoLocation = new GaoLocation(this,application);
		gaoLocation.initLocation();
		
	    //----------------------------------------------请求版本号、判断是否更新，请求服务器地址
		doRequestVersion();
		
		//---------------------------------------------自动检测软件升级
		UpdateManager mUpdateManager =  new UpdateManager(this,application);
		mUpdateManager.postSeverVersion();
		
		//-------------------------------------------postClientId
		postClientId = new PostClientId(this);
		
	    //-----------------------------------------------低版本安卓提示
		if(Build.VERSION.SDK_INT<19){
			showNoticeDialog();
		}
		
	    //----------------------------------------------激活当前页面
		taskId = this.getTaskId();
		Intent intent = getIntent();
		Uri uri = intent.getData();
		// A data URI's query wins over a queryString extra, and the extra is what actApp sends
		// when it starts a new task. Nothing runs yet: opJSBPage uses the value once the page has
		// loaded.
		if (uri != null) {
			queryString = uri.getQuery();
		}else{ 
			if (intent.getStringExtra("queryString") != null) {
				queryString = intent.getStringExtra("queryString");
			}
		}
		//初始状况下检查是否有网络
		onNetChange();
	}
	//个推SDK需要请求以下权限
	private void requestPermission() {
	    ActivityCompat.requestPermissions(this,
	            new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_PHONE_STATE}, REQUEST_PERMISSION);
	}
	@Override
	public void onDestroy(){
		// Reset so that actApp and a later onCreate stop treating this instance as live.
		taskId = -1;
		super.onDestroy();
	}
	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	    if (requestCode == REQUEST_PERMISSION) {
	        // The SDK is initialized in both branches; a denial only logs a warning first.
	        if ((grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
	        	//个推SDK初始化
	            PushManager.getInstance().initialize(this.getApplicationContext(), userPushService);
	        } else {
	            Log.e(TAG, "We highly recommend that you need to grant the special permissions before initializing the SDK, otherwise some "
	                        + "functions will not work");
	        	//个推SDK初始化
	            PushManager.getInstance().initialize(this.getApplicationContext(), userPushService);
	        }
	    } else {
	        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	    }
	}
	
	private Handler handler;
	/**
	 * Time of the last back press that showed the exit toast; 0 means none yet.
	 */
	private long lastBackTime = 0;
	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the page history; the double-press exit below applies only when there
        // is no history.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && xwalkview.canGoBack()) {
        	xwalkview.goBack(); //goBack()表示返回webView的上一页面
            return true;
        }

		if(keyCode==KeyEvent.KEYCODE_BACK){
			long thisBackTime = System.currentTimeMillis();
			// Example: presses at 10000 and 11500 ms differ by 1500, which is not over 2000, so
			// the second press finishes the activity; a press at 13000 after 10000 only shows the
			// toast again.
			if(thisBackTime-lastBackTime>2000){
				lastBackTime = thisBackTime;
				Toast.makeText(this,"再按一次退出程序",Toast.LENGTH_SHORT).show();
				return true;					
			}
			this.finish();
		}
        return super.onKeyDown(keyCode, event);
    }	
	
	  @Override
	  public void onActivityResult(int requestCode, int resultCode, Intent data) {
		  // Request code 1 comes from openFileChooserCallBack and is handled only while an upload
		  // callback is pending.
		  if(requestCode == 1 && null != this.mUploadMessage){
		      Uri results = null;
		      if (Activity.RESULT_OK == resultCode) {
			      // A gallery pick returns data with a URI. The camera writes to the file chosen
			      // in openFileChooserImpl and may return no data, so the saved file: path is used
			      // instead.
			      if (null != data && (data.getAction() != null || null != data.getData())) {
			        String path = data.getDataString();
			        if(path != null)results = Uri.parse(path);
			      } else if(null != mCameraPhotoPath){
			        results = Uri.parse(mCameraPhotoPath);
			      }
		      }
		      
		      // The callback always gets a value, null when cancelled or failed, and is then
		      // cleared so the next chooser sets a fresh one.
		      this.mUploadMessage.onReceiveValue(results);
		      this.mUploadMessage = null;
		  }else if(requestCode == MyHandler.JSB_MSG_ON_FILE_CHOOSER){
			  Uri results = null;
			  Bitmap bmpDefaultPic = null;
			  if (Activity.RESULT_OK == resultCode) {
			      if (null != data && (data.getAction() != null || null != data.getData())){
			    	  String path = data.getDataString();
					  if(path != null)results = Uri.parse(path);
					  String realFilePath = ContentUtil.getPath(this, results); 
					  bmpDefaultPic = ImageUtil.getSmallBitmap(realFilePath);
			      } else if(null != mCameraPhotoFilePath){
			          bmpDefaultPic = ImageUtil.getSmallBitmap(mCameraPhotoFilePath);
			      }
			      if(null != bmpDefaultPic){
			    	  String imageBase64 = ImageUtil.bitmapToBase64(bmpDefaultPic); 
			    	  // The page receives a JPEG data URL; the bitmap is recycled after encoding
			    	  // because only the string is kept.
			    	  application.runJavascript("ZJJH.renderImageSuccess('data:image/jpg;base64,"+imageBase64+"')");
			    	  bmpDefaultPic.recycle();
			      }
			  }
		  }else{
			  super.onActivityResult(requestCode, resultCode, data);
		  }
	  }
	
	  
	//低版本安卓提示
	public void showNoticeDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("您的安卓版本过低会导致APP页面加载不足，请微信关注公众号“示例公众号”体验流畅页面");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
		});
		builder.show();
	}
	
   //------------------------------------------------实现功能方法
	private void doRequestVersion(){
		// The version record is fetched off the UI thread. Any failure in the request or the
		// parsing leaves version null, and the message is sent in every case.
		Thread thread=new Thread(){
			Version version = null;
			@Override
			public void run(){
				try{
					  String json = proxy.requestString("http://wx.app-host.example/VERSION/hlcc.json");
					  Log.i(TAG, "doRequestVersion(..):return->"+json);
					  version = JsonParser.jsonToPojo(json, Version.class);
				}catch(Exception e){
					e.printStackTrace();
				}
				Message msg = new Message();
				msg.what = MyHandler.NET_MSG_ON_VERSION_OVER;
				msg.obj = version;
				// The parsed Version, or null, travels in msg.obj under NET_MSG_ON_VERSION_OVER;
				// onRequestVersion treats null as a network error.
				handler.sendMessage(msg);
			}
		};
		thread.start();
		
	}
	
	public void onRequestVersion(Version version){
		Log.i(TAG, "onRequestVersion(...)");
		// The cache is cleared when there is no stored version, when the server sets clear, or
		// when the stored code is lower. For example, stored code 3 and new code 4 clears and
		// saves, while equal codes without clear keep the cache.
		boolean version_change = false;
		if(version!=null){
			Version oldversion = application.loadVersion();
			if(oldversion	== null){
				version_change = true;
			}
			else if(version.clear==true){
				version_change = true;
			}
			else if(oldversion.code<version.code){
				version_change = true;
			}
			if(version_change==true){
			    xwalkview.clearCache(true);
				application.saveVersion(version);
				Toast.makeText(this, "正在自动更新（只用一点点流量）...", Toast.LENGTH_SHORT).show();
			}
			
			// The page loads on every successful check, whether or not the version changed; debug
			// picks url_debug over url.
			if(version.debug==true){
				xwalkview.loadUrl(version.url_debug);
			}else{
				xwalkview.loadUrl(version.url);
			}
			
		}else{
			Toast.makeText(this, "版本校验出错，请检查您的网络！", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Runs the pending query first, then marks the page as loaded and hides the mask view.
	 */
	public void onJSBLoadOver(){
		opJSBPage();
		isLoadOver = true;
		maskview.setVisibility(RelativeLayout.GONE);
	}
	
	/**
	 * Turns a payment result string into a toast, and on the success status also notifies the
	 * page; a result that cannot be parsed is caught and reported by toast.
	 */
	public void onJSBAlipayOver(String result){
		if (result == null) {
			Toast.makeText(this, "支付同步响应结果为null", Toast.LENGTH_SHORT).show();
        }else{
        	try {
	            PayResult payResult = new PayResult(result);
	            
	            String resultStatus = payResult.getResultStatus();
	            // resultStatus 为“9000”代表支付成功
	            if (TextUtils.equals(resultStatus, "9000")) {
	                Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
	                application.runJavascript("ZJJH.aliOnPayRmbSuccess()");
	            } else {
	                // "8000"代表支付结果确认中
	                if (TextUtils.equals(resultStatus, "8000")) {
	                	Toast.makeText(this, "支付结果确认中", Toast.LENGTH_SHORT).show();
	                } else {
	                    // 其他值判断为支付失败
	                	Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
	                }
	            }
	        } catch (Exception e) {
	        	Toast.makeText(this, "支付同步响应结果解析异常", Toast.LENGTH_SHORT).show();
	        }
        }
	}
	
	public void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType) {  
        mUploadMessage = uploadMsg;  
        // Code 1 routes the result to the mUploadMessage branch of onActivityResult.
        openFileChooserImpl(1);
    } 
	
	/**
	 * Builds one chooser that offers a gallery pick of any image. When a camera app exists and
	 * ImageUtil.createImageFile returns a file, it also offers a capture saved into that file.
	 * Both path fields are set before launch and read back in onActivityResult, where requestCode
	 * selects the branch.
	 */
	void openFileChooserImpl(int requestCode) {
	  Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	  if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
		    File imageFile = ImageUtil.createImageFile();
		    if (imageFile != null) {
		    	mCameraPhotoPath = "file:"+imageFile.getAbsolutePath();
		    	mCameraPhotoFilePath = imageFile.getAbsolutePath();
		        takePictureIntent.putExtra("PhotoPath", mCameraPhotoPath);
		        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
		     } else {
		        // Without a file to write to, the camera option is dropped rather than offered.
		        takePictureIntent = null;
		   }
	   }

	  Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
	  contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
	  contentSelectionIntent.setType("image/*");
	  ArrayList<Intent> extraIntents = new ArrayList<Intent>();
	  if (takePictureIntent != null) {
	        extraIntents.add(takePictureIntent);
	  }

	  Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
	  chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
	  // The camera is passed as an initial intent so it appears beside the gallery targets; the
	  // list may be empty.
	  chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents.toArray(new Intent[]{}));
	  startActivityForResult(chooserIntent, requestCode);
	}
	
	public void telephone(String tel){
		Uri uri = Uri.parse(tel);
		Intent intent = new Intent(Intent.ACTION_VIEW,uri);
		startActivity(intent);
	}
	
	public void setQueryString(String queryString){
		this.queryString = queryString;
		opJSBPage();
	}
	/**
	 * With a live instance, its task is moved to the front and the new query runs at once.
	 * Otherwise a new task starts MainActivity with the query as an extra, which onCreate reads
	 * back.
	 */
	public void actApp(String queryString){
		final ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			if(taskId>-1){
				activityManager.moveTaskToFront(taskId, 0);
				setQueryString(queryString);
			}else{
				final Intent mainIntent = new Intent(this, MainActivity.class);
				mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mainIntent.putExtra("queryString", queryString);
				Intent[] intents = new Intent[]{mainIntent};
			    startActivities(intents);	
			}
	}
	
	//转义后再拼入JS单引号字符串
	private static String escapeJs(String s){
		// Backslashes are doubled first so that the backslashes added for quotes and line breaks
		// are not doubled again; for example, a'b becomes a\'b. Null gives the bare text null.
		if(s==null) return "null";
		return s.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
	}
	
	/**
	 * Splits queryString on & into key=value pairs. A pair containing action_name or file_name
	 * anywhere sets that value, and every other pair becomes a quoted property. Example:
	 * action_name=list&id=5 gives ZJJH.actionCreate('list',{'id':'5'},'list'), with file_name
	 * falling back to action_name. A pair without = makes the [1] index throw; the catch prints it
	 * and no script runs.
	 */
	public void opJSBPage(){
		try{
		  if(queryString!=null){
				String[] urlArr = queryString.split("&");
				String action_name = null;
				String file_name = null;
				StringBuffer sb = new StringBuffer();
				for(int i=0;i<urlArr.length;i++){
					if(urlArr[i].indexOf("action_name")>-1){
						action_name = urlArr[i].split("=", -1)[1];
					}else if(urlArr[i].indexOf("file_name")>-1){
						file_name = urlArr[i].split("=", -1)[1];
					}else{
						sb.append("'").append(escapeJs(urlArr[i].split("=")[0])).append("':'").append(escapeJs(urlArr[i].split("=", -1)[1])).append("',");
					}		
				}
				String obj = "";
				if(sb!=null && sb.length()>0){
					obj = sb.toString();
					// Drops the trailing comma left by the last property.
					obj = obj.substring(0, obj.length()-1);
				}
				if(file_name==null){
					file_name = action_name;
				}	
				application.runJavascript("ZJJH.actionCreate('"+escapeJs(action_name)+"',{"+obj+"},'"+escapeJs(file_name)+"')");	
         } 
		}catch(Exception e){
		  e.printStackTrace();
		}
      }
	
	public void receivedError(String description){
		application.runJavascript("ZJJH.onReceivedError('"+escapeJs(description)+"')");
	}
	
	public void location(){
		gaoLocation.startLocation(); 
    }
	
	/**
	 * Each of these setters may trigger the upload in PostClientId once both the id and the login
	 * are known.
	 */
	public void setClientId(String id){
		postClientId.setClientId(id);
	}

	public void setLoginStatus(String token){
		postClientId.setLoginStatus(true,token);
	}
	//网络监听引发的方法
	public void onNetChange(){
		// The check runs 2000 ms after each call, on the calling thread's looper.
		new Handler().postDelayed(new Runnable() {
			@Override
		   public void run() {
				int type = NetUtil.getNetworkState(MainActivity.this);
				// A state of 0 from NetUtil.getNetworkState is taken as no connection, and the
				// offline screen opens unless it is already in front.
				if(type==0)
				  {
					isShowNetWork = true;
					if(!Util.isForeground(MainActivity.this, "com.selranix.hlcc.NetWorkActivity")){
						Intent intent = new Intent();
	                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                    intent.setClass(MainActivity.this, NetWorkActivity.class);
	                    startActivity(intent);
					}
				}else if(isLoadOver==false && isShowNetWork==true){
				    isShowNetWork = false;
					doRequestVersion();
				}else if(Util.isForeground(MainActivity.this, "com.selranix.hlcc.NetWorkActivity")){
					// Otherwise, with a connection, the offline screen is closed through its
					// static instance.
					NetWorkActivity.instance.finish();
				}
			}
		}, 2000);
	}
	
	
}
