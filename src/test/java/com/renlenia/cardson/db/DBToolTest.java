/*
 * Exercises DBTool under Robolectric against the application context. The copy must come first,
 * since every later read and write goes to the copied file. The test then reads a guest member,
 * the top-level shop types and a data config row, changes that row and reads it back.
 */
package com.renlenia.cardson.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.renlenia.cardson.entity.DataConfig;
import com.renlenia.cardson.entity.Member;
import com.renlenia.cardson.entity.ShopType;
import com.renlenia.cardson.util.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DBToolTest {

	/** The bundled database lands where the database helper opens it, and its rows read back. */
	@Test
	public void copiesTheBundledDatabaseAndReadsItBack() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		DBTool db = DBTool.getInstance();
		// Robolectric gives each test fresh app storage, so no database file exists before the
		// copy.
		assertFalse(db.isDatabaseExist(ctx));
		db.copyDatabase(ctx);
		assertTrue(db.isDatabaseExist(ctx));

		Member guest = db.getGuestMember(ctx, Constant.GUEST_MOBILE);
		assertEquals(Constant.GUEST_MOBILE, guest.getMemberTelphone());
		// Parent id 0 selects the top level; the bundled data is expected to hold four rows there,
		// with "美食" first.
		List<ShopType> top = db.getShopTypeListByParentId(ctx, 0);
		assertEquals(4, top.size());
		assertEquals("美食", top.get(0).getShopTypeName());

		DataConfig area = db.getDataConfigByDataType(ctx, "area");
		area.setVersionLasted("2.0");
		db.createOrUpdateDataConfig(ctx, area);
		assertEquals("2.0", db.getDataConfigByDataType(ctx, "area").getVersionLasted());
		// The row saved above already had type "area", so createOrUpdateDataConfig replaced it
		// rather than adding one, and the count stays at the two bundled rows.
		assertEquals(2, db.getDataConfigCount(ctx));
	}
}
