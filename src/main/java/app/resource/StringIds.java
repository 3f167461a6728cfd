/*
 * Holds a third table of named int constants built the same way, with literals at declaration and
 * blank finals set in the static block. Values strictly rise in declaration order, from 2131689536
 * to 2131690412.
 */
package app.resource;

public final class StringIds {

	public static final int abc_action_bar_home_description = 2131689536;
	public static final int abc_action_bar_up_description;
	public static final int abc_action_menu_overflow_description = 2131689538;
	public static final int abc_action_mode_done = 2131689539;
	public static final int abc_activity_chooser_view_see_all = 2131689540;
	public static final int abc_activitychooserview_choose_application = 2131689541;
	public static final int abc_capital_off = 2131689542;
	public static final int abc_capital_on = 2131689543;
	public static final int abc_menu_alt_shortcut_label;
	public static final int abc_menu_ctrl_shortcut_label;
	public static final int abc_menu_delete_shortcut_label;
	public static final int abc_menu_enter_shortcut_label;
	public static final int abc_menu_function_shortcut_label;
	public static final int abc_menu_meta_shortcut_label;
	public static final int abc_menu_shift_shortcut_label;
	public static final int abc_menu_space_shortcut_label;
	public static final int abc_menu_sym_shortcut_label;
	public static final int abc_prepend_shortcut_label;
	public static final int abc_search_hint = 2131689554;
	public static final int abc_searchview_description_clear = 2131689555;
	public static final int abc_searchview_description_query = 2131689556;
	public static final int abc_searchview_description_search;
	public static final int abc_searchview_description_submit = 2131689558;
	public static final int abc_searchview_description_voice = 2131689559;
	public static final int abc_shareactionprovider_share_with = 2131689560;
	public static final int abc_shareactionprovider_share_with_application = 2131689561;
	/**
	 * Closes the run 2131689536 to 2131689562, each field one above the last; the two fields after
	 * it jump to 2131690358 and 2131690412.
	 */
	public static final int abc_toolbar_collapse_description = 2131689562;
	public static final int search_menu_title = 2131690358;
	public static final int status_bar_notification_info_overflow = 2131690412;

	// Assigned here so these values are not inlined as compile-time constants
	static {
		// Each blank final assigned here fills the slot between its literal neighbours, for
		// example 2131689537 between 2131689536 and 2131689538, so the static block and the
		// declarations together keep the run unbroken.
		abc_action_bar_up_description = 2131689537;
		abc_menu_alt_shortcut_label = 2131689544;
		abc_menu_ctrl_shortcut_label = 2131689545;
		abc_menu_delete_shortcut_label = 2131689546;
		abc_menu_enter_shortcut_label = 2131689547;
		abc_menu_function_shortcut_label = 2131689548;
		abc_menu_meta_shortcut_label = 2131689549;
		abc_menu_shift_shortcut_label = 2131689550;
		abc_menu_space_shortcut_label = 2131689551;
		abc_menu_sym_shortcut_label = 2131689552;
		abc_prepend_shortcut_label = 2131689553;
		// 2131689557 falls between abc_searchview_description_query at 2131689556 and
		// abc_searchview_description_submit at 2131689558.
		abc_searchview_description_search = 2131689557;
	}

}
