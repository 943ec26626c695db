/*
 * Plain record of public fields for a user: numeric and open IDs, platform key, nickname and
 * avatar.
 */
package com.elrotix.oauths.model;

public class OAuthUser {
	public int ID;
	public String openID;
	public String platform;
	public String nickname;
	public String avatar;
}
