package com.MeldeRix;

import com.CyvaNor.R;
import com.slidingmenu.lib.SlidingMenu;

/**
 * 主界面风格二 (theme 1): the same fragments chosen from tabs, with no sliding menu.
 */
public class AcMainStyle extends AcMain {

	@Override
	protected SlidingMenu initeView() {
		setContentView(R.layout.ac_main_style);
		// Without a sliding menu sm stays null, and AcMain checks for that.
		return null;
	}
}
