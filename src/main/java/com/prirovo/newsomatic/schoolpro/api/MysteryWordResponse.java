/*
 * Carries the MysteryWord built by MysteryWordHandler, which stays null when the reply array was
 * empty.
 */
package com.prirovo.newsomatic.schoolpro.api;

import com.prirovo.newsomatic.schoolpro.model.MysteryWord;

public class MysteryWordResponse implements APIResponse {
	private MysteryWord mysteryWord;

	public MysteryWord getMysteryWord() {
		return mysteryWord;
	}

	public void setMysteryWord(MysteryWord mysteryWord) {
		this.mysteryWord = mysteryWord;
	}

}
