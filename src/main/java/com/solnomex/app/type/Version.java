/*
 * Holds version details, including upgrade and tips, as strings with no comparison logic.
 */
package com.solnomex.app.type;

public class Version {
	public String ostype;
	public String url;
	public String description;
	public String upgrade;
	public String tips;
	public String ver;
}
