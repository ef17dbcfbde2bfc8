// Stand-in for the Discord RPC library: a request to join the player's game.
package dev.firstdark.rpc.models;

public class DiscordJoinRequest {
}
