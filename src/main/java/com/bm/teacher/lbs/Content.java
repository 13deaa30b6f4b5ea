package com.bm.teacher.lbs;

/**
 * One city of the city list: its initial letter and its name.
 */
public class Content {
	private String letter;
	private String name;

	public Content(String letter, String name) {
		this.letter = letter;
		this.name = name;
	}

	public String getLetter() {
		return letter;
	}

	public String getName() {
		return name;
	}
}
