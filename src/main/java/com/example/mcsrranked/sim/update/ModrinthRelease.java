/*
 * Immutable result of a Modrinth version lookup, with every null argument replaced by an empty
 * string.
 */
package com.example.mcsrranked.sim.update;

/**
 * Modrinth 版本项目解析结果（客户端内部使用）。
 */
public final class ModrinthRelease {

	private final String versionNumber;
	private final String downloadUrl;
	private final String fileName;

	public ModrinthRelease(String versionNumber, String downloadUrl, String fileName) {
		this.versionNumber = versionNumber == null ? "" : versionNumber;
		this.downloadUrl = downloadUrl == null ? "" : downloadUrl;
		this.fileName = fileName == null ? "" : fileName;
	}

	public String getVersionNumber() {
		return versionNumber;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public String getFileName() {
		return fileName;
	}

	/**
	 * A release is usable only when it has both a version number and a download URL; the file name
	 * is not checked.
	 */
	public boolean isValid() {
		return !versionNumber.isEmpty() && !downloadUrl.isEmpty();
	}
}
