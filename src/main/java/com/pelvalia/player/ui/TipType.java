/*
 * Tip kinds, each pairing a drawable, a title string and one or more hint strings. An icon value
 * of 0 marks tips with no drawable, for which TipView shows a camera snapshot instead.
 */
package com.pelvalia.player.ui;

import com.pelvalia.player.R;

import java.util.Random;

enum TipType {
	POINT_BACK_AT_PAGE(R.drawable.layar_tip_point_back_at_page, R.string.tip_point_back, R.string.tip_point_back_hint),
	NOTHING_FOUND_1(R.drawable.layar_tip_nothing_found_1, R.string.tip_nothing_found, R.string.tip_nothing_found_hint_1),
	NOTHING_FOUND_2(R.drawable.layar_tip_nothing_found_2, R.string.tip_nothing_found, R.string.tip_nothing_found_hint_2),
	NOTHING_FOUND_3(0, R.string.tip_nothing_found, R.string.tip_nothing_found_hint_3, R.string.tip_nothing_found_hint_4, R.string.tip_nothing_found_hint_5),
	NOTHING_FOUND_3_SDK(0, R.string.tip_nothing_found, R.string.tip_nothing_found_hint_3, R.string.tip_nothing_found_hint_4);

	int iconRes;
	int titleRes;
	private int[] hintRes;

	TipType(int iconRes, int titleRes, int ... hintRes) {
		this.iconRes = iconRes;
		this.titleRes = titleRes;
		this.hintRes = hintRes;
	}

	/**
	 * Returns 0 only when there are no hints; otherwise each call picks independently, so
	 * NOTHING_FOUND_3 with three hints returns one of them via nextInt(3) and repeated calls can
	 * differ.
	 */
	final int pickHint() {
		if (hintRes.length == 0) {
			return 0;
		}
		Random r = new Random();
		return hintRes[r.nextInt(hintRes.length)];
	}
}
