/*
 * Plain mutable holder for one app's display data. It has two public fields and eleven private
 * ones, each with a getter and setter that store and return values as given, with no checks and
 * Java's zero or null defaults.
 */
package com.gn.clean.codebase.model;

/**
 * One app row as the lists show it. Screens reuse the fields for their own values (the package
 * name in versionName, a formatted size in dataPath, and so on), so each caller says what it
 * keeps where.
 */
public class AppInfo {
    public long id;
    public String packageName;

    private String label;
    /**
     * AppMoveAdapter finds, adds and removes rows by comparing this value with equals. In that
     * list it must therefore be non-null, and addApp drops a second row with the same value.
     */
    private String versionName;
    /**
     * Defaults to 0. AppMoveAdapter treats a negative size as not yet measured and asks
     * AppSizeLoader for it, so a caller that wants the size loaded sets it below zero.
     */
    private long size;
    /**
     * AppMoveAdapter.updateSize writes the formatted size here together with size. Binding shows
     * this text only once size is non-negative.
     */
    private String dataPath;
    private int flags;
    private long lastUsed;
    private String category;
    private long usageTime;
    private String status;
    /**
     * AppMoveAdapter reads 1 as phone storage and labels the button for a move to SD; any other
     * value gets the move-to-phone label.
     */
    private int state;
    private String sourcePath;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getDataPath() {
        return dataPath;
    }

    public void setDataPath(String dataPath) {
        this.dataPath = dataPath;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public long getLastUsed() {
        return lastUsed;
    }

    public void setLastUsed(long lastUsed) {
        this.lastUsed = lastUsed;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public long getUsageTime() {
        return usageTime;
    }

    public void setUsageTime(long usageTime) {
        this.usageTime = usageTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }
}
