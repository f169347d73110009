/*
 * Holds int IDs for string resources in the nested class string, so code can refer to each string
 * by name. Most fields are compile-time constants assigned where they are declared. The five
 * rta_dialog_ fields are blank finals set in the static block. That makes them not constant
 * expressions, so they cannot be used as switch case labels or annotation values and are read at
 * run time instead.
 */
package com.d.resources;

public final class R2 {
    /**
     * The lowercase nested class name mirrors the resource type, so references read as
     * R2.string.name.
     */
    public static final class string {
        public static final int abc_action_bar_home_description = 2131230720;
        public static final int abc_action_bar_up_description = 2131230721;
        public static final int abc_action_menu_overflow_description = 2131230722;
        public static final int abc_action_mode_done = 2131230723;
        public static final int abc_activity_chooser_view_see_all = 2131230724;
        public static final int abc_activitychooserview_choose_application = 2131230725;
        public static final int abc_capital_off = 2131230726;
        public static final int abc_capital_on = 2131230727;
        public static final int abc_font_family_body_1_material = 2131231000;
        public static final int abc_font_family_body_2_material = 2131231001;
        public static final int abc_font_family_button_material = 2131231002;
        public static final int abc_font_family_caption_material = 2131231003;
        public static final int abc_font_family_display_1_material = 2131231004;
        public static final int abc_font_family_display_2_material = 2131231005;
        public static final int abc_font_family_display_3_material = 2131231006;
        public static final int abc_font_family_display_4_material = 2131231007;
        public static final int abc_font_family_headline_material = 2131231008;
        public static final int abc_font_family_menu_material = 2131231009;
        public static final int abc_font_family_subhead_material = 2131231010;
        public static final int abc_font_family_title_material = 2131231011;
        public static final int abc_search_hint = 2131230728;
        public static final int abc_searchview_description_clear = 2131230729;
        public static final int abc_searchview_description_query = 2131230730;
        public static final int abc_searchview_description_search = 2131230731;
        public static final int abc_searchview_description_submit = 2131230732;
        public static final int abc_searchview_description_voice = 2131230733;
        public static final int abc_shareactionprovider_share_with = 2131230734;
        public static final int abc_shareactionprovider_share_with_application = 2131230735;
        public static final int abc_toolbar_collapse_description = 2131230736;
        /**
         * These five are declared without a value. The static block below must assign each of them
         * exactly once, or the class will not compile.
         */
        public static final int rta_dialog_cancel;
        public static final int rta_dialog_message;
        public static final int rta_dialog_no;
        public static final int rta_dialog_ok;
        public static final int rta_dialog_title;
        public static final int search_menu_title = 2131230760;
        public static final int status_bar_notification_info_overflow = 2131230761;

        static {
            // The static block runs once, when the string class is initialized, before any outside
            // code can read these fields.
            rta_dialog_cancel = 2131230762;
            rta_dialog_message = 2131230763;
            rta_dialog_no = 2131230764;
            rta_dialog_ok = 2131230765;
            rta_dialog_title = 2131230766;
        }
    }
}
