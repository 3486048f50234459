/*
 * Tests member profile changes, password change, profile image upload, friend requests, score
 * comparison and messages through PPCore. Members come from TestSupport.signUp. The helpers
 * friends and login sign in by email with the password "pw-" plus the nickname, and the password
 * test relies on that same rule. Each change is checked by reading it back through another core
 * call or through TestSupport.events.
 */
package com.brareno.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brareno.TestSupport;
import com.brareno.TestSupport.Cb;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.FriendCompare;
import com.brareno.core.internal.model.FriendRequest;
import com.brareno.core.internal.model.MemberAttirbuteDupCheckResult;
import com.brareno.core.internal.model.MemberAttribute;
import com.brareno.core.internal.model.MemberInfo;
import com.brareno.core.internal.model.Messages;
import com.brareno.core.internal.util.Cache;
import com.brareno.core.model.Friend;
import com.brareno.core.model.Member;
import com.brareno.core.model.PagingList;
import com.brareno.core.model.PagingParam;
import com.brareno.core.model.ScorePostParam;
import com.brareno.core.model.ScorePostResult;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Member profile, friends and messages. */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {
	/**
	 * Shared paging argument for every list call in these tests.
	 */
	private static final PagingParam PAGE = new PagingParam(1, 20);

	@Test
	public void profileNicknameDuplicatesAndSearch() {
		final PPCore core = TestSupport.init();
		// This member is only someone else to find by nickname and to clash with by email.
		final Member other = TestSupport.signUp("oth");
		final Member m = TestSupport.signUp("pro");
		final String nick = m.getNickname() + "-new";
		final Cb<Boolean> cb = new Cb<Boolean>();
		// The last argument is the old password, which only the password test supplies; a nickname
		// change passes null.
		assertTrue(core.updateMemberAttr(cb, MemberAttribute.NICKNAME, nick, null));
		assertTrue(cb.ok());
		assertTrue(TestSupport.events.contains("nickname:" + nick));
		assertEquals(nick, core.getLoginMember().getNickname());
		final Cb<MemberInfo> info = new Cb<MemberInfo>();
		// Member id 0 is expected to return the logged-in member, already carrying the new
		// nickname.
		core.getMember(info, 0);
		assertEquals(nick, info.ok().getNickname());

		final Cb<MemberAttirbuteDupCheckResult> taken = new Cb<MemberAttirbuteDupCheckResult>();
		core.checkDuplicate(taken, MemberAttribute.EMAIL, other.getEmail());
		assertTrue(taken.ok().isDuplicated());
		final Cb<MemberAttirbuteDupCheckResult> free = new Cb<MemberAttirbuteDupCheckResult>();
		// Prefixing "free-" makes an address no member has, so it must not be reported as
		// duplicated.
		core.checkDuplicate(free, MemberAttribute.EMAIL, "free-" + other.getEmail());
		assertFalse(free.ok().isDuplicated());

		final Cb<PagingList<MemberInfo>> found = new Cb<PagingList<MemberInfo>>();
		// An empty search term makes searchMembers return false; the same callback is then used
		// for a real search.
		assertFalse(core.searchMembers(found, "", "nickname", PAGE, 0, 1));
		assertTrue(core.searchMembers(found, other.getNickname(), "nickname", PAGE, 0, 1));
		assertEquals(other.getMemberId(), found.ok().getList().get(0).getMemberId());
	}

	@Test
	public void passwordChangeNeedsOldAndLogsInWithNew() {
		final PPCore core = TestSupport.init();
		final Member m = TestSupport.signUp("pwd");
		final Cb<Boolean> wrong = new Cb<Boolean>();
		// "bad" is not the old password, so the change must fail with API_ERR_WRONG_PASSWORD.
		core.updateMemberAttr(wrong, MemberAttribute.PASSWORD, "new-pw", "bad");
		assertEquals(ErrorCode.API_ERR_WRONG_PASSWORD, ((ApiFailException) wrong.fails()).resultCode);
		final Cb<Boolean> ok = new Cb<Boolean>();
		// The right old password is "pw-" plus the nickname, the rule login also uses.
		core.updateMemberAttr(ok, MemberAttribute.PASSWORD, "new-pw", "pw-" + m.getNickname());
		ok.ok();
		final Cb<Member> in = new Cb<Member>();
		// Logging in with the new password must reach the same member.
		core.login(in, m.getEmail(), "new-pw", false, "g");
		assertEquals(m.getMemberId(), in.ok().getMemberId());
	}

	@Test
	public void uploadedImageFileIsDeletedAfterSuccessAndFailure() throws Exception {
		final PPCore core = TestSupport.init();
		final Member m = TestSupport.signUp("img");
		// A three-byte file is uploaded; the same bytes must come back from the cache and from the
		// served URL.
		final File img = File.createTempFile("img", ".png");
		Files.write(img.toPath(), new byte[] {1, 2, 3});
		final Cb<Boolean> cb = new Cb<Boolean>();
		assertTrue(core.uploadProfileImage(cb, img.getPath()));
		assertTrue(cb.ok());
		// A successful upload is expected to delete the local file.
		assertFalse(img.exists());
		assertTrue(TestSupport.events.contains("image"));
		final Cb<MemberInfo> info = new Cb<MemberInfo>();
		core.getMember(info, 0);
		final String url = info.ok().getProfileImgUrl();
		assertEquals(m.getProfileImgUrl(), url);
		// Cache.file maps the image URL to its local copy, which must hold the uploaded bytes.
		assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(Cache.file(url).toPath()));
		try (InputStream served = new URL(url).openStream()) {
			assertArrayEquals(new byte[] {1, 2, 3}, served.readAllBytes());
		}

		// An empty file is expected to make the upload fail, yet it must be deleted all the same.
		final File empty = File.createTempFile("img", ".png");
		final Cb<Boolean> bad = new Cb<Boolean>();
		core.uploadProfileImage(bad, empty.getPath());
		bad.fails();
		assertFalse(empty.exists());
	}

	@Test
	public void acceptedRequestMakesFriendsDeniedDoesNot() {
		final PPCore core = TestSupport.init();
		// friends leaves a logged in, with b as a's only friend.
		final Member[] ab = friends();
		final Member a = ab[0];
		final Member b = ab[1];
		final Member c = TestSupport.signUp("cee");
		final Cb<Boolean> asked = new Cb<Boolean>();
		// The assertion below expects this request to come from c, the member signed up last.
		core.sendFriendRequest(asked, a.getMemberId());
		asked.ok();
		login(core, a);
		final Cb<PagingList<FriendRequest>> reqs = new Cb<PagingList<FriendRequest>>();
		core.getFrndReqList(reqs, PAGE);
		assertEquals(c.getMemberId(), reqs.ok().getList().get(0).getMemberId());
		final Cb<Boolean> deny = new Cb<Boolean>();
		// Denying c must leave a with b as the only friend, so the total stays 1.
		core.denyFriendRequest(deny, c.getMemberId());
		deny.ok();

		final Cb<PagingList<Friend>> mine = new Cb<PagingList<Friend>>();
		core.listFriends(mine, PAGE);
		assertEquals(1, mine.ok().getTotal());
		assertEquals(b.getMemberId(), mine.value.getList().get(0).getMemberId());

		login(core, b);
		final Cb<PagingList<Friend>> theirs = new Cb<PagingList<Friend>>();
		core.listFriends(theirs, PAGE);
		assertEquals(a.getMemberId(), theirs.ok().getList().get(0).getMemberId());
		final Cb<ScorePostResult> post = new Cb<ScorePostResult>();
		// b posts a score of 33, which a's comparison later reports as the friend's score; a
		// posted nothing, so its own score is 0.
		core.postScore(new ScorePostParam(5, 33), post);
		post.ok();

		login(core, a);
		final Cb<FriendCompare> cmp = new Cb<FriendCompare>();
		core.compareWithFriend(cmp, TestSupport.APP_ID, b.getMemberId());
		assertEquals(b.getMemberId(), cmp.ok().getFriendId());
		assertEquals(TestSupport.APP_ID, cmp.value.getAppId());
		assertEquals(33, cmp.value.getFriendScore());
		assertEquals(0, cmp.value.getMyScore());
	}

	@Test
	public void sentMessageComesBack() {
		final PPCore core = TestSupport.init();
		// friends leaves a logged in, so a is the sender.
		final Member b = friends()[1];
		final Cb<Boolean> sent = new Cb<Boolean>();
		core.sendMessage(sent, b.getMemberId(), "hello", TestSupport.APP_ID);
		sent.ok();
		final Cb<Messages> got = new Cb<Messages>();
		// The first message returned is expected to be the one just sent, with the logged-in
		// member as sender and the app it was sent from.
		core.getMessage(got, b.getMemberId(), null);
		final Messages.Message msg = got.ok().getMessages().get(0);
		assertEquals("hello", msg.getContent());
		assertEquals(core.getMemerId(), msg.getSenderId());
		assertEquals(TestSupport.APP_ID, msg.getSentAppId());
	}

	/** Two new friends a, b: b asked, a accepted; a is logged in. */
	private static Member[] friends() {
		// Uses PPCore.getInstance, so TestSupport.init must already have run; b's request is sent
		// while b is signed in after its own signUp.
		final PPCore core = PPCore.getInstance();
		final Member a = TestSupport.signUp("ann");
		final Member b = TestSupport.signUp("bob");
		final Cb<Boolean> sent = new Cb<Boolean>();
		core.sendFriendRequest(sent, a.getMemberId());
		sent.ok();
		login(core, a);
		final Cb<Boolean> ok = new Cb<Boolean>();
		core.acceptFriendRequest(ok, b.getMemberId());
		ok.ok();
		return new Member[] {a, b};
	}

	/**
	 * Signs in with the email and the password "pw-" plus nickname, passing false and "g" as the
	 * last two arguments.
	 */
	private static void login(final PPCore core, final Member m) {
		final Cb<Member> in = new Cb<Member>();
		core.login(in, m.getEmail(), "pw-" + m.getNickname(), false, "g");
		in.ok();
	}
}
