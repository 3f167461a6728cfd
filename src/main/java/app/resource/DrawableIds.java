/*
 * Defines a table of named int constants, each with a distinct fixed value, for other code to
 * reference by field name. Two kinds of field sit side by side: those given a literal at their
 * declaration are compile-time constants that the Java compiler copies into every class reading
 * them, while blank finals get their value in the static initializer only when this class is
 * initialized. Values strictly rise in declaration order, and the fields are declared with their
 * names in alphabetical order. No method reads or changes any field.
 */
package app.resource;

/**
 * Holds only static state, and every field is final, so once class initialization finishes the
 * table cannot change.
 */
public final class DrawableIds {

	/**
	 * A blank final like this one has no value at its declaration, so the static block below must
	 * assign it exactly once; dropping that assignment, or adding a second, is a compile error.
	 * Because it is not a constant expression, it cannot serve as a switch case label, and reading
	 * it triggers initialization of this class.
	 */
	public static final int abc_ab_share_pack_mtrl_alpha;
	/**
	 * Initialized here with a literal, so this is a compile-time constant: readers get 2131230746
	 * baked into their own class files, reading it does not initialize this class, and changing
	 * the number means recompiling every reader. It can be used as a switch case label.
	 */
	public static final int abc_action_bar_item_background_material = 2131230746;
	public static final int abc_btn_borderless_material;
	public static final int abc_btn_check_material;
	public static final int abc_btn_check_material_anim;
	public static final int abc_btn_check_to_on_mtrl_000 = 2131230750;
	public static final int abc_btn_check_to_on_mtrl_015 = 2131230751;
	public static final int abc_btn_colored_material;
	public static final int abc_btn_default_mtrl_shape;
	public static final int abc_btn_radio_material;
	public static final int abc_btn_radio_material_anim;
	public static final int abc_btn_radio_to_on_mtrl_000 = 2131230756;
	public static final int abc_btn_radio_to_on_mtrl_015 = 2131230757;
	public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230758;
	public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230759;
	public static final int abc_cab_background_internal_bg;
	public static final int abc_cab_background_top_material;
	public static final int abc_cab_background_top_mtrl_alpha;
	public static final int abc_control_background_material = 2131230763;
	public static final int abc_dialog_material_background;
	public static final int abc_edit_text_material;
	public static final int abc_ic_ab_back_material;
	public static final int abc_ic_arrow_drop_right_black_24dp = 2131230767;
	public static final int abc_ic_clear_material = 2131230768;
	public static final int abc_ic_commit_search_api_mtrl_alpha;
	public static final int abc_ic_go_search_api_material = 2131230770;
	public static final int abc_ic_menu_copy_mtrl_am_alpha;
	public static final int abc_ic_menu_cut_mtrl_alpha;
	public static final int abc_ic_menu_overflow_material = 2131230773;
	public static final int abc_ic_menu_paste_mtrl_am_alpha;
	public static final int abc_ic_menu_selectall_mtrl_alpha;
	public static final int abc_ic_menu_share_mtrl_alpha;
	public static final int abc_ic_search_api_material = 2131230777;
	public static final int abc_ic_star_black_16dp = 2131230778;
	public static final int abc_ic_star_black_36dp = 2131230779;
	public static final int abc_ic_star_black_48dp = 2131230780;
	public static final int abc_ic_star_half_black_16dp = 2131230781;
	public static final int abc_ic_star_half_black_36dp = 2131230782;
	public static final int abc_ic_star_half_black_48dp = 2131230783;
	public static final int abc_ic_voice_search_api_material = 2131230784;
	public static final int abc_item_background_holo_dark = 2131230785;
	public static final int abc_item_background_holo_light = 2131230786;
	public static final int abc_list_divider_material = 2131230787;
	public static final int abc_list_divider_mtrl_alpha;
	public static final int abc_list_focused_holo = 2131230789;
	public static final int abc_list_longpressed_holo = 2131230790;
	public static final int abc_list_pressed_holo_dark = 2131230791;
	public static final int abc_list_pressed_holo_light = 2131230792;
	public static final int abc_list_selector_background_transition_holo_dark = 2131230793;
	public static final int abc_list_selector_background_transition_holo_light = 2131230794;
	public static final int abc_list_selector_disabled_holo_dark = 2131230795;
	public static final int abc_list_selector_disabled_holo_light = 2131230796;
	public static final int abc_list_selector_holo_dark = 2131230797;
	public static final int abc_list_selector_holo_light = 2131230798;
	public static final int abc_menu_hardkey_panel_mtrl_mult;
	public static final int abc_popup_background_mtrl_mult;
	public static final int abc_ratingbar_indicator_material;
	public static final int abc_ratingbar_material;
	public static final int abc_ratingbar_small_material;
	public static final int abc_scrubber_control_off_mtrl_alpha = 2131230804;
	public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230805;
	public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230806;
	public static final int abc_scrubber_primary_mtrl_alpha = 2131230807;
	public static final int abc_scrubber_track_mtrl_alpha = 2131230808;
	public static final int abc_seekbar_thumb_material;
	public static final int abc_seekbar_tick_mark_material;
	public static final int abc_seekbar_track_material;
	public static final int abc_spinner_mtrl_am_alpha;
	public static final int abc_spinner_textfield_background_material;
	public static final int abc_switch_thumb_material;
	public static final int abc_switch_track_mtrl_alpha;
	public static final int abc_tab_indicator_material;
	public static final int abc_tab_indicator_mtrl_alpha = 2131230817;
	public static final int abc_text_cursor_material;
	public static final int abc_text_select_handle_left_mtrl_dark;
	public static final int abc_text_select_handle_left_mtrl_light;
	public static final int abc_text_select_handle_middle_mtrl_dark;
	public static final int abc_text_select_handle_middle_mtrl_light;
	public static final int abc_text_select_handle_right_mtrl_dark;
	public static final int abc_text_select_handle_right_mtrl_light;
	public static final int abc_textfield_activated_mtrl_alpha;
	public static final int abc_textfield_default_mtrl_alpha;
	public static final int abc_textfield_search_activated_mtrl_alpha;
	public static final int abc_textfield_search_default_mtrl_alpha;
	public static final int abc_textfield_search_material;
	/**
	 * Closes an unbroken run of 86 values, 2131230745 through 2131230830, covering the fields from
	 * abc_ab_share_pack_mtrl_alpha to here, each one above the field before whichever way the
	 * field is initialized.
	 */
	public static final int abc_vector_test = 2131230830;
	/**
	 * The sequence jumps here from 2131230830 to 2131230854, so the numbers in this class are not
	 * contiguous and one value cannot be derived from another by adding an offset.
	 */
	public static final int btn_checkbox_checked_mtrl = 2131230854;
	public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230855;
	/**
	 * Another skip, from 2131230855 to 2131230858; 2131230856 and 2131230857 belong to no field in
	 * this class.
	 */
	public static final int btn_checkbox_unchecked_mtrl = 2131230858;
	public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230859;
	public static final int btn_radio_off_mtrl = 2131230879;
	public static final int btn_radio_off_to_on_mtrl_animation = 2131230880;
	public static final int btn_radio_on_mtrl = 2131230881;
	public static final int btn_radio_on_to_off_mtrl_animation = 2131230882;
	/**
	 * Values 2131231090 through 2131231101 form a second unbroken run for the twelve fields
	 * starting here.
	 */
	public static final int notification_action_background = 2131231090;
	public static final int notification_bg = 2131231091;
	public static final int notification_bg_low = 2131231092;
	public static final int notification_bg_low_normal = 2131231093;
	public static final int notification_bg_low_pressed = 2131231094;
	public static final int notification_bg_normal = 2131231095;
	public static final int notification_bg_normal_pressed = 2131231096;
	public static final int notification_icon_background = 2131231097;
	public static final int notification_template_icon_bg = 2131231098;
	public static final int notification_template_icon_low_bg = 2131231099;
	public static final int notification_tile_bg = 2131231100;
	public static final int notify_panel_notification_icon_bg = 2131231101;
	public static final int tooltip_frame_dark = 2131231211;
	/**
	 * The largest value in this class, 2131231212, is still below the smallest value in LayoutIds,
	 * 2131492864, so no value here equals a value there.
	 */
	public static final int tooltip_frame_light = 2131231212;

	// Assigned here so these values are not inlined as compile-time constants
	static {
		// These assignments run once, in textual order, when the class is initialized; each is an
		// independent literal, so their order does not affect any result. The compiler checks that
		// every blank final declared above is assigned here exactly once.
		abc_ab_share_pack_mtrl_alpha = 2131230745;
		abc_btn_borderless_material = 2131230747;
		abc_btn_check_material = 2131230748;
		abc_btn_check_material_anim = 2131230749;
		abc_btn_colored_material = 2131230752;
		abc_btn_default_mtrl_shape = 2131230753;
		abc_btn_radio_material = 2131230754;
		abc_btn_radio_material_anim = 2131230755;
		abc_cab_background_internal_bg = 2131230760;
		abc_cab_background_top_material = 2131230761;
		abc_cab_background_top_mtrl_alpha = 2131230762;
		abc_dialog_material_background = 2131230764;
		abc_edit_text_material = 2131230765;
		abc_ic_ab_back_material = 2131230766;
		abc_ic_commit_search_api_mtrl_alpha = 2131230769;
		abc_ic_menu_copy_mtrl_am_alpha = 2131230771;
		abc_ic_menu_cut_mtrl_alpha = 2131230772;
		abc_ic_menu_paste_mtrl_am_alpha = 2131230774;
		abc_ic_menu_selectall_mtrl_alpha = 2131230775;
		abc_ic_menu_share_mtrl_alpha = 2131230776;
		abc_list_divider_mtrl_alpha = 2131230788;
		abc_menu_hardkey_panel_mtrl_mult = 2131230799;
		abc_popup_background_mtrl_mult = 2131230800;
		abc_ratingbar_indicator_material = 2131230801;
		abc_ratingbar_material = 2131230802;
		abc_ratingbar_small_material = 2131230803;
		abc_seekbar_thumb_material = 2131230809;
		abc_seekbar_tick_mark_material = 2131230810;
		abc_seekbar_track_material = 2131230811;
		abc_spinner_mtrl_am_alpha = 2131230812;
		abc_spinner_textfield_background_material = 2131230813;
		abc_switch_thumb_material = 2131230814;
		abc_switch_track_mtrl_alpha = 2131230815;
		abc_tab_indicator_material = 2131230816;
		abc_text_cursor_material = 2131230818;
		abc_text_select_handle_left_mtrl_dark = 2131230819;
		abc_text_select_handle_left_mtrl_light = 2131230820;
		abc_text_select_handle_middle_mtrl_dark = 2131230821;
		abc_text_select_handle_middle_mtrl_light = 2131230822;
		abc_text_select_handle_right_mtrl_dark = 2131230823;
		abc_text_select_handle_right_mtrl_light = 2131230824;
		abc_textfield_activated_mtrl_alpha = 2131230825;
		abc_textfield_default_mtrl_alpha = 2131230826;
		abc_textfield_search_activated_mtrl_alpha = 2131230827;
		abc_textfield_search_default_mtrl_alpha = 2131230828;
		// This last assignment, 2131230829, sits just below abc_vector_test's 2131230830, matching
		// the declaration order of the two fields.
		abc_textfield_search_material = 2131230829;
	}

}
