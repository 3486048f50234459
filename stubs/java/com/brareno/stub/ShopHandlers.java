package com.brareno.stub;

import static com.brareno.stub.PlatformServer.map;

import com.brareno.core.ErrorCode;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in platform server: the handlers of game currency, products, payments and store purchases.
 * Products come from the catalogue /products.json; accounts, inventory and
 * transactions (by tid) live in memory. A payment is granted once the server's Billing says it
 * is paid.
 */
final class ShopHandlers {
	private static final String UNPAID = "UNPAID", PAID = "PAID";
	private final PlatformServer s;
	private final List<Product> products;
	private final List<Acct> accts = new ArrayList<Acct>();
	private final List<Item> items = new ArrayList<Item>();
	private final Map<String, Tx> txs = new LinkedHashMap<String, Tx>();
	private long next = 1;

	private ShopHandlers(final PlatformServer s, final List<Product> products) {
		this.s = s;
		this.products = products;
	}

	static void register(final PlatformServer s) {
		final ShopHandlers h = new ShopHandlers(s, PlatformServer.GSON.fromJson(new InputStreamReader(
				ShopHandlers.class.getResourceAsStream("/products.json"), StandardCharsets.UTF_8),
				new TypeToken<List<Product>>() {}.getType()));
		s.on("/list_product", c -> h.list(c, "app"));
		s.on("/list_products_by_category", c -> h.list(c, "app"));
		s.on("/get_product", c -> h.product(c, "app"));
		s.on("/list_gamecurrency_products", c -> h.list(c, "vcash"));
		s.on("/list_gamecurrency_products_by_category", c -> h.list(c, "vcash"));
		s.on("/va_product_get", c -> h.product(c, "vcash"));
		s.on("/va_account_register", c -> {
			if (h.accounts(c).isEmpty()) {
				h.accts.add(new Acct(h.next++, c.member().id, c.num("app_id")));
			}
			return h.accounts(c);
		});
		s.on("/list_accounts", c -> h.accounts(c));
		s.on("/va_account_reward_charge", c -> h.change(c, 1));
		s.on("/deduct_account", c -> h.change(c, -1));
		s.on("/list_gamecurrency_product_transactions", c -> c.page(h.acct(c).history));
		s.on("/va_product_purchase", c -> h.buy(h.acct(c), c.member(), c.num("product_id")).get(0));
		s.on("/va_products_purchase", c -> {
			final long[] ids = new long[(int) c.num("amount")];
			Arrays.fill(ids, c.num("product_id"));
			return h.buy(h.acct(c), c.member(), ids);
		});
		s.on("/va_products_purchase_multi_id", c -> h.buy(h.acct(c), c.member(),
				Arrays.stream(c.need("product_ids").split("\\|")).mapToLong(Long::parseLong).toArray()));
		s.on("/va_checkout_via_va", c -> {
			final Product p = h.product(c.num("productId"), null);
			for (final Acct a : h.accts) {
				if (a.memberId == c.member().id && a.appId == p.appId) {
					h.buy(a, h.to(c), p.productId);
					return p;
				}
			}
			throw new Failure(ErrorCode.API_ERR_NOT_FOUND, "account", "");
		});
		s.on("/inapp_purchase_consume", c -> {
			for (final Item i : h.items) {
				if (i.buyId == c.num("buy_id") && i.memberId == c.member().id && i.productId == c.num("product_id")) {
					if (!"CONSUMABLE".equals(i.product.productPayType)) {
						throw new Failure(ErrorCode.API_ERR_INVALID_PARAM, "buy_id", c.need("buy_id"));
					}
					h.items.remove(i);
					return i;
				}
			}
			throw new Failure(ErrorCode.API_ERR_NOT_FOUND, "buy_id", c.need("buy_id"));
		});
		s.on("/list_inventory_items", c -> {
			final Map<String, List<Item>> by = new LinkedHashMap<String, List<Item>>();
			for (final Item i : h.inventory(c)) {
				by.computeIfAbsent(i.product.productPayType, k -> new ArrayList<Item>()).add(i);
			}
			return by;
		});
		s.on("/list_inventory_items_by_paytype", c -> h.inventory(c));
		s.on("/purchasable_product", c -> !h.owned(c.member(), h.product(c.num("productId"), null)));

		s.on("/inapp_member_payinfo", c -> {
			boolean paid = false;
			for (final Tx t : h.txs.values()) {
				paid |= t.memberId == c.member().id && !UNPAID.equals(t.status);
			}
			return map("member", c.member().toMember(), "has_pay_info", paid, "pay_type", c.need("pay_type"),
					"currency", c.need("currency"));
		});
		s.on("/inapp_purchase_generate_fingerprint", c -> {
			final Tx t = h.open(c, c.num("product_id"));
			return map("tid", t.tid, "fingerprint",
					hash(t.memberId, t.productId, c.need("product_type"), c.need("pay_type"), c.need("lang"), t.tid));
		});
		s.on("/inapp_change_payinfo_generate_fingerprint", c -> map("tid", c.need("tid"), "fingerprint",
				hash(c.member().id, c.need("lang"), c.need("tid"))));
		s.on("/inapp_purchase_id_pay", c -> c.need("passwd").equals(c.member().passwd)
				&& h.settle(h.open(c, c.num("product_id")), c.need("tid")));
		s.on("/get_transaction", c -> h.tx(c));
		s.on("/list_transactions", c -> h.txs(c, null));
		s.on("/list_incomplete_transactions", c -> h.txs(c, PAID));
		s.on("/complete_transaction", c -> {
			final Tx t = h.tx(c);
			if (!PAID.equals(t.status)) {
				return false;
			}
			t.status = "COMPLETE";
			return true;
		});
		s.on("/pay_finalize", c -> h.settle(h.tx(c), c.need("tid")));

		s.on("/goog_iap_generate_payload", c -> {
			final Tx t = h.open(c, Long.parseLong(c.need("storeId")));
			t.ref = hash(t.memberId, t.productId, t.tid);
			return map("store_id", c.need("storeId"), "tid", t.tid, "payload", t.ref);
		});
		s.on("/goog_iap_verify_purchase", c -> {
			c.need("signature");
			final List<Object> out = new ArrayList<Object>();
			for (final JsonElement e : PlatformServer.GSON.fromJson(c.need("signedData"), JsonObject.class)
					.getAsJsonArray("orders")) {
				final JsonObject o = e.getAsJsonObject();
				final Tx t = h.ref(c, o.get("developerPayload").getAsString());
				final String order = o.get("orderId").getAsString();
				out.add(map("order_id", order, "product_id", String.valueOf(t.productId), "granted", h.settle(t, order)));
			}
			return out;
		});
		s.on("/verify_tstore", c -> {
			final Tx t = h.open(c, Long.parseLong(c.need("storeProductId")));
			return map("store_product_id", c.need("storeProductId"), "tid", t.tid, "paid", h.settle(t, t.tid));
		});
		s.on("/verify_tstore_payment_of_app_product", c -> h.verified(c));
		s.on("/verify_tstore_payment_of_va_product", c -> h.verified(c));
		s.on("/yeepay_request_payment", c -> {
			final Tx t = h.open(c, c.num("productId"));
			return t.ref = hash(t.tid, c.need("pa7_cardAmt"), c.need("pa8_cardNo"), c.need("pa9_cardPwd"),
					c.need("pd_FrpId"));
		});
		s.on("/yeepay_verify", c -> {
			final Tx t = h.ref(c, c.need("payId"));
			return map("pay_id", t.ref, "paid", h.settle(t, t.ref));
		});
		s.on("/tenpay_get_token", c -> {
			final Tx t = h.open(c, c.num("product_id"));
			return t.ref = hash(t.memberId, t.productId, c.need("product_type"), t.tid);
		});
		s.on("/mop_checkout", c -> h.settle(h.open(c, c.num("product_id")), c.need("trxId")));
	}

	static String hash(final Object... parts) {
		return UUID.nameUUIDFromBytes(Arrays.toString(parts).getBytes(StandardCharsets.UTF_8)).toString();
	}

	/** The app's products of a kind, in product_category when given. */
	private List<Product> list(final Call c, final String kind) throws Failure {
		final List<Product> list = new ArrayList<Product>();
		final String category = c.str("product_category");
		for (final Product p : products) {
			if (p.appId == c.num("app_id") && p.kind.equals(kind) && (category == null || category.equals(p.category))) {
				list.add(p);
			}
		}
		return list;
	}

	/** The product of id, of kind when not null. */
	private Product product(final long id, final String kind) throws Failure {
		for (final Product p : products) {
			if (p.productId == id && (kind == null || kind.equals(p.kind))) {
				return p;
			}
		}
		throw new Failure(ErrorCode.API_ERR_NOT_FOUND, "product_id", String.valueOf(id));
	}

	/** The app's product of product_id, of kind. */
	private Product product(final Call c, final String kind) throws Failure {
		final Product p = product(c.num("product_id"), kind);
		if (p.appId != c.num("app_id")) {
			throw new Failure(ErrorCode.API_ERR_NOT_FOUND, "product_id", c.need("product_id"));
		}
		return p;
	}

	private List<Acct> accounts(final Call c) throws Failure {
		final List<Acct> list = new ArrayList<Acct>();
		for (final Acct a : accts) {
			if (a.memberId == c.member().id && a.appId == c.num("app_id")) {
				list.add(a);
			}
		}
		return list;
	}

	/** The member's account of account_id. */
	private Acct acct(final Call c) throws Failure {
		for (final Acct a : accts) {
			if (a.accountId == c.num("account_id") && a.memberId == c.member().id) {
				return a;
			}
		}
		throw new Failure(ErrorCode.API_ERR_NOT_FOUND, "account_id", c.need("account_id"));
	}

	private Acct change(final Call c, final long sign) throws Failure {
		final Acct a = acct(c);
		final long cash = c.num("cash", 0), point = c.num("point", 0), mileage = c.num("mileage", 0);
		if (cash < 0 || point < 0 || mileage < 0) {
			throw new Failure(ErrorCode.API_ERR_INVALID_PARAM, "param", "amount");
		}
		a.add(sign * cash, sign * point, sign * mileage, c.str("reason"));
		return a;
	}

	/** Takes the price of the products from the account's cash and puts them in to's inventory. */
	private List<Item> buy(final Acct a, final Account to, final long... ids) throws Failure {
		final List<Product> ps = new ArrayList<Product>();
		long total = 0;
		for (final long id : ids) {
			final Product p = product(id, null);
			if (p.appId != a.appId || owned(to, p) || ps.contains(p) && !"CONSUMABLE".equals(p.productPayType)) {
				throw new Failure(p.appId != a.appId ? ErrorCode.API_ERR_NOT_FOUND : ErrorCode.API_ERR_ALREADY_DONE,
						"product_id", String.valueOf(id));
			}
			ps.add(p);
			total += p.price;
		}
		a.add(-total, 0, 0, "purchase");
		final List<Item> got = new ArrayList<Item>();
		for (final Product p : ps) {
			got.add(give(to, p));
		}
		return got;
	}

	/** Puts p in to's inventory; a nonconsumable only once. */
	private Item give(final Account to, final Product p) throws Failure {
		if (owned(to, p)) {
			throw new Failure(ErrorCode.API_ERR_ALREADY_DONE, "product_id", String.valueOf(p.productId));
		}
		final Item i = new Item(next++, to.id, p);
		items.add(i);
		return i;
	}

	private boolean owned(final Account m, final Product p) {
		for (final Item i : items) {
			if (i.memberId == m.id && i.productId == p.productId && !"CONSUMABLE".equals(p.productPayType)) {
				return true;
			}
		}
		return false;
	}

	private List<Item> inventory(final Call c) throws Failure {
		final List<Item> list = new ArrayList<Item>();
		final String type = c.str("product_pay_type");
		for (final Item i : items) {
			if (i.memberId == c.member().id && i.product.appId == c.num("app_id")
					&& (type == null || type.equals(i.product.productPayType))) {
				list.add(i);
			}
		}
		return list;
	}

	/** The recipient: toMemberId, or the member. */
	private Account to(final Call c) throws Failure {
		final Account to = c.str("toMemberId") == null ? c.member() : s.accounts.get(c.num("toMemberId"));
		if (to == null) {
			throw new Failure(ErrorCode.API_ERR_NOT_FOUND, "toMemberId", c.need("toMemberId"));
		}
		return to;
	}

	/** The member's transaction of tid, opened unpaid for the product when new. */
	private Tx open(final Call c, final long productId) throws Failure {
		Tx t = txs.get(c.need("tid"));
		if (t == null) {
			t = new Tx(c.need("tid"), c.member().id, to(c).id, product(productId, null));
			txs.put(t.tid, t);
		} else if (t.memberId != c.member().id || t.productId != productId) {
			throw new Failure(ErrorCode.API_ERR_PERMISSION_DENIED, "tid", t.tid);
		}
		return t;
	}

	private Tx tx(final Call c) throws Failure {
		final Tx t = txs.get(c.need("tid"));
		if (t == null || t.memberId != c.member().id) {
			throw new Failure(ErrorCode.API_ERR_NOT_FOUND, "tid", c.need("tid"));
		}
		return t;
	}

	private List<Tx> txs(final Call c, final String status) throws Failure {
		final List<Tx> list = new ArrayList<Tx>();
		for (final Tx t : txs.values()) {
			if (t.memberId == c.member().id && t.appId == c.num("app_id") && (status == null || status.equals(t.status))) {
				list.add(t);
			}
		}
		return list;
	}

	/** The member's transaction that a payload or pay id names. */
	private Tx ref(final Call c, final String ref) throws Failure {
		for (final Tx t : txs.values()) {
			if (ref.equals(t.ref) && t.memberId == c.member().id) {
				return t;
			}
		}
		throw new Failure(ErrorCode.API_ERR_NOT_FOUND, "ref", ref);
	}

	/** Grants the product once Billing has paidId paid for this transaction; true when the transaction is paid. */
	private boolean settle(final Tx t, final String paidId) throws Failure {
		if (UNPAID.equals(t.status) && s.billing.settles(paidId, t.tid)) {
			give(s.accounts.get(t.toId), product(t.productId, null));
			t.status = PAID;
		}
		return !UNPAID.equals(t.status);
	}

	private Product verified(final Call c) throws Failure {
		final Tx t = open(c, Long.parseLong(c.need("productId")));
		if (!settle(t, c.need("payId"))) {
			throw new Failure(ErrorCode.API_ERR_PAYMENT_NOT_VERIFIED, "tid", t.tid);
		}
		return product(t.productId, null);
	}

	/** A catalogue entry: kind "app" (AppProduct) or "vcash" (VaProduct). */
	static class Product {
		long productId, appId, price;
		String kind, name, category, productPayType;
	}

	static class Acct {
		final long accountId, memberId, appId;
		long cash, point, mileage;
		final transient List<Object> history = new ArrayList<Object>();

		Acct(final long accountId, final long memberId, final long appId) {
			this.accountId = accountId;
			this.memberId = memberId;
			this.appId = appId;
		}

		void add(final long cash, final long point, final long mileage, final String reason) throws Failure {
			if (this.cash + cash < 0 || this.point + point < 0 || this.mileage + mileage < 0) {
				throw new Failure(ErrorCode.API_ERR_NOT_ENOUGH_BALANCE, "account_id", String.valueOf(accountId));
			}
			this.cash += cash;
			this.point += point;
			this.mileage += mileage;
			history.add(map("account_id", accountId, "cash", cash, "point", point, "mileage", mileage, "reason", reason));
		}
	}

	/** An item in a member's inventory (PurchaseResultLog). */
	static class Item {
		final long buyId, memberId, productId;
		final Product product;

		Item(final long buyId, final long memberId, final Product product) {
			this.buyId = buyId;
			this.memberId = memberId;
			this.productId = product.productId;
			this.product = product;
		}
	}

	/** A payment (Payment), paid to toId's inventory; ref is the payload, pay id or token handed out for it. */
	static class Tx {
		final String tid;
		final long memberId, toId, appId, productId;
		String status = UNPAID, ref;

		Tx(final String tid, final long memberId, final long toId, final Product p) {
			this.tid = tid;
			this.memberId = memberId;
			this.toId = toId;
			this.appId = p.appId;
			this.productId = p.productId;
		}
	}
}
