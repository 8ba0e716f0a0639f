/*
 * Wraps a single package name, as read from the stored app list.
 */
package com.example.tuananh.datamodel;

public class ApplicationInfo {
    private String packageName;

    public ApplicationInfo(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }
}
