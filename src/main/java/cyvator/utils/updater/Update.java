package cyvator.utils.updater;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import cyvator.utils.logger.Logger;

/**
 * A newer release found by UpdateContext.checkUpdate: its primary file.
 */
@Environment(EnvType.CLIENT)
public class Update {
	private final UpdateContext context;
	private final String url;
	private final String filename;

	Update(UpdateContext context, String url, String filename) {
		this.context = context;
		this.url = url;
		this.filename = filename;
	}

	/**
	 * Downloads the file now, under a temporary name in the target's folder, and applies it when
	 * the JVM exits. Throws when the download fails.
	 */
	public void launchUpdate() {
		UpdateTarget target = context.target();
		Path downloaded = target.folder().resolve(filename + UpdateTarget.TEMP_SUFFIX);
		try {
			HttpResponse<Path> response = context.httpClient().send(context.request(url), HttpResponse.BodyHandlers.ofFile(downloaded));
			if (response.statusCode() != 200) {
				Files.deleteIfExists(downloaded);
				throw new IOException("Download of " + url + " answered " + response.statusCode());
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IllegalStateException("Update download interrupted", e);
		}
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			try {
				target.apply(downloaded, filename);
			} catch (IOException e) {
				Logger.error("Failed to apply update " + filename, e);
			}
		}));
	}
}
