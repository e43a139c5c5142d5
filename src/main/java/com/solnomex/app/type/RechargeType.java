/*
 * Declares no fields or methods and only marks a serializable type.
 */
package com.solnomex.app.type;

import java.io.Serializable;

public class RechargeType implements Serializable {
}
