package com.telratix.android.common;

public final class R
{
	public static final class anim
	{
		public static final int photo_dialog_in_anim = 2130968582;
		public static final int photo_dialog_out_anim = 2130968583;
		public static final int slide_in_from_bottom = 2130968584;
		public static final int slide_in_from_top = 2130968585;
		public static final int slide_out_to_bottom = 2130968586;
		public static final int slide_out_to_top = 2130968587;
	}
	
	public static final class attr
	{
		public static final int ptrAdapterViewBackground = 2130771984;
		public static final int ptrAnimationStyle = 2130771980;
		public static final int ptrDrawable = 2130771974;
		public static final int ptrDrawableBottom = 2130771986;
		public static final int ptrDrawableEnd = 2130771976;
		public static final int ptrDrawableStart = 2130771975;
		public static final int ptrDrawableTop = 2130771985;
		public static final int ptrHeaderBackground = 2130771969;
		public static final int ptrHeaderSubTextColor = 2130771971;
		public static final int ptrHeaderTextAppearance = 2130771978;
		public static final int ptrHeaderTextColor = 2130771970;
		public static final int ptrListViewExtrasEnabled = 2130771982;
		public static final int ptrMode = 2130771972;
		public static final int ptrOverScroll = 2130771977;
		public static final int ptrRefreshableViewBackground = 2130771968;
		public static final int ptrRotateDrawableWhilePulling = 2130771983;
		public static final int ptrScrollingWhileRefreshingEnabled = 2130771981;
		public static final int ptrShowIndicator = 2130771973;
		public static final int ptrSubHeaderTextAppearance = 2130771979;
	}
	
	public static final class color
	{
		public static final int black = 2131296281;
		public static final int blue = 2131296284;
		public static final int btn_green = 2131296271;
		public static final int btn_yellow_color = 2131296270;
		public static final int city_blue = 2131296266;
		public static final int city_blue_text = 2131296267;
		public static final int city_green = 2131296265;
		public static final int city_light_blue = 2131296268;
		public static final int city_red = 2131296264;
		public static final int city_white = 2131296256;
		public static final int color_me_head = 2131296275;
		public static final int color_me_head_select = 2131296276;
		public static final int color_notifycation = 2131296273;
		public static final int dark_gray = 2131296289;
		public static final int dark_red = 2131296290;
		public static final int drop_down_list_footer_font_color = 2131296279;
		public static final int drop_down_list_header_font_color = 2131296277;
		public static final int drop_down_list_header_second_font_color = 2131296278;
		public static final int gray = 2131296280;
		public static final int gray_back = 2131296257;
		public static final int gray_line = 2131296259;
		public static final int gray_rb_text = 2131296261;
		public static final int gray_tab_text = 2131296260;
		public static final int gray_text = 2131296258;
		public static final int green = 2131296288;
		public static final int half_black = 2131296282;
		public static final int light_blue = 2131296285;
		public static final int light_green = 2131296272;
		public static final int light_red = 2131296274;
		public static final int lucency = 2131296263;
		public static final int orange = 2131296287;
		public static final int red = 2131296286;
		public static final int title_color = 2131296269;
		public static final int white = 2131296283;
		public static final int yello_back = 2131296262;
	}
	
	public static final class dimen
	{
		public static final int header_footer_left_right_padding = 2131165187;
		public static final int header_footer_top_bottom_padding = 2131165188;
		public static final int indicator_corner_radius = 2131165185;
		public static final int indicator_internal_padding = 2131165186;
		public static final int indicator_right_padding = 2131165184;
	}
	
	public static final class drawable
	{
		public static final int back = 2130837536;
		public static final int btn_back_select = 2130837542;
		public static final int close = 2130837607;
		public static final int default_ptr_flip = 2130837634;
		public static final int default_ptr_rotate = 2130837635;
		public static final int empty_photo = 2130837682;
		public static final int error_message_bg = 2130837683;
		public static final int ic_error_msg = 2130837720;
		public static final int ic_info_msg = 2130837722;
		public static final int icon = 2130837724;
		public static final int icon_back = 2130837725;
		public static final int indicator_arrow = 2130837742;
		public static final int indicator_bg_bottom = 2130837743;
		public static final int indicator_bg_top = 2130837744;
		public static final int info_message_bg = 2130837747;
		public static final int photo_choose_bg = 2130837840;
		public static final int rb_city_selector = 2130837863;
		public static final int red_bg = 2130837881;
		public static final int renren = 2130837887;
		public static final int segment_control_view = 2130837906;
		public static final int sina = 2130837922;
		public static final int triangle = 2130837957;
		public static final int wechat = 2130837987;
		public static final int wechat_moment = 2130837988;
		public static final int wizard_1 = 2130837990;
		public static final int wizard_2 = 2130837991;
		public static final int wizard_3 = 2130837992;
		public static final int wizard_4 = 2130837993;
	}
	
	public static final class id
	{
		public static final int btn1 = 2131099980;
		public static final int btn2 = 2131099981;
		public static final int btn3 = 2131099982;
		public static final int btn_back = 2131100332;
		public static final int btn_right = 2131100333;
		public static final int btn_submit = 2131099806;
		public static final int check1 = 2131099977;
		public static final int check2 = 2131099978;
		public static final int check3 = 2131099979;
		public static final int cursor = 2131099973;
		public static final int firstRightTextView = 2131100156;
		public static final int firstRightTextViewLayout = 2131100155;
		public static final int first_column = 2131100223;
		public static final int fl_inner = 2131100247;
		public static final int flip = 2131099656;
		public static final int gridview = 2131099657;
		public static final int imageview = 2131100329;
		public static final int itemText = 2131100341;
		public static final int leftImageView = 2131100152;
		public static final int leftTextView = 2131100151;
		public static final int leftTextViewLayout = 2131100150;
		public static final int ll_add = 2131099805;
		public static final int ll_title = 2131099799;
		public static final int lv_city = 2131099804;
		public static final int menu = 2131099972;
		public static final int message = 2131100121;
		public static final int messageIcon = 2131100158;
		public static final int messageLayout = 2131100157;
		public static final int moreData = 2131100343;
		public static final int my_scroll_view = 2131100222;
		public static final int navigate_view = 2131100149;
		public static final int navigationViewLayout = 2131100148;
		public static final int num_of_new_message = 2131100122;
		public static final int pullDownFromTop = 2131099653;
		public static final int pullFromEnd = 2131099650;
		public static final int pullFromStart = 2131099649;
		public static final int pullUpFromBottom = 2131099654;
		public static final int pull_to_refresh_image = 2131100248;
		public static final int pull_to_refresh_progress = 2131100249;
		public static final int pull_to_refresh_sub_text = 2131100251;
		public static final int pull_to_refresh_text = 2131100250;
		public static final int radioGroup = 2131099976;
		public static final int rb_city = 2131099802;
		public static final int rb_district = 2131099803;
		public static final int rb_province = 2131099801;
		public static final int realtabcontent = 2131099971;
		public static final int rg = 2131099800;
		public static final int rotate = 2131099655;
		public static final int scrollview = 2131099659;
		public static final int secondRightTextView = 2131100154;
		public static final int secondRightTextViewLayout = 2131100153;
		public static final int second_column = 2131100224;
		public static final int testList = 2131100342;
		public static final int textview = 2131100330;
		public static final int third_column = 2131100225;
		public static final int title = 2131099968;
		public static final int tv = 2131100083;
		public static final int tv_tittle = 2131100331;
		public static final int vPager = 2131099776;
		public static final int view_pager = 2131099891;
		public static final int webview = 2131099658;
		public static final int both = 2131099651;
		public static final int disabled = 2131099648;
		public static final int manualOnly = 2131099652;
	}
	
	public static final class layout
	{
		public static final int activity_city = 2130903050;
		public static final int activity_city2 = 2130903051;
		public static final int base_sliding_content = 2130903093;
		public static final int base_sliding_framework = 2130903094;
		public static final int check = 2130903097;
		public static final int city_item = 2130903098;
		public static final int gridview_item = 2130903125;
		public static final int navigation_bar = 2130903141;
		public static final int navigation_pop_window_layaout = 2130903142;
		public static final int photowallfalls_main = 2130903154;
		public static final int pull_to_refresh_header_horizontal = 2130903162;
		public static final int pull_to_refresh_header_vertical = 2130903163;
		public static final int tab_item_view = 2130903194;
		public static final int title = 2130903195;
		public static final int up_refresh_list_item = 2130903198;
		public static final int up_refresh_list_main = 2130903199;
		public static final int up_refresh_list_more_data = 2130903200;
		public static final int view_pager_demo = 2130903201;
		public static final int wizard_activity = 2130903202;
	}
	
	public static final class raw
	{
		public static final int city1 = 2131034113;
	}
	
	public static final class string
	{
		public static final int app_name = 2131230726;
		public static final int border_bottom = 2131230728;
		public static final int border_top = 2131230727;
		public static final int image_url = 2131230729;
		public static final int pull_to_refresh_from_bottom_pull_label = 2131230723;
		public static final int pull_to_refresh_from_bottom_refreshing_label = 2131230725;
		public static final int pull_to_refresh_from_bottom_release_label = 2131230724;
		public static final int pull_to_refresh_pull_label = 2131230720;
		public static final int pull_to_refresh_refreshing_label = 2131230722;
		public static final int pull_to_refresh_release_label = 2131230721;
	}
	
	public static final class style
	{
		public static final int main_menu_animstyle = 2131361792;
		public static final int transparentFrameWindowStyle = 2131361793;
	}
	
	public static final class styleable
	{
		public static final int[] PullToRefresh = { 2130771968, 2130771969, 2130771970, 2130771971, 2130771972, 2130771973, 2130771974, 2130771975, 2130771976, 2130771977, 2130771978, 2130771979, 2130771980, 2130771981, 2130771982, 2130771983, 2130771984, 2130771985, 2130771986 };
		public static final int PullToRefresh_ptrAdapterViewBackground = 16;
		public static final int PullToRefresh_ptrAnimationStyle = 12;
		public static final int PullToRefresh_ptrDrawable = 6;
		public static final int PullToRefresh_ptrDrawableBottom = 18;
		public static final int PullToRefresh_ptrDrawableEnd = 8;
		public static final int PullToRefresh_ptrDrawableStart = 7;
		public static final int PullToRefresh_ptrDrawableTop = 17;
		public static final int PullToRefresh_ptrHeaderBackground = 1;
		public static final int PullToRefresh_ptrHeaderSubTextColor = 3;
		public static final int PullToRefresh_ptrHeaderTextAppearance = 10;
		public static final int PullToRefresh_ptrHeaderTextColor = 2;
		public static final int PullToRefresh_ptrListViewExtrasEnabled = 14;
		public static final int PullToRefresh_ptrMode = 4;
		public static final int PullToRefresh_ptrOverScroll = 9;
		public static final int PullToRefresh_ptrRefreshableViewBackground = 0;
		public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
		public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 13;
		public static final int PullToRefresh_ptrShowIndicator = 5;
		public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;
	}
}
