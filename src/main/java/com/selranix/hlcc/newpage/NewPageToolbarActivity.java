/*
 * Shows one web page in a WebView inside an activity whose toolbar, colours and URL come from
 * Intent extras. onCreate builds the handler and bridge, then initView configures the WebView,
 * then either a loading dialog (no toolbar) or initToolbar is chosen. Page progress drives that
 * dialog or the progress bar. Image picks from the page's file input or from the bridge both go
 * through openFileChooserImpl, and onActivityResult sends the picked image back either to the
 * WebView's callback or into the page as base64. Alipay results posted by the bridge reach
 * onJSBAlipayOver through NewPageHandler.
 */
package com.selranix.hlcc.newpage;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selranix.hlcc.HLApplication;
import com.selranix.hlcc.JsBridge;
import com.selranix.hlcc.Loading.PageLoading;
import com.selranix.hlcc.MyWebViewClient;
import com.selranix.hlcc.PayResult;
import com.selranix.hlcc.R;
import com.selranix.hlcc.util.ImageUtil;
import com.selranix.hlcc.util.Util;

import java.io.File;
import java.util.ArrayList;

public class NewPageToolbarActivity extends AppCompatActivity {

    protected final String TAG = this.getClass().getName();

    private Toolbar toolbar;
    /**
     * Also written to application.xwalkview in initView.
     */
    private WebView xwalkview;
    private ProgressBar barStates;
    private TextView toolbarTitle;
    private Handler  handler;
    private JsBridge jsb;
    private Dialog loadingDialog;
    private RelativeLayout maskview;
    private HLApplication application;

    /**
     * 0 hides the toolbar and uses the loading dialog; onProgressChanged reads it again to pick
     * which indicator to update.
     */
    private int        is_nav = 0;
    private long       lastBackTime = 0;

    /**
     * Holds the "file:"-prefixed photo path for the WebView upload result, while
     * mCameraPhotoFilePath holds the plain path for the base64 flow; both are set only when
     * openFileChooserImpl creates a photo file.
     */
    private String mCameraPhotoPath;
    private String mCameraPhotoFilePath;
    /**
     * Pending WebView upload callback, set by the openFileChooser overloads and used once, then
     * cleared, in onActivityResult for request code 1.
     */
    public ValueCallback<Uri> mUploadMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.web_view_toolbar);
        // The handler exists before the bridge so the bridge can post to it.
        handler = new NewPageHandler(this);
        jsb = new JsBridge(this,handler);

        //获取Intent标题、url等
        //标题、背景颜色、图标颜色
        Intent newIntent = getIntent();
        // A missing TITLE_COLOR defaults to 1, meaning black icons and title.
        int title_color = newIntent.getIntExtra("TITLE_COLOR", 1);
        int is_right = newIntent.getIntExtra("RIGHT_ITEM", 0);
        // A missing IS_NAV defaults to 0, so the toolbar is hidden unless asked for.
        is_nav = newIntent.getIntExtra("IS_NAV", 0);
        String bg_color = "#ffffff";
        if(newIntent.getStringExtra("BG_COLOR")!=null){
            bg_color = newIntent.getStringExtra("BG_COLOR");
        }

        application = (HLApplication) getApplication();
        xwalkview = findViewById(R.id.webView);
        toolbar = findViewById(R.id.toolbar);
        barStates = findViewById(R.id.barStates);
        toolbarTitle = findViewById(R.id.toolbar_title);
        // Must run after the views are found and after application is set, because initView stores
        // the WebView on application.
        initView();

        //判断是否显示导航条
        if( is_nav==0 ){
            toolbar.setVisibility(View.GONE);
            barStates.setVisibility(View.GONE);

            // The dialog is only created in this branch, and onProgressChanged only dismisses it
            // when is_nav is 0, so it is never used while null.
            loadingDialog = PageLoading.createLoadingDialog(this, "正在加载中...");
            loadingDialog.setCancelable(true);
            loadingDialog.show();

            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){

                // 先创建一个透明的状态栏
                Window window = getWindow();
                // With no toolbar, a translucent status bar lets the page draw beneath it.
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }

        }else{//如果显示
            initToolbar(bg_color,title_color);
        }


        //加载的url
        if(newIntent.getStringExtra("URL")!=null){
            xwalkview.loadUrl(newIntent.getStringExtra("URL"));
        }else {
            // Without a URL the activity closes at once, after the WebView has already been set
            // up.
            finish();
        }
    }

    /**
     * 导航栏初始化
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void initToolbar(String bg_color,int title_color){

        Drawable upArrow = this.getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);

        /**
         * 设置导航栏的标题
         */
        toolbar.setTitle("");
        // The built-in title is blanked so that only toolbarTitle shows, and onReceivedTitle fills
        // it.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        /**
         * 根据标题颜色值设置图标和文字颜色，1是黑色，其他为白色
         */
        toolbar.setBackgroundColor(Color.parseColor(bg_color));
        // Color.parseColor throws IllegalArgumentException on a malformed BG_COLOR. If title_color
        // is 1, the arrow and title are black with dark status icons; any other value, for example
        // 0, gives white.
        if(title_color==1){
            upArrow.setColorFilter(this.getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
            toolbarTitle.setTextColor(Color.parseColor("#000000"));
            Util.setDarkStatusIcon(true,this);
        }else{
            upArrow.setColorFilter(this.getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
            toolbarTitle.setTextColor(Color.parseColor("#FFFFFF"));
            Util.setDarkStatusIcon(false,this);
        }
        getSupportActionBar().setHomeAsUpIndicator(upArrow);


        /**
         * 如果系统版本在5.0以上，则修改状态栏颜色
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // Makes the status bar match the toolbar background.
            window.setStatusBarColor(Color.parseColor(bg_color));
        }


        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow steps back through the page history first and only closes the activity
                // from the first page.
                if( xwalkview.canGoBack() ){
                    xwalkview.goBack();
                }else{
                    NewPageToolbarActivity.this.finish();
                }
            }
        });
    }


    public void initView() {
        xwalkview.getSettings().setDefaultTextEncodingName("utf-8");
        xwalkview.getSettings().setJavaScriptEnabled(true);
        xwalkview.setBackgroundColor(Color.argb(0, 0, 0, 0));
        xwalkview.getSettings().setDatabaseEnabled(true);//开启数据库存储API
        xwalkview.getSettings().setLoadWithOverviewMode(true);
        xwalkview.getSettings().setAppCacheEnabled(true);
        xwalkview.getSettings().setDomStorageEnabled(true); // 开启 DOM storage API 功能

        // Below API 19, the database path is set explicitly under the app's data directory.
        if(android.os.Build.VERSION.SDK_INT < 19) {
            xwalkview.getSettings().setDatabasePath("/data/data/" + xwalkview.getContext().getPackageName() + "/databases/");
        }

        xwalkview.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if(is_nav==0){
                    // Reaching 100 closes the loading dialog.
                    if( newProgress>=100 ) loadingDialog.dismiss();
                }else{
                    barStates.setProgress(newProgress);
                    if( newProgress>=100 ){
                        // Nothing in this class makes the bar visible again, so it stays hidden
                        // after the first full load.
                        barStates.setVisibility(View.GONE);
                    }
                }
            }

            // 打开文件事件处理
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                mUploadMessage = uploadMsg;
                openFileChooserImpl(1);
            }

            // 打开文件事件处理
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                mUploadMessage = uploadMsg;
                openFileChooserImpl(1);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                mUploadMessage = uploadMsg;
                openFileChooserImpl(1);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Adapts the single-Uri flow for newer WebViews: the lambda becomes
                // mUploadMessage, wraps a picked Uri in a one-item array and passes null when
                // nothing is picked. Returning true means filePathCallback must always get a
                // value.
                openFileChooser(uri -> filePathCallback.onReceiveValue(uri == null ? null : new Uri[]{uri}));
                return true;
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The title is set even when the toolbar is hidden.
                toolbarTitle.setText(title);
            }

        });


        // webview 显示与html 页面相关的内容，使用WebViewClient帮助我们实现
        xwalkview.setWebViewClient(new MyWebViewClient(handler));
        // Exposes a bridge to page script as the global JHJSB; it is a separate instance from jsb,
        // and both post to the same handler.
        xwalkview.addJavascriptInterface(new JsBridge(this,handler), "JHJSB");
        application.xwalkview = xwalkview;

        // Remote debugging of web contents is switched on only for debuggable builds on API 19 and
        // up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 1 is the WebView chooser; the callback is cleared so it fires only once.
        if (requestCode == 1 && null != mUploadMessage){
            mUploadMessage.onReceiveValue(Util.onActivityResult(resultCode, intent, mCameraPhotoPath));
            mUploadMessage = null;
        } else if(requestCode == (NewPageHandler.JSB_MSG_ON_FILE_CHOOSER & 0xffff)){

            String base64 = Util.onActivityResult(resultCode, intent, mCameraPhotoFilePath, this);
            //通知前端页面显示照片
            if(base64!=null)application.runJavascript("ZJJH.renderImageSuccess('data:image/jpg;base64,"+base64+"')");
        } else {
            // Any other request code goes to the default handling.
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Back moves through the page history and consumes the key; on the first page it finishes
        // and still passes the key to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && xwalkview.canGoBack() ) {
            xwalkview.goBack();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    /**
     * Builds a chooser whose main action is picking an image and which offers the camera intent as
     * an extra choice; the caller's requestCode decides where onActivityResult sends the result.
     */
    void openFileChooserImpl(int requestCode) {

        File photoFile = null;
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {

            // Create the File where the photo should go
            photoFile = ImageUtil.createImageFile();
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The same file is kept in two forms: the "file:" form for the WebView callback
                // and the plain path for the base64 conversion.
                mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                mCameraPhotoFilePath = photoFile.getAbsolutePath();
                takePictureIntent.putExtra("PhotoPath", mCameraPhotoPath);
                // EXTRA_OUTPUT makes the camera write the full image into photoFile.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            } else takePictureIntent = null;
        }

        // Create File Chooser Intent
        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("image/*");

        // Create Chooser Intent
        ArrayList<Intent> intentArray = new ArrayList<>();
        // When createImageFile returned null, the camera option is dropped.
        if(takePictureIntent != null) intentArray.add(takePictureIntent);
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        // The request code is then masked to its low 16 bits because FragmentActivity rejects
        // larger ones; 1 stays 1 and 100001 becomes 34465.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray.toArray(new Intent[0]));

        // Launch Intent
        // FragmentActivity只接受低16位的requestCode
        startActivityForResult(chooserIntent, requestCode & 0xffff);
    }

    /**
     * 处理支付宝支付结果
     */

    public void onJSBAlipayOver(String rawResult){
        // A null raw result only shows a toast, and the page is not told.
        if (rawResult == null) {
            Toast.makeText(this,"支付同步响应结果为null",Toast.LENGTH_SHORT).show();
        } else {
            try {
                // Any exception from parsing or the status checks lands in the catch below, which
                // shows a parse-error toast.
                PayResult payResult = new PayResult(rawResult);
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                    Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
                    // Only status "9000" notifies the page, by calling ZJJH.aliOnPayRmbSuccess.
                    application.runJavascript("ZJJH.aliOnPayRmbSuccess()");
                } else {
                    // 判断resultStatus 为非"9000"则代表可能支付失败
                    // "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，
                    // 最终交易是否成功以服务端异步通知为准（小概率状态）
                    if (TextUtils.equals(resultStatus, "8000")) {
                        // "8000" means still pending and every other status means failure; neither
                        // one notifies the page.
                        Toast.makeText(this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                    } else {
                        // 其他值就可以判断为支付失败
                        Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e){
                Toast.makeText(this,"支付同步响应结果解析异常",Toast.LENGTH_SHORT).show();
            }

        }
    }
}
