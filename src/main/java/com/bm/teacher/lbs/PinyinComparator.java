package com.bm.teacher.lbs;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Orders the cities by initial letter, then by name in Chinese (pinyin) collation.
 */
public class PinyinComparator implements Comparator<Content> {
	private Collator collator = Collator.getInstance(Locale.CHINA);

	@Override
	public int compare(Content c1, Content c2) {
		int byLetter = c1.getLetter().compareTo(c2.getLetter());
		return byLetter != 0 ? byLetter : collator.compare(c1.getName(), c2.getName());
	}
}
