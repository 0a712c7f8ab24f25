/*
 * Plain holder for one partition's name, display label, formatted size and device path.
 */
package com.evnonor.soft.twrpmanager.partition;

public final class PartitionInfo {
    public String name;
    public String size;
    public String label;
    public String devicePath;
}
