/*
 * Holds public int constants, one per name, whose values rise in declaration order, mostly by one,
 * with gaps between some runs. Each is static final and set from a literal, so the compiler copies
 * its value into any class that reads it and it can serve as a switch case label; changing a value
 * therefore means recompiling those readers. The class is final and declares no constructor, so it
 * cannot be subclassed, and any instance holds no state.
 */
package app.res;

public final class ResourceIds {
  /**
   * The 27 abc_ names take consecutive values from 2131755025 to 2131755051.
   */
  public static final int abc_action_bar_home_description = 2131755025;
  
  public static final int abc_action_bar_up_description = 2131755026;
  
  public static final int abc_action_menu_overflow_description = 2131755027;
  
  public static final int abc_action_mode_done = 2131755028;
  
  public static final int abc_activity_chooser_view_see_all = 2131755029;
  
  public static final int abc_activitychooserview_choose_application = 2131755030;
  
  public static final int abc_capital_off = 2131755031;
  
  public static final int abc_capital_on = 2131755032;
  
  public static final int abc_menu_alt_shortcut_label = 2131755033;
  
  public static final int abc_menu_ctrl_shortcut_label = 2131755034;
  
  public static final int abc_menu_delete_shortcut_label = 2131755035;
  
  public static final int abc_menu_enter_shortcut_label = 2131755036;
  
  public static final int abc_menu_function_shortcut_label = 2131755037;
  
  public static final int abc_menu_meta_shortcut_label = 2131755038;
  
  public static final int abc_menu_shift_shortcut_label = 2131755039;
  
  public static final int abc_menu_space_shortcut_label = 2131755040;
  
  public static final int abc_menu_sym_shortcut_label = 2131755041;
  
  public static final int abc_prepend_shortcut_label = 2131755042;
  
  public static final int abc_search_hint = 2131755043;
  
  public static final int abc_searchview_description_clear = 2131755044;
  
  public static final int abc_searchview_description_query = 2131755045;
  
  public static final int abc_searchview_description_search = 2131755046;
  
  public static final int abc_searchview_description_submit = 2131755047;
  
  public static final int abc_searchview_description_voice = 2131755048;
  
  public static final int abc_shareactionprovider_share_with = 2131755049;
  
  public static final int abc_shareactionprovider_share_with_application = 2131755050;
  
  public static final int abc_toolbar_collapse_description = 2131755051;
  
  /**
   * From here several entries are more than one apart from the one before, so a value cannot be
   * derived from its neighbour.
   */
  public static final int appbar_scrolling_view_behavior = 2131755119;
  
  public static final int bottom_sheet_behavior = 2131755123;
  
  public static final int bottomsheet_action_expand_halfway = 2131755133;
  
  public static final int character_counter_content_description = 2131755150;
  
  public static final int character_counter_overflowed_content_description = 2131755151;
  
  public static final int character_counter_pattern = 2131755152;
  
  public static final int chip_text = 2131755153;
  
  public static final int clear_text_end_icon_content_description = 2131755154;
  
  public static final int error_icon_content_description = 2131755186;
  
  public static final int exposed_dropdown_menu_content_description = 2131755194;
  
  public static final int fab_transformation_scrim_behavior = 2131755196;
  
  public static final int fab_transformation_sheet_behavior = 2131755197;
  
  public static final int hide_bottom_view_on_scroll_behavior = 2131755213;
  
  public static final int icon_content_description = 2131755215;
  
  public static final int item_view_role_description = 2131755222;
  
  /**
   * The 20 material_ names take consecutive values from 2131755233 to 2131755252.
   */
  public static final int material_clock_display_divider = 2131755233;
  
  public static final int material_clock_toggle_content_description = 2131755234;
  
  public static final int material_hour_selection = 2131755235;
  
  public static final int material_hour_suffix = 2131755236;
  
  public static final int material_minute_selection = 2131755237;
  
  public static final int material_minute_suffix = 2131755238;
  
  public static final int material_motion_easing_accelerated = 2131755239;
  
  public static final int material_motion_easing_decelerated = 2131755240;
  
  public static final int material_motion_easing_emphasized = 2131755241;
  
  public static final int material_motion_easing_linear = 2131755242;
  
  public static final int material_motion_easing_standard = 2131755243;
  
  public static final int material_slider_range_end = 2131755244;
  
  public static final int material_slider_range_start = 2131755245;
  
  public static final int material_timepicker_am = 2131755246;
  
  public static final int material_timepicker_clock_mode_description = 2131755247;
  
  public static final int material_timepicker_hour = 2131755248;
  
  public static final int material_timepicker_minute = 2131755249;
  
  public static final int material_timepicker_pm = 2131755250;
  
  public static final int material_timepicker_select_time = 2131755251;
  
  public static final int material_timepicker_text_input_mode_description = 2131755252;
  
  /**
   * The 35 mtrl_ names take consecutive values from 2131755259 to 2131755293.
   */
  public static final int mtrl_badge_numberless_content_description = 2131755259;
  
  public static final int mtrl_chip_close_icon_content_description = 2131755260;
  
  public static final int mtrl_exceed_max_badge_number_content_description = 2131755261;
  
  public static final int mtrl_exceed_max_badge_number_suffix = 2131755262;
  
  public static final int mtrl_picker_a11y_next_month = 2131755263;
  
  public static final int mtrl_picker_a11y_prev_month = 2131755264;
  
  public static final int mtrl_picker_announce_current_selection = 2131755265;
  
  public static final int mtrl_picker_cancel = 2131755266;
  
  public static final int mtrl_picker_confirm = 2131755267;
  
  public static final int mtrl_picker_date_header_selected = 2131755268;
  
  public static final int mtrl_picker_date_header_title = 2131755269;
  
  public static final int mtrl_picker_date_header_unselected = 2131755270;
  
  public static final int mtrl_picker_day_of_week_column_header = 2131755271;
  
  public static final int mtrl_picker_invalid_format = 2131755272;
  
  public static final int mtrl_picker_invalid_format_example = 2131755273;
  
  public static final int mtrl_picker_invalid_format_use = 2131755274;
  
  public static final int mtrl_picker_invalid_range = 2131755275;
  
  public static final int mtrl_picker_navigate_to_year_description = 2131755276;
  
  public static final int mtrl_picker_out_of_range = 2131755277;
  
  public static final int mtrl_picker_range_header_only_end_selected = 2131755278;
  
  public static final int mtrl_picker_range_header_only_start_selected = 2131755279;
  
  public static final int mtrl_picker_range_header_selected = 2131755280;
  
  public static final int mtrl_picker_range_header_title = 2131755281;
  
  public static final int mtrl_picker_range_header_unselected = 2131755282;
  
  public static final int mtrl_picker_save = 2131755283;
  
  public static final int mtrl_picker_text_input_date_hint = 2131755284;
  
  public static final int mtrl_picker_text_input_date_range_end_hint = 2131755285;
  
  public static final int mtrl_picker_text_input_date_range_start_hint = 2131755286;
  
  public static final int mtrl_picker_text_input_day_abbr = 2131755287;
  
  public static final int mtrl_picker_text_input_month_abbr = 2131755288;
  
  public static final int mtrl_picker_text_input_year_abbr = 2131755289;
  
  public static final int mtrl_picker_toggle_to_calendar_input_mode = 2131755290;
  
  public static final int mtrl_picker_toggle_to_day_selection = 2131755291;
  
  public static final int mtrl_picker_toggle_to_text_input_mode = 2131755292;
  
  public static final int mtrl_picker_toggle_to_year_selection = 2131755293;
  
  /**
   * This entry and the four path_ names after it run consecutively from 2131755306 to 2131755310.
   */
  public static final int password_toggle_content_description = 2131755306;
  
  public static final int path_password_eye = 2131755307;
  
  public static final int path_password_eye_mask_strike_through = 2131755308;
  
  public static final int path_password_eye_mask_visible = 2131755309;
  
  public static final int path_password_strike_through = 2131755310;
  
  public static final int search_menu_title = 2131755324;
  
  /**
   * This is the largest value. No two constants here share a value, so each value maps back to
   * exactly one name.
   */
  public static final int status_bar_notification_info_overflow = 2131755350;
}
