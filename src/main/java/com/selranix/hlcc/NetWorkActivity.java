/*
 * Shows an offline screen that stays up until the network is back. The static instance lets
 * MainActivity finish it from outside once connectivity returns, and the check button closes it
 * only when NetUtil reports a state other than 0.
 */
package com.selranix.hlcc;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.selranix.hlcc.util.NetUtil;

public class NetWorkActivity extends Activity implements View.OnClickListener {
	public static NetWorkActivity instance = null;
	private Handler handler;
	private Button checkBtn;
	private HLApplication application;
	private long lastBackTime = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.network);
		instance = this;
		application = (HLApplication)getApplication();
		
		checkBtn = this.findViewById(R.id.checkBtn);
		checkBtn.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		int type = NetUtil.getNetworkState(this);
		if(type!=0)
		 {
		    this.finish();
		 }
	}
	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flags = true;
		if(keyCode==KeyEvent.KEYCODE_BACK){
			long thisBackTime = System.currentTimeMillis();
			// Back is always consumed here. A second press within 2000 ms of the toast opens the
			// home screen and leaves this screen in place, while a first or late press only
			// records the time and shows the toast.
			if(thisBackTime-lastBackTime<=2000){
				Intent home = new Intent(Intent.ACTION_MAIN);  
				home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
				home.addCategory(Intent.CATEGORY_HOME);  
				startActivity(home);   		
			}else{
				lastBackTime = thisBackTime;
				Toast.makeText(this,"再按一次退出程序",Toast.LENGTH_SHORT).show();
			}
		}
		else{
		    flags = super.onKeyDown(keyCode,event);
		}
        return flags;
    }	
}
