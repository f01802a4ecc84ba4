package com.telvinix.apkexpansion;

/**
 * Told the result of ApkExpansionFiles.start's licence check: onSuccess when allowed, else
 * onError with CHECK_NOT_ALLOW or CHECK_ERROR.
 */
public interface ApkExpansionFilesCallback
{
	public void onSuccess();
	public void onError(int code);
}
