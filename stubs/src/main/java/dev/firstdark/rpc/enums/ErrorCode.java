// Stand-in for the Discord RPC library: why the connection to Discord ended or failed.
package dev.firstdark.rpc.enums;

public enum ErrorCode {
    PIPE_CLOSED
}
