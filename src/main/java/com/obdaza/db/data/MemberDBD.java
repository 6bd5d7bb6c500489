/*
 * Plain record with public role, nickname and phone-number fields and no behavior.
 */
package com.obdaza.db.data;

public class MemberDBD {
	public int nRole;
	public String sNickname;
	public long nPhoneNumber;
}
