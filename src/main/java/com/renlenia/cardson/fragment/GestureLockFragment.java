/*
 * Shows a gesture-pattern screen that either records a new pattern, drawn twice and compared
 * before saving, or checks a drawn pattern against the stored one to unlock. The host calls
 * setAction and setFrom before the view is built, and onCreateView picks the layout and title
 * behaviour from them. Each finished drawing from LockPatternView is turned into a string and sent
 * either to setGestureLockPwd or to the unlock check, chosen by action and by needverify. Every
 * result is reported to the hosting activity through OnGestureLockInterface, passing from
 * unchanged. The attempt counters live across drawings and are cleared in onDestroyView.
 */
package com.renlenia.cardson.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renlenia.cardson.R;
import com.renlenia.cardson.entity.BitmapMeasurement;
import com.renlenia.cardson.gesture.lock.LockPatternView;
import com.renlenia.cardson.gesture.lock.Point;
import com.renlenia.cardson.interfaces.OnGestureLockInterface;
import com.renlenia.cardson.net.tool.VolleyTool;
import com.renlenia.cardson.util.BitmapUtil;
import com.renlenia.cardson.util.Constant;
import com.renlenia.cardson.util.DialogHelper;
import com.renlenia.cardson.util.GestureLockUtil;
import com.renlenia.cardson.util.RequestHelper;
import com.renlenia.cardson.util.StringUtil;
import com.renlenia.cardson.view.ResultToast;
import com.renlenia.cardson.view.TitleView;

import java.sql.SQLException;
import java.util.List;

/**
 * 手势锁编辑或打开添加手势密码后对应的界面
 */
public class GestureLockFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener {

    /**
     * Values for action; onCreateView and the finish listener compare against them, and any other
     * value leaves the layout defaults and ignores drawings while a password is stored.
     */
    public static final String ACTION_SET = "set";
    public static final String ACTION_OPEN = "open";
    /**
     * Values for from; only FROM_MAIN_PAGE changes behaviour here (it adds a skip button); the
     * rest are just passed back through the callbacks.
     */
    public static final String FROM_MAIN_PAGE = "mainpage";
    public static final String FROM_OPEN_PAGE = "openpage";
    public static final String FROM_SET_PAGE = "setpage";
    public static final String FROM_FRONT_PAGE = "frontpage";
    private String action;   //是编辑还是打开手势密码
    private String from;
    private ImageView gesturelockpwdsethead;
    private TextView gesturelockpwdsettext;
    private TextView gesturelockpwdsettext1;
    private View gesturelockpwdsetlayout;
    private View forgetgesturetext;
    private View otherlogintext;
    private TitleView title;
    private View forgetgesturelayout;
    private View otherloginlayout;
    private LockPatternView lpwv;
    private boolean needverify = true;   //是否需要校验手势密码
    /**
     * Which step of the set flow the user is on: 0 means the first drawing is expected, above 0
     * means a confirming drawing is expected.
     */
    private int setTryCount = 0;
    /**
     * Failed unlock attempts on this screen; five failures trigger gestureLockOutOfMaxCount.
     */
    private int openTryCount = 0;
    /**
     * Minimum number of points a new pattern must connect on its first drawing.
     */
    private final int POINT_LESS_COUNT = 4;
    /**
     * The encoded first drawing, kept so the confirming drawing can be compared with it.
     */
    private String password;
    private View gesturelocklayout;
    private View resetgesturelocklayout;
    private Toast toast;
    /**
     * Posts the delayed skip action on the thread that created the fragment.
     */
    private Handler handler = new Handler();

    /**
     * Assigned in onAttach from the host activity, so it is set before any listener here can fire.
     */
    private OnGestureLockInterface callback;  //需要外界实现的一些方法

    /**
     * Must be called before onCreateView, which reads action to choose the layout; the finish
     * listener reads it again on every drawing.
     */
    public void setAction(String action) {
        this.action = action;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        //屏蔽手势锁页面底层控件的操作事件
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the view and sets the visible parts for the set or open mode, then wires the
        // pattern listener and decides needverify from whether a password is already stored.
        super.onCreate(savedInstanceState);
        View rootView = inflater.inflate(R.layout.gesture_lock_set, container, false);
        rootView.setOnTouchListener(this);    //屏蔽底层控件的触摸事件

        initBgView(rootView, R.drawable.normal_loading);
        gesturelocklayout = rootView.findViewById(R.id.gesturelocklayout);
        title = (TitleView) rootView.findViewById(R.id.title);
        title.setTitle(getResources().getString(R.string.gesture_lock_set_title));
        forgetgesturelayout = rootView.findViewById(R.id.forgetgesturelayout);
        otherloginlayout = rootView.findViewById(R.id.otherloginlayout);
        resetgesturelocklayout = rootView.findViewById(R.id.resetgesturelocklayout);
        resetgesturelocklayout.setOnClickListener(this);
        gesturelockpwdsettext1 = (TextView) rootView.findViewById(R.id.gesturelockpwdsettext1);
        gesturelockpwdsetlayout = rootView.findViewById(R.id.gesturelockpwdsetlayout);
        gesturelockpwdsethead = (ImageView) rootView.findViewById(R.id.gesturelockpwdsethead);
        gesturelockpwdsettext = (TextView) rootView.findViewById(R.id.gesturelockpwdsettext);
        forgetgesturetext = rootView.findViewById(R.id.forgetgesturetext);
        forgetgesturetext.setOnClickListener(this);
        otherlogintext = rootView.findViewById(R.id.otherlogintext);
        otherlogintext.setOnClickListener(this);

        if (ACTION_SET.equals(action)) {
            title.setTitle(getResources().getString(R.string.gesture_lock_set_title));
            gesturelockpwdsetlayout.setVisibility(View.VISIBLE);
            gesturelockpwdsethead.setVisibility(View.GONE);
            gesturelockpwdsettext.setVisibility(View.GONE);
            forgetgesturelayout.setVisibility(View.GONE);
            otherloginlayout.setVisibility(View.GONE);
            resetgesturelocklayout.setVisibility(View.VISIBLE);

            // The skip path confirms with a dialog, shows a toast, and only after a 2 second delay
            // notifies the host and removes this fragment, so the toast stays visible first.
            if (FROM_MAIN_PAGE.equals(from)) {  //如果是从主页进入手势密码设置页，那么有一个跳过的选项
                title.setNextText(getActivity().getResources().getString(R.string.skip_text));
                title.showNext();
                title.setNextClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogHelper.showConfirmDialog(getActivity(), getResources().getString(R.string.user_gesture_skip_title),   //弹出确认框
                                getResources().getString(R.string.user_gesture_setting_content), getResources()
                                        .getString(R.string.prompt_gesture_lock_skip_confirm), getResources().getString(R.string.user_gesture_skip_cancel_btn), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        ResultToast.show(getActivity(), getResources().getString(R.string.prompt_gesture_lock_open), -1, Toast.LENGTH_SHORT);
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                callback.gestureLockSetSkip(from);
                                                dismiss();
                                            }
                                        }, 2 * 1000);
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }, null, null, false, true, 0);
                    }
                });
            } else {  //其他来源进入的设置页面，显示返回按钮
                title.showBack();
                title.setBackClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Back does not dismiss the fragment itself; the host receives this
                        // fragment and decides what to do.
                        callback.gestureLockCancelSetting(from, GestureLockFragment.this);
                    }
                });
            }
        } else if (ACTION_OPEN.equals(action)) {
            title.setTitle(getResources().getString(R.string.gesture_lock_open_title));
            title.setVisibility(View.GONE);
            gesturelockpwdsetlayout.setVisibility(View.GONE);
            gesturelockpwdsethead.setVisibility(View.VISIBLE);
            gesturelockpwdsettext.setVisibility(View.VISIBLE);
            forgetgesturelayout.setVisibility(View.VISIBLE);
            otherloginlayout.setVisibility(View.VISIBLE);
            resetgesturelocklayout.setVisibility(View.GONE);

            //设置头像
            int[] measure = BitmapUtil.measureBitmap(BitmapMeasurement.SOURCE_WIDTH, BitmapMeasurement.SOURCE_HEIGHT);
            // The cache key is the size prefix from the measured width and height plus the small
            // head path; a cache hit shows the bitmap at once, otherwise it is requested with the
            // default head as both placeholder and error image.
            if (VolleyTool.getInstance(getActivity()).getBitmapCache().containsKey(BitmapUtil.getMeasurePrifix(measure[0], measure[1]) + Constant.smallHeadPath)) {
                Bitmap bitmap = VolleyTool.getInstance(getActivity()).getBitmapCache().getBitmap(BitmapUtil.getMeasurePrifix(measure[0], measure[1]) + Constant.smallHeadPath);
                gesturelockpwdsethead.setImageBitmap(bitmap);
            } else {
                // Without a head path no request is made and the image view keeps whatever the
                // layout gives it.
                if (Constant.smallHeadPath != null) {
                    RequestHelper.getImage(getActivity(), gesturelockpwdsethead, Constant.smallHeadPath, R.drawable.head_default, R.drawable.head_default);
                }
            }
        }

        lpwv = (LockPatternView) rootView.findViewById(R.id.mLocusPassWordView);
        lpwv.setOnLockFinishListener(new LockPatternView.OnLockFinishListener() {    //注册完成手势密码后的动作
            @Override
            public void finish(List<Point> list) {
                // Encodes the pattern by joining each point's x and y in drawing order, e.g.
                // points (0,0), (1,1), (2,2) give "001122"; the same encoding is used for saving
                // and for checking.
                StringBuffer sf = new StringBuffer();
                for (int i = 0; i < list.size(); i++) {
                    Point p = list.get(i);
                    sf.append(String.valueOf(p.x) + String.valueOf(p.y));
                }
                // When no password is stored, needverify is false and every drawing goes to the
                // set flow, whatever the action.
                if (needverify) {
                    if (ACTION_SET.equals(action)) {  //编辑手势密码
                        setGestureLockPwd(sf, list);
                    } else if (ACTION_OPEN.equals(action)) {  //打开手势密码动作
                        if (GestureLockUtil.verifyPassword(sf.toString(), getActivity())) {  //如果通过了手势密码校验
                            // On success the host is told first, then the pattern area is hidden
                            // and the loading background with the login text is shown in its
                            // place.
                            callback.gestureLockOpenSuccess(from);

                            title.setTitle(getResources().getString(R.string.gesture_lock_open_title));
                            title.setVisibility(View.VISIBLE);
                            setBgText(getActivity().getResources().getString(R.string.loading_login_text));
                            showBgView();  //隐藏当前页，显示等待页

                            gesturelocklayout.setVisibility(View.GONE);
                        } else {  //因为在打开手势密码页，所以密码错误需要限定错误次数为五次
                            openTryCount++;
                            callback.gestureLockOpenError(from);
                            // The remaining count is 5 minus the failures, e.g. after 2 failures
                            // the text shows 3; on the fifth failure the host is told instead and
                            // the text is not updated.
                            lpwv.resetPracticePattern(1 * 1000, false);
                            if (openTryCount >= 5) {
                                try {
                                    callback.gestureLockOutOfMaxCount(from, GestureLockFragment.this);
                                } catch (SQLException e) {
                                    Log.d(GestureLockFragment.class.getSimpleName(), "gestureLockOutOfMaxCount error.");
                                }
                            } else {
                                gesturelockpwdsettext.setTextColor(Color.RED);
                                gesturelockpwdsettext.setText(getResources().getString(R.string.gesture_lock_pwd_repeat_error_remaining_pre) + (5 - openTryCount)
                                        + getResources().getString(R.string.gesture_lock_pwd_repeat_error_remaining_suf));
                            }
                        }
                    }
                } else {
                    setGestureLockPwd(sf, list);  //编辑手势密码
                }

            }
        });

        // Checked last, after the listener is registered, so the first drawing already sees the
        // right mode.
        if (GestureLockUtil.isPasswordEmpty(getActivity())) {
            needverify = false;
        } else {
            needverify = true;
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Clearing both counters means a recreated view starts a fresh set flow and a full five
        // unlock attempts.
        setTryCount = 0;
        openTryCount = 0;
        super.onDestroyView();
    }

    private void setGestureLockPwd(StringBuffer sf, List<Point> list) {
        // First drawing: a pattern with fewer than POINT_LESS_COUNT points is rejected and
        // setTryCount stays 0; an accepted one is stored in password and the prompt asks for a
        // repeat.
        if (setTryCount == 0) {
            if (list.size() < POINT_LESS_COUNT) {
                gesturelockpwdsettext1.setText(getResources().getString(R.string.gesture_lock_pwd_less_count_text));
                lpwv.resetPracticePattern(1 * 1000, false);
            } else {
                password = sf.toString();
                lpwv.resetPracticePattern(500, true);
                gesturelockpwdsettext1.setText(getResources().getString(R.string.gesture_lock_pwd_repeat_text));
                setTryCount++;
            }
        } else if (setTryCount > 0) { // 验证手势密码设置流程
            // Confirming drawing: only an exact match with the stored string is saved; a mismatch
            // shows the error and leaves password as it was, so the next drawing is compared
            // again.
            if (sf.toString().equals(password)) {
                try {
                    // If saving throws, the method returns before setTryCount is increased and
                    // before any success is reported.
                    savePwd();
                } catch (SQLException e) {
                    Log.d(GestureLockFragment.class.getSimpleName(), "savePwd error");
                    lpwv.resetPracticePattern(1 * 1000, false);
                    return;
                }
                // Only the set action closes this screen and notifies the host; when the set flow
                // runs under the open action, only the success toast is shown.
                if (ACTION_SET.equals(action)) {
                    // 设置完成后关闭当前页并通知回调
                    dismiss();
                    callback.gestureLockPwdSetSuccess(from);
                }
                ResultToast.show(getActivity(), getResources().getString(R.string.prompt_gesture_lock_set_success), -1, Toast.LENGTH_SHORT);
            } else {
                gesturelockpwdsettext1.setText(getResources().getString(R.string.gesture_lock_pwd_repeat_error_text));
                lpwv.resetPracticePattern(1 * 1000, false);
            }
            // Increased after every confirming drawing that did not throw, so it stays above 0
            // until the reset button sets it back to 0.
            setTryCount++;
        }
    }

    @Override
    public void dismiss() {
        try {
            // Pops the back stack and also removes this fragment in a separate transaction; a null
            // fragment manager after detachment is caught and only logged.
            getFragmentManager().popBackStack();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.remove(this);
            ft.commit();
        } catch (NullPointerException e) {
            Log.e("ProvinceSelectFragment", "fragment has destroy");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement OnGestureLockInterface; any other activity fails
            // here with a ClassCastException.
            callback = (OnGestureLockInterface) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
        }
    }

    private void savePwd() throws SQLException {
        // An empty password is not saved; the pattern is only reset, with the flag false.
        if (StringUtil.isNotEmpty(password)) {
            GestureLockUtil.resetPassWord(password, getActivity());
            lpwv.resetPracticePattern(0, true);
        } else {
            lpwv.resetPracticePattern(1 * 1000, false);
        }
    }

    @Override
    public void onClickEffective(View v) {
        switch (v.getId()) {
            case R.id.forgetgesturetext:
                // Forgetting the pattern asks for confirmation first; the host's handler runs
                // before the dialog is dismissed, and its SQLException is only logged.
                DialogHelper.showConfirmDialog(getActivity(), getResources().getString(R.string.prompt), getResources().getString(
                        R.string.gesture_lock_pwd_forget_reload_text), getResources().getString(R.string.gesture_lock_pwd_forget_confirm_text), getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    callback.gestureLockPwdForget(from);
                                } catch (SQLException e) {
                                    Log.d(GestureLockFragment.class.getSimpleName(), "gestureLockPwdForget error.");
                                }
                                dialog.dismiss();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }, null, null, false, true, 0);

                break;
            case R.id.otherlogintext:
                try {
                    callback.gestureLockOtherLoginMethod(from);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.resetgesturelocklayout:
                // Restarts the set flow: it clears the first drawing, returns to step 0 and turns
                // off verification so the next drawing is treated as a new first pattern.
                password = "";
                setTryCount = 0;
                needverify = false;
                lpwv.resetPracticePattern(0, true);
                gesturelockpwdsettext1.setText(getResources().getString(R.string.gesture_lock_pwd_set_text));
                break;
            default:
                break;
        }
    }
}
