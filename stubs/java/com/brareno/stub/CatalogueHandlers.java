package com.brareno.stub;

import com.brareno.core.ErrorCode;
import com.brareno.core.model.Storage.StorageType;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Stand-in platform server: the handlers of quests, cloud storage, apps, notices, banners, push and the marble game.
 * The catalogue comes from /catalogue.json; what members did is kept per server.
 */
final class CatalogueHandlers {
	private CatalogueHandlers() {
	}

	static void register(final PlatformServer s) {
		final JsonObject cat = PlatformServer.GSON.fromJson(new InputStreamReader(
				CatalogueHandlers.class.getResourceAsStream("/catalogue.json"), StandardCharsets.UTF_8), JsonObject.class);
		for (final JsonObject app : where(cat, "apps")) {
			s.appTitles.put(app.get("app_id").getAsLong(), app.get("app_title").getAsString());
			if (app.has("adult_only") && app.get("adult_only").getAsBoolean()) {
				s.adultApps.add(app.get("app_id").getAsLong());
			}
		}
		final List<String> board = new ArrayList<String>();
		for (final JsonElement e : cat.getAsJsonArray("marble_items")) {
			board.add(e.getAsString());
		}
		// Keys: "member/quest" (amount done), "member/ns" (stored values), "member/app" (device token).
		final Map<String, Long> progress = new HashMap<String, Long>();
		final Map<String, Map<String, String>> storage = new HashMap<String, Map<String, String>>();
		final Map<String, String> devices = new HashMap<String, String>();
		final Set<Long> reviewed = new HashSet<Long>();
		final Map<Long, Integer> positions = new HashMap<Long, Integer>();
		final Map<Long, Set<String>> picked = new HashMap<Long, Set<String>>();

		s.on("/get_quest", c -> quest(progress, c.member().id,
				one(cat, "quests", "app_id", c.need("app_id"), "quest_id", c.need("quest_id"))));
		s.on("/list_quests", c -> {
			final long m = c.member().id;
			final List<JsonObject> out = new ArrayList<JsonObject>();
			for (final JsonObject q : where(cat, "quests", "app_id", c.need("app_id"), "quest_group_id",
					c.str("quest_group_id"), "type", c.str("type"), "complete_type", c.str("complete_type"))) {
				out.add(quest(progress, m, q));
			}
			return out;
		});
		s.on("/list_questgroups", c -> where(cat, "quest_groups", "app_id", c.need("app_id")));
		final Handler complete = c -> {
			final long m = c.member().id;
			final String type = c.need("complete_type");
			final List<JsonObject> quests = new ArrayList<JsonObject>();
			for (final String id : (c.str("quest_ids") != null ? c.str("quest_ids") : c.need("quest_id")).split("\\|")) {
				quests.add(one(cat, "quests", "app_id", c.need("app_id"), "quest_id", id, "complete_type", type));
			}
			final List<JsonObject> out = new ArrayList<JsonObject>();
			for (final JsonObject q : quests) {
				progress.merge(m + "/" + q.get("quest_id"), c.num("amount"), type.equals("COUNT") ? Long::sum : Math::max);
				out.add(quest(progress, m, q));
			}
			return out;
		};
		s.on("/complette_quest", c -> ((List<?>) complete.handle(c)).get(0));
		s.on("/complette_quests", complete);

		s.on("/value_to_storage", c -> {
			space(storage, c.member().id, c.num("ns", 0)).put(c.need("key"), c.need("data"));
			return true;
		});
		s.on("/value_from_storage", c -> value(space(storage, c.member().id, c.num("ns", 0)), c.need("key")));
		s.on("/member_value_from_storage", c -> {
			c.member();
			return value(space(storage, c.num("member_id"), StorageType.PUBLIC.ordinal()), c.need("key"));
		});
		s.on("/keys_from_storage", c -> new ArrayList<String>(space(storage, c.member().id, c.num("ns", 0)).keySet()));

		s.on("/apps", c -> c.page(where(cat, "apps")));
		s.on("/app_info", c -> one(cat, "apps", "app_id", c.need("app_id")));
		s.on("/portal/list_app", c -> {
			final List<Object> apps = new ArrayList<Object>();
			for (final long id : s.account(c.num("member_id")).apps) {
				apps.add(PlatformServer.map("app_id", id, "app_title", s.appTitle(id)));
			}
			return c.page(apps);
		});
		s.on("/app_notices", c -> c.page(where(cat, "notices", "app_id", c.need("app_id"))));
		s.on("/get_notice", c -> one(cat, "notices", "app_id", c.need("app_id"), "notice_id", c.need("notice_id")));
		s.on("/banner_info", c -> where(cat, "banners", "app_id", c.need("app_id")));
		s.on("/portal/list_game_banner", c -> where(cat, "banners"));
		s.on("/get_keys", c -> where(cat, "keys"));
		s.on("/misc_list_county", c -> where(cat, "districts", "parent", "0"));
		s.on("/misc_list_district", c -> where(cat, "districts", "parent", c.need("district_srl")));
		s.on("/portal/get_servay", c -> one(cat, "surveys", "survay_id", c.need("survay_id")).get("open").getAsBoolean());
		s.on("/portal/create_app_review", c -> {
			final float rating = Float.parseFloat(c.need("rating"));
			if (rating < 0 || rating > 5 || c.need("comment").isEmpty()) {
				throw new Failure(ErrorCode.API_ERR_INVALID_PARAM, "param", "rating");
			}
			if (!reviewed.add(c.member().id)) {
				throw new Failure(ErrorCode.API_ERR_ALREADY_DONE);
			}
			return true;
		});
		s.on("/portal/list_missions", c -> {
			final Account a = s.account(c.num("member_id"));
			final List<JsonObject> out = new ArrayList<JsonObject>();
			for (final JsonObject m : where(cat, "missions")) {
				final JsonObject o = m.deepCopy();
				o.addProperty("done", a.apps.contains(m.get("app_id").getAsLong()));
				out.add(o);
			}
			return c.page(out);
		});

		s.on("/c2dm_register", c -> {
			devices.put(c.member().id + "/" + c.need("app_id"), c.need("device_token"));
			return true;
		});
		s.on("/c2dm_unregister", c -> devices.remove(c.member().id + "/" + c.need("app_id")) != null);

		s.on("/portal/list_marble_item", c -> {
			final long m = c.member().id;
			return PlatformServer.map("items", board, "position", positions.getOrDefault(m, 0), "picked",
					picked.getOrDefault(m, Set.of()));
		});
		s.on("/portal/marble_play", c -> {
			final long m = c.member().id;
			final int from = positions.getOrDefault(m, 0);
			final int dice = 1 + Math.floorMod(Objects.hash(c.need("key"), c.need("time"), from), 6);
			positions.put(m, (from + dice) % board.size());
			return PlatformServer.map("dice", dice, "position", positions.get(m));
		});
		s.on("/portal/marble_item_pick", c -> {
			final long m = c.member().id;
			c.need("token");
			return "Y".equals(c.need("YN")) && picked.computeIfAbsent(m, k -> new LinkedHashSet<String>())
					.add(board.get(positions.getOrDefault(m, 0)));
		});
	}

	/** The entries of a catalogue list whose fields are the given values; a null value matches all. */
	private static List<JsonObject> where(final JsonObject cat, final String list, final String... kv) {
		final List<JsonObject> out = new ArrayList<JsonObject>();
		next: for (final JsonElement e : cat.getAsJsonArray(list)) {
			for (int i = 0; i < kv.length; i += 2) {
				if (kv[i + 1] != null && !kv[i + 1].equals(e.getAsJsonObject().get(kv[i]).getAsString())) {
					continue next;
				}
			}
			out.add(e.getAsJsonObject());
		}
		return out;
	}

	private static JsonObject one(final JsonObject cat, final String list, final String... kv) throws Failure {
		final List<JsonObject> found = where(cat, list, kv);
		if (found.isEmpty()) {
			throw new Failure(ErrorCode.API_ERR_NOT_FOUND, kv);
		}
		return found.get(0);
	}

	/** The quest with the member's amount done, completed once it reaches the goal. */
	private static JsonObject quest(final Map<String, Long> progress, final long member, final JsonObject q) {
		final JsonObject o = q.deepCopy();
		final long done = progress.getOrDefault(member + "/" + q.get("quest_id"), 0L);
		o.addProperty("amount", done);
		o.addProperty("completed", done >= q.get("goal").getAsLong());
		return o;
	}

	private static Map<String, String> space(final Map<String, Map<String, String>> storage, final long member,
			final long ns) {
		return storage.computeIfAbsent(member + "/" + ns, k -> new LinkedHashMap<String, String>());
	}

	private static Map<String, Object> value(final Map<String, String> space, final String key) throws Failure {
		if (!space.containsKey(key)) {
			throw new Failure(ErrorCode.API_ERR_NOT_FOUND, "key", key);
		}
		return PlatformServer.map("key", key, "data", space.get(key));
	}

}
