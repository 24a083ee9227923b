/*
 * Hooks called with the activity, request and response before and after a request, each answering
 * with a boolean.
 */
package com.dornemex.eas.eclite.support.net;

import android.app.Activity;

public interface MessageInterceptor {
	boolean before(Activity ctx, Request req, Response resp);

	boolean after(Activity ctx, Request req, Response resp);

	/**
	 * A no-op interceptor that returns true from both hooks.
	 */
	public static final MessageInterceptor EMPTRY = new MessageInterceptor() {
		@Override
		public boolean before(Activity ctx, Request req, Response resp) {
			return true;
		}

		@Override
		public boolean after(Activity ctx, Request req, Response resp) {
			return true;
		}
	};
}
