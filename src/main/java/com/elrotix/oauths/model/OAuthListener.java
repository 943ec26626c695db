/*
 * Callback pair for one login outcome: the resulting user, or the failure.
 */
package com.elrotix.oauths.model;

public abstract class OAuthListener {
	public abstract void onLogin(OAuthUser user);
	public abstract void onError(Exception ex);
}
