// Stand-in for the Discord RPC library: the kind of activity shown.
package dev.firstdark.rpc.enums;

public enum ActivityType {
    PLAYING
}
