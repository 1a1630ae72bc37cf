/*
 * Shows a screen for transferring a member card. It reads the card and shop details from the
 * intent's "bundle" extra, draws a card image, and lists the remaining money and times rows. It
 * lets the user pick a buyer by phone number, which the server must confirm, and checks the sale
 * amount before passing everything on to MemberBankListActivity. initView must run before loadPic,
 * because the image code reads the card fields and views that initView sets. A broadcast receiver,
 * registered in initView and unregistered in onDestroy, closes the screen when a transfer
 * succeeds.
 */
package com.renlenia.cardson;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.renlenia.cardson.entity.BitmapMeasurement;
import com.renlenia.cardson.entity.CardType;
import com.renlenia.cardson.entity.MemberCard;
import com.renlenia.cardson.entity.ViewItem;
import com.renlenia.cardson.net.tool.VolleyTool;
import com.renlenia.cardson.receiver.TANetworkStateReceiver;
import com.renlenia.cardson.util.BitmapUtil;
import com.renlenia.cardson.util.Constant;
import com.renlenia.cardson.util.DialogHelper;
import com.renlenia.cardson.util.RegValidatorUtils;
import com.renlenia.cardson.util.RequestHelper;
import com.renlenia.cardson.util.SoftSettingHelper;
import com.renlenia.cardson.util.TANetWorkUtil;
import com.renlenia.cardson.view.CustomConfirmDialog;
import com.renlenia.cardson.view.ResultToast;
import com.renlenia.cardson.view.UITableView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 卡转赠
 *
 */
public class CardTransferActivity extends BaseActivity
        implements View.OnClickListener {

    private Button btnsale;

    /**
     * Message text. It is forwarded as-is under the "messageEditText" key when the user moves on
     * to the next screen.
     */
    private EditText messageEditText;

    /**
     * Sale amount input. The next button accepts it only when it is non-empty, does not start with
     * "." and parses to a value from 1 up to, but not including, 1000000.
     */
    private EditText saleAmountEditText;

    /**
     * Card deserialized from the intent's bundle. Every derived card field below comes from it,
     * and it is forwarded unchanged under the "card" key.
     */
    private MemberCard memberCard;

    private Button nextbtn;

    private View backlayout;

    private TextView mytext;

    /**
     * Table of remaining balance rows. createMoneyLayout and createTimesLayout add rows to it, and
     * it is committed at the end of initView.
     */
    private UITableView remaincount;

    private View remaincountlinearlayout;

    private View remaintimelinearlayout;

    /**
     * Card type ID that judgeCardType uses to decide which rows appear.
     */
    private int cardType;

    /**
     * Sum of the card's own, k and b times. When it is zero or less, no times row is added.
     */
    private int totalTime;

    /**
     * Sum of the remaining, k and b money. When it is zero or less, no money row is added, and the
     * times row takes the top-corner background.
     */
    private double totalMoney;

    private String memberCardId;

    private String cardname;

    /**
     * Remaining money formatted to two decimals, for example 12.5 becomes "12.50".
     */
    private String cardMoney;

    /**
     * The k and b money summed and then formatted, for example 3.0 + 2.25 becomes "5.25".
     */
    private String cardGiveMoney;

    private String cardTimes;

    /**
     * The k and b times are added before the "" concatenation because evaluation runs left to
     * right, so 2 and 3 give "5" rather than "23".
     */
    private String cardGiveTimes;

    private ImageView shopimage;

    /**
     * 1 when the save-phone checkbox is ticked when moving on, otherwise 0. It is sent as a
     * string.
     */
    private int isShowMemberMobile;

    /**
     * Image address from the card. When it is null, the default card drawable is shown without a
     * network request.
     */
    private String pic;


    private String shopname;

    private String carddiscount;

    private String memberCardNum;

    /**
     * Builder for the buyer-phone dialog. The confirm handler reads its edit text through this
     * field, so it must be assigned before the user can press a button.
     */
    private CustomConfirmDialog.Builder builder;

    private CustomConfirmDialog.Builder buildercancel;

    private final String TAG = "CardTransferActivity";

    /**
     * Bind flag read from the bundle. The value 1 adds the bound badge and text to the card image,
     * and it is forwarded to the next screen.
     */
    private int isBind;

    private View sureBuyerLayout;

    /**
     * Empty means no buyer is assigned. It is set only after the server answers status 10, reset
     * to empty on cancel, prefilled into the phone dialog and forwarded as "buyerPhone".
     */
    private String buyerPhone = "";

    private TextView tvsurebuyer;

    private CheckBox savephonecheck;

    private ImageView cancelassignbuyer;

    /**
     * Name returned by the server for the confirmed buyer. It is shown in place of the phone
     * number when it is non-empty.
     */
    private String buyerName;

    private CardsTransferSuccessReceiver cardsTransferSuccessReceiver;

    /**
     * Receiver that closes this screen when the transfer-success action is broadcast, so the user
     * does not come back to a card that has already been transferred.
     */
    class CardsTransferSuccessReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver is registered for this single action, and the check guards against any
            // other action delivered to it.
            if (intent.getAction().equals("com.renlenia.cardson.card.transfer.success")) {
                ScreenManager.getScreenManager().popActivity(
                        CardTransferActivity.this);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in initView. Each activity instance registers
        // exactly one receiver, so one unregister is enough.
        unregisterReceiver(cardsTransferSuccessReceiver);
        ResultToast.cancelToast();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        baseSetContentView(R.layout.activity_card_transfer);
        baseSetTitleView(R.layout.title_member_card_detail);

        // The order matters: loadPic reads pic, and setImageBitmap reads cardname, memberCardNum,
        // shopname, carddiscount, isBind and shopimage, all of which initView assigns.
        initView();
        loadPic();
    }

    private void initView() {
        // The receiver is registered here so the screen can be closed even while a later screen in
        // the flow is in front.
        cardsTransferSuccessReceiver = new CardsTransferSuccessReceiver();
        IntentFilter intentFilterTransfer = new IntentFilter();
        intentFilterTransfer.addAction("com.renlenia.cardson.card.transfer.success");
        registerReceiver(cardsTransferSuccessReceiver, intentFilterTransfer);
        tvsurebuyer = (TextView) findViewById(R.id.tvsurebuyer);

        savephonecheck = (CheckBox) findViewById(R.id.savephonecheck);
        sureBuyerLayout = this.findViewById(R.id.sureBuyerLayout);
        // Tapping the buyer row opens the phone dialog. The dialog is prefilled with the current
        // buyerPhone, so an assigned buyer can be edited.
        sureBuyerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBuyerPhone();
            }
        });
        cancelassignbuyer = (ImageView) findViewById(R.id.cancelassignbuyer);
        cancelassignbuyer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Asks for confirmation before clearing the assigned buyer. The negative button
                // only closes the dialog.
                buildercancel = DialogHelper.showConfirmDialog(
                        CardTransferActivity.this,
                        getResources().getString(R.string.prompt),
                        getResources().getString(
                                R.string.is_cancel_assign_buyer),
                        getResources().getString(R.string.package_remove_yes),
                        getResources().getString(R.string.package_remove_no),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Restores the unassigned state: the default label, an empty
                                // buyerPhone that the next screen receives as empty, and a hidden
                                // cancel icon.
                                tvsurebuyer.setText(R.string.assign_buyer_text);
                                buyerPhone = "";
                                cancelassignbuyer.setVisibility(View.GONE);
                                dialog.dismiss();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        }, null, null, false, false, 0);
            }
        });
        // The "bundle" extra must carry "memberCard", "isBind", "shopname" and "memberCardNum".
        // Everything the screen shows is derived from these values.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        memberCard = (MemberCard) bundle.getSerializable("memberCard");
        cardType = memberCard.getCardTypeID();
        // Example: remaining 50.0, k 10.0 and b 5.0 give a totalMoney of 65.0, so the money row is
        // shown.
        totalMoney = memberCard.getRemainedMoney() + memberCard.getkMoney()
                + memberCard.getbMoney();
        totalTime = memberCard.getCardTime() + memberCard.getkTime()
                + memberCard.getbTime();
        memberCardId = memberCard.getCardId() + "";
        cardname = memberCard.getCardName();
        carddiscount = memberCard.getDiscount();
        cardMoney = String.format("%.2f", memberCard.getRemainedMoney());// 剩余金额
        cardGiveMoney = String.format("%.2f", memberCard.getkMoney()
                + memberCard.getbMoney());// 赠送金额
        cardTimes = memberCard.getCardTime() + "";
        cardGiveTimes = memberCard.getkTime() + memberCard.getbTime() + "";
        pic = memberCard.getPic();
        // Bundle.getInt returns 0 when the key is absent, so a missing flag renders the card as
        // unbound.
        isBind = bundle.getInt("isBind");
        shopname = bundle.getString("shopname");
        memberCardNum = bundle.getString("memberCardNum");
        messageEditText = (EditText) this.findViewById(R.id.messagecontent);
        // The field starts without focus so no field is focused when the screen opens. The first
        // touch makes it focusable, and returning false lets the EditText still handle that touch
        // normally.
        messageEditText.setFocusable(false);
        messageEditText.setFocusableInTouchMode(false);
        messageEditText.clearFocus();
        messageEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                messageEditText.requestFocus();
                messageEditText.setFocusable(true);
                messageEditText.setFocusableInTouchMode(true);
                return false;
            }
        });
        mytext = (TextView) this.findViewById(R.id.mytext);
        mytext.setText(getResources().getString(R.string.card_transfer_title));

        nextbtn = (Button) this.findViewById(R.id.nextbtn);
        nextbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The checks run in this order for a reason. The empty check must come first
                // because subSequence(0, 1) needs at least one character, and the leading-dot
                // check comes before any parseDouble. For example, "0.5" fails the less-than-one
                // check, "1000000" fails the upper limit, and "999999.99" passes.
                if ("".equals(saleAmountEditText.getText().toString())) {
                    ResultToast.show(
                            mContext,
                            getResources().getString(
                                    R.string.please_inputmoney_text),
                            -1,
                            0);
                } else if (saleAmountEditText.getText().toString()
                        .subSequence(0, 1).equals(".")) {
                    ResultToast.show(getApplicationContext(), getResources()
                                    .getString(R.string.please_inputagin_text),
                            -1, 0);
                } else if (Double.parseDouble(saleAmountEditText.getText()
                        .toString()) < 1) {
                    ResultToast.show(getApplicationContext(), getResources()
                                    .getString(R.string.not_lessone_input_text),
                            -1, 0);
                } else if (Double.parseDouble(saleAmountEditText.getText()
                        .toString()) >= 1000000) {
                    ResultToast.show(getApplicationContext(), getResources()
                                    .getString(R.string.not_too_high_text),
                            -1, 0);
                } else {
                    Intent i = new Intent();
                    // The checkbox state is read only at the moment the user moves on, not when it
                    // changes.
                    if (savephonecheck.isChecked()) {
                        isShowMemberMobile = 1;
                    } else {
                        isShowMemberMobile = 0;
                    }
                    // Everything the next screen needs is packed into a fresh bundle under the
                    // same "bundle" key that this screen reads its own input from.
                    i.setClass(CardTransferActivity.this,
                            MemberBankListActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("card", memberCard);
                    bundle.putInt("isBind", isBind);
                    bundle.putString("memberCardNum", memberCardNum);
                    bundle.putString("shopname", shopname);
                    bundle.putString("messageEditText",
                            messageEditText.getText().toString());
                    bundle.putString("saleAmountEditText",
                            saleAmountEditText.getText().toString());
                    // Marks the origin of the request, so the next screen can tell that it was
                    // opened from the transfer flow.
                    bundle.putString("fromactivity", "CardTransferActivity");
                    bundle.putString("isShowMemberMobile",
                            isShowMemberMobile + "");
                    bundle.putString("buyerPhone", buyerPhone);
                    i.putExtra("bundle", bundle);
                    startActivity(i);
                }
            }
        });
        shopimage = (ImageView) this.findViewById(R.id.shopimage);

        backlayout = this.findViewById(R.id.backlayout);
        backlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes this screen through ScreenManager rather than finishing it directly.
                ScreenManager.getScreenManager().popActivity(
                        CardTransferActivity.this);
            }
        });

        remaincount = (UITableView) this.findViewById(R.id.membercardremainlayout);
        // Rows must be added before remaincount.commit at the end of initView. judgeCardType only
        // adds rows.
        judgeCardType();
        saleAmountEditText = (EditText) this
                .findViewById(R.id.salecountcontent);
        saleAmountEditText.setFocusable(false);
        saleAmountEditText.setFocusableInTouchMode(false);
        saleAmountEditText.clearFocus();
        saleAmountEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                saleAmountEditText.requestFocus();
                saleAmountEditText.setFocusable(true);
                saleAmountEditText.setFocusableInTouchMode(true);
                return false;
            }
        });
        // Commits the rows that judgeCardType added, after all of them are in place.
        remaincount.commit();
    }

    /**
     * The four money-only types get just a money row. The three money-and-times types get a money
     * row followed by a times row. Any other value, including an unknown type, gets only a times
     * row. Each row still depends on its total being above zero.
     */
    private void judgeCardType() {
        if (cardType == CardType.CARD_TYPE_ONLY_MONEY
                || cardType == CardType.CARD_TYPE_MONEY_AND_CRASH_B
                || cardType == CardType.CARD_TYPE_MONEY_AND_CRASH_K
                || cardType == CardType.CARD_TYPE_MONEY_AND_CRASH_K_B) {
            createMoneyLayout();
        } else if (cardType == CardType.CARD_TYPE_MONEY_AND_TIMES_B
                || cardType == CardType.CARD_TYPE_MONEY_AND_TIMES_K
                || cardType == CardType.CARD_TYPE_MONEY_AND_TIMES_K_B) {
            createMoneyLayout();
            createTimesLayout();
        } else {
            createTimesLayout();

        }
    }

    /**
     * Every view ID falls through to default, so no click is handled here. The listeners set in
     * initView handle the clicks on this screen.
     */
    @Override
    public void onClickEffective(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    /**
     * Chooses the image source. A cached bitmap is used first. A network request is made only on
     * Wi-Fi, or when the SoftSettingHelper flag is false. Otherwise the default card drawable is
     * shown, and it is also used when pic is null.
     */
    private void loadPic() {
        if (pic != null) {
            // 根据视图卡位置确定请求图片大小
            int[] measureSize = BitmapUtil.measureBitmap(BitmapMeasurement.CARD_WIDTH, BitmapMeasurement.CARD_HEIGHT);
            // 检查缓存中是否存在
            if (VolleyTool.getInstance(mContext).getBitmapCache()
                    .containsKey(BitmapUtil.getMeasurePrifix(measureSize[0], measureSize[1]) + pic)) {
                Bitmap bitmap = VolleyTool.getInstance(mContext).getBitmapCache()
                        .getBitmap(BitmapUtil.getMeasurePrifix(measureSize[0], measureSize[1]) + pic);
                setImageBitmap(bitmap);
            } else if (TANetWorkUtil.netType.wifi.equals(TANetworkStateReceiver
                    .getAPNType()) || !SoftSettingHelper.getWifiShowImageFlag(mContext)) {
                // 通过volley异步请求加载图片
                addImageRequest(pic, measureSize[0], measureSize[1]);
            } else {
                // This is the branch for a network other than Wi-Fi while the flag is set: no
                // request is sent, and the default drawable stands in.
                setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(),
                        R.drawable.card_default));
            }
        } else {
            setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(),
                    R.drawable.card_default));
        }
    }

    /**
     * Draws the full card, combining the base bitmap with the status badge, status text, name,
     * number, shop, discount and dimension-based text sizes, and shows the result in shopimage. A
     * null bitmap is replaced with the default drawable first. Any exception is only logged, and
     * the image view is left unchanged.
     */
    private void setImageBitmap(Bitmap bitmap) {
        try {
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(mContext.getResources(),
                        R.drawable.card_default);
            }
            // isBind is passed twice, once through each status helper, so the badge bitmap and the
            // status text are both null unless isBind is 1.
            Bitmap bmp = BitmapUtil
                    .getCardBitmap(
                            mContext, null, bitmap,
                            setCardStatusBitmap(isBind),
                            null,
                            setCardStatusStr(isBind),
                            cardname, memberCardNum, shopname, carddiscount, null,
                            getResources().getDimensionPixelSize(
                                    R.dimen.half_card_status_size),
                            getResources().getDimensionPixelSize(
                                    R.dimen.title_text_size),
                            getResources().getDimensionPixelSize(
                                    R.dimen.card_number_text_size),
                            getResources().getDimensionPixelSize(
                                    R.dimen.shop_name_text_size),
                            getResources().getDimensionPixelSize(
                                    R.dimen.price_text_size),
                            getResources().getDimensionPixelSize(
                                    R.dimen.half_card_date_limit_size));

            shopimage.setImageBitmap(bmp);
        } catch (NullPointerException e) {
            Log.e(TAG,
                    "memberCard or shopInfo is null,because activity has been destroyed");
        } catch (Exception e) {
            Log.e(TAG,
                    "memberCard or shopInfo is null,because activity has been destroyed");
        }
    }

    /**
     * Queues a Volley ImageRequest that is scaled to at most the given width and height and
     * decoded as RGB_565. Volley delivers both callbacks on the main thread, so they can update
     * shopimage directly. The "cardimage" tag lets the queue cancel these requests as a group.
     */
    private void addImageRequest(final String pic, int width, int height) {
        // 创建图片请求
        ImageRequest imageRequest = new ImageRequest(
                pic,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap bitmap) {
                        // Only a non-null bitmap is stored on disk. setImageBitmap still runs for
                        // null and then shows the default drawable.
                        if (bitmap != null) {
                            // 根据视图卡位置确定缓存key值
                            int[] measureSize = BitmapUtil.measureBitmap(BitmapMeasurement.CARD_WIDTH,
                                    BitmapMeasurement.CARD_HEIGHT);

                            // The size is measured again here so the key matches the one loadPic
                            // looks up.
                            VolleyTool
                                    .getInstance(mContext)
                                    .getBitmapCache()
                                    .putDiskBitmap(BitmapUtil.getMeasurePrifix(measureSize[0], measureSize[1]) + pic, bitmap);
                        }
                        setImageBitmap(bitmap);
                    }
                }, width, height, Bitmap.Config.RGB_565,
                new Response.ErrorListener() {
                    // A failed download shows the default card image.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        setImageBitmap(null);
                    }
                });
        // 设置tag
        imageRequest.setShouldCache(true);
        imageRequest.setTag("cardimage");
        VolleyTool.getInstance(mContext).getmRequestQueue().add(imageRequest);
    }

    /**
     * Returns the bound badge only when isBind is 1. Any other value returns null.
     */
    private Bitmap setCardStatusBitmap(int isBind) {
        Bitmap bitmap = null;
        if (isBind == 1) {
            bitmap = BitmapFactory.decodeResource(mContext.getResources(),
                    R.drawable.bound);
        }
        return bitmap;
    }

    // 会员卡状态 0：未绑定 1：已绑定
    private String setCardStatusStr(int isBind) {
        // Any value other than 1, including the unbound value 0, leaves this null, and the null is
        // passed straight to BitmapUtil.getCardBitmap.
        String cardStatusStr = null;
        if (isBind == 1) {
            cardStatusStr = mContext.getResources().getString(
                    R.string.card_bound_text);
        }
        return cardStatusStr;
    }

    /**
     * Opens the buyer-phone dialog and handles the confirm press. The user's own number is
     * rejected with a toast. An empty input shows a prompt. Any other number is checked with a GET
     * to "/member/checkMobile". After the prompt dialogs in the empty, status 0 and other-status
     * paths are dismissed, this method calls itself again, so the user keeps being asked until a
     * number is accepted or the dialog is cancelled.
     */
    private void checkBuyerPhone() {
        try {
            builder = DialogHelper.showConfirmDialog(
                    this,
                    getResources().getString(R.string.sure_buyer_text),
                    getResources().getString(
                            R.string.sale_prompt_buyer_text),
                    getResources().getString(R.string.confirm),
                    getResources().getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface confirm,
                                            int which) {
                            // The text is read from the builder field rather than from the dialog
                            // argument, so it reflects what the user typed when they pressed
                            // confirm.
                            final String buyerPhoneShort = builder.getEditTextContent();
                            // This compares the input with the logged-in member's phone from
                            // Constant.member. This branch calls neither dismiss nor clear, so the
                            // typed number stays in place.
                            if (Constant.member.getMemberTelphone().equals(
                                    buyerPhoneShort)) {
                                ResultToast
                                        .show(mContext,
                                                getResources()
                                                        .getString(
                                                                R.string.sure_buyer_not_self_text),
                                                -1,
                                                0);
                            } else if (!"".equals(buyerPhoneShort)
                                    && buyerPhoneShort != null) {
                                // The loading overlay is hidden again in both the response
                                // callback and the error callback.
                                setLoading(R.drawable.normal_loading);
                                showBgView();
                                Map params = new HashMap();
                                params.put("mobile", buyerPhoneShort);
                                RequestHelper.get(
                                        mContext,
                                        "/member/checkMobile",
                                        params,
                                        new Response.Listener<JSONObject>() {
                                            @Override
                                            public void onResponse(
                                                    JSONObject response) {
                                                Log.d("TAG",
                                                        response.toString());
                                                hideBgView();
                                                try {
                                                    int status = response
                                                            .getInt("status");
                                                    // Status 0: the number belongs to no registered
                                                    // member. The input is cleared and a notice is
                                                    // shown, and dismissing that notice reopens the
                                                    // phone dialog.
                                                    if (status == 0) {
                                                        confirm.dismiss();
                                                        builder.clearEditTextContent();
                                                        DialogHelper.showDialog(
                                                                CardTransferActivity.this,
                                                                getResources()
                                                                        .getString(
                                                                                R.string.prompt),
                                                                getResources()
                                                                        .getString(
                                                                                R.string.sorrynoregister),
                                                                getResources()
                                                                        .getString(
                                                                                R.string.confirm),
                                                                null, null,
                                                                new DialogInterface.OnDismissListener() {
                                                                    @Override
                                                                    public void onDismiss(
                                                                            DialogInterface arg0) {
                                                                        checkBuyerPhone();
                                                                    }
                                                                });
                                                    } else if (status == 10) {
                                                        builder.clearEditTextContent();
                                                        buyerPhone = buyerPhoneShort;
                                                        buyerName = response
                                                                .getString("Name");
                                                        if (buyerName != null
                                                                && !""
                                                                .equals(buyerName)) {
                                                            tvsurebuyer
                                                                    .setText(buyerName);
                                                        } else {
                                                            tvsurebuyer
                                                                    .setText(buyerPhone);
                                                        }
                                                        // buyerPhoneShort was non-empty to reach this
                                                        // branch, so in practice the cancel icon becomes
                                                        // visible.
                                                        if (!""
                                                                .equals(buyerPhone)) {
                                                            cancelassignbuyer
                                                                    .setVisibility(View.VISIBLE);
                                                        } else {
                                                            cancelassignbuyer
                                                                    .setVisibility(View.GONE);
                                                        }
                                                        confirm.dismiss();
                                                    } else {
                                                        builder.clearEditTextContent();
                                                        confirm.dismiss();
                                                        DialogHelper.showDialog(
                                                                CardTransferActivity.this,
                                                                getResources()
                                                                        .getString(
                                                                                R.string.prompt),
                                                                response.getString("result"),
                                                                getResources()
                                                                        .getString(
                                                                                R.string.confirm),
                                                                null, null,
                                                                new DialogInterface.OnDismissListener() {
                                                                    @Override
                                                                    public void onDismiss(
                                                                            DialogInterface arg0) {
                                                                        checkBuyerPhone();
                                                                    }
                                                                });
                                                    }
                                                } catch (JSONException e) {
                                                    // If "status", "Name" or "result" is missing, the
                                                    // exception is only printed. The overlay is already
                                                    // hidden, and the phone dialog is left as it was.
                                                    e.printStackTrace();
                                                }
                                            }
                                        },
                                        new Response.ErrorListener() {
                                            @Override
                                            public void onErrorResponse(
                                                    VolleyError error) {
                                                // On a network or server error the overlay is hidden
                                                // and a toast is shown. The phone dialog is not
                                                // dismissed, so the user can retry.
                                                Log.e("TAG", error.getMessage(), error);
                                                hideBgView();
                                                ResultToast.show(mContext, getResources().getString(R.string.load_data_error_text), -1, 0);
                                            }
                                        }, "bindphone", true);
                            } else {
                                // This branch handles an empty input: the dialog closes and a
                                // prompt appears, and dismissing the prompt reopens the dialog.
                                builder.clearEditTextContent();
                                confirm.dismiss();
                                DialogHelper
                                        .showDialog(
                                                CardTransferActivity.this,
                                                getResources().getString(
                                                        R.string.prompt),
                                                getResources()
                                                        .getString(
                                                                R.string.sure_phone_input_null),
                                                getResources().getString(
                                                        R.string.confirm),
                                                null, null,
                                                new DialogInterface.OnDismissListener() {
                                                    @Override
                                                    public void onDismiss(
                                                            DialogInterface arg0) {
                                                        checkBuyerPhone();
                                                    }
                                                });
                            }
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel clears the input but keeps any buyer that was already
                            // assigned.
                            builder.clearEditTextContent();
                            dialog.dismiss();
                        }
                    }, null, null, true, false, 11);
            // These calls are made after showConfirmDialog returns the builder, so the input type
            // and the prefilled current buyerPhone apply to the dialog that is already shown.
            builder.setInputType();
            builder.setEditTextContent(buyerPhone);
        } catch (IllegalStateException e1) {
            // An IllegalStateException while building the dialog is logged, and no dialog is
            // shown.
            Log.e("BindPhoneEditFragment", "not attached to Activity");
        }
    }

    /**
     * Adds the money row only when totalMoney is above zero. It shows the card's total money
     * passed through RegValidatorUtils.subPointTwo, the remaining money and the k plus b money,
     * each followed by the money unit string. The row always uses the top-corner background
     * because it is the first row whenever it appears.
     */
    private void createMoneyLayout() {
        if (totalMoney > 0) {
            View remainingMoneyView = LayoutInflater.from(mContext).inflate(R.layout.remaining_money,
                    null);
            TextView remainmoneyview = (TextView) remainingMoneyView.findViewById(R.id.remainmoneyview);
            remainmoneyview.setText(RegValidatorUtils.subPointTwo(memberCard.getTotalMoney()) + mContext.getResources().getString(R.string.pay_by_money));
            TextView buymoneyview = (TextView) remainingMoneyView.findViewById(R.id.buymoneyview);
            buymoneyview.setText(cardMoney + mContext.getResources().getString(R.string.pay_by_money));
            TextView givemoneyview = (TextView) remainingMoneyView.findViewById(R.id.givemoneyview);
            givemoneyview.setText(cardGiveMoney + mContext.getResources().getString(R.string.pay_by_money));
            remaincount.addViewItem(new ViewItem(remainingMoneyView, "cardmoney", false,
                    R.drawable.background_view_container_corner_top_unclick_custom, getResources().getDimensionPixelSize(
                    R.dimen.uitable_second_card_top_height)));

        }

    }

    /**
     * Adds the times row only when totalTime is above zero. It uses the top-corner background when
     * it is the only row, which happens when totalMoney is zero or the type is not a
     * money-and-times type. Otherwise it uses the bottom-corner background under the money row.
     * For example, a money-and-times card with 30.0 money and 4 times gets a top money row and a
     * bottom times row.
     */
    private void createTimesLayout() {
        if (totalTime > 0) {
            View remainingTimesView = LayoutInflater.from(mContext).inflate(R.layout.remaining_times,
                    null);
            TextView remaintimesview = (TextView) remainingTimesView.findViewById(R.id.remaintimesview);
            remaintimesview.setText(memberCard.getTotalTimes() + getResources().getString(R.string.pay_by_times));
            TextView buytimesview = (TextView) remainingTimesView.findViewById(R.id.buytimesview);
            buytimesview.setText(cardTimes + getResources().getString(R.string.pay_by_times));
            TextView givetimesview = (TextView) remainingTimesView.findViewById(R.id.givetimesview);
            givetimesview.setText(cardGiveTimes + getResources().getString(R.string.pay_by_times));
            if (totalMoney == 0
                    || (cardType != CardType.CARD_TYPE_MONEY_AND_TIMES_B
                    && cardType != CardType.CARD_TYPE_MONEY_AND_TIMES_K
                    && cardType != CardType.CARD_TYPE_MONEY_AND_TIMES_K_B)) {
                remaincount.addViewItem(new ViewItem(remainingTimesView, "cardtimes", false,
                        R.drawable.background_view_container_corner_top_unclick_custom, getResources().getDimensionPixelSize(
                        R.dimen.uitable_second_card_top_height)));
            } else {
                remaincount.addViewItem(new ViewItem(remainingTimesView, "cardtimes", false,
                        R.drawable.background_view_container_corner_bottom_unclick, getResources().getDimensionPixelSize(
                        R.dimen.uitable_second_card_top_height)));
            }

        }
    }

}
