package com.prirovo.newsomatic.schoolpro.model;

/**
 * The mystery word of an edition and the clue that hints at it.
 */
public class MysteryWord {
	private String word;
	private String clue;

	public String getWord() {
		return word;
	}

	public void setWord(String word) {
		this.word = word;
	}

	public String getClue() {
		return clue;
	}

	public void setClue(String clue) {
		this.clue = clue;
	}
}
