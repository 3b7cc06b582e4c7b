// Stand-in for the Pangle/CSJ SDK's constants: orientation, title bar theme, network states, interaction type and the show scenes.
package com.bytedance.sdk.openadsdk;

public interface TTAdConstant {
    int VERTICAL = 1;
    int TITLE_BAR_THEME_DARK = 1;
    int NETWORK_STATE_WIFI = 4;
    int NETWORK_STATE_4G = 5;
    int INTERACTION_TYPE_DOWNLOAD = 4;

    enum RitScenes { CUSTOMIZE_SCENES, GAME_GIFT_BONUS }
}
