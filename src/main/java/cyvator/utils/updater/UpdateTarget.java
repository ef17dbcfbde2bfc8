package cyvator.utils.updater;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Where an update goes: the folder of the mod's jar. Applying it deletes that jar and leaves the new
 * file under its own name beside it.
 */
@Environment(EnvType.CLIENT)
public class UpdateTarget {
	/**
	 * Ending of a download that is not applied yet.
	 */
	static final String TEMP_SUFFIX = ".update-part";

	private final Path jar;

	private UpdateTarget(Path jar) {
		this.jar = jar;
	}

	/**
	 * The target is the jar that cls was loaded from.
	 */
	public static UpdateTarget deleteAndSaveInTheSameFolder(Class<?> cls) {
		try {
			return new UpdateTarget(Paths.get(cls.getProtectionDomain().getCodeSource().getLocation().toURI()));
		} catch (URISyntaxException e) {
			throw new IllegalArgumentException("Cannot locate the jar of " + cls.getName(), e);
		}
	}

	Path folder() {
		return jar.toAbsolutePath().getParent();
	}

	void apply(Path downloaded, String filename) throws IOException {
		Files.deleteIfExists(jar);
		Files.move(downloaded, folder().resolve(filename), StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * Deletes the downloads that an update which did not finish left in the folder.
	 */
	void cleanup() {
		try (DirectoryStream<Path> leftovers = Files.newDirectoryStream(folder(), "*" + TEMP_SUFFIX)) {
			for (Path leftover : leftovers) {
				Files.deleteIfExists(leftover);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
