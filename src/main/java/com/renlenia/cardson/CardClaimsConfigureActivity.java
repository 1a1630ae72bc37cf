/*
 * Shows a confirmation screen for a member card compensation claim and submits it. onCreate reads
 * the card, the payout account and a "from" flag from the "bundle" extra, draws the card face over
 * a default picture, fills the balance text and shows either the bank or the Alipay section.
 * loadPic then swaps in a cached or downloaded picture, and setImageBitmap is the one place that
 * draws the card text onto whatever picture arrives. Tapping newbankbtn posts the account details
 * to "/bank/compensate"; on success a broadcast is sent and the screen is popped once the dialog
 * closes.
 */
package com.renlenia.cardson;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.renlenia.cardson.config.SystemConfig;
import com.renlenia.cardson.entity.BitmapMeasurement;
import com.renlenia.cardson.entity.CardType;
import com.renlenia.cardson.entity.MemberBank;
import com.renlenia.cardson.entity.MemberCard;
import com.renlenia.cardson.net.tool.VolleyTool;
import com.renlenia.cardson.receiver.TANetworkStateReceiver;
import com.renlenia.cardson.util.BitmapUtil;
import com.renlenia.cardson.util.DialogHelper;
import com.renlenia.cardson.util.RegValidatorUtils;
import com.renlenia.cardson.util.RequestHelper;
import com.renlenia.cardson.util.SoftSettingHelper;
import com.renlenia.cardson.util.TANetWorkUtil;
import com.renlenia.cardson.view.TitleView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * onClick is not defined here, so it is inherited from BaseActivity; taps on this screen's button
 * are handled in the overridden onClickEffective instead.
 */
public class CardClaimsConfigureActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Used as the log tag and as the request tag that compensate passes to RequestHelper.post and
     * onStop passes to RequestHelper.cancelRequest.
     */
    private final String TAG = "CardClaimsConfigureActivity";

    /**
     * onCreate sets exactly one of these two sections to VISIBLE and never hides either, so the
     * other keeps the visibility given by the layout.
     */
    private View banklayout;
    private View alipaylayout;

    private ImageView cardimage;
    private TextView cardremainmoneydetail;
    private TextView cardremainingtimesdetail;
    private TextView claimsinfomoneyview;
    private TextView claimsinfobankview;
    private TextView claimsinfobanknumview;
    private TextView claimsinfoownerview;

    private TextView alipayclaimsinfomoneyview;
    private TextView alipayclaimsinfobankview;
    private TextView alipayclaimsinfoownerview;

    private View cardremainlayout;

    /**
     * Read from the bundle in onCreate; setImageBitmap still checks it for null because it can run
     * from a network callback.
     */
    private MemberCard memberCard;

    private View newbankbtn;

    private TitleView title;

    private ImageView toothline;

    /**
     * Payout account. The bank section shows its bank name and card number; the Alipay section
     * shows its card number as the account.
     */
    private MemberBank memberBank;

    private String from; // 来源（"bank" 为银行卡理赔，否则为支付宝理赔）

    @Override
    public void onStop() {
        super.onStop();
        // Hands TAG to RequestHelper.cancelRequest, the same tag the compensate request carries,
        // so a pending submission is tied to the screen's visible lifetime.
        RequestHelper.cancelRequest(mContext, TAG);
    }

    /**
     * 内存释放
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the image views drops their references to the composed card bitmap and the
        // scaled tooth line built in onCreate.
        if (cardimage != null) {
            cardimage.destroyDrawingCache();
            cardimage.setImageBitmap(null);
        }
        if (toothline != null) {
            toothline.destroyDrawingCache();
            toothline.setImageBitmap(null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        baseSetContentView(R.layout.card_claims_confirm);

        baseSetTitleView(R.layout.title_normal);

        // getBundleExtra returns null when the extra is absent, and the next lines would then
        // throw, so callers must always send "bundle".
        Bundle bundle = getIntent().getBundleExtra("bundle");

        // Both card and memberbank are used without null checks below, so the caller must put both
        // keys in the bundle.
        memberCard = (MemberCard) bundle.getSerializable("card");
        memberBank = (MemberBank) bundle.getSerializable("memberbank");
        from = bundle.getString("from");

        banklayout = findViewById(R.id.banklayout);
        alipaylayout = findViewById(R.id.alipaylayout);
        cardimage = (ImageView) this.findViewById(R.id.cardimage);
        cardremainmoneydetail = (TextView) findViewById(R.id.cardremainmoneydetail);
        cardremainingtimesdetail = (TextView) findViewById(R.id.cardremainingtimesdetail);
        claimsinfomoneyview = (TextView) findViewById(R.id.claimsinfomoneyview);
        claimsinfobankview = (TextView) this
                .findViewById(R.id.claimsinfobankview);
        claimsinfobanknumview = (TextView) this
                .findViewById(R.id.claimsinfobanknumview);
        claimsinfoownerview = (TextView) this
                .findViewById(R.id.claimsinfoownerview);
        cardremainlayout = findViewById(R.id.cardremainlayout);

        alipayclaimsinfomoneyview = (TextView) findViewById(R.id.alipayclaimsinfomoneyview);
        alipayclaimsinfobankview = (TextView) this
                .findViewById(R.id.alipayclaimsinfobankview);
        alipayclaimsinfoownerview = (TextView) this
                .findViewById(R.id.alipayclaimsinfoownerview);

        // Cast to Button but kept as a plain View, which is all the click listener needs.
        newbankbtn = (Button) this.findViewById(R.id.newbankbtn);

        newbankbtn.setOnClickListener(this);

        title = (TitleView) findViewById(R.id.title);

        title.showBack();

        title.setTitle(getResources().getString(R.string.claims_confirm_title));

        // Back closes this screen through ScreenManager so its activity stack stays in step.
        title.setBackClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ScreenManager.getScreenManager().popActivity(
                        CardClaimsConfigureActivity.this);
            }
        });

        // Draws the card text over card_default right away so the card shows before loadPic has a
        // real picture; status and date text are passed empty.
        cardimage.setImageBitmap(BitmapUtil.getCardBitmap(
                this, null,
                BitmapFactory.decodeResource(getResources(),
                        R.drawable.card_default), null, null, "",
                memberCard.getCardName(),
                memberCard.getCardNumber(),
                memberCard.getShopName(),
                memberCard.getDiscount(),
                "",
                getResources().getDimensionPixelSize(
                        R.dimen.half_card_status_size),
                getResources().getDimensionPixelSize(R.dimen.title_text_size),
                getResources().getDimensionPixelSize(R.dimen.card_number_text_size),
                getResources().getDimensionPixelSize(R.dimen.shop_name_text_size),
                getResources().getDimensionPixelSize(
                        R.dimen.price_text_size),
                getResources().getDimensionPixelSize(
                        R.dimen.half_card_date_limit_size)));

        toothline = (ImageView) findViewById(R.id.toothline);

        // The tooth line is stretched to the screen width minus both margins while keeping its
        // aspect ratio.
        Drawable d = mContext.getResources().getDrawable(
                R.drawable.tooth_bottom_line);

        BitmapDrawable bd = (BitmapDrawable) d;
        // A mutable ARGB_4444 copy is scaled, so the resource's shared bitmap is never modified.
        Bitmap toothBitmap = bd.getBitmap()
                .copy(Bitmap.Config.ARGB_4444, true);
        int w = SystemConfig.getScreenWidth(mContext)
                - mContext.getResources().getDimensionPixelSize(
                        R.dimen.tooth_margin_left)
                - mContext.getResources().getDimensionPixelSize(
                        R.dimen.tooth_margin_right);
        // Multiplying before dividing keeps integer precision: a 100x10 source with w = 700 gives
        // h = 10 * 700 / 100 = 70.
        int h = toothBitmap.getHeight() * w / toothBitmap.getWidth();
        // Margins wider than the screen give w <= 0, and a very thin source can round h to 0; in
        // both cases the view keeps its layout image.
        if (w > 0 && h > 0) {
            Bitmap bitmap = BitmapUtil.zoomBitmap(toothBitmap, w, h, false);
            toothline.setImageBitmap(bitmap);
        }

        // loadPic may replace the card face drawn above within this same call when the picture is
        // already cached.
        loadPic();

        // Text reads as total money, then in brackets the open-card amount taken from
        // getCompensationMoney and the given amount; the yuan unit after the open-card amount is a
        // literal, not a resource.
        String moneyDetail = RegValidatorUtils.subZeroAndDot(memberCard
                        .getTotalMoney())
                + getResources().getString(R.string.pay_by_money)
                + "("
                + getResources().getString(R.string.open_card_money_text)
                + RegValidatorUtils.subZeroAndDot(memberCard
                        .getCompensationMoney()) + "元,"
                + getResources().getString(R.string.give_money_text)
                + RegValidatorUtils.subZeroAndDot(memberCard.getGiveMoney())
                + getResources().getString(R.string.pay_by_money) + ")";
        cardremainmoneydetail.setText(moneyDetail);

        // Given times is the sum of bTime and kTime, so bTime 2 and kTime 3 show as 5 next to the
        // open-card times.
        String timesDetail = memberCard.getTotalTimes()
                + getResources().getString(R.string.pay_by_times)
                + "("
                + getResources().getString(R.string.open_card_time_text)
                + memberCard.getCardTime()
                + ","
                + getResources().getString(R.string.give_times_text)
                + (memberCard.getbTime() + memberCard.getkTime())
                + getResources().getString(R.string.pay_by_times) + ")";
        cardremainingtimesdetail.setText(timesDetail);

        // Face-value cards hide the remaining money and times section entirely.
        if (CardType.CARD_TYPE_FACE == memberCard.getCardTypeID()) {
            cardremainlayout.setVisibility(View.GONE);
        } else {
            cardremainlayout.setVisibility(View.VISIBLE);
        }

        // Only the exact string "bank" selects the bank layout; null or any other value falls to
        // the Alipay layout, and calling equals on the literal keeps a null from throwing.
        if ("bank".equals(from)) {
            banklayout.setVisibility(View.VISIBLE);
            // Both branches show the same compensation amount, the one also shown as the open-card
            // money above.
            claimsinfomoneyview.setText(RegValidatorUtils
                    .subZeroAndDot(memberCard.getCompensationMoney())
                    + getResources().getString(R.string.pay_by_money));
            claimsinfobankview.setText(memberBank.getBankName());
            claimsinfobanknumview.setText(memberBank.getCardNo());
            claimsinfoownerview.setText(memberBank.getOwnerName());
        } else {
            alipaylayout.setVisibility(View.VISIBLE);
            alipayclaimsinfomoneyview.setText(RegValidatorUtils
                    .subZeroAndDot(memberCard.getCompensationMoney())
                    + getResources().getString(R.string.pay_by_money));
            // In the Alipay layout the account number sits in the view named for the bank, and no
            // bank name is shown.
            alipayclaimsinfobankview.setText(memberBank.getCardNo());
            alipayclaimsinfoownerview.setText(memberBank.getOwnerName());
        }

    }

    /**
     * Picks the card picture in order: no picture URL gives card_default; a cache hit under the
     * size-prefixed key is used directly; on a non-wifi network with the wifi image flag on,
     * card_default is used; otherwise a download starts.
     */
    private void loadPic() {
        if (memberCard.getPic() != null) {
            // The measured width and height serve both as the cache key prefix and as the download
            // size, so the key checked here matches the one onResponse stores.
            int[] measureSize = BitmapUtil.measureBitmap(
                    BitmapMeasurement.CARD_WIDTH,
                    BitmapMeasurement.CARD_HEIGHT);
            if (VolleyTool.getInstance(mContext)
                    .getBitmapCache()
                    .containsKey(
                            BitmapUtil.getMeasurePrifix(measureSize[0],
                                    measureSize[1]) + memberCard.getPic())) {
                Bitmap bitmap = VolleyTool
                        .getInstance(mContext)
                        .getBitmapCache()
                        .getBitmap(
                                BitmapUtil.getMeasurePrifix(measureSize[0],
                                        measureSize[1])
                                        + memberCard.getPic());
                setImageBitmap(bitmap);
            } else {
                // Only when the network type is not wifi and the setting flag is on is the
                // download skipped; wifi always downloads.
                if (!TANetWorkUtil.netType.wifi.equals(TANetworkStateReceiver
                        .getAPNType())
                        && SoftSettingHelper
                                .getWifiShowImageFlag(mContext)) {
                    setImageBitmap(BitmapFactory.decodeResource(
                            mContext.getResources(),
                            R.drawable.card_default));
                } else {
                    addImageRequest(memberCard.getPic(), measureSize[0],
                            measureSize[1]);
                }
            }
        } else {
            setImageBitmap(BitmapFactory.decodeResource(
                    mContext.getResources(),
                    R.drawable.card_default));
        }
    }

    /**
     * Single place where any picture becomes the card face: a null picture falls back to
     * card_default, then the card text is drawn on top with the same sizes onCreate uses.
     */
    private void setImageBitmap(Bitmap bitmap) {
        try {
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(
                        mContext.getResources(),
                        R.drawable.card_default);
            }
            // Guards callbacks that arrive after the card reference is gone; without a card
            // nothing is drawn and the old face stays.
            if (memberCard != null) {
                Bitmap bmp = BitmapUtil.getCardBitmap(
                        this,
                        null,
                        bitmap,
                        null,
                        null,
                        "",
                        memberCard.getCardName(),
                        memberCard.getCardNumber(),
                        memberCard.getShopName(),
                        memberCard.getDiscount(),
                        "",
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
                // cardimage can be null after destruction, so the composed bitmap is only set when
                // both exist.
                if (bmp != null && cardimage != null) {
                    cardimage.setImageBitmap(bmp);
                }
            }
        } catch (NullPointerException e) {
            // Both catch branches log the same message and leave the current image untouched, so a
            // failure while drawing never reaches the caller.
            Log.e(TAG, "memberCard is null,because activity has been destroyed");
        } catch (Exception e) {
            Log.e(TAG, "memberCard is null,because activity has been destroyed");
        }
    }

    /**
     * Downloads pic scaled to width by height and decoded as RGB_565.
     */
    private void addImageRequest(final String pic, int width, int height) {
        ImageRequest imageRequest = new ImageRequest(pic,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap bitmap) {
                        if (bitmap != null) {
                            // Stores under the same size prefix plus URL that loadPic looks up, so
                            // the next visit skips the download.
                            int[] measureSize = BitmapUtil.measureBitmap(
                                    BitmapMeasurement.CARD_WIDTH,
                                    BitmapMeasurement.CARD_HEIGHT);
                            VolleyTool
                                    .getInstance(mContext)
                                    .getBitmapCache()
                                    .putDiskBitmap(
                                            BitmapUtil.getMeasurePrifix(
                                                    measureSize[0],
                                                    measureSize[1]) + pic,
                                            bitmap);
                        }
                        // Called even for a null bitmap, which setImageBitmap turns into the
                        // default face.
                        setImageBitmap(bitmap);

                    }
                }, width, height, Bitmap.Config.RGB_565, new Response.ErrorListener() {

                    // Errors are ignored; the face drawn in onCreate stays.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        // Lets Volley's own response cache keep the image as well, separate from the bitmap cache
        // above.
        imageRequest.setShouldCache(true);
        // Tagged "cardimage" rather than TAG, so it is not the request that onStop names for
        // cancellation.
        imageRequest.setTag("cardimage");
        VolleyTool.getInstance(mContext).getmRequestQueue()
                .add(imageRequest);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onClickEffective(View v) {
        // Only newbankbtn is handled; any other id is ignored.
        switch (v.getId()) {
            case R.id.newbankbtn:
                compensate();
                break;
            default:
                break;
        }
    }

    /**
     * Shows a submitting overlay, builds the form fields from memberCard and memberBank, and posts
     * them; every path through the callbacks hides the overlay again.
     */
    private void compensate() {
        setBgText(getResources().getString(R.string.on_submit_text));
        showBgView();

        Map<String, String> map = new HashMap<String, String>();
        // Appending "" turns the numeric card id into the string the map needs.
        map.put("memberCardID", memberCard.getCardId() + "");
        // Text fields are URL-encoded as UTF-8; Java guarantees UTF-8 support, so the catch is not
        // expected to run.
        try {
            map.put("message", URLEncoder.encode("", "UTF-8"));
            map.put("bankName",
                    URLEncoder.encode(memberBank.getBankName(), "UTF-8"));
            map.put("bankCardOwnerName",
                    URLEncoder.encode(memberBank.getOwnerName(), "UTF-8"));
            map.put("branchBankName", URLEncoder.encode(
                            memberBank.getBranchBankName(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Card number, identity number and identity type are sent without encoding.
        map.put("BankCardNo", memberBank.getCardNo());
        map.put("identityNum", memberBank.getIdentityNum());
        map.put("identityID", memberBank.getIdTypeID());
        // TAG ties this request to the cancellation in onStop; the meaning of the trailing true
        // lives in RequestHelper.post.
        RequestHelper.post(this, "/bank/compensate", map,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The overlay is hidden first, so it goes away whatever the response
                        // contains.
                        hideBgView();
                        Log.d("TAG", "response -> " + response.toString());
                        try {
                            int status = response.getInt("status");
                            // Status 0 means success; any other status shows the server's "result"
                            // text and keeps the screen open so the user can submit again.
                            if (status == 0) {
                                DialogHelper.showDialog(
                                        CardClaimsConfigureActivity.this,
                                        getResources().getString(
                                                R.string.prompt),
                                        getResources().getString(
                                                R.string.submit_success),
                                        getResources().getString(
                                                R.string.confirm),
                                        null,
                                        null,
                                        new DialogInterface.OnDismissListener() {

                                            @Override
                                            public void onDismiss(
                                                    DialogInterface arg0) {
                                                // Tells listeners for this action which card was
                                                // claimed; 4 is the card status value this screen
                                                // reports after a successful claim.
                                                Intent intent = new Intent(
                                                        "com.renlenia.cardson.card.claims.success");
                                                Bundle bundle = new Bundle();
                                                bundle.putString(
                                                        "cardid",
                                                        memberCard.getCardId()
                                                                + "");
                                                bundle.putInt("cardstatus", 4);
                                                intent.putExtra("bundle", bundle);
                                                sendBroadcast(intent);
                                                // The screen is popped only after the success dialog
                                                // is dismissed, so the user sees the message first.
                                                ScreenManager
                                                        .getScreenManager()
                                                        .popActivity(
                                                                CardClaimsConfigureActivity.this);
                                            }
                                        });
                            } else {
                                DialogHelper.showDialog(
                                        CardClaimsConfigureActivity.this,
                                        getResources().getString(
                                                R.string.prompt),
                                        response.getString("result"),
                                        getResources().getString(
                                                R.string.confirm),
                                        null,
                                        null,
                                        new DialogInterface.OnDismissListener() {

                                            // Dismissing the failure dialog does nothing; the
                                            // screen stays as it was.
                                            @Override
                                            public void onDismiss(
                                                    DialogInterface arg0) {
                                            }
                                        });
                            }
                        } catch (JSONException e) {
                            // A response without "status", or a failure without "result", lands
                            // here: no dialog appears, though the overlay is already hidden.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or server errors only hide the overlay and log; the user gets no
                        // message.
                        Log.e("TAG", error.getMessage(), error);
                        hideBgView();
                    }
                }, TAG, true);
    }

    /**
     * Empty, so any result returned to this screen is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * A touch outside the input views hides the soft keyboard when a view has focus and returns
     * whether it was hidden; otherwise normal touch handling runs.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && getCurrentFocus() != null) {
            return imm.hideSoftInputFromWindow(getCurrentFocus()
                    .getWindowToken(), 0);
        }
        return super.onTouchEvent(event);
    }
}
