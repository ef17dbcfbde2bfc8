// Stand-in for YetAnotherConfigLib 3's config screen. Not a renderer: it lists the categories and
// options with their values as text, takes a new value for an option as text, and saves.
package dev.isxander.yacl3.gui;

import java.util.ArrayList;
import java.util.List;

import dev.isxander.yacl3.api.ConfigCategory;
import dev.isxander.yacl3.api.Option;
import dev.isxander.yacl3.api.YetAnotherConfigLib;

import net.minecraft.class_437;

public class YACLScreen extends class_437 {
    private final YetAnotherConfigLib config;

    public YACLScreen(YetAnotherConfigLib config, class_437 parent) {
        super(config.title());
        this.config = config;
    }

    /** The title, then each category and under it each option as "name: value". */
    public List<String> lines() {
        List<String> lines = new ArrayList<>();
        lines.add("== " + getTitle().getString() + " ==");
        for (ConfigCategory category : config.categories()) {
            lines.add("[" + category.name().getString() + "]");
            for (Option<?> option : category.options()) {
                lines.add("  " + option.name().getString() + ": " + option.controller().formatValue().getString());
            }
        }
        return lines;
    }

    /** Sets the pending value of the option of that name in the category of that name. */
    public void setOption(String category, String option, String value) {
        for (ConfigCategory candidate : config.categories()) {
            if (candidate.name().getString().equalsIgnoreCase(category)) {
                for (Option<?> each : candidate.options()) {
                    if (each.name().getString().equalsIgnoreCase(option)) {
                        each.controller().setFromString(value);
                        return;
                    }
                }
            }
        }
        throw new IllegalArgumentException("No option " + category + "/" + option);
    }

    /** Applies every pending value through its binding, then runs the save callback. */
    public void saveChanges() {
        config.categories().forEach(category -> category.options().forEach(Option::applyValue));
        config.saveFunction().run();
    }
}
