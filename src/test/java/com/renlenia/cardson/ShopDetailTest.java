/*
 * Robolectric tests that walk from the main screen's shop tab into a card's detail and then its
 * shop's detail, and from there into the shop brief, actions, favourites, comments, comment
 * publishing and sharing. openShop chains openCard, cardAt, row and loaded, so most tests start on
 * the shop detail of shop 1, reached through card 101. Expected texts and counts are read from the
 * stub server's store through comments(), favourites() and direct store queries, so the assertions
 * follow the seed data. Publishing tests first insert an uncommented payment with payRecord(),
 * then build CommentPublishActivity directly with openPublish, bypassing the payment screens.
 */
package com.renlenia.cardson;

import static com.renlenia.cardson.TestSupport.click;
import static com.renlenia.cardson.TestSupport.lastToast;
import static com.renlenia.cardson.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TabWidget;
import android.widget.TextView;
import android.webkit.WebView;

import com.renlenia.cardson.entity.PayRecord;
import com.renlenia.cardson.entity.ShareEntity;
import com.renlenia.cardson.gallery.PicBrowerActivity;
import com.renlenia.cardson.util.FileUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** Shop and card detail, favourites, comments and their photos, sharing. */
@RunWith(RobolectricTestRunner.class)
public class ShopDetailTest {

	/**
	 * The card's first comment and the shop's comment total come from comments(), so they follow
	 * the store rather than fixed strings. The shop detail must also list exactly two nearby
	 * shops.
	 */
	@Test
	public void openShopFromShopTabShowsItsCardsAndComments() {
		MainActivity main = TestSupport.startAsGuest();
		ShopCardDetailActivity card = openCard(main, 101);
		String shown = texts(card.getWindow().getDecorView());
		// texts joins the texts of a view tree with "|", as the later assertions that strip or
		// match "|" show, so contains checks any visible text on the screen.
		assertTrue(shown, shown.contains("充500享600元消费") && shown.contains(comments("ShopCardID", 101).get(0)));
		// The card detail's shop table has a row reading 商户信息; row finds it among the table's
		// direct children, and clicking it starts ShopDetailActivity.
		click(row(card.findViewById(R.id.shopinfouilayout), "商户信息"));
		ShopDetailActivity shop = TestSupport.awaitStarted(ShopDetailActivity.class);
		loaded(shop, R.id.shopinfolayout);
		shown = texts(shop.getWindow().getDecorView());
		java.util.List<String> comments = comments("ShopID", 1);
		// The header must read 共n条评价, where n is the number of top-level comments the store holds
		// for shop 1.
		assertTrue(shown, shown.contains("西湖小厨储值卡") && shown.contains("共" + comments.size() + "条评价"));
		assertTrue(shown, shown.contains(comments.get(0)));
		assertEquals(2, ((ViewGroup) shop.findViewById(R.id.nearshopslayout)).getChildCount());
	}

	@Test
	public void shopBriefAndActions() throws Exception {
		ShopDetailActivity shop = openShop(TestSupport.startAsGuest());
		click(row(shop.findViewById(R.id.shopinfolayout), "商户简介"));
		ShopDescActivity desc = TestSupport.awaitStarted(ShopDescActivity.class);
		String url = shadowOf((WebView) desc.findViewById(R.id.webview)).getLastLoadedUrl();
		assertTrue(url, url.endsWith("shop_introduct.html"));
		// The WebView shadow only records the loaded URL, so the page content is checked by
		// reading shop_introduct.html from the app's HTML directory in UTF-8.
		String page = new String(Files.readAllBytes(new File(FileUtil.getHTMLDirPath(desc), "shop_introduct.html").toPath()), "UTF-8");
		assertTrue(page, page.contains("西湖小厨，主营杭帮菜"));

		click(row(shop.findViewById(R.id.shopinfolayout), "商户活动"));
		final ShopActionActivity actions = TestSupport.awaitStarted(ShopActionActivity.class);
		// The actions arrive asynchronously, so the test idles until one action title shows before
		// checking another action's text.
		TestSupport.idleUntil("actions", () -> texts(actions.getWindow().getDecorView()).contains("周末八折"));
		assertTrue(texts(actions.getWindow().getDecorView()).contains("会员生日当天到店赠送长寿面一碗。"));
	}

	@Test
	public void shopPictureTappedEarlyAndALeaveWhileLoadingStillShowTheShop() {
		TestSupport.startAsGuest();
		Bundle bundle = new Bundle();
		bundle.putString("shopid", "1");
		// The shop detail is built directly from an intent whose "bundle" extra holds shopid "1",
		// the same form ShopHomeTest expects the app itself to send.
		ActivityController<ShopDetailActivity> controller = Robolectric.buildActivity(ShopDetailActivity.class,
				new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ShopDetailActivity.class)
						.putExtra("bundle", bundle)).setup();
		// before the detail has come, the picture does nothing
		click(controller.get().findViewById(R.id.shopimage));
		// the detail request goes out after 800 ms; the user leaves before it answers and comes back
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		// Pausing and stopping, then starting and resuming, is the leave-and-return; the test then
		// expects the info table to fill anyway.
		controller.pause().stop();
		controller.start().resume();
		loaded(controller.get(), R.id.shopinfolayout);
		assertTrue(texts(controller.get().findViewById(R.id.shopinfolayout)).contains("商户简介"));
	}

	@Test
	public void favouriteShopFindItOnFavouritesAndDeleteIt() {
		// A logged-in member is needed, since a guest who taps favourite is sent to login instead.
		MainActivity main = TestSupport.startAsMember(TestSupport.MEMBER_MOBILE);
		ShopDetailActivity shop = openShop(main);
		click(shop.findViewById(R.id.favouriteview));
		TestSupport.idleUntil("favourite saved", () -> "收藏成功".equals(lastToast()));
		// favourites() counts member 2's favourites of shop 1, so exactly one record means the tap
		// saved once and no duplicate was added.
		assertEquals(1, favourites().size());

		// Tab 3 of the main screen holds the minefavouritelayout entry that opens the favourites
		// list.
		TestSupport.clickTab(main, 3);
		click(main.findViewById(R.id.minefavouritelayout));
		final FavouriteListActivity list = TestSupport.awaitStarted(FavouriteListActivity.class);
		TestSupport.idleUntil("favourite shown", () -> texts(list.getWindow().getDecorView()).contains("西湖小厨"));
		ListView shops = (ListView) list.findViewById(R.id.slidlistview);
		// Clicking the first row's holder view deletes the favourite; the test waits for the store
		// record to go before checking the list no longer shows the shop.
		click(shops.getChildAt(0).findViewById(R.id.holder));
		TestSupport.idleUntil("favourite gone from the server", () -> favourites().isEmpty());
		assertFalse(texts(shops).contains("西湖小厨"));
	}

	@Test
	public void guestWhoTapsFavouriteIsSentToLogIn() {
		ShopDetailActivity shop = openShop(TestSupport.startAsGuest());
		click(shop.findViewById(R.id.favouriteview));
		TestSupport.awaitStarted(LoginActivity.class);
		// The redirect alone is not enough: the store must also hold no favourite under MemberID
		// 1.
		assertTrue(TestSupport.server().store.where("favourites", "MemberID", 1).isEmpty());
	}

	@Test
	public void commentTabsAndPhotoViewer() throws Exception {
		CommentListActivity comments = openComments(openShop(TestSupport.startAsGuest()));
		TabWidget tabs = (TabWidget) comments.findViewById(R.id.tabwidget);
		// Counts shop 1's comments whose Pics string starts as a JSON array of objects; a comment
		// with empty Pics adds 0.
		int withPhotos = 0;
		for (JSONObject k : TestSupport.server().store.where("comments", "ShopID", 1)) {
			withPhotos += k.optString("Pics").startsWith("[{") ? 1 : 0;
		}
		// The tab labels read like 全部(n) and 有图(m) joined with "|"; removing the bars lets
		// startsWith and endsWith check the first and last tab's counts against the store.
		String counts = texts(tabs).replace("|", "");
		assertTrue(counts, counts.startsWith("全部(" + comments("ShopID", 1).size() + ")")
				&& counts.endsWith("有图(" + withPhotos + ")"));
		String all = texts(comments.findViewById(R.id.commenttotalview));
		assertTrue(all, all.contains("菜品很地道，服务也很好，下次还来。|西湖小厨储值卡|商户回复：|2026-01-11 09:00:00|感谢您的支持，欢迎再次光临！"));
		// Child 4 of the tab widget is clicked as the photo tab; the test then expects a photo
		// comment to show and a comment without photos to be absent.
		click(tabs.getChildAt(4));
		final View pics = comments.findViewById(R.id.commentpicview);
		TestSupport.idleUntil("comment with a photo", () -> texts(pics).contains("味道不错，就是周末人有点多。"));
		assertFalse(texts(pics).contains("菜品很地道"));

		View seeded = row(list(pics), "味道不错，就是周末人有点多。");
		// The first image cell of the seeded comment opens PicShowActivity, whose picList must
		// hold just that comment's one picture.
		click(((ViewGroup) seeded.findViewById(R.id.imagelayout)).getChildAt(0));
		PicShowActivity photo = TestSupport.awaitStarted(PicShowActivity.class);
		assertEquals(1, photo.picList.size());
		assertTrue(photo.picList.get(0).endsWith("/img/comment3.jpg"));
	}

	@Test
	public void publishCommentWithTwoPhotos() throws Exception {
		MainActivity main = TestSupport.startAsMember(TestSupport.MEMBER_MOBILE);
		// The wait on IsComment below reads the JSONObject insert returned, so it relies on the
		// store updating that same object when the comment is published.
		JSONObject record = payRecord();
		ActivityController<CommentPublishActivity> controller = openPublish(record);
		CommentPublishActivity publish = controller.get();
		((RatingBar) publish.findViewById(R.id.ratingbar)).setRating(4);
		((EditText) publish.findViewById(R.id.commentcontent)).setText("环境安静，茶点精致，服务也很周到。");
		// Each takePhoto call goes through the add cell, the action sheet's camera entry and a
		// returned JPEG, so two calls leave two pictures in the grid.
		takePhoto(controller);
		takePhoto(controller);
		// The publish button becoming clickable and picture item 1 reaching status 2 is what this
		// test takes as both uploads being done.
		TestSupport.idleUntil("photos uploaded", () -> publish.findViewById(R.id.publishbtnlayout).isClickable()
				&& com.renlenia.cardson.gallery.PicBimp.picItemList.get(1).status == 2);
		GridView grid = (GridView) publish.findViewById(R.id.noscrollgridview);
		// Clicking grid cell 1 opens the picture browser on the second picture, which shows as
		// 2/2.
		grid.performItemClick(grid.getChildAt(1), 1, 0);
		assertTrue(texts(TestSupport.awaitStarted(PicBrowerActivity.class).getWindow().getDecorView()).contains("2/2"));
		click(publish.findViewById(R.id.publishbtnlayout));
		TestSupport.idleUntil("comment on the server", () -> record.optInt("IsComment") == 1);
		// The comment is found by the payment's order id, the payOrderID field insert filled in.
		JSONObject comment = TestSupport.server().store.find("comments", "PayOrderID", record.get("payOrderID"));
		assertEquals("环境安静，茶点精致，服务也很周到。", comment.getString("Content"));
		assertEquals(4, comment.getInt("Level"));
		assertEquals(2, new JSONArray(comment.getString("Pics")).length());

		// The same main screen is used again, so the new comment must show in the shop's list and,
		// since it has two photos, on the photo tab with two image cells.
		CommentListActivity comments = openComments(openShop(main));
		assertTrue(texts(comments.getWindow().getDecorView()).contains("环境安静，茶点精致，服务也很周到。"));
		click(((TabWidget) comments.findViewById(R.id.tabwidget)).getChildAt(4));
		final View pics = comments.findViewById(R.id.commentpicview);
		TestSupport.idleUntil("the comment on the photo tab", () -> texts(pics).contains("环境安静，茶点精致，服务也很周到。"));
		View mine = row(list(pics), "环境安静，茶点精致，服务也很周到。");
		assertEquals(2, ((ViewGroup) mine.findViewById(R.id.imagelayout)).getChildCount());
	}

	@Test
	public void emptyCommentShowsTheMessage() throws Exception {
		TestSupport.startAsMember(TestSupport.MEMBER_MOBILE);
		JSONObject record = payRecord();
		CommentPublishActivity publish = openPublish(record).get();
		((RatingBar) publish.findViewById(R.id.ratingbar)).setRating(5);
		click(publish.findViewById(R.id.publishbtnlayout));
		assertEquals("评价内容不能少于10个字", lastToast());
		// settle runs pending work so that a request sent in spite of the toast would have reached
		// the store before the null check.
		TestSupport.settle();
		assertNull(TestSupport.server().store.find("comments", "PayOrderID", record.get("payOrderID")));
	}

	@Test
	public void shareShop() {
		ShopDetailActivity shop = openShop(TestSupport.startAsGuest());
		click(shop.findViewById(R.id.shareview));
		click(popupView(R.id.shareweixinlayout));
		assertEquals("分享成功", lastToast());
		// The shared text must be the platform WEIXIN, the shop name and a URL ending in
		// /share/shop/1.
		assertTrue(lastShared(), lastShared().matches("WEIXIN 西湖小厨 http\\S*/share/shop/1"));
	}

	/**
	 * The last entry of the share controller's list is the latest share; with nothing shared the
	 * get throws IndexOutOfBoundsException.
	 */
	static String lastShared() {
		return ShareEntity.mController.shared.get(ShareEntity.mController.shared.size() - 1);
	}

	/** From the shop tab: a card it offers, that card's detail, and its shop's row there. */
	static ShopDetailActivity openShop(MainActivity main) {
		// Card 101 is the seed card whose shop is shop 1, so every test using openShop lands on
		// the same shop.
		ShopCardDetailActivity card = openCard(main, 101);
		click(row(card.findViewById(R.id.shopinfouilayout), "商户信息"));
		ShopDetailActivity shop = TestSupport.awaitStarted(ShopDetailActivity.class);
		loaded(shop, R.id.shopinfolayout);
		return shop;
	}

	static ShopCardDetailActivity openCard(MainActivity main, final int shopCardId) {
		final ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) main
				.findViewById(R.id.pullrefreshshopview)).getRefreshableView();
		// performItemClick passes a null view, so the app's item listener must work from the
		// position alone.
		list.performItemClick(null, cardAt(list, shopCardId), 0);
		ShopCardDetailActivity card = TestSupport.awaitStarted(ShopCardDetailActivity.class);
		loaded(card, R.id.shopinfouilayout);
		return card;
	}

	/** Waits for the shop card in the shop tab's list and returns its position there. */
	static int cardAt(final ListView list, final int shopCardId) {
		// A one-element array lets the lambda write the position; it stays -1 until a MaybeLike
		// item with that card id appears.
		final int[] at = {-1};
		TestSupport.idleUntil("card " + shopCardId + " on the shop tab", () -> {
			// The adapter is checked for null on each pass, because the list may have no adapter
			// before the shop tab loads; the wait then simply repeats.
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				Object item = list.getAdapter().getItem(i);
				if (item instanceof com.renlenia.cardson.entity.MaybeLike
						&& ((com.renlenia.cardson.entity.MaybeLike) item).getShopCardId() == shopCardId) {
					// The loop does not break, so if the card appears twice the last position
					// wins.
					at[0] = i;
				}
			}
			return at[0] >= 0;
		});
		return at[0];
	}

	/** The shop's comment header opens the comment list, which loads its first tab. */
	static CommentListActivity openComments(ShopDetailActivity shop) {
		// The header row is matched by the part 条评价, since its full text carries the count.
		click(row(shop.findViewById(R.id.shopallcardscommentlayout), "条评价"));
		final CommentListActivity comments = TestSupport.awaitStarted(CommentListActivity.class);
		// The wait ends once the tab widget shows a "(", which appears only when the tab counts
		// have arrived.
		TestSupport.idleUntil("comments", () -> texts(comments.findViewById(R.id.tabwidget)).contains("("));
		return comments;
	}

	/** The detail screens ask the server 800 ms after they open; waits until the table shows more than its title. */
	static void loaded(final Activity a, final int table) {
		// Advancing the main looper by one second passes the 800 ms delay; the table then counts
		// as loaded once it has more than its single title child.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		TestSupport.idleUntil(a.getClass().getSimpleName() + " loaded",
				() -> ((ViewGroup) a.findViewById(table)).getChildCount() > 1);
	}

	/** The row of a table that shows the text. */
	static View row(View table, String text) {
		// Only direct children are searched and the first one whose texts contain the text is
		// returned, so a shorter text can match an earlier row.
		ViewGroup g = (ViewGroup) table;
		for (int i = 0; i < g.getChildCount(); i++) {
			if (texts(g.getChildAt(i)).contains(text)) {
				return g.getChildAt(i);
			}
		}
		// The error lists the whole table's texts so a failing run shows what rows were there.
		throw new AssertionError("no row " + text + " in " + texts(table));
	}

	/** The list of a comment tab. */
	static ListView list(View tab) {
		return ((com.handmark.pulltorefresh.library.PullToRefreshListView) tab.findViewById(R.id.pullrefreshview))
				.getRefreshableView();
	}

	/** The comments (not replies) the server holds on a shop (ShopID) or card (ShopCardID), newest first. */
	static java.util.List<String> comments(String key, int id) {
		// The key is CreateTime followed by ID, sorted as strings in reverse, so newest comes
		// first and two comments at the same time stay distinct. With equal times and IDs 3 and 12
		// the keys end in "3" and "12", and "3" sorts ahead because strings compare character by
		// character.
		java.util.TreeMap<String, String> byTime = new java.util.TreeMap<String, String>(java.util.Collections.reverseOrder());
		for (JSONObject k : TestSupport.server().store.where("comments", key, id)) {
			// Only comments with ParentID 0 are kept; a missing ParentID also reads as 0 through
			// optInt.
			if (k.optInt("ParentID") == 0) {
				byTime.put(k.optString("CreateTime") + k.optInt("ID"), k.optString("Content"));
			}
		}
		return new java.util.ArrayList<String>(byTime.values());
	}

	/** The seed member's favourites of the seed shop 1. */
	static java.util.List<JSONObject> favourites() {
		java.util.List<JSONObject> out = new java.util.ArrayList<JSONObject>();
		// Member 2 is the seed member; ObjectID is compared as a string, so a numeric ObjectID 1
		// still matches through optString.
		for (JSONObject f : TestSupport.server().store.where("favourites", "MemberID", 2)) {
			if (f.optInt("FavoviteType") == 1 && "1".equals(f.optString("ObjectID"))) {
				out.add(f);
			}
		}
		return out;
	}

	/** A payment of the seed member at the seed shop, not yet commented, as paying at the shop leaves it. */
	static JSONObject payRecord() throws Exception {
		// Status 2 and IsComment 0 make the record a completed payment that still awaits its
		// comment.
		JSONObject r = new JSONObject().put("MemberCardID", "9001").put("MemberID", 2).put("ShopID", 1)
				.put("ShopCardID", 101).put("CardName", "西湖小厨储值卡").put("CreateTime", "2026-02-01 12:00:00")
				.put("Status", 2).put("Money", 20).put("IsComment", 0);
		// insert stores the record in payRecords under the key name payOrderID, which openPublish
		// and the comment lookup then read back.
		return TestSupport.server().store.insert("payRecords", "payOrderID", r);
	}

	/** The publish screen as the payment's detail opens it. */
	static ActivityController<CommentPublishActivity> openPublish(JSONObject record) throws Exception {
		// The PayRecord copies the inserted record's order id, card name and time; shop 1, card
		// 101 and the 20 paid are fixed to match payRecord.
		PayRecord p = new PayRecord();
		p.setOrderId(record.getLong("payOrderID"));
		p.setShopId(1);
		p.setShopCardID(101);
		p.setCardName(record.getString("CardName"));
		p.setPayMoney(20);
		p.setCreateTime(record.getString("CreateTime"));
		Bundle bundle = new Bundle();
		bundle.putSerializable("payrecord", p);
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), CommentPublishActivity.class);
		intent.putExtra("bundle", bundle);
		return Robolectric.buildActivity(CommentPublishActivity.class, intent).setup();
	}

	/** The add cell, the camera in the action sheet, and the camera's photo handed back. */
	static void takePhoto(ActivityController<CommentPublishActivity> controller) throws Exception {
		CommentPublishActivity publish = controller.get();
		// External storage is marked mounted before the camera is chosen; the camera intent's
		// EXTRA_OUTPUT is then read as a file path.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		GridView grid = (GridView) publish.findViewById(R.id.noscrollgridview);
		// The add cell is the grid's last item, so its position is the adapter count minus one;
		// with one photo taken it is position 1.
		int add = grid.getAdapter().getCount() - 1;
		grid.performItemClick(grid.getChildAt(add), add, 0);
		TestSupport.settle();
		// The action sheet's camera entry is found by tag 0 and its text checked to be 拍照 before
		// it is clicked.
		View camera = publish.getWindow().getDecorView().findViewWithTag(0);
		assertEquals("拍照", ((TextView) camera).getText().toString());
		click(camera);
		// The camera intent is taken from the for-result queue, and the plain started queue is
		// drained once too, so later awaitStarted calls do not pick up the camera intent.
		Intent shot = shadowOf(publish).getNextStartedActivityForResult().intent;
		shadowOf(publish).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
		// A 40 by 30 RGB JPEG is written at the path the app asked the camera to fill, creating
		// its folder first.
		File photo = new File(((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		photo.getParentFile().mkdirs();
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB);
		javax.imageio.ImageIO.write(img, "jpg", photo);
		// The screen is stopped before the result is delivered and then restarted, the order a
		// real camera app in front would produce.
		controller.pause().stop();
		shadowOf(publish).receiveResult(shot, Activity.RESULT_OK, null);
		controller.restart().start().resume();
		TestSupport.settle();
	}

	static View popupView(int id) {
		// The latest popup window the application shadow recorded is the share sheet that the
		// share click opened.
		android.widget.PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return popup.getContentView().findViewById(id);
	}
}
