/*
 * Uploads the push client id for a logged-in user. The id and the login token arrive separately,
 * in any order; each setter calls startPostClientId, which posts only when both are present, so
 * every later call posts again.
 */
package com.selranix.hlcc;

import android.content.Context;
import android.os.Handler;

import org.json.JSONObject;
import org.json.JSONTokener;

import yd.util.net.http.HttpProxy;

public class PostClientId {
    private String clientId = null;
    private String token = null;
	private Boolean loginStatus = false;
	private int number = 0;
	
	private Context context = null;
	
	public PostClientId(Context context){
		this.context = context;
	}
	
	Handler handler = new Handler();
	
	public void startPostClientId(){
		if(loginStatus==true && clientId!=null){
			//提交用户个推clientId
			postClientId();
		}
	}
	
	public void setClientId(String ClientId){
		clientId = ClientId;
		startPostClientId();
	}
	
	public void setLoginStatus(Boolean status,String token){
		loginStatus = status;
		this.token = token;
		startPostClientId();
	}
		
	public void postClientId(){
		//提交用户个推clientId
		Thread post = new Thread(){
			@Override
		    public void run() {
			  try{
				  HttpProxy proxy = new HttpProxy();
 			      StringBuffer params = new StringBuffer();
				  params.append("c_ptype=").append("2");
				  // The form reads like c_ptype=2&token='abc'&c_pcid=xyz, with the token wrapped
				  // in single quotes.
				  params.append("&token='").append(token).append("'");
				  params.append("&c_pcid=").append(clientId);
				  String url = "http://jh.app-host.example/ZhiBao/Mobile/User/update";
				  // Runs on its own thread; the reply is only parsed, and any request or parse
				  // error is printed and dropped.
				  String json = proxy.postForm(url, params.toString());
				  JSONTokener jsonParser = new JSONTokener(json);
				  JSONObject object = (JSONObject)jsonParser.nextValue();
			   }catch(Exception e){
			      e.printStackTrace();
			   }
			}
		};
		post.start();
	}
   
}
