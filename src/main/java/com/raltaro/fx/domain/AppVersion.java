/*
 * String-only bean for the version check; versionNum is kept as text, so any comparison with the
 * installed version is left to the caller.
 */
package com.raltaro.fx.domain;

/**
 * Latest app version, its APK url and release notes.
 */
public class AppVersion {

	private String versionNum;

	private String url;

	private String explain;

	public String getVersionNum() {
		return versionNum;
	}

	public void setVersionNum(String versionNum) {
		this.versionNum = versionNum;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getExplain() {
		return explain;
	}

	public void setExplain(String explain) {
		this.explain = explain;
	}
}
