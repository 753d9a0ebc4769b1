/*
 * Maps a numeric action icon id to a drawable resource id by using the id as an index into a fixed
 * table.
 */
package com.pelvalia.data;

import com.pelvalia.player.R;

public class ActionIcons {
    /**
     * Slot 0 holds 0 so that id 0 means no icon; ids 1 to 37 match the numbered drawables, giving
     * 38 entries in all.
     */
    private final static int[] iconResIds = new int[] {
            0, // no icon for 0
        R.drawable.layar_action_01_info,
        R.drawable.layar_action_02_audio,
        R.drawable.layar_action_03_video,
        R.drawable.layar_action_04_phone,
        R.drawable.layar_action_05_email,
        R.drawable.layar_action_06_navigation,
        R.drawable.layar_action_07_add,
        R.drawable.layar_action_08_remove,
        R.drawable.layar_action_09_edit,
        R.drawable.layar_action_10_collect,
        R.drawable.layar_action_11_play_start,
        R.drawable.layar_action_12_play_move,
        R.drawable.layar_action_13_share,
        R.drawable.layar_action_14_pin,
        R.drawable.layar_action_15_checkin_checkout,
        R.drawable.layar_action_16_login,
        R.drawable.layar_action_17_lock_unlock,
        R.drawable.layar_action_18_list,
        R.drawable.layar_action_19_money,
        R.drawable.layar_action_20_open,
        R.drawable.layar_action_21_close,
        R.drawable.layar_action_22_search,
        R.drawable.layar_action_23_update,
        R.drawable.layar_action_24_layer_switch,
        R.drawable.layar_action_25_yes,
        R.drawable.layar_action_26_increase_decrease,
        R.drawable.layar_action_27_view,
        R.drawable.layar_action_28_favorite,
        R.drawable.layar_action_29_kill_hit,
        R.drawable.layar_action_30_heal,
        R.drawable.layar_action_31_defend,
        R.drawable.layar_action_32_repair,
        R.drawable.layar_action_33_use_switch,
        R.drawable.layar_action_34_animate,
        R.drawable.layar_action_35_scoreboard,
        R.drawable.layar_action_36_generic_icon,
        R.drawable.layar_action_37_no
    };

    /**
     * Returns 0 for no icon: for example, id 0 and any id of 38 or more both give 0, while id 5
     * gives the email drawable.
     */
    public static int getIconRes(int iconId) {
        // Only the upper bound is checked here, so callers must pass a non-negative id.
        if (iconId >= iconResIds.length)
            return 0;
        return iconResIds[iconId];
    }
}
