/*
 * Runs an Aldanex sign-in as an activity that always reports back with an SNS = ALDANEX extra,
 * defaulting to RESULT_CANCELED. onCreate starts authorization; PmangoAuthListener then either
 * shows an agreement dialog, checks adulthood, shows an error dialog or finishes. The agreement
 * dialog's links open PPEula pages, and onActivityResult reopens the dialog with the token passed
 * back. The status field records which stage is active so that onPause and onResume only act in
 * the right one. The token and agreement flag are kept in shared preferences while the agreement
 * is pending and are cleared on approve, cancel or an unfinished agreement.
 */
package com.brareno.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldanex.connect.AldanexConnector;
import com.aldanex.connect.AldanexConnectorAPICall;
import com.aldanex.connect.AldanexConnectorAuthListener;
import com.brareno.core.internal.PPCore;
import com.brareno.core.model.SnsService;
import com.brareno.ui.activity.PPBaseActivity;
import com.brareno.ui.activity.PPEula;
import com.brareno.ui.internal.EulaLinkItem;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;

public class PPAldanexLogin extends PPBaseActivity {
	/**
	 * Name of the private preferences file that holds the pending token and agreement flag.
	 */
	private static final String KEY_SHARED_PREF = "pp_shared";

	/**
	 * Public bundle key read from the authorization result; the same string is also stored as the
	 * value under PMANGAGREE.
	 */
	public static final String PMANGCONFIRM = "isAgreeAldanexAgreement";
	private static final String PMANGTOKEN = "pmangtoken";
	private static final String PMANGAGREE = "pmangagree";
	
	/**
	 * Dialog type codes passed to openErrorDialog to choose its message; DIAG_LOADING is the
	 * showDialog id handled in onCreateDialog.
	 */
	private static final int DIAG_ALDANEX_ERROR = 990;
	private static final int DIAG_ALDANEX_ADULT = 991;
	public static final int DIAG_LOADING = 987;

	/**
	 * Request code that ties PPEula results back to onActivityResult.
	 */
	private static final int ALDANEX_REQ_EULA = 3424;

	/**
	 * The loading dialog is stored in the dialog field, and the agreement dialog is stored in
	 * pplusAgree so that onPause and the link handlers can dismiss it.
	 */
	private AldanexConnector pConnector;
	private Dialog dialog;
	private AlertDialog pplusAgree = null;

	/**
	 * ALDANEX means waiting on authorization, AGREE means the agreement dialog is shown, and EULA
	 * means a PPEula page is open.
	 */
	private enum PMANGSTATUS {
		ALDANEX, AGREE, EULA
	}

	/**
	 * Starts null and is set to ALDANEX in onCreate, so onResume and onPause compare against a
	 * real stage from then on.
	 */
	private PMANGSTATUS status = null;

	/**
	 * Lets the agreement dialog's links call back without knowing which EULA page each one opens.
	 */
	private interface AldanexConnectorEULAListener {
		void onPolicy(String aldanexToken);

		void onIndividual(String aldanexToken);

		void onLbs(String aldanexToken);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// showDialog runs onCreateDialog, which assigns the dialog field, so this call has to come
		// before the isShowing check or dialog would still be null.
		showDialog(DIAG_LOADING);
		// A canceled result is set up front, so any finish before a later setActResult still
		// returns the SNS extra.
		setActResult(RESULT_CANCELED);
		setStatus(PMANGSTATUS.ALDANEX);
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		// initialize
		pConnector = AldanexConnector.getInstance();
		pConnector.authorize(this, new PmangoAuthListener());
	}

	@Override
	protected void onResume() {
		// A token stored without the agreement flag is dropped, so no token outlives an unfinished
		// agreement once the activity resumes in ALDANEX status.
		if (getStatus() == PMANGSTATUS.ALDANEX) {
			// getPref returns null for a missing key, and TextUtils.isEmpty treats null and ""
			// alike.
			String agree = getPref(PMANGAGREE);
			if (TextUtils.isEmpty(agree)) {
				removePref(PMANGAGREE);
				removePref(PMANGTOKEN);
			}
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Leaving the activity while the agreement dialog is up counts as declining: the server
		// permission is cancelled when a token was stored, and the activity ends either way. In
		// EULA status nothing happens here, so opening a PPEula page does not cancel.
		if (getStatus() == PMANGSTATUS.AGREE) {
			if (pplusAgree != null && pplusAgree.isShowing()) {
				pplusAgree.dismiss();
				final String token = getPref(PMANGTOKEN);
				if (!TextUtils.isEmpty(token)) {
					cancelAldanexPermission(token);
				}

				setActResult(RESULT_CANCELED);
				finish();
			}
		}
		super.onPause();
	}

	private void setStatus(PMANGSTATUS status) {
		this.status = status;
	}

	private PMANGSTATUS getStatus() {
		return status;
	}

	class PmangoAuthListener implements AldanexConnectorAuthListener {

		/**
		 * With no error and a token, a true agreement flag stores the flag and token and asks for
		 * agreement, while a false flag goes straight to the adult check. A missing token ends the
		 * activity. With an error, the code "OAUTH2.200" ends it silently, any other non-empty
		 * code shows it in an error dialog, and an empty code ends it.
		 */
		@Override
		public void onComplete(Bundle values) {
			// if has error
			final String error = values.getString("error");
			if (TextUtils.isEmpty(error)) {
				final String token = values.getString("access_token");
				if (!TextUtils.isEmpty(token)) {
					boolean isAgreeAldanexAgreement = values.getBoolean(PMANGCONFIRM);
					if (isAgreeAldanexAgreement) {
						setPref(PMANGAGREE, PMANGCONFIRM);
						setPref(PMANGTOKEN, token);
						openPPlusAgreeDialog(token);
					}
					else {
						isAdultAuthRequired(token);
					}
				}
				else {
					setActResult(RESULT_CANCELED);
					// no token
					finish();
				}
			}
			else {
				final String errorDesc = values.getString("error_code");
				if (!TextUtils.isEmpty(errorDesc)) {
					if (errorDesc.equals("OAUTH2.200")) {
						// cancel
						setActResult(RESULT_CANCELED);
						finish();
					}
					else {
						openErrorDialog(PPAldanexLogin.this, errorDesc, DIAG_ALDANEX_ERROR);
					}
				}
				else {
					setActResult(RESULT_CANCELED);
					finish();
				}
			}
		}

		@Override
		public void onError() {
			setActResult(RESULT_CANCELED);
			finish();
		}

		@Override
		public void onCancel() {
			setActResult(RESULT_CANCELED);
			finish();
		}
	}

	/**
	 * Every result carries SNS = ALDANEX so the caller can tell which login returned.
	 */
	protected void setActResult(int resCode) {
		Intent i = new Intent();
		i.putExtra("SNS", SnsService.ALDANEX);
		setResult(resCode, i);
	}

	/**
	 * The adult check only runs when the core config asks for it. Otherwise, or when the check
	 * passes, the token goes to doExternLogin. A failed check shows the not-adult dialog, and a
	 * call error ends the activity.
	 */
	private void isAdultAuthRequired(final String token) {
		if (PPCore.getInstance().getConfig().adultAuthRequired) {
			AldanexConnectorAPICall.isAdult(token, new AldanexConnectorAPICall.AldanexAdultAuthListener() {

				@Override
				public void onError(Throwable e, String response) {
					setActResult(RESULT_CANCELED);
					finish();
				}

				@Override
				public void onComplete(boolean result) {
					if (result) {
						// sign up or log in
						doExternLogin(token);
					}
					else {
						// open dialog, not adult
						openErrorDialog(PPAldanexLogin.this, "", DIAG_ALDANEX_ADULT);
					}
				}

			});
		}
		else {
			// sign up or log in
			doExternLogin(token);
		}
	}

	private void openPPlusAgreeDialog(final String token) {
		// AGREE status is what makes onPause treat leaving the activity as declining.
		setStatus(PMANGSTATUS.AGREE);

		pplusAgree = new AlertDialog.Builder(PPAldanexLogin.this).create();
		pplusAgree.setTitle(ResourceUtil.get_string("pp_aldanex_title"));
		// pplusAgree is assigned before this builds the link handlers, so their dismiss calls find
		// the dialog when they are clicked.
		pplusAgree.setView(generatePPlusAgreementDialogMessage(this, token, new EULAListener()));
		pplusAgree.setCancelable(false);

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Approve clears the stored flag and token before login, so a later resume in
				// ALDANEX status has nothing left to discard. Cancel revokes the permission, which
				// also ends the activity.
				if (which == DialogInterface.BUTTON1) {
					removePref(PMANGAGREE);
					removePref(PMANGTOKEN);
					isAdultAuthRequired(token);
				}
				else if (which == DialogInterface.BUTTON2) {
					cancelAldanexPermission(token);
				}
			}
		};

		pplusAgree.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// BACK and DEL are left to the dialog's default handling, which does not close a
				// dialog marked non-cancelable. Every other key is consumed.
				if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_DEL) {
					return false;
				}
				return true;
			}
		});

		pplusAgree.setButton(DialogInterface.BUTTON1,
				getString(ResourceUtil.get_string("pp_aldanex_approve")), listener);
		pplusAgree.setButton(DialogInterface.BUTTON2,
				getString(ResourceUtil.get_string("pp_aldanex_cancel")), listener);
		pplusAgree.show();
	}

	/**
	 * The agreement sentence is split across two horizontal rows of TextViews. The four link
	 * pieces are underlined through Html.fromHtml and read with Utility.getResourceSafely, while
	 * the plain pieces use getString.
	 */
	private LinearLayout generatePPlusAgreementDialogMessage(Context mContext, final String token,
			final AldanexConnectorEULAListener listener) {

		LinearLayout layout = new LinearLayout(mContext);
		layout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = 10;
		params.rightMargin = 10;
		params.topMargin = 10;
		params.bottomMargin = 10;

		LinearLayout layout_top = new LinearLayout(mContext);
		layout_top.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout layout_bottom = new LinearLayout(mContext);
		layout_bottom.setOrientation(LinearLayout.HORIZONTAL);

		final TextView tv_brareno = new TextView(mContext);
		tv_brareno.setText(mContext.getString(ResourceUtil.get_string("pp_aldanex_content1")));

		final TextView tv_policy = new TextView(mContext);
		String string = Utility.getResourceSafely(mContext.getResources(), ResourceUtil.get_string("pp_aldanex_content2"));
		tv_policy.setText(Html.fromHtml(String.format("<u>%s</u>", string)));

		final TextView tv_and = new TextView(mContext);
		tv_and.setText(mContext.getString(ResourceUtil.get_string("pp_aldanex_content3")));

		final TextView tv_individual = new TextView(mContext);
		string = Utility.getResourceSafely(mContext.getResources(), ResourceUtil.get_string("pp_aldanex_content4"));
		tv_individual.setText(Html.fromHtml(String.format("<u>%s</u>", string)));

		final TextView tv_individual_next = new TextView(mContext);
		string = Utility.getResourceSafely(mContext.getResources(), ResourceUtil.get_string("pp_aldanex_content4_1"));
		tv_individual_next.setText(Html.fromHtml(String.format("<u>%s</u>", string)));

		final TextView tv_comma = new TextView(mContext);
		tv_comma.setText(mContext.getString(ResourceUtil.get_string("pp_aldanex_content5")));

		final TextView tv_lbs = new TextView(mContext);
		string = Utility.getResourceSafely(mContext.getResources(), ResourceUtil.get_string("pp_aldanex_content6"));
		tv_lbs.setText(Html.fromHtml(String.format("<u>%s</u>", string)));

		final TextView tv_agree = new TextView(mContext);
		tv_agree.setText(mContext.getString(ResourceUtil.get_string("pp_aldanex_content7")));

		layout_top.addView(tv_brareno);
		layout_top.addView(tv_policy);
		layout_top.addView(tv_and);
		layout_top.addView(tv_individual);

		layout_bottom.addView(tv_individual_next);
		layout_bottom.addView(tv_comma);
		layout_bottom.addView(tv_lbs);
		layout_bottom.addView(tv_agree);

		layout.addView(layout_top, params);
		layout.addView(layout_bottom, params);

		// Each link calls the listener first, which opens a PPEula page, and then dismisses this
		// dialog. onActivityResult builds a fresh dialog afterwards instead of reshowing this one.
		tv_policy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onPolicy(token);
				pplusAgree.dismiss();
			}
		});

		tv_individual.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onIndividual(token);
				pplusAgree.dismiss();
			}
		});

		// The second half of the privacy link sits on the bottom row but opens the same page as
		// tv_individual.
		tv_individual_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onIndividual(token);
				pplusAgree.dismiss();
			}
		});

		tv_lbs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onLbs(token);
				pplusAgree.dismiss();
			}
		});

		return layout;
	}

	/**
	 * Only DIAG_ALDANEX_ERROR and DIAG_ALDANEX_ADULT set a message; the error code is formatted
	 * into the pp_aldanex_error string. Pressing the confirm button ends the activity as canceled.
	 */
	private void openErrorDialog(final Activity context, final String error, int type) {

		AlertDialog mNote = new AlertDialog.Builder(context).create();

		if (type == DIAG_ALDANEX_ERROR) {
			mNote.setMessage(context.getResources().getString(ResourceUtil.get_string("pp_aldanex_error"), error));
		}
		else if (type == DIAG_ALDANEX_ADULT) {
			mNote.setMessage(context.getResources().getString(ResourceUtil.get_string("pp_aldanex_not_adult")));
		}

		DialogInterface.OnClickListener dialoglistener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON1) {
					setActResult(RESULT_CANCELED);
					finish();
				}
			}
		};

		mNote.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_DEL) {
					return false;
				}
				return true;
			}
		});

		mNote.setButton(DialogInterface.BUTTON1, context.getString(ResourceUtil.get_string("pp_aldanex_confirm")),
				dialoglistener);
		mNote.show();
	}

	/**
	 * Only DIAG_LOADING builds a dialog; any other id returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog loadingDiag = null;

		switch (id) {
		case DIAG_LOADING:
			loadingDiag = UIHelper.getLoadingDiag(this, ResourceUtil.get_string("pp_loading"));
			dialog = loadingDiag;
			break;

		}
		return loadingDiag;
	}

	private void cancelAldanexPermission(final String token) {
		// Both callbacks are empty, so the activity clears its preferences and finishes right away
		// without waiting for the server's answer.
		AldanexConnectorAPICall.cancelPermission(token, new AldanexConnectorAPICall.AldanexAgreementCancelListener() {
			@Override
			public void onError(Throwable e, String response) {

			}

			@Override
			public void onComplete() {

			}
		});
		removePref(PMANGAGREE);
		removePref(PMANGTOKEN);
		setActResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * Each page sets EULA status before launching, so onPause during the switch neither cancels
	 * nor finishes, and onResume does not clear the stored token.
	 */
	private class EULAListener implements AldanexConnectorEULAListener {

		@Override
		public void onPolicy(final String token) {
			// 개인회원약관
			setStatus(PMANGSTATUS.EULA);
			showEula(PPAldanexLogin.this,
					new EulaLinkItem(ResourceUtil.get_string("pp_eula"), ResourceUtil.get_string("pp_eula_url")), token);
		}

		@Override
		public void onIndividual(final String aldanexToken) {
			// 개인정보보호정책
			setStatus(PMANGSTATUS.EULA);
			showEula(PPAldanexLogin.this,
					new EulaLinkItem(ResourceUtil.get_string("pp_eula_privacy"), ResourceUtil.get_string("pp_eula_privacy_url")),
					aldanexToken);
		}

		@Override
		public void onLbs(final String aldanexToken) {
			setStatus(PMANGSTATUS.EULA);
			// The location page uses the three-argument EulaLinkItem, which adds a long-title
			// string.
			showEula(PPAldanexLogin.this,
					new EulaLinkItem(ResourceUtil.get_string("pp_eula_loc"), ResourceUtil.get_string("pp_eula_loc_long"),
							ResourceUtil.get_string("pp_eula_loc_url")), aldanexToken);
		}
	}

	/**
	 * The same token and empty string go both to the register callback built for this activity and
	 * to externLogin itself.
	 */
	private void doExternLogin(String token) {
		PPCore.getInstance().externLogin(
				PPSNSExternLogin.newRegisterCallbackInstance(SnsService.ALDANEX.name(), token, "", this),
				SnsService.ALDANEX.name(), token, "", false);
	}

	/**
	 * commit writes synchronously, so a value written here can be read by getPref in the very next
	 * call.
	 */
	private void setPref(String key, String val) {
		SharedPreferences.Editor editor = getSharedPref().edit();
		editor.putString(key, val);
		editor.commit();
	}

	private void removePref(String key) {
		SharedPreferences.Editor editor = getSharedPref().edit();
		editor.remove(key);
		editor.commit();
	}

	public String getPref(String key) {
		SharedPreferences pref = getSharedPref();
		return pref.getString(key, null);
	}

	public SharedPreferences getSharedPref() {
		return getSharedPreferences(KEY_SHARED_PREF, Activity.MODE_PRIVATE);
	}

	/**
	 * The token travels to PPEula as an extra under PMANGTOKEN, and onActivityResult reads it back
	 * from the result data under the same key.
	 */
	public static void showEula(Activity act, EulaLinkItem item, String aldanexToken) {
		Intent intent = new Intent(act, PPEula.class);
		intent.putExtra("eula_item", item);
		intent.putExtra(PMANGTOKEN, aldanexToken);
		act.startActivityForResult(intent, ALDANEX_REQ_EULA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Status returns to AGREE before the dialog reopens, so onPause guards the agreement
		// again. Only RESULT_OK with a non-empty token reopens it; every other outcome ends the
		// activity as canceled.
		if (requestCode == ALDANEX_REQ_EULA) {
			setStatus(PMANGSTATUS.AGREE);
			if (resultCode == Activity.RESULT_OK) {
				final String token = data.getStringExtra(PMANGTOKEN);
				if (!TextUtils.isEmpty(token)) {
					openPPlusAgreeDialog(token);
				}
				else {
					setActResult(RESULT_CANCELED);
					finish();
				}
			}
			else {
				setActResult(RESULT_CANCELED);
				finish();
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

}
