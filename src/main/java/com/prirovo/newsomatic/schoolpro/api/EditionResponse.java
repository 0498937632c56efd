package com.prirovo.newsomatic.schoolpro.api;

import com.prirovo.newsomatic.schoolpro.model.Edition;

/**
 * Wraps the Edition parsed by EditionHandler; stays unset when the server returned an empty array.
 */
public class EditionResponse implements APIResponse {
	private Edition edition;

	public Edition getEdition() {
		return edition;
	}

	public void setEdition(Edition edition) {
		this.edition = edition;
	}

}
