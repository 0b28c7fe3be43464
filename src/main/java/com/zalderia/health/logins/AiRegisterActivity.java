/*
 * Registers a new account: the screen posts the typed username to /blvcode to get a verification
 * code, then posts username, password, that code and a device id to /register. Both requests share
 * one OkHttpClient, and their callbacks switch to the UI thread with runOnUiThread before touching
 * dialogs or alerts. Asking for a code starts a background countdown thread that drives the code
 * button through the Handler, and onDestroy interrupts that thread and clears its pending
 * messages. A register reply with code 100000 stores the logged-in flag and replaces this screen
 * with MainActivity; other codes become alert text.
 */
package com.zalderia.health.logins;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.zalderia.health.BaseActivity;
import com.zalderia.health.MainActivity;
import com.zalderia.health.R;
import com.zalderia.health.tools.NetTools;
import com.zalderia.health.tools.Tools;
import com.zalderia.health.tools.UserUdid;
import com.zalderia.health.view.ActionSheetDialog;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AiRegisterActivity extends BaseActivity{
	Button btn_register_finish;
	private EditText field_account;
	private EditText field_password;
	private CheckBox check_show_pwd;
	private ProgressDialog progressDialog;
	Dialog loadDialog;
	private EditText code;
	OkHttpClient client;
	Button codebtn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ai_register);
		// The 10-second connect and read limits make a stalled server end in onFailure, which is
		// where the progress dialog gets dismissed, instead of leaving it up indefinitely.
		client = new OkHttpClient.Builder()
				.connectTimeout(10, TimeUnit.SECONDS)
				.readTimeout(10, TimeUnit.SECONDS)
				.build();
		field_account=(EditText)findViewById(R.id.field_account);
		field_password=(EditText)findViewById(R.id.field_password);
		code=(EditText)findViewById(R.id.code);
		btn_register_finish=(Button)findViewById(R.id.btn_register_finish);
		codebtn=(Button)findViewById(R.id.codebtn);
		changeTitle(getString(R.string.register));
		showBack();
		
		// Set before the listeners are attached, since the click handlers and the validation
		// alerts read context.
		context=this;
		
		btn_register_finish.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// These checks count characters as typed, spaces included, so an 8-space username
				// passes here and is then stopped by the trim check in regAction with the
				// username_cannot_be_null alert.
				if(field_account.length()<8)
				{
					Tools.showAlert3(context, getString(R.string.username_is_too_short));
					return;
				}
				if(field_password.length()<8)
				{
					Tools.showAlert3(context, getString(R.string.password_length_must_be_less_than_8));
					return;
				}
				regAction();
			}
		});
		
		codebtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				codeAction();
			}
		});
	}
	
	/**
	 * Asks the server to send a code for the typed username; an empty or whitespace-only name
	 * shows an alert and starts neither the countdown nor a request.
	 */
	public void codeAction()
	{
		String username=field_account.getText().toString();
		if((username!=null)&&(!username.trim().equals("")))
		{
			// The countdown starts before the request is sent, so the button stays locked for the
			// full minute even if the request then fails.
			waitCode();
			FormBody formBody = new FormBody.Builder()
					.add("username", username)
					.build();
			//创建一个Request
			
			Request request = new Request.Builder()
					.url(NetTools.BASEURL+"/blvcode")
					.post(formBody)
					.build();
			//new call
			Call call = client.newCall(request);
			//请求加入调度
			call.enqueue(new Callback() {
				@Override
				public void onFailure(Call call, final IOException e) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Tools.showAlert3(_context, ""+e.getMessage());
						}
					});
				}
			
				@Override
				public void onResponse(Call call, final Response response) throws IOException {
					// The body is read here on OkHttp's worker thread because reading it is
					// blocking I/O; only the finished string is handed to the UI thread.
					final String responseBody=response.body().string();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {

							try {
								JSONObject obj=new JSONObject(responseBody);
								int code=obj.getInt("code");
								// Code 100000 shows nothing, leaving the running countdown as the
								// only visible result; codes not listed are shown as the bare
								// number.
								if(code==100000)
								{
								}
								else if(code==100002)
								{
									Tools.showAlert3(_context, getString(R.string.username_does_not_exist));
								}
								else if(code==100009)
								{
									Tools.showAlert3(_context, getString(R.string.please_enter_a_mobile_phone_or_mailbox));
								}
								else if(code==100004)
								{
									Tools.showAlert3(_context, getString(R.string.password_error));
								}
								else
								{
									Tools.showAlert3(_context, ""+code);
								}

							} catch (JSONException e) {
								Tools.showAlert3(_context, ""+e.getMessage());
							}
						}
					});
				}
			});
		}
		else
		{
			Tools.showAlert3(context, getString(R.string.username_cannot_be_null));
		}
	}
	
	/**
	 * Created on the main thread during activity construction, so codebtn is only changed here:
	 * what 100 carries the seconds label and disables the button, what 101 restores the label and
	 * enables it.
	 */
	Handler handler=new Handler()
	{
		public void handleMessage(Message msg)
		{
			if(msg.what==100)
			{
				codebtn.setText(msg.obj.toString());
				codebtn.setEnabled(false);;
			}
			else if(msg.what==101)
			{
				codebtn.setEnabled(true);;
				codebtn.setText(getString(R.string.get_code));

			}

			super.handleMessage(msg);
		}
	};
	
	
	Context context;
	// Counts down from 60 seconds on the code button, then re-enables it; destroy ends it early
	public void waitCode()
	{
		countdownThread = new Thread(new Runnable() {
			public void run() {
				// Looping while i>=0 from 60 posts 61 labels, 60s down to 0s, one second apart,
				// before the final 101 message.
				int i=60;
				while(i>=0)
				{
					Message msg=new Message();
					msg.what=100;
					msg.obj=i+"s";
					handler.sendMessage(msg);
					i--;
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
						// Returning on interrupt skips the 101 message, so nothing tries to
						// re-enable the button after onDestroy.
						return;
					}
				}
				handler.sendEmptyMessage(101);
			}
		});
		countdownThread.start();
	}

	private Thread countdownThread;

	@Override
	protected void onDestroy() {
		if (countdownThread != null) {
			countdownThread.interrupt();
		}
		// Clearing the queue drops labels the thread already posted but the handler has not yet
		// run, so none reach a destroyed view.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	/**
	 * Checks username, verification code and password in that order, each after trimming, and
	 * alerts on the first empty one; the values are sent as typed, not trimmed.
	 */
	public void regAction()
	{
		final String username=field_account.getText().toString();
		if((username!=null)&&(!username.trim().equals("")))
		{
			final String sms=code.getText().toString();
			if((sms!=null)&&(!sms.trim().equals("")))
			{
				String password=field_password.getText().toString();
				if((password!=null)&&(!password.trim().equals("")))
				{
					// The dialog cannot be cancelled by the user, so it stays until a callback
					// dismisses it, keeping the user from submitting again meanwhile.
					progressDialog = ProgressDialog.show(this, getString(R.string.prompt), getString(R.string.l_loading), true, false);
					FormBody formBody = new FormBody.Builder()
							.add("username", username)
							.add("password", password)
							.add("vcode", sms)
							.add("dev_id", UserUdid.getudid(getApplicationContext()))
							.build();
					//创建一个Request
					Request request = new Request.Builder()
							.url(NetTools.BASEURL+"/register")
							.post(formBody)
							.build();
					//new call
					Call call = client.newCall(request);
					//请求加入调度
					call.enqueue(new Callback() {
						@Override
						public void onFailure(Call call, final IOException e) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									progressDialog.dismiss();
									Tools.showAlert3(_context, ""+e.getMessage());
								}
							});
						}
					
						@Override
						public void onResponse(Call call, final Response response) throws IOException {
							final String responseBody=response.body().string();
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									progressDialog.dismiss();
									try {
										JSONObject obj=new JSONObject(responseBody);
										int code=obj.getInt("code");
										// "data" is optional; a reply without it reads as an empty
										// string and the code is still handled.
										String data=obj.optString("data");
										if(code==100000)
										{
											// The login flag is saved before goMain so it is
											// stored before this activity finishes.
											Tools.saveLogin(true, _context);
											goMain();
										}
										else if(code==100002)
										{
											Tools.showAlert3(_context, getString(R.string.username_does_not_exist));
										}
										else if(code==100009)
										{
											Tools.showAlert3(_context, getString(R.string.please_enter_a_mobile_phone_or_mailbox));
										}
										else if(code==100004)
										{
											Tools.showAlert3(_context, getString(R.string.password_error));
										}
										else if(code==100003)
										{
											Tools.showAlert3(_context, getString(R.string.User_name_already_exists));
										}
										else if(code==100005)
										{
											Tools.showAlert3(_context, getString(R.string.Inconsistent_passwords));
										}
										else if(code==100008)
										{
											Tools.showAlert3(_context, getString(R.string.Landing_failure));
										}
										else if(code==100007)
										{
											Tools.showAlert3(_context, getString(R.string.incorrect_verification_code));
										}
										else
										{
											Tools.showAlert3(_context, ""+code);
										}
										
									} catch (JSONException e) {
										Tools.showAlert3(_context, ""+e.getMessage());
									}
								}
							});
						}
					});
				}
				else
				{
					Tools.showAlert3(context, getString(R.string.password_cannot_be_null));
					return;
				}
			}
			else
			{
				Tools.showAlert3(context, getString(R.string.code_cannot_be_null));
				return;
			}
		}
		else
		{
			Tools.showAlert3(context, getString(R.string.username_cannot_be_null));
			return;
		}
	}
	
	public void goMain()
	{
		// Calling finish() after starting MainActivity removes the register screen from the back
		// stack, so Back from the main screen does not return here.
		startActivity(new Intent(this, MainActivity.class));

		finish();
	}
	
	/**
	 * A result of exactly "1" goes to registerAction; any other result is split on commas and each
	 * part becomes an action sheet item, so "a,b" gives two items.
	 */
	public void showDevlist(String result)
	{
		System.out.println(result);
		if(result.equals("1"))
		{
			registerAction();
			return;
		}
		else
		{
			String items[]=result.split(",");
			// An empty result shows a prompt instead of a sheet, since splitting it would still
			// produce one empty item.
			if(result.length()==0)
			{
				Tools.showAlert3(this, "正在搜寻手表...");
				return;
			}
			ActionSheetDialog sheet=new ActionSheetDialog(this);
			sheet.builder();

			sheet.setCancelable(true);
			sheet.setCanceledOnTouchOutside(true);
			for(String ss:items)
			{
				sheet.addSheetItem(ss, ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
					
					@Override
					public void onClick(int arg0) {
						// The listener's index is treated as 1-based: tapping the first item
						// passes 1, which selects items[0].
						String dev=items[arg0-1];
					}
				});
			}
			sheet.show();
		}
		
	}
	
	public void registerAction()
	{
		final String username=field_account.getText().toString().trim();
		final String password=field_password.getText().toString().trim();
		
	}
	
	/**
	 * Stores the typed username and password under the smartam_user preferences; commit writes
	 * synchronously and returns only once the write is done.
	 */
	public void saveUserMsg()
	{
		SharedPreferences sp=getSharedPreferences("smartam_user", 0);
		SharedPreferences.Editor editor=sp.edit();
		editor.putString("username", field_account.getText().toString());
		editor.putString("password", field_password.getText().toString());
		editor.commit();
	}
}
