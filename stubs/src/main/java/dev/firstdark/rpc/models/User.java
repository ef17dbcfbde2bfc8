// Stand-in for the Discord RPC library: the Discord user.
package dev.firstdark.rpc.models;

public class User {
    private final String username;

    public User(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }
}
