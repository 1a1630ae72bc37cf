/*
 * Drives registration by phone number. The user asks for an SMS code, or a voice code once part of
 * the countdown has passed, then enters the code and a password and submits them to the server.
 * getRegisterCode starts a 60-second Chronometer countdown that locks the re-send button and later
 * reveals the voice option, while isCanSubmit, run on password edits, greys out or enables the
 * submit view. registerMember validates the form again and posts it with device and location data.
 * On success it rebuilds the global Constant.member, stores the reply, registers push, broadcasts
 * the result, then auto-logs in and closes; a loading overlay covers each request until a
 * callback, onStop or a login-failure broadcast hides it.
 */
package com.renlenia.cardson;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renlenia.cardson.config.SystemConfig;
import com.renlenia.cardson.db.DBTool;
import com.renlenia.cardson.entity.Member;
import com.renlenia.cardson.receiver.TANetworkStateReceiver;
import com.renlenia.cardson.util.Constant;
import com.renlenia.cardson.util.DateStyle;
import com.renlenia.cardson.util.DateUtil;
import com.renlenia.cardson.util.DialogHelper;
import com.renlenia.cardson.util.LocationTool;
import com.renlenia.cardson.util.LoginHelper;
import com.renlenia.cardson.util.PushMessageProxy;
import com.renlenia.cardson.util.RegValidatorUtils;
import com.renlenia.cardson.util.RequestHelper;
import com.renlenia.cardson.view.ResultToast;
import com.renlenia.cardson.view.TitleView;
import com.tencent.android.tpush.service.XGPushService;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户注册界面
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = "RegisterActivity";
    private TitleView title;
    private EditText phoneEdit;                     //手机号
    private EditText checkcodeedit;                 //手机验证码
    private EditText userpwdedit;                   //用户密码
    /**
     * Its clickable flag also acts as an in-flight guard: registerMember clears it before posting,
     * and every callback path and onStop set it back.
     */
    private View getcheckcodebtn;                   //提交按钮
    private View provisionview;                     //卡宴协议
    /**
     * Lower bound on password length, shared by isCanSubmit and registerMember; only
     * registerMember also rejects more than 16 characters.
     */
    public static final int LOGIN_PASSWORD_MIN_LENGTH = 7;
    /**
     * isCanSubmit requires the phone text to be exactly this long, not merely at most.
     */
    private final static int EDITTEXT_MAX_NUMBER_COUNT = 11; 		// 手机号码EDITTEXT最大只能输入11个字符
    private final static int EDITTEXT_MAX_CHECK_CODE_COUNT = 6;     //输入验证码的长度
    /**
     * The exact code length isCanSubmit demands before enabling submit.
     */
    private final static int CHECK_CODE_LENGTH = 6;
    private Chronometer timer;
    /**
     * Countdown length in seconds; the Chronometer ticks once per second, so re-send stays locked
     * for about a minute.
     */
    private final static int TOTAL_TIME = 60;
    /**
     * Seconds left in the countdown, written by initTimer and the tick listener and read by
     * disableClick to build the button label.
     */
    private long timeLeftInS = 0;
    private Button regetcheckcode;
    /**
     * Created with the activity on the UI thread, so posted runnables run on that thread; used for
     * the delayed close after registration.
     */
    private Handler handler = new Handler();
    /**
     * Sent as the type parameter of the voice-code request.
     */
    private static final String PHONE_CODE_TYPE_REGISTER = "1";
    private View getvoiceview;                      //语音验证
    private boolean isClick;            //是否已经点击过语音验证码
    private boolean isRequest;          //发送语音请求的标识，避免重复请求
    private String forwardAction;       //关于登录、注册后的跳转Action

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseSetContentView(R.layout.register);
        baseSetTitleView(R.layout.title_normal);
        // Callers must put a Bundle extra named "bundle"; without it bundle is null and the next
        // line throws. forwardAction is passed back unchanged in the success broadcast.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        forwardAction = bundle.getString("forwardAction");
        setLoading(R.drawable.normal_loading);
        initView(); 
        // Listens for the login-failure broadcast that can follow startMainPage's automatic login,
        // so the loading overlay does not stay up.
        loginReceiver = new LoginErrorReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.renlenia.cardson.login.failure");
        registerReceiver(loginReceiver, filter);
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        // Pairs with the registration in onCreate; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        unregisterReceiver(loginReceiver);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // These tags match the ones given to the code and register requests; the voice-code
        // request uses its own tag and is not cancelled here.
        RequestHelper.cancelRequest(mContext, "registercheckcode");
        RequestHelper.cancelRequest(mContext, "registermember");
        // Cancelled requests deliver no callback, so the overlay and submit button are restored here.
        hideBgView();
        getcheckcodebtn.setClickable(true);
    }

    @Override
    public void onClickEffective(View v) {
        // Dispatches by view id among the four views that initView wires to this activity as click
        // listener.
        switch (v.getId()) {
            // 重新获取验证码
            case R.id.regetcheckcode:
                getRegisterCode();
                break;
            // 提交注册信息
            case R.id.getcheckcodebtn:
                registerMember();
                break;
            //获取语音验证码
            case R.id.getvoiceview:
                getVoiceCode();
                break;
            //显示卡宴协议
            case R.id.provisionview:
                Intent provisionIntent = new Intent(this,CardsOnProtocolActivity.class);
                startActivity(provisionIntent);
                break;
            default:
                break;
        }

    }

    private void initView() {
        title = (TitleView)findViewById(R.id.title);
        title.showBack();
        title.setTitle(getResources().getString(R.string.user_register_title));
        title.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Back in the title bar removes this activity through the shared ScreenManager
                // stack.
                ScreenManager.getScreenManager().popActivity(RegisterActivity.this);
            }
        });

        getcheckcodebtn = findViewById(R.id.getcheckcodebtn);
        getcheckcodebtn.setOnClickListener(this);
        getcheckcodebtn.setClickable(true);
        
        phoneEdit = (EditText) findViewById(R.id.phoneedit);
        // The phone input type brings up the dial-pad keyboard.
        phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        phoneEdit.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                // Each tap turns focus and cursor back on, then asks for the keyboard 300 ms later
                // on a Timer thread; the timer cancels itself after its single run.
                phoneEdit.setFocusable(true); 
                phoneEdit.setFocusableInTouchMode(true); 
                phoneEdit.setCursorVisible(true);
                phoneEdit.requestFocus(); 
                final Timer timer = new Timer();   
                  timer.schedule(new TimerTask(){
                        public void run(){
                            InputMethodManager inputManager = (InputMethodManager) phoneEdit   
                                    .getContext().getSystemService(
                                            INPUT_METHOD_SERVICE);
                            inputManager.showSoftInput(phoneEdit, 0);
                            timer.cancel();
                        }

                    }, 300); 
            }
        });

        phoneEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {                 
            @Override  
           public boolean onEditorAction(TextView v, int actionId,  
                    KeyEvent event) {  
                   // Consumes the Send action so nothing else handles it; any other action returns
                   // false and gets default handling.
                   if (actionId == EditorInfo.IME_ACTION_SEND) {  
                       return true;  
                   }  
                   return false;  
           }  
       });  

        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {                   
            @Override  
           public void onFocusChange(View arg0, boolean arg1) {  

           }  
       });  

        //---------------获取语音验证码
        getvoiceview = findViewById(R.id.getvoiceview);
        getvoiceview.setOnClickListener(this);

        regetcheckcode = (Button) findViewById(R.id.regetcheckcode);
        regetcheckcode.setOnClickListener(this);
        checkcodeedit = (EditText) findViewById(R.id.checkcodeedit);
        // The password field requests focus just after this, so focus ends there when both views
        // are focusable.
        checkcodeedit.requestFocus();

        provisionview = findViewById(R.id.provisionview);
        provisionview.setOnClickListener(this);
        
        // The Chronometer only supplies the one-second tick that initTimer counts down with; its
        // displayed time is never read.
        timer=(Chronometer)findViewById(R.id.chronometer);
        
        userpwdedit = (EditText) findViewById(R.id.userpwdedit);
        userpwdedit.requestFocus();      
        // The password variation masks the typed characters.
        userpwdedit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        // First of two watchers on the password field. Both call isCanSubmit, so each edit runs
        // the check twice, and the replacing edit in afterTextChanged triggers it again.
        userpwdedit.addTextChangedListener(new TextWatcher() {   
            public void onTextChanged(CharSequence s, int start, int before,  
                    int count) {  
                isCanSubmit();
            }   
            public void beforeTextChanged(CharSequence s, int start, int count,  
                    int after) {   

            }   
            public void afterTextChanged(Editable s) {  

                // Every character is examined, so typed and pasted text are both checked. An
                // empty field is skipped.
                if (s.length() > 0) {  
                    StringBuilder valid = new StringBuilder();
                    for (int pos = 0; pos < s.length(); pos++) {
                    char c = s.charAt(pos);  
                    boolean isCorrect=true;  
                    if (RegValidatorUtils.IsChinese(String.valueOf(c))){

                        isCorrect=false;             
                    }  
                    if(isCorrect){  
                        if (!(RegValidatorUtils.IsNumber(String.valueOf(c)) || RegValidatorUtils.IsLetter(String.valueOf(c)) )) {
                            isCorrect=false;  
                        }  
                    }  
                    if (isCorrect) {
                        valid.append(c);
                    }
                    }

                    // A Chinese character or anything other than a letter or digit is removed.
                    // Editing s here fires the text watchers again, and they then re-check the
                    // whole text.
                    if (valid.length() != s.length()) { 
                        s.replace(0, s.length(), valid);  
                        // The toast shows once per rejected edit; on the re-entrant pass the
                        // filtered text has nothing left to remove, so no second replace or toast
                        // follows.
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.special_letter), Toast.LENGTH_SHORT).show();
                    }  
                }  
            }   
        });  

        // Second watcher on the same field, again recomputing submit state. Phone and code edits
        // never call isCanSubmit, so changes there count only when the password next changes.
        userpwdedit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
                isCanSubmit();
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });   


    }
    
    /**
     * 启动直接进入
     */
    public void startMainPage(){
    	// Nothing in this method hides the overlay; the login-failure receiver hides it if
    	// auto-login fails.
    	setBgText(getResources().getString(R.string.loading_login_text));
    	showBgView();
		// The auto-login flag is saved before autoLogin is started.
		LoginHelper.saveAutoLoginFlag(this, true);
		LoginHelper.autoLogin(this, false, true);
    }

    /**
     * 获取注册的手机验证码
     */
    private void getRegisterCode(){
        String phone = phoneEdit.getText().toString();
        // getText().toString() never yields null, so only the empty check can fire; each rule that
        // fails shows its own toast and stops before any request.
        if (phone == null || "".equals(phone)) {
            ResultToast.show(mContext, mContext.getResources().getString(R.string.sure_phone_input_null), -1, 0);
            return;
        }
        if (!RegValidatorUtils.isMobile(phone)) {
            ResultToast.show(mContext, mContext.getResources().getString(R.string.sure_phone_input_wrong), -1, 0);
            return;
        }
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("mobile", phone);
        // The overlay covers the screen until a callback hides it or onStop cancels the request
        // under its tag.
        setBgText(mContext.getResources().getString(R.string.send_msg_text));
        showBgView();
        RequestHelper.get(mContext,
                "/member/getRegisterCode", paramsMap, new Response.Listener<JSONObject>() {
                    public void onResponse(JSONObject response) {
                        hideBgView();
                        Log.d("TAG",response.toString());
                        try {
                            // Status 0 means success; any other status shows the server's result
                            // text, and a reply without status or result lands in the catch.
                            int status = response.getInt("status");
                            if (status == 0) {
                                //启用倒计时
                                initTimer(TOTAL_TIME);
                            } else {
                                ResultToast.show(mContext, response.getString("result"), -1, 0);
                            }

                        } catch (JSONException e) {
                        	ResultToast.show(mContext, mContext.getResources().getString(R.string.send_code_failure), -1, 0);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    	System.out.println("cuowu fanying ");
                    	hideBgView();
                    	ResultToast.show(mContext, mContext.getResources().getString(R.string.send_code_failure), -1, 0);
                        Log.e("TAG", error.getMessage(), error);
                    }
                }, "registercheckcode", false);
    }

    /**
     * 初始化计时器
     * @param time -> 总的计时时长
     */
    private void initTimer(long time){
        // Resetting the count means a second call restarts from the full time, and the tick
        // listener set below replaces any earlier one.
        timeLeftInS = time;
        //设置不可进行重新获取验证码的点击
        disableClick(true);
        timer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                // Each tick lowers the count by one; a tick that finds zero stops the chronometer
                // and re-enables re-send. From 60 the count hits 0 on the 60th tick and the button
                // is released on the 61st.
                if(timeLeftInS <= 0) {
                    timer.stop();
                    enableClick();
                } else {
                    timeLeftInS -= 1;
                    //当计时为40时启用语音验证码
                    if("40".equals(timeLeftInS+"")){
                        getvoiceview.setVisibility(View.VISIBLE);
                    }
                    // Passing false keeps the button locked and only refreshes its label with the
                    // new count.
                    disableClick(false);
                }
            }
        });
        timer.start();
    }
    
    
    
    /**
     * Created in onCreate and unregistered in onDestroy.
     */
    private LoginErrorReceiver loginReceiver;
    
    /**
     * Hides the loading overlay when a login-failure broadcast arrives; any other action is
     * ignored.
     */
    class LoginErrorReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("com.renlenia.cardson.login.failure"))
            	hideBgView();
        }
    }
    
    
    
    

    /**
     * 获取语音验证码
     */
    private void getVoiceCode(){

        // After one successful voice request, every tap only re-shows the notice dialog, and
        // isRequest is cleared when that dialog is dismissed.
        if(isClick){
            DialogHelper.showDialog(this,this.getResources().getString(R.string.voice_code_text3) , this.getResources().getString(R.string.cardson_tel_show), this.getResources().getString(R.string.have_known),
                    null, null, new DialogInterface.OnDismissListener() {
						
						@Override
						public void onDismiss(DialogInterface arg0) {
							isRequest = false;
						}
					});
            return;
        }

        // isRequest blocks a second tap while a request is pending; every early return below and
        // both callbacks clear it.
        if(isRequest)
            return;

        isRequest = true;
        String phone = phoneEdit.getText().toString();
        if (phone == null || "".equals(phone)) {
            isRequest = false;
            ResultToast.show(mContext, mContext.getResources().getString(R.string.sure_phone_input_null), -1, 0);
            return;
        }
        if (!RegValidatorUtils.isMobile(phone)) {
            isRequest = false;
            ResultToast.show(mContext, mContext.getResources().getString(R.string.phone_input_style_error), -1, 0);
            return;
        }
        
        setBgText(getResources().getString(R.string.voice_code_loading));
        showBgView();
        
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("mobile", phone);
        paramsMap.put("type", PHONE_CODE_TYPE_REGISTER);
        // The voice view also stays unclickable until a callback restores it.
        getvoiceview.setClickable(false);
        RequestHelper.get(mContext,
                "/member/getVoiceCode", paramsMap, new Response.Listener<JSONObject>() {
                    public void onResponse(JSONObject response) {
                        // isClick is set only when the reply reports success. Every later tap
                        // then takes the dialog-only path above.
                        isRequest = false;
                        getvoiceview.setClickable(true);
                        hideBgView();
                        Log.d("TAG",response.toString());
                        try {
                            int status = response.getInt("status");
                            if (status == 0) {
                                isClick = true;
                                DialogHelper.showDialog(RegisterActivity.this,RegisterActivity.this.getResources().getString(R.string.voice_code_text3) , RegisterActivity.this.getResources().getString(R.string.cardson_tel_show), RegisterActivity.this.getResources().getString(R.string.have_known),
                                        null, null, new DialogInterface.OnDismissListener() {
											
											@Override
											public void onDismiss(DialogInterface arg0) {
												
											}
										});
                            } else {
                                ResultToast.show(mContext, response.getString("result"), -1, 0);
                            } 
                        } catch (JSONException e) {
                            // Overlay and isRequest were already reset above; the toast depends on
                            // whether the network is available.
                            getvoiceview.setClickable(true);
                            if(!TANetworkStateReceiver.isNetworkAvailable(mContext)){
                            	ResultToast.show(mContext, mContext.getResources().getString(R.string.prompt_net_unused),  -1, 0);                            	
                            }else{
                            ResultToast.show(mContext, mContext.getResources().getString(R.string.voice_code_send_failure), -1, 0);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        isRequest = false;
                        hideBgView();
                        getvoiceview.setClickable(true);
                        if(!TANetworkStateReceiver.isNetworkAvailable(mContext)){
                        	ResultToast.show(mContext, mContext.getResources().getString(R.string.prompt_net_unused),  -1, 0);                            	
                        }else{
                        ResultToast.show(mContext, mContext.getResources().getString(R.string.voice_code_send_failure), -1, 0);
                        }
                        Log.e("TAG", error.getMessage(), error);
                    }
                }, "registervoicecode", false);

    }

    /**
     * 提交用户注册请求
     */
    private void registerMember(){
        // Validates in this order: phone present, phone format, code present, password present,
        // password length 7 to 16. The first failure toasts and stops, so a 6-character password
        // is rejected while 7 or 16 characters pass.
        String phone = phoneEdit.getText().toString();
        String checkCode = checkcodeedit.getText().toString();
        String pwd = userpwdedit.getText().toString();
        if (phone == null || "".equals(phone)) {
            ResultToast.show(mContext, mContext.getResources().getString(R.string.sure_phone_input_null), -1, 0);
            return;
        }
        if (!RegValidatorUtils.isMobile(phone)) {
            ResultToast.show(mContext, mContext.getResources().getString(R.string.sure_phone_input_wrong), -1, 0);
            return;
        }
        if(checkCode == null || "".equals(checkCode)){
            ResultToast.show(mContext, mContext.getResources().getString(R.string.sure_code_input_null), -1, 0);
            return;
        }
        if(pwd == null || "".equals(pwd)){
            ResultToast.show(mContext, getResources().getString(R.string.pwd_input_null), -1, 0);
            return;
        }
        if(pwd.length() < LOGIN_PASSWORD_MIN_LENGTH ||
                pwd.length() > 16){
            ResultToast.show(mContext, getResources().getString(R.string.pwd_input_style_error), -1, 0);
            return;
        }        
        setBgText(getResources().getString(R.string.register_text));
        showBgView();
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("mobile", phone);
        paramsMap.put("checkCode", checkCode);
        paramsMap.put("passwd", pwd);
        // Device fields come from the global Constant.device; longitude and latitude are sent as
        // the text of LocationTool's current values.
        paramsMap.put("deviceType", String.valueOf(2));
        paramsMap.put("OSType", "Android");
        paramsMap.put("OSVersion", Constant.device.OSVersion);
        paramsMap.put("deviceInfo", Constant.device.deviceInfo);
        paramsMap.put("deviceID", Constant.device.deviceID);
        paramsMap.put("longitude",LocationTool.getInstance(mContext).getLongitude()+"");
        paramsMap.put("latitude",LocationTool.getInstance(mContext).getLatitude()+"");
        paramsMap.put("marketType",Constant.device.marketType+"");
        // Sends the second entry of the version info array.
        paramsMap.put("versionNum",SystemConfig.getVersionInfo(mContext)[1]);

        // Blocks a second submit while the post is pending; success, failure status, bad reply and
        // error paths each set it back.
        getcheckcodebtn.setClickable(false);
        RequestHelper.postNormalLogin(mContext,
                "/member/register", paramsMap, new Response.Listener<JSONObject>() {
                    public void onResponse(JSONObject response) {
                        Log.d("TAG","response received");
                        try {
                            int status = response.getInt("status");
                            if (status == 0) {
                            	// If GLOBAL_API_UUID is absent, the JSONException path runs before
                            	// any member state changes.
                            	Constant.cookieUUID = response.getString("GLOBAL_API_UUID");
                            	Log.d("TAG","response ->cookieUUID received");
                            	// Invitation and share settings are read from the current
                            	// Constant.member before it is replaced, so they carry over into
                            	// the fresh Member; Constant.member must be non-null here.
                            	double regInvitationGiftMoney = Constant.member.getRegInvitationGiftMoney();
                                double regShareGiftMoney = Constant.member.getRegShareGiftMoney();
                                int isDisplayInviteFriends = Constant.member.getIsDisplayInviteFriends();
                                String invateShareUrl = Constant.member.getInvateShareUrl();
                                String invateShareTitle = Constant.member.getInvateShareTitle();
                                String invateShareDesc = Constant.member.getInvateShareDesc();
                                String invateSharePic = Constant.member.getInvateSharePic();
                            	Constant.member = new Member();
                            	Constant.member.setLastLoginTime(DateUtil.DateToString(new Date(), DateStyle.YYYY_MM_DD_HH_MM_SS));
                            	Constant.member.setRegInvitationGiftMoney(regInvitationGiftMoney);
                                Constant.member.setRegShareGiftMoney(regShareGiftMoney);
                                Constant.member.setIsDisplayInviteFriends(isDisplayInviteFriends);
                                // Null share strings are stored as empty strings.
                                Constant.member.setInvateShareUrl(invateShareUrl==null?"":invateShareUrl);
                                Constant.member.setInvateShareTitle(invateShareTitle==null?"":invateShareTitle);
                                Constant.member.setInvateShareDesc(invateShareDesc==null?"":invateShareDesc);
                                Constant.member.setInvateSharePic(invateSharePic==null?"":invateSharePic);
                                
                                getcheckcodebtn.setClickable(true);
                                //隐藏等待提示
                                hideBgView();
                                Constant.member.setNewRegister(true);
                            	// The whole reply is handed to the database helper to save the
                            	// member.
                            	DBTool.getInstance().saveOrUpdateMember(response, mContext);
                            	//保存登录信息后，进行信鸽推送的注册，用来绑定帐号
                                //进行推送标签的绑定
                                PushMessageProxy.getInstance().registerXG(mContext);
                                PushMessageProxy.getInstance().registerTag(mContext,"cardson.register.member");
                                //启动信鸽推送服务
                                Intent intent = new Intent(mContext, XGPushService.class);
                                startService(intent);
                            	
                                ResultToast.show(mContext, getResources().getString(R.string.user_register_success), -1,  0);             
                                // Set to 2 right after success; the broadcast then carries
                                // forwardAction to receivers of the register-success action.
                                Constant.isMember = 2;
								Intent  regIntent = new Intent("com.renlenia.cardson.register.success");
								Bundle bundle = new Bundle();
								bundle.putString("forwardAction",forwardAction);
								regIntent.putExtra("bundle",bundle);
								mContext.sendBroadcast(regIntent);

                                // After 1000 ms the success toast is cancelled, auto-login starts,
                                // and only then is this screen popped.
                                handler.postDelayed(new Runnable(){
                                    @Override
                                    public void run() {
                                        ResultToast.cancelToast();
                                        startMainPage();
                                        ScreenManager.getScreenManager().popActivity(RegisterActivity.this);
                                    }
                                }, 1000);
                            } else {
                                // Non-zero status: the server's message is shown and the form is
                                // unlocked for another try.
                                ResultToast.show(mContext, response.getString("result"), -1, 0);
                                hideBgView();
                                getcheckcodebtn.setClickable(true);
                            }

                        } catch (JSONException e) {
                            // Malformed reply: the form is unlocked and the toast says whether the
                            // network is down or registration failed.
                            hideBgView();
                            getcheckcodebtn.setClickable(true);
                            if(!TANetworkStateReceiver.isNetworkAvailable(mContext)){
                            	ResultToast.show(mContext, mContext.getResources().getString(R.string.prompt_net_unused), -1, 0);
                            }else{
                            	ResultToast.show(mContext, mContext.getResources().getString(R.string.prompt_register_failure), -1, 0);                      
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        getcheckcodebtn.setClickable(true);
                        hideBgView();
                        if(!TANetworkStateReceiver.isNetworkAvailable(mContext)){
                        	ResultToast.show(mContext, mContext.getResources().getString(R.string.prompt_net_unused), -1, 0);
                        }else{
                        	ResultToast.show(mContext, mContext.getResources().getString(R.string.prompt_register_failure), -1, 0);                      
                        }
                        Log.e("TAG", error.getMessage(), error);
                    }
                }, "registermember", false);
    }

    /**
     * 检测是否可以进行页面跳转的判断
     */
    private void isCanSubmit(){
        // Submit is enabled only when the phone has exactly 11 characters and passes isMobile, the
        // code has exactly 6, and the password has at least 7. A 17-character password still
        // enables it, and registerMember then rejects it on submit; a 10-digit phone disables it
        // whatever the rest holds.
        String phone = phoneEdit.getText().toString();
        String checkCode = checkcodeedit.getText().toString();
        String pwd = userpwdedit.getText().toString();

        //验证手机格式正确性
        if(phone.length() != EDITTEXT_MAX_NUMBER_COUNT || !RegValidatorUtils.isMobile(phone)){
            disableSubmitClick();
            return ;
        }
        //验证码长度验证
        if(checkCode.length() != CHECK_CODE_LENGTH){
            disableSubmitClick();
            return ;
        }

        //密码长度验证
        if(pwd.length() < LOGIN_PASSWORD_MIN_LENGTH){

            disableSubmitClick();
            return ;
        }

        enableSubmitClick();
    }

    /**
     * 不可点击提交的处理方法
     */
    private void disableSubmitClick(){
        // Clickability and background change together, so the look matches whether taps are
        // accepted.
        getcheckcodebtn.setClickable(false);
        getcheckcodebtn.setBackgroundResource(R.drawable.btn_submit_unclick);
    }

    /**
     * 可以点击提交的处理方法
     */
    private void enableSubmitClick(){
        getcheckcodebtn.setClickable(true);
        getcheckcodebtn.setBackgroundResource(R.drawable.app_long_btn_bg);
    }
    /**
     * 启用不可点击点击器
     */
    private void disableClick(boolean isRun){
        //设置不可进行重新获取验证码的点击
        if(isRun == true){
            // Only initTimer's call with isRun true locks the button and shrinks its text to 10
            // with the inactive background.
            regetcheckcode.setClickable(false);
            regetcheckcode.setTextSize(10);
            regetcheckcode.setBackgroundResource(R.drawable.reget_check_code_unclick);
        }
        // Every call rewrites the label from the current timeLeftInS, so it shows 60 at start and
        // drops by one each tick.
        regetcheckcode.setText("("+getResources().getString(R.string.register_code_chromoter)+this.timeLeftInS + getResources().getString(R.string.register_code_second)+")"+getResources().getString(R.string.user_register_reget_checkcode));
    }

    /**
     * 启用可点击点击器
     */
    private void enableClick(){
        // Undoes the lock from disableClick: clickable again, text size 13, the active background
        // and the plain label without a count.
        regetcheckcode.setClickable(true);
        regetcheckcode.setBackgroundResource(R.drawable.reget_check_code_click);
        regetcheckcode.setTextSize(13);
        regetcheckcode.setText(getResources().getString(R.string.user_register_reget_checkcode));
    }
}
