package cyvator.utils.updater;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.time.Instant;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Checks a project's versions on the Modrinth API for a newer one of the given version type. The API
 * base comes from the system property cyvator.update.api.
 */
@Environment(EnvType.CLIENT)
public class UpdateContext {
	private static final String API_BASE = System.getProperty("cyvator.update.api", "https://api.modrinth.com/v2");

	private final String projectId;
	private final String currentVersion;
	private final String versionType;
	private final String userAgent;
	private final UpdateTarget target;
	private final HttpClient httpClient = HttpClient.newBuilder()
			.connectTimeout(Duration.ofSeconds(10))
			.followRedirects(HttpClient.Redirect.NORMAL)
			.build();

	/**
	 * name is the mod's name in the User-Agent of each request.
	 */
	public UpdateContext(String projectId, String currentVersion, String versionType, String name, UpdateTarget target) {
		this.projectId = projectId;
		this.currentVersion = currentVersion;
		this.versionType = versionType;
		this.userAgent = name + "/" + currentVersion;
		this.target = target;
	}

	public void cleanup() {
		target.cleanup();
	}

	/**
	 * Completes with the update to the newest version of the type when it is newer than the current
	 * one, else with null; exceptionally when the API can't be read.
	 */
	public CompletableFuture<Update> checkUpdate() {
		return httpClient.sendAsync(request(API_BASE + "/project/" + projectId + "/version"), HttpResponse.BodyHandlers.ofString())
				.thenApply(response -> {
					if (response.statusCode() != 200) {
						throw new IllegalStateException("Update API answered " + response.statusCode());
					}
					return newestUpdate(JsonParser.parseString(response.body()).getAsJsonArray());
				});
	}

	private Update newestUpdate(JsonArray versions) {
		JsonObject newest = null;
		for (JsonElement element : versions) {
			JsonObject version = element.getAsJsonObject();
			if (versionType.equals(version.get("version_type").getAsString()) && (newest == null
					|| Instant.parse(version.get("date_published").getAsString()).isAfter(Instant.parse(newest.get("date_published").getAsString())))) {
				newest = version;
			}
		}
		if (newest == null || compareVersions(newest.get("version_number").getAsString(), currentVersion) <= 0) {
			return null;
		}
		JsonArray files = newest.getAsJsonArray("files");
		JsonObject file = files.get(0).getAsJsonObject();
		for (JsonElement candidate : files) {
			if (candidate.getAsJsonObject().get("primary").getAsBoolean()) {
				file = candidate.getAsJsonObject();
			}
		}
		return new Update(this, file.get("url").getAsString(), file.get("filename").getAsString());
	}

	/**
	 * Compares dotted numbers part by part, so 1.0.10 is newer than 1.0.9; a part counts by its
	 * leading digits.
	 */
	private static int compareVersions(String a, String b) {
		String[] left = a.split("\\.");
		String[] right = b.split("\\.");
		for (int i = 0; i < Math.max(left.length, right.length); i++) {
			int difference = Long.compare(number(left, i), number(right, i));
			if (difference != 0) {
				return difference;
			}
		}
		return 0;
	}

	private static long number(String[] parts, int index) {
		String digits = index < parts.length ? parts[index].replaceAll("^(\\d*).*", "$1") : "";
		return digits.isEmpty() ? 0 : Long.parseLong(digits);
	}

	HttpRequest request(String url) {
		return HttpRequest.newBuilder(URI.create(url))
				.header("User-Agent", userAgent)
				.timeout(Duration.ofSeconds(60))
				.GET()
				.build();
	}

	HttpClient httpClient() {
		return httpClient;
	}

	UpdateTarget target() {
		return target;
	}
}
