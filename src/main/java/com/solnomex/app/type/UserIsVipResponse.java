/*
 * Holds a user's VIP flag, date and level, all as strings, with no logic.
 */
package com.solnomex.app.type;

import java.io.Serializable;

public class UserIsVipResponse implements Serializable {
	public String isVip;
	public String vipDate;
	public String svipLevel;
}
