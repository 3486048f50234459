/*
 * Bundles what a first payment screen needs. The member, app name, product and fingerprint map can
 * be set after creation, while hasPayInfo, payType and currency have only getters.
 */
package com.brareno.core.internal.model;

import com.brareno.core.model.Member;
import com.brareno.core.model.purchase.ProductBase;

import java.util.HashMap;

/**
 * What a first payment screen shows: the member's pay info, the app and the product.
 */
public class PaymentRequestInfo {
	private Member member;
	private boolean hasPayInfo;
	private String payType;
	private String currency;
	private String appName;
	private ProductBase product;
	private HashMap<String, String> paymentRequestFingerprint;

	public Member getMember() {
		return member;
	}

	public void setMember(final Member member) {
		this.member = member;
	}

	public boolean isHasPayInfo() {
		return hasPayInfo;
	}

	public String getPayType() {
		return payType;
	}

	public String getCurrency() {
		return currency;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(final String appName) {
		this.appName = appName;
	}

	public ProductBase getProduct() {
		return product;
	}

	public void setProduct(final ProductBase product) {
		this.product = product;
	}

	public HashMap<String, String> getPaymentRequestFingerprint() {
		return paymentRequestFingerprint;
	}

	/**
	 * Keeps the map passed in as it is, so later changes to that map show through this object.
	 */
	public void setPaymentRequestFingerprint(final HashMap<String, String> paymentRequestFingerprint) {
		this.paymentRequestFingerprint = paymentRequestFingerprint;
	}
}
