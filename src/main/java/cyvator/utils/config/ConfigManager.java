/*
 * Owns the single client-side ModConfig and its cyvator.json file. getInstance builds the manager
 * once, load reads and validates the file or writes defaults when it is absent, and getConfig,
 * save and saveAsync then serve and persist that object. A read-write lock guards the config
 * reference and the loaded flag, so load, which replaces both, shuts out readers, while getConfig,
 * isLoaded and save may overlap. Callers are expected to call load first; until a load succeeds,
 * getConfig hands out throwaway defaults and save does nothing.
 */
package cyvator.utils.config;

import dev.isxander.yacl3.config.v2.api.ConfigClassHandler;
import dev.isxander.yacl3.config.v2.api.serializer.GsonConfigSerializerBuilder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

import cyvator.utils.logger.Logger;

@Environment(EnvType.CLIENT)
public class ConfigManager {
    private static ConfigManager instance;
    private final ReadWriteLock lock = new ReentrantReadWriteLock();
    
    private final ConfigClassHandler<ModConfig> configHandler;
    private final Path configPath;
    
    private ModConfig config;
    /**
     * Set only after a file parsed and validated, or after defaults were installed; a failed parse
     * leaves it as it was, so a first failed load keeps the manager serving defaults and refusing
     * to save.
     */
    private boolean loaded = false;
    
    private ConfigManager() {
        this.configPath = FabricLoader.getInstance()
                .getConfigDir()
                .resolve("cyvator.json");
        
        // The Gson serializer writes to the same cyvator.json path that load() checks with
        // Files.exists, so both agree on where the file lives.
        this.configHandler = ConfigClassHandler
                .createBuilder(ModConfig.class)
                .serializer(config -> GsonConfigSerializerBuilder
                        .create(config)
                        .setPath(configPath)
                        .build())
                .build();
    }
    
    /**
     * Lazily creates the shared manager, checking again inside the class lock so two threads
     * racing on the first call construct it only once.
     */
    public static ConfigManager getInstance() {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager();
                }
            }
        }
        return instance;
    }

    public void load() {
        lock.writeLock().lock();
        try {
            createConfigDirectoryIfNotExists();
            
            // An existing file is loaded and then each of the seven sections that define
            // validate() is repaired in place before loaded flips; any exception here is only
            // logged, and loaded keeps its previous value.
            if (Files.exists(configPath)) {
                try {
                    configHandler.load();
                    this.config = configHandler.instance();
                    config.customBrand.validate();
                    config.autoRespawn.validate();
                    config.congrater.validate();
                    config.healthAlarm.validate();
                    config.effectAlarm.validate();
                    config.privateMessaging.validate();
                    config.globalChat.validate();
                    this.loaded = true;
                    Logger.info("Configuration loaded successfully from: " + configPath);
                } catch (Exception e) {
                    Logger.error("Failed to load configuration, creating backup and using defaults", e);
                }
            } else {
                Logger.info("Configuration file not found, creating with defaults");
                createDefaultConfig();
            }
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Holds the read lock, so it waits for a load in progress but not for other readers; it writes
     * the object the handler holds, which is the same one getConfig returns after a load, so edits
     * to that instance are persisted.
     */
    public void save() {
        lock.readLock().lock();
        try {
            if (!loaded) {
                Logger.warn("Cannot save configuration that hasn't been loaded");
                return;
            }
            
            configHandler.save();
            Logger.debug("Configuration saved successfully");
        } catch (Exception e) {
            Logger.error("Failed to save configuration", e);
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Failures are logged inside save, so the returned future completes normally even when writing
     * fails.
     */
    public CompletableFuture<Void> saveAsync() {
        return CompletableFuture.runAsync(this::save);
    }

    /**
     * Before a successful load this returns a fresh default ModConfig on every call, so changes
     * made to it are never saved.
     */
    public ModConfig getConfig() {
        lock.readLock().lock();
        try {
            if (!loaded) {
                Logger.warn("Configuration not loaded, returning new instance");
                return new ModConfig();
            }
            return config;
        } finally {
            lock.readLock().unlock();
        }
    }
    
    public boolean isLoaded() {
        lock.readLock().lock();
        try {
            return loaded;
        } finally {
            lock.readLock().unlock();
        }
    }
    
    public Path getConfigPath() {
        return configPath;
    }
    
    /**
     * Called from load while the write lock is held; the nested save then takes the read lock,
     * which ReentrantReadWriteLock lets the writing thread acquire.
     */
    private void createDefaultConfig() {
        this.config = configHandler.instance();
        this.loaded = true;
        save();
    }
    
    private void createConfigDirectoryIfNotExists() {
        Path configDir = configPath.getParent();
        if (!Files.exists(configDir)) {
            try {
                Files.createDirectories(configDir);
                Logger.debug("Created config directory: " + configDir);
            } catch (IOException e) {
                Logger.error("Failed to create config directory", e);
            }
        }
    }
}
