/*
 * Holds four strings, a title, content, question and answer, with no logic.
 */
package com.solnomex.app.type;

public class ServiceType {
	public String answer;
	public String title;
	public String content;
	public String question;
}
