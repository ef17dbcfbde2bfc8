/*
 * Tests the updater against UpdateApiServer, which serves release jars from a temporary folder and
 * whose address reaches the code under test through the cyvator.update.api property. The
 * replacement test runs Game in a child JVM, with a jar holding the compiled UpdateTarget standing
 * for the mod's jar, and checks the folder only after that JVM has exited. The other tests check
 * that an equal version gives no update, that an API that is down fails the future, and that
 * cleanup removes a half-finished download but keeps the jar.
 */
package cyvator.utils.updater;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.UpdateApiServer;

class UpdateTest {
	/**
	 * Shared by all tests, since the API server is started once over it; mods is a fresh folder
	 * for each test.
	 */
	@TempDir
	static Path releases;
	@TempDir
	Path mods;
	static UpdateApiServer api;

	@BeforeAll
	static void startApi() throws Exception {
		// Port 0 lets the server take a free port, which port() then reports.
		api = new UpdateApiServer(0, releases);
		api.start();
		System.setProperty("cyvator.update.api", "http://localhost:" + api.port() + "/v2");
	}

	@AfterAll
	static void stopApi() {
		api.stop();
	}

	@Test
	void newerReleaseReplacesTheJarWhenTheJvmExits() throws Exception {
		// Named for version 1.0.5, the current version given in context.
		Path oldJar = jarOfUpdateTarget(mods.resolve("cyvator-utils-1.0.5.jar"));
		// 1.0.10 must win over 1.0.4 although "1.0.4" sorts higher as text; 1.0.4's timestamp is
		// also set far back, making it the older file.
		Files.write(releases.resolve("cyvator-utils-1.0.4.jar"), new byte[] {4});
		Files.write(releases.resolve("cyvator-utils-1.0.10.jar"), new byte[] {10});
		Files.setLastModifiedTime(releases.resolve("cyvator-utils-1.0.4.jar"), FileTime.fromMillis(1000));

		// A separate JVM with the same classpath and API property, so the step that runs when the
		// JVM exits actually happens; inheritIO shows its output here.
		Process game = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"), "-Dcyvator.update.api=" + System.getProperty("cyvator.update.api"),
				Game.class.getName(), oldJar.toString()).inheritIO().start();
		// The child must exit within 60 seconds with status 0.
		assertTrue(game.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, game.exitValue());

		// The old jar is gone, the new one holds the served bytes, and it is the only file left,
		// so no temporary download remains.
		assertFalse(Files.exists(oldJar));
		assertArrayEquals(new byte[] {10}, Files.readAllBytes(mods.resolve("cyvator-utils-1.0.10.jar")));
		assertEquals(1, mods.toFile().list().length);
	}

	/**
	 * The game in a JVM of its own: the mod's jar is the one given, and the update is launched.
	 */
	public static class Game {
		public static void main(String[] args) throws Exception {
			// A null parent loader makes UpdateTarget come from the given jar alone, so its code
			// source is that jar rather than the test classes.
			Class<?> loadedFromJar = new URLClassLoader(new URL[] {Path.of(args[0]).toUri().toURL()}, null)
					.loadClass(UpdateTarget.class.getName());
			Update update = context(UpdateTarget.deleteAndSaveInTheSameFolder(loadedFromJar)).checkUpdate().get(10, TimeUnit.SECONDS);
			update.launchUpdate();
			System.out.println("Update will be applied after minecraft closes");
		}
	}

	@Test
	void noNewerReleaseOrAnApiThatIsDownGivesNoUpdate() throws Exception {
		UpdateContext context = context(UpdateTarget.deleteAndSaveInTheSameFolder(UpdateTest.class));
		// A release equal to the current version 1.0.5 gives a null update.
		Files.write(releases.resolve("cyvator-utils-1.0.5.jar"), new byte[] {5});
		assertNull(context.checkUpdate().get(10, TimeUnit.SECONDS));

		// With the API stopped, the request fails and the future completes exceptionally, which
		// get reports as ExecutionException.
		api.stop();
		try {
			assertThrows(ExecutionException.class, () -> context.checkUpdate().get(10, TimeUnit.SECONDS));
		} finally {
			// Starts a new server, on a new port, and resets the property, so later tests still
			// have an API.
			startApi();
		}
	}

	@Test
	void cleanupDeletesAnUnfinishedDownload() throws Exception {
		Path jar = jarOfUpdateTarget(mods.resolve("cyvator-utils-1.0.5.jar"));
		// A download of the next version with the temporary suffix, as a run that never finished
		// would leave it.
		Path leftover = Files.write(mods.resolve("cyvator-utils-1.0.6.jar" + UpdateTarget.TEMP_SUFFIX), new byte[] {6});
		Class<?> loadedFromJar = new URLClassLoader(new URL[] {jar.toUri().toURL()}, null).loadClass(UpdateTarget.class.getName());

		context(UpdateTarget.deleteAndSaveInTheSameFolder(loadedFromJar)).cleanup();

		assertFalse(Files.exists(leftover));
		assertTrue(Files.exists(jar));
	}

	private static UpdateContext context(UpdateTarget target) {
		// Current version 1.0.5 and channel "release", against which the served jar names are
		// compared.
		return new UpdateContext("Ueey2eHa", "1.0.5", "release", "Ueey2eHa", target);
	}

	/**
	 * A jar holding the compiled UpdateTarget, to stand for the mod's jar.
	 */
	private static Path jarOfUpdateTarget(Path jar) throws Exception {
		// The class file's path inside a jar, its package folders separated by slashes.
		String entry = UpdateTarget.class.getName().replace('.', '/') + ".class";
		try (OutputStream out = Files.newOutputStream(jar); JarOutputStream jarOut = new JarOutputStream(out)) {
			jarOut.putNextEntry(new JarEntry(entry));
			// Reads the class file from the compiled classes folder, which only works while that
			// code source is a directory rather than a jar.
			jarOut.write(Files.readAllBytes(Path.of(UpdateTarget.class.getProtectionDomain().getCodeSource().getLocation().toURI()).resolve(entry)));
		}
		return jar;
	}
}
