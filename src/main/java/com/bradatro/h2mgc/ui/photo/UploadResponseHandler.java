/*
 * Forwards the storage client's results to the task's callback. The override that takes a
 * Throwable reports failure with the task's rid and file path. The one taking only headers and a
 * buffer reports success. The remaining overrides do nothing.
 */
package com.bradatro.h2mgc.ui.photo;

import org.apache.http.Header;

class UploadResponseHandler extends a.e.a.e.a.b_2 {

	final KsyunUploadTask owner;

	UploadResponseHandler(KsyunUploadTask owner) {
		this.owner = owner;
	}

	@Override
	public void a(int i, a.e.a.c.b_2 putObjectResult, Header[] headers, String s, Throwable throwable, StringBuffer stringBuffer) {
		if (owner.callback != null) {
			owner.callback.onUploadFailed(owner.rid, owner.filePath);
		}
	}

	@Override
	public void a(int i, Header[] headers, StringBuffer stringBuffer) {
		if (owner.callback != null) {
			owner.callback.onUploadSuccess(owner.rid, owner.filePath);
		}
	}

	@Override
	public void a(double v) {
	}

	@Override
	public void i() {
	}

	@Override
	public void j() {
	}

	@Override
	public void k() {
	}
}
