/*
 * Drives the phone-and-password login screen and hosts the password-recovery screens as fragments
 * on top of it. onCreate reads a "bundle" extra whose forwardAction decides where the back button
 * and a successful login lead, and prefills the phone from the last member stored in the local
 * database. The login button validates input and hands it to LoginHelper.normalLogin. The recovery
 * path swaps three fragments into R.id.content in order: find, check code, then reset. Each
 * fragment goes on the back stack, and the fragments call back through the OnLoginInterface
 * methods. Result hooks inherited from BaseActivity close or keep the screen depending on the
 * forward action.
 */
package com.renlenia.cardson;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.renlenia.cardson.db.DBTool;
import com.renlenia.cardson.entity.Member;
import com.renlenia.cardson.fragment.LoginPasswordFindCheckCodeFragment;
import com.renlenia.cardson.fragment.LoginPasswordFindFragment;
import com.renlenia.cardson.fragment.ResetLoginPasswordFragment;
import com.renlenia.cardson.interfaces.OnLoginInterface;
import com.renlenia.cardson.util.Constant;
import com.renlenia.cardson.util.DialogHelper;
import com.renlenia.cardson.util.KeyBoardUtil;
import com.renlenia.cardson.util.LoginHelper;
import com.renlenia.cardson.util.RegValidatorUtils;
import com.renlenia.cardson.util.RequestHelper;
import com.renlenia.cardson.view.TitleView;

import java.sql.SQLException;

public class LoginActivity extends BaseActivity implements View.OnClickListener, OnLoginInterface {

    private View registerbtn;
    private View forgetpwd;
    private View loginbtn;
    private EditText usernameedit;
    private EditText userpwdedit;
    private CheckBox pwdsavecheck;
    /**
     * Routing key copied from the launching intent; the back button and the register flow both use
     * it, while onLoginSuccess reads its own copy from the result intent.
     */
    private String forwardAction;
    private boolean isShowBack;
    private TitleView title;
    /**
     * Inclusive lower bound on password length: a 7-character password passes the check in
     * onClickEffective, and a 6-character one gets the style-error dialog.
     */
    public final static int LOGIN_PASSWORD_MIN_LENGTH = 7;

    private LoginPasswordFindFragment loginPasswordFindFragment;
    private LoginPasswordFindCheckCodeFragment checkCodeFragment;
    private ResetLoginPasswordFragment resetLoginPasswordFragment;
    /**
     * Assigned each time a recovery fragment is shown, so it holds the most recently created of
     * the three.
     */
    private Fragment currentFragment;

    @Override
    public void onStop() {
        // Cancels any pending request under each of the four tags this screen's login and recovery
        // steps use, so work started here does not outlive the visible screen.
        super.onStop();
        RequestHelper.cancelRequest(mContext, "loginpasswordfindcheckcode");
        RequestHelper.cancelRequest(mContext, "loginpasswordfind");
        RequestHelper.cancelRequest(mContext, "resetloginpassword");
        RequestHelper.cancelRequest(mContext, "normallogin");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseSetContentView(R.layout.login);

        // The launcher must supply a "bundle" extra; getBundleExtra returns null without it, and
        // the next line would then throw.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        forwardAction = bundle.getString("forwardAction");
        isShowBack = bundle.getBoolean("isShowBack");

        setLoading(R.drawable.normal_loading);

        registerbtn = (View) findViewById(R.id.registerbtn);
        registerbtn.setOnClickListener(this);

        forgetpwd = (View) findViewById(R.id.forgetpwd);
        forgetpwd.setOnClickListener(this);

        loginbtn = (View) findViewById(R.id.loginbtn);
        loginbtn.setOnClickListener(this);

        usernameedit = (EditText) findViewById(R.id.usernameedit);
        usernameedit.setInputType(InputType.TYPE_CLASS_PHONE);// 电话号码键盘
        usernameedit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Only swaps the left icon: highlighted while any text is present, plain when the
                // field is emptied.
                if (s.length() > 0) {
                    Drawable drawable = getResources()
                            .getDrawable(R.drawable.icon_login_head_high_light);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                            drawable.getMinimumHeight());
                    usernameedit.setCompoundDrawables(drawable, null, null, null);
                } else {
                    Drawable drawable = getResources().getDrawable(R.drawable.icon_login_head);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                            drawable.getMinimumHeight());
                    usernameedit.setCompoundDrawables(drawable, null, null, null);
                }
            }
        });

        userpwdedit = (EditText) findViewById(R.id.userpwdedit);
        userpwdedit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {

                // The last character that is neither a digit nor a letter is checked. s.delete
                // changes the Editable, which runs this watcher again with the shorter text.
                if (s.length() > 0) {// 有输入时，只允许数字和字母，并高亮图标
                    boolean iscorrect = true;
                    int pos = s.length() - 1;
                    // The loop stops at the first character from the end that is not a digit or
                    // letter, or at index 0. Example: "ab#c" stops at pos 2 on '#', which is
                    // deleted to leave "abc". For "abc" it walks down to pos 0 and checks 'a',
                    // which passes.
                    while (pos > 0 && (RegValidatorUtils.IsNumber(String.valueOf(s.charAt(pos)))
                            || RegValidatorUtils.IsLetter(String.valueOf(s.charAt(pos))))) {
                        pos--;
                    }
                    // Index 0 is never tested inside the loop, so the first character is checked
                    // here whether or not the loop ended early.
                    char c = s.charAt(pos);
                    if (RegValidatorUtils.IsChinese(String.valueOf(c))) {
                        iscorrect = false;
                    }
                    if (iscorrect
                            && !(RegValidatorUtils.IsNumber(String.valueOf(c)) || RegValidatorUtils
                                    .IsLetter(String.valueOf(c)))) {
                        iscorrect = false;
                    }

                    if (!iscorrect) {
                        s.delete(pos, pos + 1);
                        Toast.makeText(LoginActivity.this,
                                mContext.getResources().getString(R.string.only_input_number_letter),
                                Toast.LENGTH_SHORT).show();
                        // Returning skips the icon update; the re-run triggered by delete reaches
                        // that branch with the corrected text.
                        return;
                    }

                    Drawable drawable = getResources().getDrawable(
                            R.drawable.icon_login_pwd_high_light);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                            drawable.getMinimumHeight());
                    userpwdedit.setCompoundDrawables(drawable, null, null, null);
                } else {
                    Drawable drawable = getResources().getDrawable(R.drawable.icon_login_pwd);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                            drawable.getMinimumHeight());
                    userpwdedit.setCompoundDrawables(drawable, null, null, null);
                }
            }
        });

        setDefaultPhone();

        pwdsavecheck = (CheckBox) findViewById(R.id.pwdsavecheck);

        setLoading(R.drawable.normal_loading);

        title = (TitleView) findViewById(R.id.title);
        title.setTitle(getResources().getString(R.string.title_login));// 标题
        // On the two forward actions below, MainActivity is started before this screen is popped.
        // For any other action the back button only pops.
        title.showBack();
        title.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("exitapp".equals(forwardAction)
                        || "gesturelock".equals(forwardAction)) {
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    startActivity(intent);
                }
                ScreenManager.getScreenManager().popActivity(LoginActivity.this);
            }
        });

        // Opens the keyboard on the password field, regardless of which field setDefaultPhone
        // focused.
        KeyBoardUtil.openKeyBoard(userpwdedit);
    }

    // 设置默认的电话号码
    private void setDefaultPhone() {
        try {
            // On SQLException only a debug line is logged, so the phone field stays empty and
            // neither field is given focus here.
            Member member = DBTool.getInstance().getLastedLoginMember(mContext);
            if (null != member) {
                // A guest account's phone is never prefilled. In that case no focus is requested
                // either, because only the null-member branch focuses the phone field.
                if (!Constant.GUEST_MOBILE.equals(member.getMemberTelphone())) {// 不是游客用户才显示电话号码，反之显示空
                    // setText also fires the phone watcher, which applies the same highlighted
                    // icon.
                    usernameedit.setText(member.getMemberTelphone());
                    Drawable drawable = getResources().getDrawable(
                            R.drawable.icon_login_head_high_light);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                            drawable.getMinimumHeight());
                    usernameedit.setCompoundDrawables(drawable, null, null, null);

                    userpwdedit.requestFocus();// 有默认值时，密码框获取焦点
                }
            } else {
                usernameedit.requestFocus();// 没有默认值时，电话号码框获取焦点
            }
        } catch (SQLException e) {
            Log.d("LoginActivity", "setDefaultPhone error.");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onClickEffective(View view) {
        switch (view.getId()) {
            case R.id.loginbtn://登录
                // The loading overlay is shown before validation, so each rejection dialog below
                // must hide it again on dismiss.
                setBgText(getResources().getString(R.string.loading_login_text));
                showBgView();

                if (usernameedit.hasFocus()) {
                    KeyBoardUtil.cancelKeyBoard(usernameedit);
                } else if (userpwdedit.hasFocus()) {
                    KeyBoardUtil.cancelKeyBoard(userpwdedit);
                }

                String phone = usernameedit.getText().toString();
                String password = userpwdedit.getText().toString();

                // The checks run in this order: both fields non-empty, then a valid mobile number,
                // then the minimum length. Only the first failing check shows its dialog.
                if (!"".equals(password) && !"".equals(phone)) {
                    if (RegValidatorUtils.isMobile(phone)) {
                        if (password.length() >= LOGIN_PASSWORD_MIN_LENGTH) {
                            // The auto-login choice is saved before the request starts, and the
                            // request carries whether this phone is unknown in the local database.
                            LoginHelper.saveAutoLoginFlag(mContext, pwdsavecheck.isChecked());
                            LoginHelper.normalLogin(this, phone, password, forwardAction,
                                    isNewMember(phone));
                        } else {
                            DialogHelper.showDialog(this,
                                    getResources().getString(R.string.prompt),
                                    getResources().getString(R.string.pwd_input_style_error),
                                    getResources().getString(R.string.confirm), null, null,
                                    new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            // Each rejection dialog's dismiss re-enables the
                                            // button, removes the overlay and reopens the keyboard
                                            // on the field the user must correct.
                                            loginbtn.setClickable(true);
                                            hideBgView();
                                            KeyBoardUtil.openKeyBoard(userpwdedit);
                                        }
                                    });
                        }
                    } else {
                        DialogHelper.showDialog(this,
                                getResources().getString(R.string.prompt),
                                getResources().getString(R.string.phone_input_style_error),
                                getResources().getString(R.string.confirm), null, null,
                                new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        loginbtn.setClickable(true);
                                        hideBgView();
                                        KeyBoardUtil.openKeyBoard(usernameedit);
                                    }
                                });
                    }
                } else {
                    DialogHelper.showDialog(this,
                            getResources().getString(R.string.prompt),
                            getResources().getString(R.string.phone_input_null),
                            getResources().getString(R.string.confirm), null, null,
                            new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    loginbtn.setClickable(true);
                                    hideBgView();
                                    // With one of the two fields empty, the keyboard goes back to
                                    // whichever field still holds focus.
                                    if (usernameedit.hasFocus()) {
                                        KeyBoardUtil.openKeyBoard(usernameedit);
                                    } else if (userpwdedit.hasFocus()) {
                                        KeyBoardUtil.openKeyBoard(userpwdedit);
                                    }
                                }
                            });
                }
                break;

            case R.id.registerbtn://注册
                if (usernameedit.hasFocus()) {
                    KeyBoardUtil.cancelKeyBoard(usernameedit);
                } else if (userpwdedit.hasFocus()) {
                    KeyBoardUtil.cancelKeyBoard(userpwdedit);
                }

                // The keyboard is dismissed first, and RegisterActivity starts 300 ms later. The
                // forwardAction is passed in a "bundle" extra, the same shape onCreate reads.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent regIntent = new Intent(LoginActivity.this, RegisterActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("forwardAction", forwardAction);
                        regIntent.putExtra("bundle", bundle);
                        startActivity(regIntent);
                    }
                }, 300L);

                break;

            case R.id.forgetpwd://找回密码
                // Opens the first recovery step over the login form.
                showLoginPasswordFindFragment();
                break;
            default:
                break;
        }
    }

    /**
     * 根据手机号判断是否是新会员，手机号在本地db库中找不到即为新会员
     * @param telephone
     */
    private boolean isNewMember(String telephone) {
        // The result defaults to false, so a database error counts the phone as an existing
        // member.
        boolean isNewMember = false;
        try {
            Member member = DBTool.getInstance().getMemberByPhone(mContext, telephone);
            if (null == member) {
                isNewMember = true;
            }
        } catch (SQLException e) {
            Log.e("LoginActivity", "createNewMember error");
        }

        return isNewMember;
    }

    private void showLoginPasswordFindFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // A new fragment is created on every tap, replacing whatever occupies R.id.content.
        loginPasswordFindFragment = new LoginPasswordFindFragment();
        currentFragment = loginPasswordFindFragment;
        transaction.replace(R.id.content, loginPasswordFindFragment);
        // With the transaction on the back stack, the back key returns to the login form instead
        // of leaving the activity.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that reaches the activity hides the soft keyboard while some view has focus,
        // and the hide result becomes the return value. Otherwise default handling applies.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (null != imm && null != getCurrentFocus()) {
            return imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void openFindPayPasswordByOtherMethod() {
        // Hands recovery off to a separate activity; this screen stays beneath it.
        Intent intent = new Intent(LoginActivity.this, PasswordFindOtherMethodActivity.class);
        startActivity(intent);
    }

    @Override
    public void startCheckCodeInputFragment(String phone) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // The phone is passed to the fragment before commit, so the fragment has it when it is
        // attached.
        checkCodeFragment = new LoginPasswordFindCheckCodeFragment();
        currentFragment = checkCodeFragment;
        checkCodeFragment.setPhone(phone);
        transaction.replace(R.id.content, checkCodeFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void startSetLoginPasswordFragment(String phone, String checkCode) {
        // checkCodeFragment is only assigned in startCheckCodeInputFragment, so that method must
        // have run in this activity before this one.
        checkCodeFragment.dismiss();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        resetLoginPasswordFragment = new ResetLoginPasswordFragment();
        currentFragment = resetLoginPasswordFragment;
        // The phone and the verified code are passed in so the reset fragment can submit both.
        resetLoginPasswordFragment.setPhone(phone);
        resetLoginPasswordFragment.setCheckCode(checkCode);
        transaction.replace(R.id.content, resetLoginPasswordFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void dismissLoginPasswordFindCheckCodeFragment() {
        // Dismisses the first recovery fragment; showLoginPasswordFindFragment must have run
        // first, since it is the only place loginPasswordFindFragment is assigned.
        loginPasswordFindFragment.dismiss();
    }

    @Override
    protected void onLoginSuccess(Context context, Intent intent) {
        // Routing uses the forwardAction carried in the result intent's "bundle" extra. The field
        // read in onCreate is not used here, and a missing bundle would throw.
        Bundle bundle = intent.getBundleExtra("bundle");
        String action = bundle.getString("forwardAction");
        // These three actions open the main page and then close this screen. "memberautologin"
        // leaves the screen in place, and any other action just closes it.
        if ("gotomainpage".equals(action)
                || "exitapp".equals(action)
                || "gesturelock".equals(action)) {
            LoginHelper.gotoMainPage(this);
            ScreenManager.getScreenManager().popActivity(this);
        } else if ("memberautologin".equals(action)) {// 自动登录时，不需返回
        } else {
            ScreenManager.getScreenManager().popActivity(this);
        }
    }

    @Override
    protected void onLoginFailure(Context context, Intent intent) {
        // This reverses what the login tap did: re-enables the button, hides the overlay and
        // reopens the keyboard on the focused field, as the rejection dialogs do.
        loginbtn.setClickable(true);
        hideBgView();
        if (usernameedit.hasFocus()) {
            KeyBoardUtil.openKeyBoard(usernameedit);
        } else if (userpwdedit.hasFocus()) {
            KeyBoardUtil.openKeyBoard(userpwdedit);
        }
    }
    
    @Override
    protected void onRegisterSuccess(Context context, Intent intent) {
        // A successful registration closes the login screen as well.
        ScreenManager.getScreenManager().popActivity(this);
    }
}
