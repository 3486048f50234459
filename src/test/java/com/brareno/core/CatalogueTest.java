/*
 * Robolectric tests of PPCore's catalogue calls against the test platform server: quests,
 * per-member storage namespaces, notices and promotion banners, push device registration and the
 * marble game. They also check that these calls return false and send nothing when logged out.
 * Each test starts with TestSupport.init, usually followed by signUp, and blocks on Cb recorders;
 * the private save and read helpers wrap the storage calls.
 */
package com.brareno.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.brareno.TestSupport;
import com.brareno.TestSupport.Cb;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.DiceResult;
import com.brareno.core.internal.model.MarbleResult;
import com.brareno.core.model.AppBanner;
import com.brareno.core.model.Member;
import com.brareno.core.model.Notice;
import com.brareno.core.model.PagingList;
import com.brareno.core.model.PagingParam;
import com.brareno.core.model.Quest;
import com.brareno.core.model.QuestCompleteType;
import com.brareno.core.model.Storage;
import com.brareno.core.model.Storage.StorageType;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Quests, storage, notices and banners, push, the marble game. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {
	@Test
	public void completedQuestComesBackCompleted() {
		final PPCore core = TestSupport.init();
		TestSupport.signUp("qia");
		final Cb<Quest> done = new Cb<Quest>();
		// completeQuest returns true once the request starts; the callback then reports quest 1 as
		// completed, and getQuest reads the same state back.
		assertTrue(core.completeQuest(1, QuestCompleteType.COUNT, 1, null, done));
		assertTrue(done.ok().isCompleted());
		final Cb<Quest> get = new Cb<Quest>();
		core.getQuest(1, get);
		assertTrue(get.ok().isCompleted());
		final Cb<List<Quest>> list = new Cb<List<Quest>>();
		// Filtering by QuestCompleteType.SCORE yields only quest 2, so the list holds exactly one
		// entry.
		core.listQuests(1L, null, QuestCompleteType.SCORE, list);
		assertEquals(2, list.ok().get(0).getQuestId());
		assertEquals(1, list.value.size());
	}

	@Test
	public void completeQuestsJoinsIds() {
		final PPCore core = TestSupport.init();
		TestSupport.signUp("qib");
		final Cb<List<Quest>> cb = new Cb<List<Quest>>();
		// Results come back in the order of the ids passed, so index 1 is quest 3.
		core.completeQuests(new long[] {1, 3}, QuestCompleteType.COUNT, 10, null, cb);
		assertEquals(3, cb.ok().get(1).getQuestId());
		assertTrue(cb.value.get(0).isCompleted() && cb.value.get(1).isCompleted());
	}

	@Test
	public void storageKeepsValuesPerMemberAndNamespace() {
		final PPCore core = TestSupport.init();
		final Member ann = TestSupport.signUp("sto");
		// The same key "lvl" is saved into both PRIVATE and PUBLIC with different values, which
		// shows the two namespaces are kept apart.
		save(core, "lvl", "3", StorageType.PRIVATE);
		save(core, "lvl", "9", StorageType.PUBLIC);
		save(core, "hat", "red", StorageType.PUBLIC);
		// Member id 0 here reads the current member's own storage.
		assertEquals("3", read(core, StorageType.PRIVATE, 0, "lvl").ok().getData());
		assertEquals("9", read(core, StorageType.PUBLIC, 0, "lvl").ok().getData());
		final Cb<List<String>> keys = new Cb<List<String>>();
		core.listKeysFromStorage(StorageType.PUBLIC, keys);
		// Keys come back in the order they were saved, "lvl" before "hat".
		assertEquals(List.of("lvl", "hat"), keys.ok());

		// Signing up stb switches the session. Ann's PUBLIC value stays readable through her
		// member id, while stb has no PRIVATE "lvl" and gets API_ERR_NOT_FOUND.
		TestSupport.signUp("stb");
		assertEquals("9", read(core, StorageType.PUBLIC, ann.getMemberId(), "lvl").ok().getData());
		final Throwable t = read(core, StorageType.PRIVATE, 0, "lvl").fails();
		assertEquals(ErrorCode.API_ERR_NOT_FOUND, ((ApiFailException) t).resultCode);
	}

	@Test
	public void noticesAndPromotionBanners() {
		final PPCore core = TestSupport.init();
		final Cb<PagingList<Notice>> list = new Cb<PagingList<Notice>>();
		core.listNotices(list, new PagingParam(1, 1));
		// getTotal counts every notice, 2, independent of how many are on the requested page.
		assertEquals(2, list.ok().getTotal());
		final Cb<Notice> one = new Cb<Notice>();
		core.getNotice(one, list.value.getList().get(0).getNoticeId());
		assertEquals(list.value.getList().get(0).getTitle(), one.ok().getTitle());

		final Cb<List<AppBanner>> banners = new Cb<List<AppBanner>>();
		core.listPromotionBanners(banners);
		assertEquals(2, banners.ok().size());
		// getPromotionBannerList returns the very list the callback received, so the banners are
		// held on the core.
		assertSame(banners.value, core.getPromotionBannerList());
	}

	@Test
	public void registerThenUnregisterDevice() {
		final PPCore core = TestSupport.init();
		TestSupport.signUp("c2d");
		final Cb<Boolean> reg = new Cb<Boolean>();
		core.registerC2DM("dev-1", reg);
		assertTrue(reg.ok());
		final Cb<Boolean> unreg = new Cb<Boolean>();
		core.unRegisterC2DM(unreg);
		assertTrue(unreg.ok());
		final Cb<Boolean> again = new Cb<Boolean>();
		core.unRegisterC2DM(again);
		// A second unregister after a successful one reports false through onSuccess rather than
		// through onError.
		assertFalse(again.ok());
		final Cb<Boolean> device = new Cb<Boolean>();
		// unregisterDevice returns true when its request starts, and the callback then reports
		// true.
		assertTrue(core.unregisterDevice(device));
		assertTrue(device.ok());
	}

	@Test
	public void marblePlayAndPick() {
		final PPCore core = TestSupport.init();
		TestSupport.signUp("mar");
		final Cb<DiceResult> play = new Cb<DiceResult>();
		// Starting from "0", the position after one roll equals the dice value, which lies between
		// 1 and 6.
		core.marblePlay(play, "0", "t1");
		final int dice = play.ok().getDice();
		assertTrue(dice >= 1 && dice <= 6);
		assertEquals(dice, play.value.getPosition());
		final Cb<Boolean> pick = new Cb<Boolean>();
		core.pickMarbleItem(pick, "tap", true);
		assertTrue(pick.ok());
		final Cb<MarbleResult> items = new Cb<MarbleResult>();
		core.listMarbleItems(items);
		// The picked list holds exactly the item at index dice; for example, a roll of 4 picks
		// getItems().get(4).
		assertEquals(List.of(items.ok().getItems().get(dice)), items.value.getPicked());
	}

	@Test
	public void loggedOutCallsReturnFalseWithoutRequest() {
		final PPCore core = TestSupport.init();
		TestSupport.signUp("out");
		core.logout(new Cb<Boolean>());
		// Logout completes asynchronously, so the checks only start once isLoggedIn turns false.
		TestSupport.waitFor(() -> !core.isLoggedIn());
		final Cb<Object> cb = new Cb<Object>();
		// Raw casts let one Cb<Object> stand in for callbacks of different types; every call must
		// return false.
		assertFalse(core.getQuest(1, (Cb) cb));
		assertFalse(core.completeQuests(new long[] {1}, QuestCompleteType.COUNT, 1, null, (Cb) cb));
		assertFalse(core.saveValueToStorage("k", "v", StorageType.PRIVATE, (Cb) cb));
		assertFalse(core.listKeysFromStorage(StorageType.PUBLIC, (Cb) cb));
		assertFalse(core.marblePlay((Cb) cb, "0", "t"));
		// Pumping the main looper would deliver any posted callback, so done staying false shows
		// that none was sent.
		ShadowLooper.idleMainLooper();
		assertFalse(cb.done);
	}

	private static void save(final PPCore core, final String key, final String value, final StorageType ns) {
		final Cb<Boolean> cb = new Cb<Boolean>();
		core.saveValueToStorage(key, value, ns, cb);
		assertTrue(cb.ok());
	}

	/**
	 * Returns the Cb without waiting, so the caller can choose ok() or fails().
	 */
	private static Cb<Storage> read(final PPCore core, final StorageType ns, final long member, final String key) {
		final Cb<Storage> cb = new Cb<Storage>();
		core.getValueFromStorage(ns, member, key, cb);
		return cb;
	}
}
