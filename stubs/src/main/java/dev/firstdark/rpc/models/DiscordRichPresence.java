// Stand-in for the Discord RPC library: what Discord shows of the player's activity.
package dev.firstdark.rpc.models;

import dev.firstdark.rpc.enums.ActivityType;

public final class DiscordRichPresence {
    private final String details;
    private final String state;
    private final ActivityType activityType;
    private final String largeImageKey;
    private final String largeImageText;
    private final RPCButton button;

    private DiscordRichPresence(Builder builder) {
        this.details = builder.details;
        this.state = builder.state;
        this.activityType = builder.activityType;
        this.largeImageKey = builder.largeImageKey;
        this.largeImageText = builder.largeImageText;
        this.button = builder.button;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public String toString() {
        return activityType + " \"" + details + "\" \"" + state + "\" image " + largeImageKey + " (" + largeImageText + ")"
                + (button == null ? "" : " button " + button.label + " -> " + button.url);
    }

    public static final class Builder {
        private String details;
        private String state;
        private ActivityType activityType;
        private String largeImageKey;
        private String largeImageText;
        private RPCButton button;

        public Builder details(String details) {
            this.details = details;
            return this;
        }

        public Builder state(String state) {
            this.state = state;
            return this;
        }

        public Builder activityType(ActivityType activityType) {
            this.activityType = activityType;
            return this;
        }

        public Builder largeImageKey(String largeImageKey) {
            this.largeImageKey = largeImageKey;
            return this;
        }

        public Builder largeImageText(String largeImageText) {
            this.largeImageText = largeImageText;
            return this;
        }

        public Builder button(RPCButton button) {
            this.button = button;
            return this;
        }

        public DiscordRichPresence build() {
            return new DiscordRichPresence(this);
        }
    }

    public static final class RPCButton {
        private final String label;
        private final String url;

        private RPCButton(String label, String url) {
            this.label = label;
            this.url = url;
        }

        public static RPCButton of(String label, String url) {
            return new RPCButton(label, url);
        }
    }
}
