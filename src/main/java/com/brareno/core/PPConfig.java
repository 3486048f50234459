/*
 * Carries the game's settings into the SDK: the app id plus the country, server and optional log
 * and payment choices, which default to KOR, LIVE, WARN and CARD.
 */
package com.brareno.core;

import java.util.HashMap;
import java.util.Map;

/**
 * What the game tells the SDK at init.
 */
public class PPConfig {

	/** The platform servers. The system property brareno.api.NAME (say brareno.api.qa) overrides a url. */
	public enum ApiServer {
		LIVE("https://api.brareno.example"), QA("https://qa-api.brareno.example");

		private final String url;

		ApiServer(final String url) {
			this.url = url;
		}

		public String getUrl() {
			// Read at each call, so for QA the property brareno.api.qa, when set, wins over the
			// built-in address; LIVE checks brareno.api.live instead.
			return System.getProperty("brareno.api." + name().toLowerCase(), url);
		}
	}

	public enum Country {
		KOR("KRW"), JPN("JPY"), CHN("CNY"), USA("USD");

		public final String currency;

		Country(final String currency) {
			this.currency = currency;
		}
	}

	/** The payment gateway; its name is sent as pay_type. */
	public enum PaymentGateway {
		CARD, PHONE, TENPAY, YEEPAY, MOP
	}

	public static class OptionalConfig {
		public LogLevel logLevel = LogLevel.WARN;
		public PaymentGateway pg = PaymentGateway.CARD;
	}

	public long appId;
	public boolean adultAuthRequired;
	public Country targetCountry = Country.KOR;
	public ApiServer targetServer = ApiServer.LIVE;
	public OptionalConfig optionalConfig = new OptionalConfig();

	public PPConfig(final long appId) {
		this.appId = appId;
	}

	/** What sign-in requests tell the server of the game. */
	public Map<String, ?> toMap() {
		// Builds a new map on each call. With appId 7 and the default country it holds app_id 7
		// and country KOR, which is the constant's name and not its currency.
		final Map<String, Object> map = new HashMap<String, Object>();
		map.put("app_id", appId);
		map.put("country", targetCountry.name());
		return map;
	}
}
