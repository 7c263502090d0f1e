/*
 * Event ids for MobclickAgent.onEvent, kept as constants so every screen sends the same ids. Only
 * the string values reach the reports, so renaming a constant changes nothing there, while
 * changing a value moves the counts to a new event id.
 */
package com.dorralia.util;

/**
 * Event ids reported to Umeng with MobclickAgent.onEvent.
 */
public class UmengEvents {
	/**
	 * Sorted alphabetically by constant name; most values are the constant's name in lower case.
	 */
	public static final String ADVERT_CLICK = "advert_click";
	public static final String BANNER_RECOMMEND_LEADER = "banner_recommend_leader";
	public static final String CAR_ORDER_DETAIL_PAY = "car_order_detail_pay";
	public static final String CAR_ORDER_LIST_PAY = "car_order_list_pay";
	public static final String CAR_ORDER_PROGRESS_PAY = "car_order_progress_pay";
	public static final String CLICK_MARKET_MANAGER = "click_market_manager";
	public static final String CUSTOMER_CALL_PHONE = "customer_call_phone";
	public static final String CUSTOMER_DETAIL_EDIT_CAR = "customer_detail_edit_car";
	public static final String CUSTOMER_SEARCH = "customer_search";
	public static final String EVENT_PRICEDETAIL_ORDER = "event_pricedetail_order";
	public static final String EVENT_PRICEDETAIL_SERVICE = "event_pricedetail_service";
	public static final String EVENT_PRICEDETAIL_SITE = "event_pricedetail_site";
	/**
	 * The share constants below are the ids sent for share actions.
	 */
	public static final String EVENT_SHARE_CHANNEL = "event_share_channel";
	public static final String EVENT_SHARE_WECHAT = "event_share_wechat";
	public static final String EVENT_SHARE_WECHAT_MOMENTS = "event_share_wechat_moments";
	public static final String EXPERIENCE_STATION = "experience_station";
	public static final String EXPERIENCE_STATION_CLICK = "experience_station_click";
	public static final String L = "l";
	public static final String M = "m";
	public static final String MAIN_NEW_CAR = "main_new_car";
	public static final String MAIN_PRICE_QUERY = "main_price_query";
	/**
	 * Three separate ids for the first three ranks, not one id with a parameter.
	 */
	public static final String MEMBER_RANK_FIRST = "member_rank_first";
	public static final String MEMBER_RANK_SECOND = "member_rank_second";
	public static final String MEMBER_RANK_THIRD = "member_rank_third";
	public static final String MEMBER_SEARCH = "member_search";
	public static final String MYWALLET_RECOMMEND_TEAM_LEADER = "mywallet_recommend_team_leader";
	public static final String N = "n";
	public static final String O = "o";
	public static final String P = "p";
	/**
	 * Failed companies and sent prices on the price list are reported under separate ids.
	 */
	public static final String PRICELIST_FAILED_COMPANY = "pricelist_failed_company";
	public static final String PRICELIST_SEND_PRICE = "pricelist_send_price";
	public static final String Q = "q";
	public static final String R = "r";
	public static final String S = "s";
	public static final String SELECT_SOLUTION_VERSION = "select_solution_version";
	public static final String SHARE_RECOMMEND_WECHAT = "share_recommend_wechat";
	public static final String SHARE_RECOMMEND_WECHAT_FRIEND = "share_recommend_wechat_friend";
}
