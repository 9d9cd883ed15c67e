/*
 * Keeps the chosen theme id in ConfigStore and applies the matching theme to a navigation bar.
 * getThemes rebuilds a fixed list of seven themes on each call, and lookups fall back to its first
 * entry, the default blue theme, when the stored id matches none of them. applyTheme reads the
 * current theme and sets the back icon, the bar background from either a colour code or a drawable
 * name, and one text colour tint across the bar's icons and texts.
 */
package com.quaralia.frame.theme;

import android.app.Activity;
import android.graphics.Color;

import com.quaralia.frame.core.app.BaseNavigationBar;
import com.quaralia.frame.core.storage.config.ConfigStore;
import com.quaralia.frame.core.resource.ThemeResources;

import java.util.ArrayList;
import java.util.List;

public class ThemeManager {
	public static void applyDefaultTheme() {
		// Only a stored empty string is replaced by the first theme's id, so an existing choice is
		// kept.
		if (ConfigStore.getValue(getThemeIdKey()).equals("")) {
			ConfigStore.setValue(getThemeIdKey(), getThemes().get(0).id);
		}
	}

	public static void saveThemeId(String themeId) {
		ConfigStore.setValue(getThemeIdKey(), themeId);
	}

	/**
	 * Returns a new list on each call, so callers may change its entries without affecting later
	 * calls.
	 */
	public static List<ThemeInfo> getThemes() {
		List<ThemeInfo> themes = new ArrayList<ThemeInfo>();
		// default blue
		ThemeInfo theme = new ThemeInfo();
		theme.id = "theme_default_blue";
		theme.navBarImage = "moa_nb_blue";
		theme.navBarBackground = "moa_nb_blue";
		theme.backIcon = "moa_nav_back_1";
		theme.leftMenuBackground = "moa_left_menu_bg";
		theme.textColor = "white";
		themes.add(theme);

		// black
		theme = new ThemeInfo();
		theme.id = "theme_black";
		theme.navBarImage = "img_navbar_black_bg";
		theme.navBarBackground = "img_navbar_black_bg";
		theme.backIcon = "ico_back_style_2";
		theme.leftMenuBackground = "moa_menu_black_bg";
		theme.textColor = "white";
		themes.add(theme);

		// theme1
		theme = new ThemeInfo();
		theme.id = "theme_red";
		theme.navBarImage = "nav_bar1";
		theme.navBarBackground = "nav_bar1";
		theme.backIcon = "ico_back_style_2";
		theme.leftMenuBackground = "theme_left_menu_1";
		theme.textColor = "white";
		themes.add(theme);

		// theme2
		theme = new ThemeInfo();
		theme.id = "theme_sky";
		theme.navBarImage = "nav_bar2";
		theme.navBarBackground = "nav_bar2";
		theme.backIcon = "ico_back_style_2";
		theme.leftMenuBackground = "theme_left_menu_2";
		theme.textColor = "white";
		themes.add(theme);
		// theme3
		theme = new ThemeInfo();
		theme.id = "theme_water";
		theme.navBarImage = "nav_bar3";
		theme.navBarBackground = "nav_bar3";
		theme.backIcon = "ico_back_style_2";
		theme.leftMenuBackground = "theme_left_menu_3";
		theme.textColor = "white";
		themes.add(theme);
		// theme4
		theme = new ThemeInfo();
		theme.id = "theme_mount";
		theme.navBarImage = "nav_bar4";
		theme.navBarBackground = "nav_bar4";
		theme.backIcon = "ico_back_style_2";
		theme.leftMenuBackground = "theme_left_menu_4";
		theme.textColor = "white";
		themes.add(theme);

		// theme5
		theme = new ThemeInfo();
		theme.id = "theme_night";
		theme.navBarImage = "img_navbar_black_bg";
		// This is the only background given as a colour code; applyTheme detects it by the leading
		// # and parses it instead of looking up a drawable.
		theme.navBarBackground = "#1a1a1a";
		theme.backIcon = "ico_back_style_2";
		theme.leftMenuBackground = "theme_left_menu_4";
		theme.textColor = "white";
		themes.add(theme);
		// Readers use these names for the same values.
		for (ThemeInfo info : themes) {
			info.themeId = info.id;
			// themeColor and fileRootPath get the navigation bar image name, and titleColor and
			// fileTitle get the text colour; for theme_red, both themeColor and fileRootPath read
			// nav_bar1.
			info.themeColor = info.fileRootPath = info.navBarImage;
			info.titleColor = info.fileTitle = info.textColor;
		}
		return themes;
	}

	public static String getThemeIdKey() {
		return "FrmConfigKeys_ThemeId";
	}

	public static boolean isThemeSelected(String themeId) {
		// A null or empty id is never reported as selected, even when the stored value is also
		// empty.
		if (themeId == null || themeId.equals("")) {
			return false;
		}

		String themeIdKey = getThemeIdKey();
		return ConfigStore.getValue(themeIdKey).equals(themeId);
	}

	public static ThemeInfo getCurrentTheme() {
		String themeIdKey = getThemeIdKey();
		String curThemeId = ConfigStore.getValue(themeIdKey);

		// This is the default when no theme's id matches the stored value, for example an unknown
		// id.
		ThemeInfo result = getThemes().get(0);

		// getThemes builds a fresh list, so each getCurrentTheme call builds all seven entries
		// twice.
		for (ThemeInfo theme : getThemes()) {
			if (theme.id.equals(curThemeId)) {
				result = theme;
				break;
			}
		}
		return result;
	}

	public static void applyTheme(BaseNavigationBar navigationBar, Activity activity) {
		navigationBar.nbBack.setImageResource(ThemeResources.getDrawableId(getCurrentTheme().backIcon));

		String bg = getCurrentTheme().navBarBackground;
		// A value starting with # is parsed as a colour; any other value is looked up as a
		// drawable resource name.
		if (bg.startsWith("#")) {
			navigationBar.root.setBackgroundColor(Color.parseColor(bg));
		} else {
			navigationBar.setNBBackground(ThemeResources.getDrawableId(bg));
		}

		// The text colour is a colour resource name resolved through ThemeResources; every listed
		// theme uses white.
		int color = activity.getResources().getColor(ThemeResources.getColorId(getCurrentTheme().textColor));

		// The same colour tints the right and back icons through a colour filter and colours the
		// right text and the title.
		navigationBar.nbRight.setColorFilter(color);
		navigationBar.nbBack.setColorFilter(color);

		navigationBar.nbRightText.setTextColor(color);
		navigationBar.nbTitle.setTextColor(color);

	}

	public static String getNetworkErrorMessage() {
		return "网络不给力啊";
	}

	public static int getWifiIconRes() {
		return ThemeResources.getDrawableId("ico_wifi_round");
	}

	public static int getServerIconRes() {
		return ThemeResources.getDrawableId("ico_server");
	}
}
