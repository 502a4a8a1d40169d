/*
 * Immutable holder for the rate dialog's texts, its package name, url and notice. Each field is
 * set once in the constructor and only read through the getters.
 */
package com.bralerio.swatcombat2;

/**
 * What the rate dialog shows, and where its positive button leads.
 */
public class PopupInfo {

	private final String title;
	private final String message;
	private final String positiveText;
	private final String negativeText;
	private final String packageName;
	private final String url;
	private final String notice;

	/**
	 * Arguments come in the order the fields are declared; nothing is checked, so a null is handed
	 * back as null by its getter.
	 */
	public PopupInfo( String title, String message, String positiveText, String negativeText, String packageName,
		String url, String notice ) {
		this.title = title;
		this.message = message;
		this.positiveText = positiveText;
		this.negativeText = negativeText;
		this.packageName = packageName;
		this.url = url;
		this.notice = notice;
	}

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}

	public String getPositiveText() {
		return positiveText;
	}

	public String getNegativeText() {
		return negativeText;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getUrl() {
		return url;
	}

	public String getNotice() {
		return notice;
	}
}
