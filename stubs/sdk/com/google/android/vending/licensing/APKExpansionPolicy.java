// Stand-in for the market's licence verification library (com.google.android.vending.licensing),
// written from the calls in ApkExpansionFiles.
package com.google.android.vending.licensing;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the expansion files (URL, name, size) a licensed answer lists; the refusing checker
 * lists none, so after resetPolicy there are none.
 */
public class APKExpansionPolicy {
    private final List<String> mUrls = new ArrayList<String>();
    private final List<String> mNames = new ArrayList<String>();
    private final List<Long> mSizes = new ArrayList<Long>();

    public APKExpansionPolicy(Context context, AESObfuscator obfuscator) {
    }

    public void resetPolicy() {
        mUrls.clear();
        mNames.clear();
        mSizes.clear();
    }

    public int getExpansionURLCount() {
        return mUrls.size();
    }

    public String getExpansionURL(int index) {
        return index < mUrls.size() ? mUrls.get(index) : null;
    }

    public String getExpansionFileName(int index) {
        return index < mNames.size() ? mNames.get(index) : null;
    }

    public long getExpansionFileSize(int index) {
        return index < mSizes.size() ? mSizes.get(index) : -1;
    }
}
