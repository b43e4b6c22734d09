/*
 * Supplies the authorization and date that KsyunUploadTask received from the authorisation
 * response. All six arguments are ignored, so every call returns the same pair.
 */
package com.bradatro.h2mgc.ui.photo;

class UploadCredentialProvider implements a.e.a.e.b_2 {
	final KsyunUploadTask owner;

	UploadCredentialProvider(KsyunUploadTask owner) {
		this.owner = owner;
	}

	@Override
	public a.e.a.e.c_2 a(String s, String s1, String s2, String s3, String s4, String s5) {
		return new a.e.a.e.c_2(owner.authorization, owner.date);
	}
}
