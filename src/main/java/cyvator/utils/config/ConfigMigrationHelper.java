/*
 * Copies settings from the static, non-final fields of a caller-supplied class into the sectioned
 * ModConfig by reflection. FIELD_MAPPING turns each old field name into a "section.field" path.
 * migrateFromStaticFields reads each mapped field, setConfigValue splits the path,
 * getConfigSection resolves the section object, and convertValue adapts the value to the target
 * field's type before it is written. backupStaticFields snapshots the same mapped fields into a
 * map, and validateMapping checks that a fixed list of old names all have entries. The only shared
 * state is the static mapping table, filled once when the class loads and only read afterwards.
 */
package cyvator.utils.config;

import java.awt.Color;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import cyvator.utils.logger.Logger;

@Environment(EnvType.CLIENT)
public class ConfigMigrationHelper {
    
    /**
     * Keys are old static field names and values are two-part "section.field" paths;
     * setConfigValue rejects any path that does not split into exactly two parts.
     */
    private static final Map<String, String> FIELD_MAPPING = new HashMap<>();
    
    static {
        // PlayerTabGlow mappings
        FIELD_MAPPING.put("playerTabGlowEnabled", "playerTabGlow.enabled");
        FIELD_MAPPING.put("playerTabGlowColor", "playerTabGlow.color");
        
        // CustomBrand mappings
        FIELD_MAPPING.put("customBrandEnabled", "customBrand.enabled");
        FIELD_MAPPING.put("customBrand", "customBrand.brand");
        
        // AutoRespawn mappings
        FIELD_MAPPING.put("autoRespawnEnabled", "autoRespawn.enabled");
        FIELD_MAPPING.put("autoRespawnDelay", "autoRespawn.delay");
        
        // Congrater mappings
        FIELD_MAPPING.put("congraterEnabled", "congrater.enabled");
        FIELD_MAPPING.put("deathMessage", "congrater.deathMessage");
        FIELD_MAPPING.put("killMessage", "congrater.killMessage");
        FIELD_MAPPING.put("sendDeathMessage", "congrater.sendDeathMessage");
        FIELD_MAPPING.put("sendKillMessage", "congrater.sendKillMessage");
        FIELD_MAPPING.put("congraterMessageDelay", "congrater.messageDelay");
        
        // HealthAlarm mappings
        FIELD_MAPPING.put("healthAlarmEnabled", "healthAlarm.enabled");
        FIELD_MAPPING.put("healthAlarmThreshold", "healthAlarm.threshold");
        FIELD_MAPPING.put("healthAlarmSoundInterval", "healthAlarm.soundInterval");
        
        // EffectAlarm mappings
        FIELD_MAPPING.put("effectAlarmEnabled", "effectAlarm.enabled");
        FIELD_MAPPING.put("effectAlarmThresholds", "effectAlarm.thresholds");
        FIELD_MAPPING.put("effectAlarmSoundInterval", "effectAlarm.soundInterval");
        
        // PrivateMessaging mappings
        FIELD_MAPPING.put("privateMessagingEnabled", "privateMessaging.enabled");
        FIELD_MAPPING.put("alwaysFallbackToVanilla", "privateMessaging.alwaysFallbackToVanilla");
        FIELD_MAPPING.put("fallbackVanillaCommand", "privateMessaging.fallbackVanillaCommand");
        FIELD_MAPPING.put("fallbackCommandSyntax", "privateMessaging.fallbackCommandSyntax");
        FIELD_MAPPING.put("privateMessageIncomingFormat", "privateMessaging.incomingFormat");
        FIELD_MAPPING.put("privateMessageOutgoingFormat", "privateMessaging.outgoingFormat");
        
        // General mappings
        FIELD_MAPPING.put("logLevel", "general.logLevel");
        FIELD_MAPPING.put("cosmeticsEnabled", "general.cosmeticsEnabled");
        FIELD_MAPPING.put("particleTickInterval", "general.particleTickInterval");
    }
    
    /**
     * Returns true only if no mapped field failed. Unmapped fields and static finals are skipped
     * without affecting the result. A failure on one field is logged and the loop moves on, so a
     * partial migration still writes every field that did convert. A null value read from a field
     * counts as a failure, because setConfigValue rejects null.
     */
    public static boolean migrateFromStaticFields(Class<?> oldMainClass, ModConfig newConfig) {
        if (oldMainClass == null || newConfig == null) {
            Logger.warn("Cannot migrate: null parameters provided");
            return false;
        }
        
        boolean migrationSuccessful = true;
        int migratedFields = 0;
        
        try {
            Field[] fields = oldMainClass.getDeclaredFields();
            
            for (Field field : fields) {
                // field.get(null) is valid here because static field access ignores the instance
                // argument.
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    String fieldName = field.getName();
                    String configPath = FIELD_MAPPING.get(fieldName);
                    
                    if (configPath == null) {
                        Logger.debug("No mapping found for field: " + fieldName);
                        continue;
                    }
                    
                    try {
                        field.setAccessible(true);
                        Object value = field.get(null);
                        
                        if (setConfigValue(newConfig, configPath, value)) {
                            migratedFields++;
                            Logger.debug("Migrated field: " + fieldName + " -> " + configPath);
                        } else {
                            Logger.warn("Failed to migrate field: " + fieldName);
                            migrationSuccessful = false;
                        }
                        
                    } catch (IllegalAccessException e) {
                        Logger.error("Cannot access field: " + fieldName, e);
                        migrationSuccessful = false;
                    } catch (Exception e) {
                        Logger.error("Error migrating field: " + fieldName, e);
                        migrationSuccessful = false;
                    }
                }
            }
            
            Logger.info("Migration completed. Migrated " + migratedFields + " fields");
            
        } catch (Exception e) {
            Logger.error("Critical error during migration", e);
            migrationSuccessful = false;
        }
        
        return migrationSuccessful;
    }

    private static boolean setConfigValue(ModConfig config, String path, Object value) {
        if (config == null || path == null || value == null) {
            return false;
        }
        
        // Example: "congrater.messageDelay" splits into section "congrater" and field
        // "messageDelay"; the backslashes are needed because split takes a regex, in which a bare
        // dot matches any character.
        String[] parts = path.split("\\.");
        if (parts.length != 2) {
            Logger.warn("Invalid config path: " + path);
            return false;
        }
        
        String section = parts[0];
        String field = parts[1];
        
        try {
            Object sectionObject = getConfigSection(config, section);
            if (sectionObject == null) {
                Logger.warn("Unknown config section: " + section);
                return false;
            }
            
            // getDeclaredField searches only the section's own class, not its superclasses; a name
            // it lacks raises NoSuchFieldException, and the catch below returns false.
            Field targetField = sectionObject.getClass().getDeclaredField(field);
            targetField.setAccessible(true);
            
            // A null result means an enum name did not match. A value that convertValue passes
            // through unchanged but that does not fit the field makes Field.set throw, and the
            // generic catch turns that into false.
            Object convertedValue = convertValue(value, targetField.getType());
            if (convertedValue == null) {
                return false;
            }
            targetField.set(sectionObject, convertedValue);
            
            return true;
            
        } catch (NoSuchFieldException e) {
            Logger.error("Field not found: " + path, e);
            return false;
        } catch (IllegalAccessException e) {
            Logger.error("Cannot access field: " + path, e);
            return false;
        } catch (Exception e) {
            Logger.error("Error setting config value: " + path, e);
            return false;
        }
    }
    
    /**
     * Only these eight section names resolve; any other name, including globalChat, yields null,
     * and the caller reports it as an unknown section.
     */
    private static Object getConfigSection(ModConfig config, String sectionName) {
        switch (sectionName) {
            case "general": return config.general;
            case "playerTabGlow": return config.playerTabGlow;
            case "customBrand": return config.customBrand;
            case "autoRespawn": return config.autoRespawn;
            case "congrater": return config.congrater;
            case "healthAlarm": return config.healthAlarm;
            case "effectAlarm": return config.effectAlarm;
            case "privateMessaging": return config.privateMessaging;
            default: return null;
        }
    }
    
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object convertValue(Object value, Class<?> targetType) {
        if (value == null) {
            return null;
        }
        
        // Handles reference types and subclasses, but never a primitive target, because int.class
        // and boolean.class are not assignable from their boxed classes.
        if (targetType.isAssignableFrom(value.getClass())) {
            return value;
        }
        
        // Field.get returns boxed values for primitive fields, so an Integer read from an old int
        // field reaches this point and is accepted for an int target; Field.set unboxes it again.
        if (targetType == boolean.class && value instanceof Boolean) {
            return value;
        }
        
        if (targetType == int.class && value instanceof Integer) {
            return value;
        }
        
        if (targetType == Boolean.class && value instanceof Boolean) {
            return value;
        }
        
        if (targetType == Integer.class && value instanceof Integer) {
            return value;
        }
        
        if (targetType == Color.class && value instanceof Color) {
            return value;
        }
        
        // Any value becomes text here; for example, an Integer 20 bound for a String target is
        // stored as "20".
        if (targetType == String.class) {
            return value.toString();
        }
        
        // Enums map by constant name, so an old enum type can feed the new one when the names
        // match. No match yields null, which setConfigValue reports as a failure.
        if (targetType.isEnum() && value.getClass().isEnum()) {
            try {
                return Enum.valueOf((Class) targetType, ((Enum<?>) value).name());
            } catch (IllegalArgumentException e) {
                Logger.warn("Cannot convert enum value: " + value + " to " + targetType.getSimpleName());
                return null;
            }
        }
        
        // The value is returned unchanged rather than null, so a mismatch surfaces only when
        // Field.set rejects it in setConfigValue.
        Logger.warn("No conversion available from " + value.getClass().getSimpleName() + " to " + targetType.getSimpleName());
        return value;
    }
    
    /**
     * Stores the values that field.get returns for mapped static non-final fields, keyed by old
     * name. An exception outside the per-field catch, such as one from a null class, is logged,
     * and whatever was collected so far is returned, possibly an empty map.
     */
    public static Map<String, Object> backupStaticFields(Class<?> mainClass) {
        Map<String, Object> backup = new HashMap<>();
        
        try {
            Field[] fields = mainClass.getDeclaredFields();
            
            for (Field field : fields) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    String fieldName = field.getName();
                    
                    if (FIELD_MAPPING.containsKey(fieldName)) {
                        try {
                            field.setAccessible(true);
                            Object value = field.get(null);
                            backup.put(fieldName, value);
                        } catch (IllegalAccessException e) {
                            Logger.error("Cannot backup field: " + fieldName, e);
                        }
                    }
                }
            }
            
            Logger.info("Backed up " + backup.size() + " static fields");
            
        } catch (Exception e) {
            Logger.error("Error during backup", e);
        }
        
        return backup;
    }
    
    /**
     * Checks only that each expected old name is a key; it does not check that the mapped path
     * names an existing section or field. The expected list and the static table hold the same 27
     * names, so this returns true.
     */
    public static boolean validateMapping() {
        boolean valid = true;
        String[] expectedFields = {
            "playerTabGlowEnabled", "playerTabGlowColor",
            "customBrandEnabled", "customBrand",
            "autoRespawnEnabled", "autoRespawnDelay",
            "congraterEnabled", "deathMessage", "killMessage", "sendDeathMessage", "sendKillMessage", "congraterMessageDelay",
            "healthAlarmEnabled", "healthAlarmThreshold", "healthAlarmSoundInterval",
            "effectAlarmEnabled", "effectAlarmThresholds", "effectAlarmSoundInterval",
            "privateMessagingEnabled", "alwaysFallbackToVanilla", "fallbackVanillaCommand", 
            "fallbackCommandSyntax", "privateMessageIncomingFormat", "privateMessageOutgoingFormat",
            "logLevel", "cosmeticsEnabled", "particleTickInterval"
        };
        
        for (String field : expectedFields) {
            if (!FIELD_MAPPING.containsKey(field)) {
                Logger.warn("Missing mapping for field: " + field);
                valid = false;
            }
        }
        
        if (valid) {
            Logger.info("All field mappings validated successfully");
        }
        
        return valid;
    }
}
