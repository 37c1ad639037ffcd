package com.selvinia.zuoyeshenqi;

public final class R {

	public static final class anim {
		public static final int anim_shake = 0x7f040000;
	}

	public static final class array {
		public static final int point_drawable = 0x7f050000;
	}

	public static final class attr {
	}

	public static final class color {
		public static final int darker_gray = 0x7f060001;
		public static final int gold = 0x7f060003;
		public static final int gray = 0x7f060005;
		public static final int rectangle_blue = 0x7f060004;
		public static final int transparent = 0x7f060000;
		public static final int white = 0x7f060002;
	}

	public static final class dimen {
		public static final int activity_horizontal_margin = 0x7f070000;
		public static final int activity_vertical_margin = 0x7f070001;
	}

	public static final class drawable {
		public static final int arrow = 0x7f020000;
		public static final int back_arrows = 0x7f020001;
		public static final int bg_bottom = 0x7f020002;
		public static final int blueline = 0x7f020003;
		public static final int bootsplash = 0x7f020004;
		public static final int btn_blue_bg = 0x7f020005;
		public static final int btn_gray_bg = 0x7f020006;
		public static final int btn_transparent_bg = 0x7f020007;
		public static final int disadle_bg = 0x7f020008;
		public static final int edittext_blue_bg = 0x7f020009;
		public static final int edittext_gray_bg = 0x7f02000a;
		public static final int favour = 0x7f02000b;
		public static final int homepage_bg = 0x7f02000c;
		public static final int homepage_bg_old = 0x7f02000d;
		public static final int homepage_cloud = 0x7f02000e;
		public static final int homepage_edittext_bg = 0x7f02000f;
		public static final int homepage_hold_normal_bg = 0x7f020010;
		public static final int homepage_hold_press_bg = 0x7f020011;
		public static final int homepage_menu = 0x7f020012;
		public static final int homepage_serach = 0x7f020013;
		public static final int homepage_text = 0x7f020014;
		public static final int homepage_timeline = 0x7f020015;
		public static final int homepage_titbar = 0x7f020016;
		public static final int homepage_voice_normal = 0x7f020017;
		public static final int homepage_voice_press = 0x7f020018;
		public static final int ic_launcher = 0x7f020019;
		public static final int icon = 0x7f02001a;
		public static final int list_gray_bg = 0x7f02001b;
		public static final int list_white_bg = 0x7f02001c;
		public static final int menu_popview_bg = 0x7f02001d;
		public static final int menu_popview_line = 0x7f02001e;
		public static final int option_bottom_bg = 0x7f02001f;
		public static final int option_btn_bg = 0x7f020020;
		public static final int option_left = 0x7f020021;
		public static final int option_line = 0x7f020022;
		public static final int option_right = 0x7f020023;
		public static final int option_top_bg = 0x7f020024;
		public static final int plus = 0x7f020025;
		public static final int point1 = 0x7f020026;
		public static final int point2 = 0x7f020027;
		public static final int point3 = 0x7f020028;
		public static final int point4 = 0x7f020029;
		public static final int point5 = 0x7f02002a;
		public static final int point6 = 0x7f02002b;
		public static final int point7 = 0x7f02002c;
		public static final int pop_left = 0x7f02002d;
		public static final int pop_right = 0x7f02002e;
		public static final int search_icon = 0x7f02002f;
		public static final int search_menu = 0x7f020030;
		public static final int titlebar_top_bg = 0x7f020031;
		public static final int voice_hold_bg = 0x7f020032;
	}

	public static final class id {
		public static final int action_settings = 0x7f0b0049;
		public static final int activity_baseactivity_LinearLayout_ll = 0x7f0b0002;
		public static final int activity_baseactivity_include_bottombar = 0x7f0b0001;
		public static final int activity_baseactivity_include_titlebar = 0x7f0b0000;
		public static final int activity_captcha_Button_back = 0x7f0b0003;
		public static final int activity_captcha_Button_confirm = 0x7f0b0005;
		public static final int activity_captcha_Button_resend = 0x7f0b0004;
		public static final int activity_captcha_Button_send = 0x7f0b0006;
		public static final int activity_captcha_EditText_captcha = 0x7f0b0007;
		public static final int activity_collectlist_ListView_list = 0x7f0b0008;
		public static final int activity_homepage_Button_menu = 0x7f0b000c;
		public static final int activity_homepage_Button_search = 0x7f0b000b;
		public static final int activity_homepage_ListView_list = 0x7f0b000d;
		public static final int activity_homepage_RelativeLayout_resizeRelativeLayout = 0x7f0b0009;
		public static final int activity_homepage_RelativeLayout_titlebar = 0x7f0b000a;
		public static final int activity_questionsdetail_WebView_webView = 0x7f0b000e;
		public static final int activity_questionslist_ListView_list = 0x7f0b0012;
		public static final int activity_questionslist_RelativeLayout_titlebar = 0x7f0b000f;
		public static final int activity_questionslist_TextView_cost = 0x7f0b0011;
		public static final int activity_questionslist_TextView_total = 0x7f0b0010;
		public static final int activity_regist_Button_back = 0x7f0b0013;
		public static final int activity_regist_Button_send = 0x7f0b0015;
		public static final int activity_regist_EditText_phone = 0x7f0b0017;
		public static final int activity_regist_ImageView_plus = 0x7f0b0014;
		public static final int activity_regist_TextView_region = 0x7f0b0016;
		public static final int baseactivity_bottombar_Button_recent = 0x7f0b001e;
		public static final int baseactivity_bottombar_EditText_search = 0x7f0b001b;
		public static final int baseactivity_bottombar_holdsearch = 0x7f0b001c;
		public static final int baseactivity_bottombar_searchmodel = 0x7f0b001d;
		public static final int baseactivity_titlebar_Button_back = 0x7f0b001f;
		public static final int baseactivity_titlebar_Button_menu = 0x7f0b0021;
		public static final int baseactivity_titlebar_TextView_title = 0x7f0b0020;
		public static final int popview_feedback_Button_cancel = 0x7f0b0024;
		public static final int popview_feedback_Button_send = 0x7f0b0025;
		public static final int popview_feedback_EditText_content = 0x7f0b0023;
		public static final int popview_feedback_TextView_title = 0x7f0b0022;
		public static final int popview_homepagemenu_Button_collect = 0x7f0b0027;
		public static final int popview_homepagemenu_Button_logout = 0x7f0b0029;
		public static final int popview_homepagemenu_Button_option = 0x7f0b0026;
		public static final int popview_homepagemenu_ImageView_line = 0x7f0b0028;
		public static final int popview_option_Button_cancel = 0x7f0b003a;
		public static final int popview_option_Button_categoryleft = 0x7f0b002d;
		public static final int popview_option_Button_categoryright = 0x7f0b002f;
		public static final int popview_option_Button_gradeleft = 0x7f0b0032;
		public static final int popview_option_Button_graderight = 0x7f0b0034;
		public static final int popview_option_Button_subjectleft = 0x7f0b0037;
		public static final int popview_option_Button_subjectright = 0x7f0b0039;
		public static final int popview_option_Button_submit = 0x7f0b003b;
		public static final int popview_option_ImageView_blackline_one = 0x7f0b0030;
		public static final int popview_option_ImageView_blackline_two = 0x7f0b0035;
		public static final int popview_option_RelativeLayout_option = 0x7f0b002b;
		public static final int popview_option_TextView_category = 0x7f0b002c;
		public static final int popview_option_TextView_category_Content = 0x7f0b002e;
		public static final int popview_option_TextView_grade = 0x7f0b0031;
		public static final int popview_option_TextView_grade_Content = 0x7f0b0033;
		public static final int popview_option_TextView_subject = 0x7f0b0036;
		public static final int popview_option_TextView_subject_Content = 0x7f0b0038;
		public static final int popview_option_TextView_title = 0x7f0b002a;
		public static final int popview_update_Button_cancel = 0x7f0b0019;
		public static final int popview_update_Button_confirm = 0x7f0b001a;
		public static final int popview_update_TextView_title = 0x7f0b0018;
		public static final int pullrefreshlistview_head_ImageView_arrow = 0x7f0b003d;
		public static final int pullrefreshlistview_head_ProgressBar_progressBar = 0x7f0b003e;
		public static final int pullrefreshlistview_head_Relativelayout_content = 0x7f0b003c;
		public static final int pullrefreshlistview_head_TextView_tips = 0x7f0b003f;
		public static final int row_activity_collectlist_TextView_content = 0x7f0b0041;
		public static final int row_activity_collectlist_TextView_subject = 0x7f0b0040;
		public static final int row_activity_homepageother_list_ImageView_point = 0x7f0b0042;
		public static final int row_activity_homepageother_list_LinearLayout_ll = 0x7f0b0043;
		public static final int row_activity_homepageother_list_TextView_keyword = 0x7f0b0044;
		public static final int row_activity_homepageother_list_TextView_lcoation = 0x7f0b0045;
		public static final int row_activity_questionslist_TextView_classify = 0x7f0b0047;
		public static final int row_activity_questionslist_TextView_favour = 0x7f0b0048;
		public static final int row_activity_questionslist_TextView_question = 0x7f0b0046;
	}

	public static final class layout {
		public static final int activity_baseactivity = 0x7f030000;
		public static final int activity_bootsplash = 0x7f030001;
		public static final int activity_captcha = 0x7f030002;
		public static final int activity_collectlist = 0x7f030003;
		public static final int activity_homepage = 0x7f030004;
		public static final int activity_questionsdetail = 0x7f030005;
		public static final int activity_questionslist = 0x7f030006;
		public static final int activity_regist = 0x7f030007;
		public static final int activity_updatedialog = 0x7f030008;
		public static final int baseactivity_bottombar = 0x7f030009;
		public static final int baseactivity_titlebar = 0x7f03000a;
		public static final int popview_feedback = 0x7f03000b;
		public static final int popview_homepagemenu_row = 0x7f03000c;
		public static final int popview_option = 0x7f03000d;
		public static final int pullrefreshlistview_head = 0x7f03000e;
		public static final int row_activity_collectlist = 0x7f03000f;
		public static final int row_activity_homepageother_left = 0x7f030010;
		public static final int row_activity_homepageother_right = 0x7f030011;
		public static final int row_activity_questionslist = 0x7f030012;
		public static final int row_activity_questionslist_footview = 0x7f030013;
	}

	public static final class menu {
		public static final int main = 0x7f0a0000;
	}

	public static final class string {
		public static final int action_settings = 0x7f080001;
		public static final int app_name = 0x7f080000;
		public static final int back = 0x7f080003;
		public static final int camera_search_prompt = 0x7f08001c;
		public static final int captcha_hint = 0x7f08000f;
		public static final int captcha_prompt = 0x7f080025;
		public static final int captcha_resend = 0x7f08000c;
		public static final int captcha_send = 0x7f08000e;
		public static final int confirm = 0x7f080010;
		public static final int feedback_cancel = 0x7f08000d;
		public static final int feedback_hint = 0x7f08001b;
		public static final int feedback_title = 0x7f080013;
		public static final int footview_more = 0x7f080028;
		public static final int hello_world = 0x7f080002;
		public static final int menu_collect = 0x7f080006;
		public static final int menu_logout = 0x7f080005;
		public static final int menu_option = 0x7f080007;
		public static final int option_category = 0x7f080017;
		public static final int option_choice = 0x7f08001a;
		public static final int option_close = 0x7f080016;
		public static final int option_grade = 0x7f080018;
		public static final int option_subject = 0x7f080019;
		public static final int option_title = 0x7f080015;
		public static final int pull_refresh = 0x7f080004;
		public static final int questions_detail = 0x7f080008;
		public static final int regist_phone_hint = 0x7f08000b;
		public static final int regist_prompt = 0x7f080024;
		public static final int regist_region = 0x7f080009;
		public static final int regist_send_msg = 0x7f08000a;
		public static final int regist_title = 0x7f080011;
		public static final int search_prompt_one_content = 0x7f08001f;
		public static final int search_prompt_three = 0x7f080023;
		public static final int search_prompt_two_content = 0x7f080022;
		public static final int search_text_prompt_one = 0x7f08001d;
		public static final int search_text_prompt_two = 0x7f080020;
		public static final int search_voice_prompt_one = 0x7f08001e;
		public static final int search_voice_prompt_two = 0x7f080021;
		public static final int string_test = 0x7f080026;
		public static final int string_test1 = 0x7f080027;
		public static final int textsearch_hint = 0x7f080012;
		public static final int update_message = 0x7f080014;
	}

	public static final class style {
		public static final int AppBaseTheme = 0x7f090000;
		public static final int AppTheme = 0x7f090001;
		public static final int BootSplash = 0x7f090002;
		public static final int update_dialog = 0x7f090003;
	}
}
