/*
 * Exercises PPCore's social-network links, with the helper in signing a member in through
 * externLogin and handing back that member's id. Each test is a chain of core calls whose order
 * matters. The first makes a second Twitter member so recommendations have someone to find, links
 * Twitter with the token pair from getTwitterToken, then posts, invites, lists and unlinks. After
 * unlinking, posting is refused. The second signs in with Twitter, adds a Facebook token, reads
 * back both stored token pairs, then overwrites the Facebook one and marks it failed.
 */
package com.brareno.core;

import static com.brareno.core.model.SnsService.FB;
import static com.brareno.core.model.SnsService.TWT;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brareno.TestSupport;
import com.brareno.TestSupport.Cb;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.RegisterResult;
import com.brareno.core.internal.model.SnsRegInfo;
import com.brareno.core.internal.model.SnsServiceToken;
import com.brareno.core.model.BasicMember;
import com.brareno.core.model.PagingList;
import com.brareno.core.model.PagingParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** SNS links. */
@RunWith(RobolectricTestRunner.class)
public class SnsTest {
	/**
	 * Passes the network code, token and secret with false as the last flag, and returns the id of
	 * the member named in the register result.
	 */
	private static long in(final PPCore core, final String sns, final String token, final String secret) {
		final Cb<RegisterResult> cb = new Cb<RegisterResult>();
		core.externLogin(cb, sns, token, secret, false);
		return cb.ok().getMember().getMemberId();
	}

	@Test
	public void twitterLinkPublishUnlink() {
		final PPCore core = TestSupport.init();
		// The nanoTime suffix gives each run fresh network user names, so earlier runs' links
		// don't match.
		final String u = "u" + System.nanoTime();
		// This member, u plus "b", signs in first; the recommendation check near the end looks for
		// its id.
		final long other = in(core, "TWT", u + "b", "s");
		final Cb<SnsServiceToken> tw = new Cb<SnsServiceToken>();
		core.getTwitterToken(tw, u, "v");
		final SnsServiceToken t = tw.ok();
		in(core, "TWT", t.getAccessToken(), t.getAccessTokenSecret());
		assertTrue(core.isSnsConnected(TWT));
		final Cb<Boolean> post = new Cb<Boolean>();
		final Cb<Boolean> again = new Cb<Boolean>();
		// writeOnSns is expected to return true for the first post, while the same text sent again
		// is expected to end with false.
		assertTrue(core.writeOnSns(post, TWT, "hi"));
		assertTrue(post.ok());
		core.writeOnSns(again, TWT, "hi");
		assertFalse(again.ok());
		final Cb<Boolean> inv = new Cb<Boolean>();
		core.inviteSnsFriend(inv, TWT, u + "c", "join");
		assertTrue(inv.ok());
		final Cb<PagingList<SnsRegInfo>> non = new Cb<PagingList<SnsRegInfo>>();
		core.listExternNonPPMember(non, TWT, new PagingParam(1, 9));
		// The invited user, u plus "c", is expected first on the network's list of users who
		// aren't members.
		assertEquals(u + "c", non.ok().getList().get(0).getSnsUserSrl());
		final Cb<PagingList<BasicMember>> rec = new Cb<PagingList<BasicMember>>();
		core.getRecommFriendList(rec, "TWT", new PagingParam(1, 999));
		// A page size of 999 makes the list long enough that the earlier member is found wherever
		// it falls.
		assertTrue(rec.ok().getList().stream().anyMatch(m -> m.getMemberId() == other));
		final Cb<Boolean> off = new Cb<Boolean>();
		core.unregisterSnsToken(off, TWT);
		assertTrue(off.ok());
		assertFalse(core.isSnsConnected(TWT));
		// The unlink is expected to leave "sns:TWT=false" in TestSupport.events.
		assertTrue(TestSupport.events.contains("sns:TWT=false"));
		// Once unlinked, writeOnSns itself returns false.
		assertFalse(core.writeOnSns(new Cb<Boolean>(), TWT, "x"));
	}

	@Test
	public void connectionTokensAndLoginWithoutSnsInfos() {
		final PPCore core = TestSupport.init();
		final String u = "u" + System.nanoTime();
		in(core, "TWT", u, "s");
		final Cb<Boolean> reg = new Cb<Boolean>();
		// The Facebook token has a null secret, which getSnsConnectionToken later returns as a
		// null second element.
		core.registerSnsToken(reg, new SnsServiceToken(FB, "f" + u, null));
		assertTrue(reg.ok());
		assertTrue(TestSupport.events.contains("sns:FB=true"));
		in(core, "FB", "f" + u, null);
		// getSnsConnectionToken returns {token, secret}, one pair per network.
		assertArrayEquals(new String[] {"f" + u, null}, core.getSnsConnectionToken(FB));
		assertArrayEquals(new String[] {u, "s"}, core.getSnsConnectionToken(TWT));
		TestSupport.signUp("sns");
		assertTrue(core.isSnsConnected(FB));
		// setSnsConnectionInfo replaces the stored token, which is read back as element 0;
		// updateSnsStatusByError then marks the network as not connected.
		core.setSnsConnectionInfo(FB, "f2", null);
		assertEquals("f2", core.getSnsConnectionToken(FB)[0]);
		core.updateSnsStatusByError(FB);
		assertFalse(core.isSnsConnected(FB));
	}
}
