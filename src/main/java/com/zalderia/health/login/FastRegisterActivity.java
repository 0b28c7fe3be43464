/*
 * Runs account registration with a username and password. The user must tick the protocol
 * checkbox, whose state is kept in SPUtils under isReadProtocol; the finish button then validates
 * the fields and posts them through HttpUtils. From a response, the token and profile in its data
 * object are saved to preferences and the app moves to MainActivity. The eye icons toggle password
 * visibility, two links open the policy pages in AIWebActivity, and backing out opens
 * RegisterActivity.
 */
package com.zalderia.health.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.gyf.immersionbar.ImmersionBar;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.MainActivity;
import com.zalderia.health.R;
import com.zalderia.health.aidiagnosis.AIWebActivity;
import com.zalderia.health.tools.HttpUtils;
import com.zalderia.health.tools.MySharedPf;
import com.zalderia.health.tools.NetTools;
import com.zalderia.health.tools.SPUtils;
import com.zalderia.health.tools.Tools;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

public class FastRegisterActivity extends BaseActivity {
	private EditText field_account,field_password,confirm_password;
	private Button btn_register_finish;

	private CheckBox cb;
	private ProgressDialog progressDialog;
	private OkHttpClient client;
	/**
	 * Shows msg.obj as an alert when the message carries an object; messages without one show
	 * nothing.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			if (msg.obj != null) {

				Tools.showAlert3(FastRegisterActivity.this, msg.obj.toString());
			}

			// Returning false marks the message as not fully handled, so the Handler's own
			// handleMessage also runs.
			return false;
		}
	});
	/**
	 * Tracks whether the password field and the confirmation field are currently shown in clear
	 * text; each eye-icon click flips one of them.
	 */
	private boolean is_show = false;
	private boolean is_show2 = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fast_register);
		if (NetTools.isMecare()) {
			ImmersionBar.with(this)
					.statusBarDarkFont(true, 0.2f)//原理：如果当前设备支持状态栏字体变色，会设置状态栏字体为黑色，如果当前设备不支持状态栏字体变色，会使当前状态栏加上透明度，否则不执行透明度
					.navigationBarDarkIcon(true, 0.2f) //原理：如果当前设备支持导航栏字体变色，会设置导航栏字体为黑色，如果当前设备不支持导航栏字体变色，会使当前导航栏加上透明度，否则不执行透明度
					.init();

		} else {
			Tools.setBarColor(this, findViewById(R.id.view));
		}
		init();
		initData();
		setListener();
	}

	private void init() {
		client = new OkHttpClient.Builder()
				.connectTimeout(30, TimeUnit.SECONDS)
				.readTimeout(30,TimeUnit.SECONDS)
				.build();

		field_account = (EditText)findViewById(R.id.edt_field_account);
		field_password = (EditText)findViewById(R.id.edt_field_password);
		confirm_password = (EditText)findViewById(R.id.edt_confirm_password);
		btn_register_finish = (Button)findViewById(R.id.btn_register_finish);
		cb = (CheckBox)findViewById(R.id.cb);
	}

	private void initData() {
		changeTitle(getString(R.string.fast_regist));
		showBack();
	}

	/**
	 * Runs the base back handling first, then opens RegisterActivity, so leaving this screen lands
	 * on the regular registration screen.
	 */
	@Override
	public void backAction() {
		super.backAction();
		Intent intent = new Intent(FastRegisterActivity.this, RegisterActivity.class);

		startActivity(intent);
	}

	private void setListener() {
		findViewById(R.id.is_show_password).setOnClickListener(new OnClickListenerImpl());
		findViewById(R.id.is_show_password2).setOnClickListener(new OnClickListenerImpl());
		btn_register_finish.setOnClickListener(new OnClickListenerImpl());
		findViewById(R.id.tv_protocal).setOnClickListener(new OnClickListenerImpl());
		findViewById(R.id.tv_user_agreement).setOnClickListener(new OnClickListenerImpl());
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Saves the tick at once, so it survives leaving and returning to the screen;
				// onResume reads it back.
				SPUtils.put(FastRegisterActivity.this, "isReadProtocol", isChecked);
			}
		});
	}

	private void checkContent() {
		// The stored flag gates registration, not the checkbox itself. With no stored value it
		// defaults to false and only a toast is shown.
		boolean isRead = (Boolean) SPUtils.get(FastRegisterActivity.this, "isReadProtocol", false);
		if (isRead) {
			// Both fields need at least 8 characters, spaces included. regAction then rejects an
			// all-space entry, so eight spaces pass here but trim to empty there.
			if (field_account.length() < 8) {
				Tools.showAlert3(FastRegisterActivity.this, getString(R.string.username_is_too_short));
				return;
			}

			if (field_password.length() < 8) {
				Tools.showAlert3(FastRegisterActivity.this, getString(R.string.password_length_must_be_less_than_8));
				return;
			}
			regAction();
		} else {
			Toast.makeText(this, getString(R.string.please_read_protocol), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restores the checkbox from the stored flag. setChecked fires the listener only when the
		// state changes, and the listener then writes the same value back.
		cb.setChecked((Boolean) SPUtils.get(FastRegisterActivity.this, "isReadProtocol", false));
	}

	public void regAction() {
		String username = field_account.getText().toString();
		if(username.trim().equals("")){
			Tools.showAlert3(FastRegisterActivity.this, getString(R.string.username_cannot_be_null));

			return;
		}
		String password = field_password.getText().toString();
		String passwordConfirm = confirm_password.getText().toString();
		if(password.trim().equals("")){
			Tools.showAlert3(FastRegisterActivity.this, getString(R.string.password_cannot_be_null));
			return;
		}
		// The confirmation must match exactly, spaces included. It has no blank or length check of
		// its own, so being equal to the already checked password is enough.
		if(!password.equals(passwordConfirm)){
			Tools.showAlert3(FastRegisterActivity.this, getString(R.string.confirm_password_inconsistent));
			return;
		}

		// The dialog is indeterminate and cannot be cancelled, so it stays until onSuccess
		// dismisses it.
		progressDialog = ProgressDialog.show(FastRegisterActivity.this, getString(R.string.prompt), getString(R.string.registing), true, false);

		Map<String, String> params = new HashMap<>();
		params.put("username",username);
		params.put("password",password);
		// vcode is sent empty and device as the fixed string "2".
		params.put("vcode","");
		params.put("device","2");
		HttpUtils.getInstance().postMsgAsynHttp(this, "https://api.health-app.example/smartam/register", params, new HttpUtils.HttpCallback() {
			@Override
			public void onSuccess(String msg_info) {

				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
				// A null body leaves the dialog dismissed and the user on this screen with no
				// message.
				if (msg_info == null) return;


				// A non-JSON body or a missing key throws and lands in the catch, which only
				// prints the trace. Values saved before the failing line stay saved, and the
				// success alert and goMain are skipped.
				try {
					JSONObject json_data = new JSONObject(msg_info);

					String devId = json_data.getJSONObject("data").getString("devId");

					MySharedPf.getInstance(getApplicationContext()).setUid(devId);
					Tools.saveString("phonexxx", field_account.getText().toString().trim(), FastRegisterActivity.this);
					// The token is written under "token" here and again a few lines below through
					// _context, with the same value both times.
					SPUtils.put(FastRegisterActivity.this, "token", json_data.getJSONObject("data").getString("token"));

					JSONObject jsonObject = json_data.getJSONObject("data");
					SPUtils.put(_context, "token", jsonObject.getString("token"));
					SPUtils.put(_context, "nickname", jsonObject.getString("nickname"));
					SPUtils.put(_context, "headimg", jsonObject.getString("headimg"));
					Tools.saveAge(jsonObject.getInt("age"), FastRegisterActivity.this);
					Tools.saveSex(jsonObject.getInt(""), FastRegisterActivity.this);
					Tools.saveKg(jsonObject.getInt("weight"), FastRegisterActivity.this);
					// Converts kg to whole pounds by dividing by 0.45, adding 0.5 and truncating,
					// which rounds: 70 kg gives 155.56, plus 0.5 is 156.06, stored as 156.
					Tools.saveLbKg((int) ((float) jsonObject.getInt("weight") / 0.45f + 0.5f), FastRegisterActivity.this);
					Tools.saveCm(jsonObject.getInt("height"), FastRegisterActivity.this);
					// The login flag is set only after every profile value above has been read and
					// saved, so it is never set when any of them fails to parse.
					Tools.saveLogin(true, FastRegisterActivity.this);

					Tools.showAlert3(FastRegisterActivity.this, getString(R.string.register_success));
					goMain();
				}catch (Exception e ) {
					e.printStackTrace();
				}
			}
		});

	}
/**
 * Finishing right after startActivity keeps this registration screen off the back stack.
 */
public void goMain(){
		Intent intent = new Intent(FastRegisterActivity.this, MainActivity.class);
		startActivity(intent);
		finish();
}


	private class OnClickListenerImpl implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// s stays empty, so in both link cases either branch of the lan test appends nothing
			// and the URL ends in "_smart_.html" inside the flavor folder.
			String s = "";
			switch (v.getId()) {

				case R.id.is_show_password:

					// Clear text uses HideReturnsTransformationMethod and hidden text uses
					// PasswordTransformationMethod; the icon changes at the same time, so it
					// always shows the current state.
					if (is_show)
					{
						is_show = false;
						((ImageView)findViewById(R.id.is_show_password)).setImageResource(R.mipmap.invisible_password);
						field_password .setTransformationMethod(PasswordTransformationMethod.getInstance());
					}else
					{
						is_show = true;
						((ImageView)findViewById(R.id.is_show_password)).setImageResource(R.mipmap.visible_password);
						field_password .setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					}

					break;
				case R.id.is_show_password2:
					if (is_show2)
					{
						is_show2 = false;
						((ImageView)findViewById(R.id.is_show_password2)).setImageResource(R.mipmap.invisible_password);
						confirm_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
					}
					else
					{
						is_show2 = true;
						((ImageView)findViewById(R.id.is_show_password2)).setImageResource(R.mipmap.visible_password);
						confirm_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					}
					break;
				case R.id.btn_register_finish:
					// Validation starts in checkContent, which calls regAction only when the
					// protocol flag and both length checks pass.
					checkContent();
					break;
				case R.id.tv_protocal:
					startActivity(new Intent(FastRegisterActivity.this, AIWebActivity.class)
							.putExtra("title", getString(R.string.webview_protocal))
							.putExtra( "url","https://static.health-app.example/app/policy/"+ NetTools.getNameFromFlavor() +"/privacy_policy_smart_"+(getString(R.string.lan).equals("")?"" :s)+".html"));
					break;
				case R.id.tv_user_agreement:
                    startActivity(new Intent(FastRegisterActivity.this, AIWebActivity.class)
                            .putExtra("title", getString(R.string.webview_user_agreement))
                            .putExtra( "url","https://static.health-app.example/app/policy/"+ NetTools.getNameFromFlavor() +
                                    "/user_agreement_smart_"+(
                                    getString(R.string.lan).equals("")?"" :s)
                                    +".html"));
					break;
			}
		}

	}
}
