/*
 * Robolectric tests of the purchase APIs against the test server's billing: game-currency
 * accounts, charging and buying, server-side payment checks, ID payments with a PIN, and store
 * purchase registration. A payment counts only after TestSupport.server.billing.markPaid marks its
 * transaction or order id, so tests mark ids before or between calls to show exactly when a grant
 * happens. Failures are checked through the ApiFailException resultCode.
 */
package com.brareno.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.brareno.TestSupport;
import com.brareno.TestSupport.Cb;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.PaymentRequestInfo;
import com.brareno.core.model.Member;
import com.brareno.core.model.Payment;
import com.brareno.core.model.purchase.AppProduct;
import com.brareno.core.model.purchase.GoogleIAPRequest;
import com.brareno.core.model.purchase.GoogleIAPResult;
import com.brareno.core.model.purchase.ProductBase;
import com.brareno.core.model.purchase.ProductLifeType;
import com.brareno.core.model.purchase.PurchaseResultLog;
import com.brareno.core.model.purchase.VaAccount;
import com.brareno.core.model.purchase.VaProduct;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Game currency and products, payments, store purchases. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {
	@Test
	public void buyWithGameCurrency() {
		final PPCore core = TestSupport.init();
		TestSupport.signUp("gold");
		final Cb<List<VaAccount>> reg = new Cb<>();
		// registerVaAccount returns true once its request starts; the first account in the list
		// supplies the id used for charging and buying.
		assertTrue(core.registerVaAccount(reg));
		final long account = reg.ok().get(0).getAccountId();
		final Cb<VaAccount> charge = new Cb<>();
		// The arguments 200, 0, 0 charge cash only, so the returned balance is 200.
		core.rewardCharge(account, 200, 0, 0, "quest", charge);
		assertEquals(200, charge.ok().getCash());
		final Cb<List<VaProduct>> items = new Cb<>();
		core.listGameCurrencyProductsByCategory("item", items);
		final VaProduct elixir = items.ok().get(0);
		final Cb<VaProduct> buy = new Cb<>();
		core.purchaseGameCurrencyProduct(buy, elixir.getProductId(), null, 0);
		assertEquals(elixir.getName(), buy.ok().getName());
		final Cb<Map<String, List<PurchaseResultLog>>> inv = new Cb<>();
		core.listInventoryItems(inv);
		// The inventory groups items by life-type name, and the elixir lands under "CONSUMABLE".
		assertEquals(elixir.getProductId(), inv.ok().get("CONSUMABLE").get(0).getProductId());
		final Cb<List<VaAccount>> after = new Cb<>();
		core.listAccounts(after);
		// Cash drops by exactly the price; for example, a price of 50 leaves 150.
		assertEquals(200 - elixir.getPrice(), after.ok().get(0).getCash());

		// Product 11 costs more than what is left.
		final Cb<PurchaseResultLog> tooDear = new Cb<>();
		core.purchaseProductsSingleId(account, 11, null, "g", tooDear);
		assertEquals(ErrorCode.API_ERR_NOT_ENOUGH_BALANCE, ((ApiFailException) tooDear.fails()).resultCode);
		final Cb<List<PurchaseResultLog>> twice = new Cb<>();
		// The overload with the extra argument 2 for product 21 is refused with
		// API_ERR_ALREADY_DONE.
		core.purchaseProductsSingleId(account, 21, 2, null, "g", twice);
		assertEquals(ErrorCode.API_ERR_ALREADY_DONE, ((ApiFailException) twice.fails()).resultCode);
	}

	@Test
	public void checkFirstPaymentGivesPayInfoAppAndProduct() {
		final PPCore core = TestSupport.init();
		final Member m = TestSupport.signUp("first");
		final Member before = core.getLoginMember();
		final Cb<PaymentRequestInfo> cb = new Cb<>();
		// The call returns true once started; the info combines pay type, currency, the app name
		// and product 11, named Sword.
		assertTrue(core.checkFirstPayment(cb, 11, true));
		final PaymentRequestInfo info = cb.ok();
		assertEquals("CARD", info.getPayType());
		assertEquals("KRW", info.getCurrency());
		assertFalse(info.isHasPayInfo());
		assertNotNull(info.getAppName());
		assertEquals("Sword", info.getProduct().getName());
		// Not the same object but the same member id: the call replaces the logged-in Member with
		// a fresh instance for the same member.
		assertNotSame(before, core.getLoginMember());
		assertEquals(m.getMemberId(), core.getLoginMember().getMemberId());
		final Cb<AppProduct> boat = new Cb<>();
		// The server does not know product 31 and answers API_ERR_NOT_FOUND.
		core.getProduct(31, boat);
		assertEquals(ErrorCode.API_ERR_NOT_FOUND, ((ApiFailException) boat.fails()).resultCode);
	}

	@Test
	public void wrongPinReachesOnErrorOnly() {
		final PPCore core = TestSupport.init();
		final Member m = TestSupport.signUp("pin");
		// Deriving the tid from the member id keeps transactions distinct across tests that share
		// one server.
		final String tid = "pin-" + m.getMemberId();
		TestSupport.server.billing.markPaid(tid);
		final Cb<ProductBase> wrong = new Cb<>();
		// A wrong PIN only reaches onError; the right one is "pw-" plus the nickname.
		core.processIdPayment(wrong, "app", 12, "wrong", tid, "g", 0);
		wrong.fails();
		final Cb<ProductBase> right = new Cb<>();
		core.processIdPayment(right, "app", 12, "pw-" + m.getNickname(), tid, "g", 0);
		assertEquals(12, right.ok().getProductId());
		final Cb<List<Payment>> open = new Cb<>();
		core.listIncompleteTransactions(open);
		// After the ID payment, the paid transaction appears among the incomplete ones.
		assertEquals(tid, open.ok().get(0).getTid());
		final Cb<Boolean> reused = new Cb<>();
		// Checking out again with a tid that was already used still succeeds, but the result is
		// false.
		core.mopCheckOut(12, "app", "mop-" + tid, tid, null, "g", reused);
		assertFalse(reused.ok());
	}

	@Test
	public void googlePurchaseGrantedOnceMarkedPaid() throws Exception {
		final PPCore core = TestSupport.init();
		final Member m = TestSupport.signUp("goog");
		final String tid = "goog-" + m.getMemberId();
		final Cb<GoogleIAPRequest> req = new Cb<>();
		// The order JSON carries the payload returned by this call in its developerPayload field,
		// next to order id "o-" + tid and product "11".
		core.getGoogleIAPRequestInfo("11", tid, req);
		final String data = "{\"orders\":[{\"orderId\":\"o-" + tid + "\",\"productId\":\"11\",\"developerPayload\":\""
				+ req.ok().getPayload() + "\"}]}";
		final Cb<List<GoogleIAPResult>> unpaid = new Cb<>();
		// The order is not yet marked paid, so the result lists it as not granted.
		core.registerProductOfGooglePlayMarket(data, "sig", null, unpaid);
		assertFalse(unpaid.ok().get(0).isGranted());
		TestSupport.server.billing.markPaid("o-" + tid);
		final Cb<List<GoogleIAPResult>> paid = new Cb<>();
		// After markPaid, the same data grants the order, and product 11 then appears in the
		// NONCONSUMABLE inventory.
		core.registerProductOfGooglePlayMarket(data, "sig", "{}", paid);
		assertTrue(paid.ok().get(0).isGranted());
		final Cb<List<PurchaseResultLog>> inv = new Cb<>();
		core.listInventoryItemsByType(ProductLifeType.NONCONSUMABLE, inv);
		assertEquals(11, inv.ok().get(0).getProductId());
		TestSupport.server.billing.markPaid("trx-" + tid);
		final Cb<Boolean> again = new Cb<>();
		// A further checkout for product 11 fails with API_ERR_ALREADY_DONE, even though its own
		// trx id is paid, once the product has been granted.
		core.mopCheckOut(11, "app", "mop-" + tid, "trx-" + tid, null, "g", again);
		assertEquals(ErrorCode.API_ERR_ALREADY_DONE, ((ApiFailException) again.fails()).resultCode);

		final Cb<List<GoogleIAPResult>> bad = new Cb<>();
		// A malformed third argument makes the call itself throw JSONException, and the callback
		// is never invoked.
		assertThrows(JSONException.class, () -> core.registerProductOfGooglePlayMarket(data, "sig", "{x", bad));
		assertFalse(bad.done);
	}
}
