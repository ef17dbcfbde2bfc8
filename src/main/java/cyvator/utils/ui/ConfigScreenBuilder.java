/*
 * Assembles the mod's settings screen for ModMenu with YACL. createScreenFactory returns a lambda
 * that, each time the screen is opened, fetches the shared ModConfig from ConfigManager and chains
 * nine category builders into one YetAnotherConfigLib instance. Each category method calls a run
 * of option methods. Every option binds a reset default, a getter and a setter to one field of
 * that same ModConfig object, so accepted edits land directly in the shared config. Saving runs
 * ConfigManager.save after YACL pushes pending values through the setters, and the order of the
 * .category and .option calls sets the order of tabs and rows on screen.
 */
package cyvator.utils.ui;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;

import dev.isxander.yacl3.api.ConfigCategory;
import dev.isxander.yacl3.api.Option;
import dev.isxander.yacl3.api.OptionDescription;
import dev.isxander.yacl3.api.YetAnotherConfigLib;
import dev.isxander.yacl3.gui.controllers.BooleanController;
import dev.isxander.yacl3.gui.controllers.ColorController;
import dev.isxander.yacl3.gui.controllers.dropdown.EnumDropdownController;
import dev.isxander.yacl3.gui.controllers.slider.IntegerSliderController;
import dev.isxander.yacl3.gui.controllers.string.StringController;

import java.awt.Color;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;

import cyvator.utils.config.ConfigManager;
import cyvator.utils.config.ModConfig;
import cyvator.utils.config.ModConstants;
import cyvator.utils.logger.Logger;

/**
 * Builds the configuration screen using YACL
 */
@Environment(EnvType.CLIENT)
public class ConfigScreenBuilder {

    /**
     * Creates a config screen factory for ModMenu integration
     */
    public static ConfigScreenFactory<?> createScreenFactory() {
        // The lambda receives the screen that opened this one. All the work happens inside it, so
        // nothing is read from ConfigManager until the user actually opens the screen, and each
        // opening builds a fresh set of options over the config as it stands at that moment.
        return parent -> {
            // Any exception from fetching the config, building a category or generating the screen
            // is caught here, so failures from all nine category builders pass through one
            // handler.
            try {
                // The same ConfigManager instance supplies both the config edited below and the
                // save callback, so the object the setters change is the one that save writes out.
                ConfigManager configManager = ConfigManager.getInstance();
                // Every option lambda in this class captures this one reference. Setters assign
                // into its nested sections (general, playerTabGlow, congrater and so on) in place,
                // and no copy is made here, so changes are visible to any other holder of this
                // object.
                ModConfig config = configManager.getConfig();

                // The save callback is a method reference bound to the manager fetched above. YACL
                // applies changed options through their setters before calling it, so save sees
                // the updated fields. Tabs appear in the order the categories are added, so
                // reordering these calls reorders the tabs. generateScreen receives parent as the
                // screen to return to when this one closes.
                return YetAnotherConfigLib.createBuilder()
                        .save(configManager::save)
                        .title(class_2561.method_43470("Exampleuser's Utils"))
                        // General category
                        .category(createGeneralCategory(config))
                        // Player tab glow category
                        .category(createPlayerTabGlowCategory(config))
                        // Custom brand category
                        .category(createCustomBrandCategory(config))
                        // Auto respawn category
                        .category(createAutoRespawnCategory(config))
                        // Congrater category
                        .category(createCongraterCategory(config))
                        // Health alarm category
                        .category(createHealthAlarmCategory(config))
                        // Effect alarm category
                        .category(createEffectAlarmCategory(config))
                        // Private messaging category
                        .category(createPrivateMessagingCategory(config))
                        // Global chat category
                        .category(createGlobalChatCategory(config))
                        .build()
                        .generateScreen(parent);
            } catch (Exception e) {
                // The failure is logged with its cause before rethrowing, so the full stack trace
                // also reaches the mod's own logger.
                Logger.error("Failed to create config screen", e);
                // On failure the lambda returns no screen at all; the wrapping RuntimeException
                // keeps the original exception as its cause, so callers see both messages.
                throw new RuntimeException("Failed to create configuration screen", e);
            }
        };
    }

    /**
     * Creates the general settings category
     */
    private static ConfigCategory createGeneralCategory(ModConfig config) {
        // The General tab holds a single row, the log level dropdown.
        return ConfigCategory.createBuilder()
                .name(class_2561.method_43470("General"))
                .option(createLogLevelOption(config))
                .build();
    }

    /**
     * Creates the player tab glow settings category
     */
    private static ConfigCategory createPlayerTabGlowCategory(ModConfig config) {
        // Pairs the on/off toggle with the colour picker. The colour setter does not check the
        // toggle, so a colour chosen while the feature is off is still stored and saved.
        return ConfigCategory.createBuilder()
                .name(class_2561.method_43470("Player Tab Glow"))
                .option(createPlayerTabGlowEnabledOption(config))
                .option(createPlayerTabGlowColorOption(config))
                .build();
    }

    /**
     * Creates the custom brand settings category
     */
    private static ConfigCategory createCustomBrandCategory(ModConfig config) {
        // No option in this class uses an availability rule tied to another option, so the brand
        // text stays editable while the toggle above it is off.
        return ConfigCategory.createBuilder()
                .name(class_2561.method_43470("Custom Client Brand"))
                .option(createCustomBrandEnabledOption(config))
                .option(createCustomBrandOption(config))
                .build();
    }

    /**
     * Creates the auto respawn settings category
     */
    private static ConfigCategory createAutoRespawnCategory(ModConfig config) {
        // Toggle first, then the delay slider whose bounds come from ModConstants.Defaults.
        return ConfigCategory.createBuilder()
                .name(class_2561.method_43470("Auto Respawn"))
                .option(createAutoRespawnEnabledOption(config))
                .option(createAutoRespawnDelayOption(config))
                .build();
    }

    /**
     * Creates the congrater settings category
     */
    private static ConfigCategory createCongraterCategory(ModConfig config) {
        // Six rows in fixed order: the master toggle, then a send flag and message text for death,
        // then the same pair for kill, then one delay slider that both messages share.
        return ConfigCategory.createBuilder()
                .name(class_2561.method_43470("Congrater"))
                .option(createCongraterEnabledOption(config))
                .option(createSendDeathMessageOption(config))
                .option(createDeathMessageOption(config))
                .option(createSendKillMessageOption(config))
                .option(createKillMessageOption(config))
                .option(createCongraterMessageDelayOption(config))
                .build();
    }

    /**
     * Creates the health alarm settings category
     */
    private static ConfigCategory createHealthAlarmCategory(ModConfig config) {
        // Three rows: toggle, trigger threshold and the repeat interval between alarm sounds, each
        // backed by a field of config.healthAlarm.
        return ConfigCategory.createBuilder()
                .name(class_2561.method_43470("Health Alarm"))
                .option(createHealthAlarmEnabledOption(config))
                .option(createHealthAlarmThresholdOption(config))
                .option(createHealthAlarmSoundIntervalOption(config))
                .build();
    }

    /**
     * Creates the effect alarm settings category
     */
    private static ConfigCategory createEffectAlarmCategory(ModConfig config) {
        // Mirrors the health alarm layout row for row, but the threshold is measured in seconds of
        // effect time left rather than health, and every bound comes from separate EFFECT_ALARM
        // constants.
        return ConfigCategory.createBuilder()
                .name(class_2561.method_43470("Effect Alarm"))
                .option(createEffectAlarmEnabledOption(config))
                .option(createEffectAlarmThresholdsOption(config))
                .option(createEffectAlarmSoundIntervalOption(config))
                .build();
    }

    /**
     * Creates the private messaging settings category
     */
    private static ConfigCategory createPrivateMessagingCategory(ModConfig config) {
        // Six rows: the feature toggle, the always-fallback flag, the fallback command name, its
        // syntax template, and the two display templates for incoming and outgoing messages.
        return ConfigCategory.createBuilder()
                .name(class_2561.method_43470("Private Messaging"))
                .option(createPrivateMessagingEnabledOption(config))
                .option(createAlwaysFallbackToVanillaOption(config))
                .option(createFallbackVanillaCommandOption(config))
                .option(createFallbackCommandSyntaxOption(config))
                .option(createIncomingFormatOption(config))
                .option(createOutgoingFormatOption(config))
                .build();
    }

    /**
     * Creates the global chat settings category
     */
    private static ConfigCategory createGlobalChatCategory(ModConfig config) {
        // Four rows: toggle, prefix and two display templates. Per their labels, both templates
        // accept a {prefix} placeholder, which is where the prefix row's text is meant to appear.
        return ConfigCategory.createBuilder()
                .name(class_2561.method_43470("Global Chat"))
                .option(createGlobalChatEnabledOption(config))
                .option(createGlobalChatPrefixOption(config))
                .option(createGlobalChatMessageFormatOption(config))
                .option(createGlobalChatOwnMessageFormatOption(config))
                .build();
    }

    // General Options

    private static Option<Logger.LogLevel> createLogLevelOption(ModConfig config) {
        // The first binding argument, ModConstants.Defaults.LOG_LEVEL, is what the Reset button
        // restores. The dropdown lists the enum constants of Logger.LogLevel and labels each with
        // name(), so every entry shows exactly as its declared identifier, and renaming a constant
        // changes the text users see.
        return Option.<Logger.LogLevel>createBuilder()
                .name(class_2561.method_43470("Log Level"))
                .description(OptionDescription.of(
                        class_2561.method_43470("Set the minimum severity level for log messages")
                ))
                .binding(
                        ModConstants.Defaults.LOG_LEVEL,
                        () -> config.general.logLevel,
                        value -> config.general.logLevel = value
                )
                .customController(opt -> new EnumDropdownController<>(opt, level -> class_2561.method_43470(level.name())))
                .build();
    }

    // Player Tab Glow Options

    private static Option<Boolean> createPlayerTabGlowEnabledOption(ModConfig config) {
        // The literal false is the reset value. Passing true as the controller's second argument
        // turns on YACL's coloured rendering of the on/off text, as every toggle here does except
        // the global chat one.
        return Option.<Boolean>createBuilder()
                .name(class_2561.method_43470("Enabled"))
                .description(OptionDescription.of(
                        class_2561.method_43470("Enable the player head outline feature")
                ))
                .binding(
                        false,
                        () -> config.playerTabGlow.enabled,
                        value -> config.playerTabGlow.enabled = value
                )
                .customController(opt -> new BooleanController(opt, true))
                .build();
    }

    private static Option<Color> createPlayerTabGlowColorOption(ModConfig config) {
        // The ColorController's true argument allows an alpha channel, so the stored Color can
        // carry transparency as well as RGB. Reset restores
        // ModConstants.Defaults.PLAYER_TAB_GLOW_COLOR.
        return Option.<Color>createBuilder()
                .name(class_2561.method_43470("Glow Color"))
                .description(OptionDescription.of(
                        class_2561.method_43470("Change the color shown around players' heads in the tab list")
                ))
                .binding(
                        ModConstants.Defaults.PLAYER_TAB_GLOW_COLOR,
                        () -> config.playerTabGlow.color,
                        value -> config.playerTabGlow.color = value
                )
                .customController(opt -> new ColorController(opt, true))
                .build();
    }

    // Custom Brand Options

    private static Option<Boolean> createCustomBrandEnabledOption(ModConfig config) {
        // Reset value false, with the same coloured toggle rendering as the other toggles in this
        // class.
        return Option.<Boolean>createBuilder()
                .name(class_2561.method_43470("Enabled"))
                .description(OptionDescription.of(
                        class_2561.method_43470("Enable custom client brand")
                ))
                .binding(
                        false,
                        () -> config.customBrand.enabled,
                        value -> config.customBrand.enabled = value
                )
                .customController(opt -> new BooleanController(opt, true))
                .build();
    }

    private static Option<String> createCustomBrandOption(ModConfig config) {
        // The reset value is the literal "fabric" written here rather than a ModConstants value.
        // StringController accepts free text and nothing here checks length or emptiness, so an
        // empty string is stored as typed.
        return Option.<String>createBuilder()
                .name(class_2561.method_43470("Brand Text"))
                .description(OptionDescription.of(
                        class_2561.method_43470("Custom brand text to display")
                ))
                .binding(
                        "fabric",
                        () -> config.customBrand.brand,
                        value -> config.customBrand.brand = value
                )
                .customController(StringController::new)
                .build();
    }

    // Auto Respawn Options

    private static Option<Boolean> createAutoRespawnEnabledOption(ModConfig config) {
        // Reset value false, so clearing this row with Reset turns automatic respawning off.
        return Option.<Boolean>createBuilder()
                .name(class_2561.method_43470("Enabled"))
                .description(OptionDescription.of(
                        class_2561.method_43470("Automatically respawn after death")
                ))
                .binding(
                        false,
                        () -> config.autoRespawn.enabled,
                        value -> config.autoRespawn.enabled = value
                )
                .customController(opt -> new BooleanController(opt, true))
                .build();
    }

    private static Option<Integer> createAutoRespawnDelayOption(ModConfig config) {
        // The slider range is AUTO_RESPAWN_MIN_DELAY to AUTO_RESPAWN_MAX_DELAY and it moves in
        // steps of 100, which the label states as milliseconds. For example, neighbouring stops
        // lie 100 ms apart, such as 500 and 600, so an in-between value cannot be picked with the
        // slider.
        return Option.<Integer>createBuilder()
                .name(class_2561.method_43470("Respawn Delay"))
                .description(OptionDescription.of(
                        class_2561.method_43470("Delay before auto respawn (in milliseconds)")
                ))
                .binding(
                        ModConstants.Defaults.AUTO_RESPAWN_DELAY,
                        () -> config.autoRespawn.delay,
                        value -> config.autoRespawn.delay = value
                )
                .customController(option -> new IntegerSliderController(option, ModConstants.Defaults.AUTO_RESPAWN_MIN_DELAY, ModConstants.Defaults.AUTO_RESPAWN_MAX_DELAY, 100))
                .build();
    }

    // Congrater Options

    private static Option<Boolean> createCongraterEnabledOption(ModConfig config) {
        // Resets to false, unlike the two send flags in this category, which reset to true.
        return Option.<Boolean>createBuilder()
                .name(class_2561.method_43470("Enabled"))
                .description(OptionDescription.of(
                        class_2561.method_43470("Automatically send messages on death/kill")
                ))
                .binding(
                        false,
                        () -> config.congrater.enabled,
                        value -> config.congrater.enabled = value
                )
                .customController(opt -> new BooleanController(opt, true))
                .build();
    }

    private static Option<Boolean> createSendDeathMessageOption(ModConfig config) {
        // Reset value true, one of only three boolean options in this class whose default is on.
        return Option.<Boolean>createBuilder()
                .name(class_2561.method_43470("Send Death Message"))
                .description(OptionDescription.of(
                        class_2561.method_43470("Send message when you die")
                ))
                .binding(
                        true,
                        () -> config.congrater.sendDeathMessage,
                        value -> config.congrater.sendDeathMessage = value
                )
                .customController(opt -> new BooleanController(opt, true))
                .build();
    }

    private static Option<String> createDeathMessageOption(ModConfig config) {
        // The reset text is the literal "gg". It is free text with no checks, so any string,
        // including an empty one, is stored.
        return Option.<String>createBuilder()
                .name(class_2561.method_43470("Death Message"))
                .description(OptionDescription.of(
                        class_2561.method_43470("Message to send when you die")
                ))
                .binding(
                        "gg",
                        () -> config.congrater.deathMessage,
                        value -> config.congrater.deathMessage = value
                )
                .customController(StringController::new)
                .build();
    }

    private static Option<Boolean> createSendKillMessageOption(ModConfig config) {
        // Reset value true, matching the death message flag above.
        return Option.<Boolean>createBuilder()
                .name(class_2561.method_43470("Send Kill Message"))
                .description(OptionDescription.of(
                        class_2561.method_43470("Send message when you kill someone")
                ))
                .binding(
                        true,
                        () -> config.congrater.sendKillMessage,
                        value -> config.congrater.sendKillMessage = value
                )
                .customController(opt -> new BooleanController(opt, true))
                .build();
    }

    private static Option<String> createKillMessageOption(ModConfig config) {
        // The reset text is the literal "gg ez". Like the death message, it is stored exactly as
        // typed.
        return Option.<String>createBuilder()
                .name(class_2561.method_43470("Kill Message"))
                .description(OptionDescription.of(
                        class_2561.method_43470("Message to send when you kill someone")
                ))
                .binding(
                        "gg ez",
                        () -> config.congrater.killMessage,
                        value -> config.congrater.killMessage = value
                )
                .customController(StringController::new)
                .build();
    }

    private static Option<Integer> createCongraterMessageDelayOption(ModConfig config) {
        // The step is 50, half the respawn slider's 100, so this delay can be set more finely, for
        // example 250 or 300. Bounds come from CONGRATER_MIN_DELAY and CONGRATER_MAX_DELAY.
        return Option.<Integer>createBuilder()
                .name(class_2561.method_43470("Message Delay"))
                .description(OptionDescription.of(
                        class_2561.method_43470("Delay before sending congrater messages (in milliseconds)")
                ))
                .binding(
                        ModConstants.Defaults.CONGRATER_MESSAGE_DELAY,
                        () -> config.congrater.messageDelay,
                        value -> config.congrater.messageDelay = value
                )
                .customController(option -> new IntegerSliderController(option, ModConstants.Defaults.CONGRATER_MIN_DELAY, ModConstants.Defaults.CONGRATER_MAX_DELAY, 50))
                .build();
    }

    // Health Alarm Options

    private static Option<Boolean> createHealthAlarmEnabledOption(ModConfig config) {
        // Reset value false, so health alarms start off after a reset.
        return Option.<Boolean>createBuilder()
                .name(class_2561.method_43470("Enabled"))
                .description(OptionDescription.of(
                        class_2561.method_43470("Play alarm when health is low")
                ))
                .binding(
                        false,
                        () -> config.healthAlarm.enabled,
                        value -> config.healthAlarm.enabled = value
                )
                .customController(opt -> new BooleanController(opt, true))
                .build();
    }

    private static Option<Integer> createHealthAlarmThresholdOption(ModConfig config) {
        // Steps of 1 between the HEALTH_ALARM_MIN_THRESHOLD and HEALTH_ALARM_MAX_THRESHOLD bounds.
        // The label counts in half hearts, so for example a value of 6 stands for three full
        // hearts.
        return Option.<Integer>createBuilder()
                .name(class_2561.method_43470("Health Threshold"))
                .description(OptionDescription.of(
                        class_2561.method_43470("Health level (in half hearts) to trigger alarm")
                ))
                .binding(
                        ModConstants.Defaults.HEALTH_ALARM_THRESHOLD,
                        () -> config.healthAlarm.threshold,
                        value -> config.healthAlarm.threshold = value
                )
                .customController(option -> new IntegerSliderController(option, ModConstants.Defaults.HEALTH_ALARM_MIN_THRESHOLD, ModConstants.Defaults.HEALTH_ALARM_MAX_THRESHOLD, 1))
                .build();
    }

    private static Option<Integer> createHealthAlarmSoundIntervalOption(ModConfig config) {
        // Whole seconds per the label, in steps of 1. The bounds come from
        // HEALTH_ALARM_MIN_INTERVAL and HEALTH_ALARM_MAX_INTERVAL, which are separate from the
        // effect alarm's interval bounds.
        return Option.<Integer>createBuilder()
                .name(class_2561.method_43470("Sound Interval"))
                .description(OptionDescription.of(
                        class_2561.method_43470("Interval between alarm sounds (in seconds)")
                ))
                .binding(
                        ModConstants.Defaults.HEALTH_ALARM_SOUND_INTERVAL,
                        () -> config.healthAlarm.soundInterval,
                        value -> config.healthAlarm.soundInterval = value
                )
                .customController(option -> new IntegerSliderController(option, ModConstants.Defaults.HEALTH_ALARM_MIN_INTERVAL, ModConstants.Defaults.HEALTH_ALARM_MAX_INTERVAL, 1))
                .build();
    }

    // Effect Alarm Options

    private static Option<Boolean> createEffectAlarmEnabledOption(ModConfig config) {
        // Reset value false, the same as the health alarm toggle.
        return Option.<Boolean>createBuilder()
                .name(class_2561.method_43470("Enabled"))
                .description(OptionDescription.of(
                        class_2561.method_43470("Play alarm when effects are running out")
                ))
                .binding(
                        false,
                        () -> config.effectAlarm.enabled,
                        value -> config.effectAlarm.enabled = value
                )
                .customController(opt -> new BooleanController(opt, true))
                .build();
    }

    private static Option<Integer> createEffectAlarmThresholdsOption(ModConfig config) {
        // The field, despite its plural name, binds a single Integer, so this one row sets one
        // threshold value. It moves in steps of 1 second between the EFFECT_ALARM_MIN_THRESHOLD
        // and EFFECT_ALARM_MAX_THRESHOLD bounds.
        return Option.<Integer>createBuilder()
                .name(class_2561.method_43470("Effect Threshold"))
                .description(OptionDescription.of(
                        class_2561.method_43470("Time remaining (in seconds) to trigger alarm")
                ))
                .binding(
                        ModConstants.Defaults.EFFECT_ALARM_THRESHOLDS,
                        () -> config.effectAlarm.thresholds,
                        value -> config.effectAlarm.thresholds = value
                )
                .customController(option -> new IntegerSliderController(option, ModConstants.Defaults.EFFECT_ALARM_MIN_THRESHOLD, ModConstants.Defaults.EFFECT_ALARM_MAX_THRESHOLD, 1))
                .build();
    }

    private static Option<Integer> createEffectAlarmSoundIntervalOption(ModConfig config) {
        // Same label and step as the health alarm interval, but it binds
        // config.effectAlarm.soundInterval and uses its own EFFECT_ALARM constants, so the two
        // intervals are set independently.
        return Option.<Integer>createBuilder()
                .name(class_2561.method_43470("Sound Interval"))
                .description(OptionDescription.of(
                        class_2561.method_43470("Interval between alarm sounds (in seconds)")
                ))
                .binding(
                        ModConstants.Defaults.EFFECT_ALARM_SOUND_INTERVAL,
                        () -> config.effectAlarm.soundInterval,
                        value -> config.effectAlarm.soundInterval = value
                )
                .customController(option -> new IntegerSliderController(option, ModConstants.Defaults.EFFECT_ALARM_MIN_INTERVAL, ModConstants.Defaults.EFFECT_ALARM_MAX_INTERVAL, 1))
                .build();
    }

    // Private Messaging Options

    private static Option<Boolean> createPrivateMessagingEnabledOption(ModConfig config) {
        // Resets to true, so private messaging is on after a reset, unlike most feature toggles
        // here, which reset to false.
        return Option.<Boolean>createBuilder()
                .name(class_2561.method_43470("Enabled"))
                .description(OptionDescription.of(
                        class_2561.method_43470("Enable private messaging features")
                ))
                .binding(
                        true,
                        () -> config.privateMessaging.enabled,
                        value -> config.privateMessaging.enabled = value
                )
                .customController(opt -> new BooleanController(opt, true))
                .build();
    }

    private static Option<Boolean> createAlwaysFallbackToVanillaOption(ModConfig config) {
        // Reset value false. Only the flag itself is stored here; the command and syntax below are
        // edited and saved whatever its value.
        return Option.<Boolean>createBuilder()
                .name(class_2561.method_43470("Always Fallback to Vanilla"))
                .description(OptionDescription.of(
                        class_2561.method_43470("Always use vanilla commands for private messaging")
                ))
                .binding(
                        false,
                        () -> config.privateMessaging.alwaysFallbackToVanilla,
                        value -> config.privateMessaging.alwaysFallbackToVanilla = value
                )
                .customController(opt -> new BooleanController(opt, true))
                .build();
    }

    private static Option<String> createFallbackVanillaCommandOption(ModConfig config) {
        // The reset value is the literal "msg", written without a leading slash.
        return Option.<String>createBuilder()
                .name(class_2561.method_43470("Fallback Command"))
                .description(OptionDescription.of(
                        class_2561.method_43470("Vanilla command to use for private messaging")
                ))
                .binding(
                        "msg",
                        () -> config.privateMessaging.fallbackVanillaCommand,
                        value -> config.privateMessaging.fallbackVanillaCommand = value
                )
                .customController(StringController::new)
                .build();
    }

    private static Option<String> createFallbackCommandSyntaxOption(ModConfig config) {
        // The reset template is the same placeholder list that the row's description shows, in the
        // same order: {command}, {player}, {message}.
        return Option.<String>createBuilder()
                .name(class_2561.method_43470("Command Syntax"))
                .description(OptionDescription.of(
                        class_2561.method_43470("Syntax for fallback command: {command} {player} {message}")
                ))
                .binding(
                        "{command} {player} {message}",
                        () -> config.privateMessaging.fallbackCommandSyntax,
                        value -> config.privateMessaging.fallbackCommandSyntax = value
                )
                .customController(StringController::new)
                .build();
    }

    private static Option<String> createIncomingFormatOption(ModConfig config) {
        // The default uses Minecraft's § formatting codes. §r just before {message} resets
        // styling, so the message text does not inherit any formatting applied around {sender}.
        return Option.<String>createBuilder()
                .name(class_2561.method_43470("Incoming Message Format"))
                .description(OptionDescription.of(
                        class_2561.method_43470("Format for incoming private messages")
                ))
                .binding(
                        "{sender} whispers to you: §r{message}",
                        () -> config.privateMessaging.incomingFormat,
                        value -> config.privateMessaging.incomingFormat = value
                )
                .customController(StringController::new)
                .build();
    }

    private static Option<String> createOutgoingFormatOption(ModConfig config) {
        // Same shape as the incoming template, but it names the other party with {recipient}
        // instead of {sender}.
        return Option.<String>createBuilder()
                .name(class_2561.method_43470("Outgoing Message Format"))
                .description(OptionDescription.of(
                        class_2561.method_43470("Format for outgoing private messages")
                ))
                .binding(
                        "You whisper to {recipient}: §r{message}",
                        () -> config.privateMessaging.outgoingFormat,
                        value -> config.privateMessaging.outgoingFormat = value
                )
                .customController(StringController::new)
                .build();
    }

    // Global Chat Options

    private static Option<Boolean> createGlobalChatEnabledOption(ModConfig config) {
        // Unlike every other toggle here, this uses the single-argument BooleanController
        // constructor, so the on/off text is drawn without YACL's colouring. Reset value false.
        return Option.<Boolean>createBuilder()
                .name(class_2561.method_43470("Global Chat Enabled"))
                .description(OptionDescription.of(
                        class_2561.method_43470("Enable encrypted global chat across all connected players")
                ))
                .binding(
                        false,
                        () -> config.globalChat.enabled,
                        value -> config.globalChat.enabled = value
                )
                .customController(BooleanController::new)
                .build();
    }

    private static Option<String> createGlobalChatPrefixOption(ModConfig config) {
        // The default is built from § colour codes and ends with §r, so whatever follows the
        // prefix starts from default formatting.
        return Option.<String>createBuilder()
                .name(class_2561.method_43470("Global Chat Prefix"))
                .description(OptionDescription.of(
                        class_2561.method_43470("Prefix displayed before global chat messages")
                ))
                .binding(
                        "§8[§6Global§8]§r",
                        () -> config.globalChat.prefix,
                        value -> config.globalChat.prefix = value
                )
                .customController(StringController::new)
                .build();
    }

    private static Option<String> createGlobalChatMessageFormatOption(ModConfig config) {
        // The reset template places {prefix} first, then the sender in §7, then §r before the
        // message, so the message text itself uses default styling.
        return Option.<String>createBuilder()
                .name(class_2561.method_43470("Message Format"))
                .description(OptionDescription.of(
                        class_2561.method_43470("Format for displaying global chat messages. Use {prefix}, {sender}, {message}")
                ))
                .binding(
                        "{prefix} §7{sender}§r: {message}",
                        () -> config.globalChat.messageFormat,
                        value -> config.globalChat.messageFormat = value
                )
                .customController(StringController::new)
                .build();
    }

    private static Option<String> createGlobalChatOwnMessageFormatOption(ModConfig config) {
        // Per its label, this template takes only {prefix} and {message}. The default writes "You"
        // as literal text where the other template has {sender}.
        return Option.<String>createBuilder()
                .name(class_2561.method_43470("Own Message Format"))
                .description(OptionDescription.of(
                        class_2561.method_43470("Format for displaying your own global chat messages. Use {prefix}, {message}")
                ))
                .binding(
                        "{prefix} §7You§r: {message}",
                        () -> config.globalChat.ownMessageFormat,
                        value -> config.globalChat.ownMessageFormat = value
                )
                .customController(StringController::new)
                .build();
    }


}
