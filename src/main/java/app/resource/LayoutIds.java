/*
 * Holds named int constants in the same two forms as the drawable table: literals at declaration
 * that other classes inline, and blank finals filled in by the static block when the class is
 * initialized. Values strictly rise in declaration order, from 2131492864 up to 2131493125.
 */
package app.resource;

public final class LayoutIds {

	public static final int abc_action_bar_title_item;
	public static final int abc_action_bar_up_container = 2131492865;
	public static final int abc_action_menu_item_layout;
	public static final int abc_action_menu_layout;
	public static final int abc_action_mode_bar = 2131492868;
	public static final int abc_action_mode_close_item_material;
	public static final int abc_activity_chooser_view = 2131492870;
	public static final int abc_activity_chooser_view_list_item = 2131492871;
	public static final int abc_alert_dialog_button_bar_material = 2131492872;
	public static final int abc_alert_dialog_material = 2131492873;
	public static final int abc_alert_dialog_title_material = 2131492874;
	public static final int abc_cascading_menu_item_layout;
	public static final int abc_dialog_title_material;
	public static final int abc_expanded_menu_layout;
	public static final int abc_list_menu_item_checkbox;
	public static final int abc_list_menu_item_icon;
	public static final int abc_list_menu_item_layout;
	public static final int abc_list_menu_item_radio;
	public static final int abc_popup_menu_header_item_layout;
	public static final int abc_popup_menu_item_layout;
	public static final int abc_screen_content_include = 2131492884;
	public static final int abc_screen_simple;
	public static final int abc_screen_simple_overlay_action_mode;
	public static final int abc_screen_toolbar;
	public static final int abc_search_dropdown_item_icons_2line;
	public static final int abc_search_view;
	public static final int abc_select_dialog_material = 2131492890;
	/**
	 * Ends the unbroken run 2131492864 to 2131492891, one value per field in declaration order;
	 * the next field jumps to 2131492994.
	 */
	public static final int abc_tooltip;
	public static final int custom_dialog = 2131492994;
	public static final int notification_action = 2131493069;
	public static final int notification_action_tombstone = 2131493070;
	public static final int notification_template_custom_big = 2131493077;
	public static final int notification_template_icon_group = 2131493078;
	public static final int notification_template_part_chronometer = 2131493082;
	public static final int notification_template_part_time = 2131493083;
	public static final int select_dialog_item_material = 2131493114;
	public static final int select_dialog_multichoice_material = 2131493115;
	public static final int select_dialog_singlechoice_material = 2131493116;
	/**
	 * As a blank final, its value 2131493125 comes from the static block, so unlike the literal
	 * fields just above it cannot be a switch case label.
	 */
	public static final int support_simple_spinner_dropdown_item;

	// Assigned here so these values are not inlined as compile-time constants
	static {
		// Because these are set here instead of at declaration, readers fetch the value from this
		// class at run time, so a new number takes effect without recompiling them; the cost is
		// that first access runs this block.
		abc_action_bar_title_item = 2131492864;
		abc_action_menu_item_layout = 2131492866;
		abc_action_menu_layout = 2131492867;
		abc_action_mode_close_item_material = 2131492869;
		abc_cascading_menu_item_layout = 2131492875;
		abc_dialog_title_material = 2131492876;
		abc_expanded_menu_layout = 2131492877;
		abc_list_menu_item_checkbox = 2131492878;
		abc_list_menu_item_icon = 2131492879;
		abc_list_menu_item_layout = 2131492880;
		abc_list_menu_item_radio = 2131492881;
		abc_popup_menu_header_item_layout = 2131492882;
		abc_popup_menu_item_layout = 2131492883;
		abc_screen_simple = 2131492885;
		abc_screen_simple_overlay_action_mode = 2131492886;
		abc_screen_toolbar = 2131492887;
		abc_search_dropdown_item_icons_2line = 2131492888;
		abc_search_view = 2131492889;
		abc_tooltip = 2131492891;
		// Its value, 2131493125, stays below 2131689536, the smallest value in StringIds, so
		// layout and string values never collide.
		support_simple_spinner_dropdown_item = 2131493125;
	}

}
