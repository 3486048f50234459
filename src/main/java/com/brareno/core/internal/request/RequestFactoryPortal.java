package com.brareno.core.internal.request;

import com.brareno.core.internal.model.App;
import com.brareno.core.internal.model.DiceResult;
import com.brareno.core.internal.model.MarbleResult;
import com.brareno.core.internal.model.Mission;
import com.brareno.core.internal.model.OptionProfile;
import com.brareno.core.model.AppBanner;
import com.brareno.core.model.PagingList;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * The game portal's requests: each is a path and the type that its result decodes to.
 */
public final class RequestFactoryPortal {
	private RequestFactoryPortal() {
	}

	public static final BasicJsonUrlRequest<Boolean> CREATE_APP_REVIEW = BasicJsonUrlRequest.of("/portal/create_app_review", Boolean.class);
	public static final BasicJsonUrlRequest<Boolean> CREATE_MEMBER_OPTION_PROFILE = BasicJsonUrlRequest.of("/portal/create_member_option_profile", Boolean.class);
	public static final BasicJsonUrlRequest<Boolean> GET_SERVAY = BasicJsonUrlRequest.of("/portal/get_servay", Boolean.class);
	public static final BasicJsonUrlRequest<PagingList<App>> LIST_APP = BasicJsonUrlRequest.of("/portal/list_app", new TypeToken<PagingList<App>>() {});
	public static final BasicJsonUrlRequest<List<AppBanner>> LIST_GAME_BANNER = BasicJsonUrlRequest.of("/portal/list_game_banner", new TypeToken<List<AppBanner>>() {});
	public static final BasicJsonUrlRequest<MarbleResult> LIST_MARBLE_ITEM = BasicJsonUrlRequest.of("/portal/list_marble_item", MarbleResult.class);
	public static final BasicJsonUrlRequest<PagingList<Mission>> LIST_MISSIONS = BasicJsonUrlRequest.of("/portal/list_missions", new TypeToken<PagingList<Mission>>() {});
	public static final BasicJsonUrlRequest<Boolean> MARBLE_ITEM_PICK = BasicJsonUrlRequest.of("/portal/marble_item_pick", Boolean.class);
	public static final BasicJsonUrlRequest<DiceResult> MARBLE_PLAY = BasicJsonUrlRequest.of("/portal/marble_play", DiceResult.class);
	public static final BasicJsonUrlRequest<OptionProfile> MEMBER_OPTION_PROFILE = BasicJsonUrlRequest.of("/portal/member_option_profile", OptionProfile.class);
	public static final BasicJsonUrlRequest<Boolean> UPDATE_MEMBER_OPTION_PROFILE = BasicJsonUrlRequest.of("/portal/update_member_option_profile", Boolean.class);
}
