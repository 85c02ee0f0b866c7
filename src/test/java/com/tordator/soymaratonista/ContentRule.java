/*
 * JUnit rule that gives each test a fresh temporary content folder and a ContentServer serving it
 * on DEFAULT_PORT. before creates the folder and then starts the server; after stops the server
 * before deleting the folder. Tests write items and images with item and image, and may call stop
 * and start in between. start always builds a new server over the same folder.
 */
package com.tordator.soymaratonista;

import contentserver.ContentServer;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/**
 * Runs the content server of stubs/ on the port the app's addresses name, over a content folder
 * that the test writes.
 */
public class ContentRule extends ExternalResource {

	private final TemporaryFolder folder = new TemporaryFolder();
	private ContentServer server;

	@Override
	protected void before() throws Throwable {
		folder.create();
		start();
	}

	@Override
	protected void after() {
		stop();
		folder.delete();
	}

	public void start() throws Exception {
		server = new ContentServer(folder.getRoot(), ContentServer.DEFAULT_PORT);
		server.start();
	}

	public void stop() {
		if (server != null) {
			server.stop();
			// Cleared so that a second stop, such as the one in after following a test's own stop,
			// does nothing.
			server = null;
		}
	}

	/** Writes one item file: "key: value" lines, then the body. */
	public void item(String category, String name, String body, String... header) throws Exception {
		File dir = new File(folder.getRoot(), category);
		dir.mkdirs();
		StringBuilder text = new StringBuilder();
		for (String line : header) {
			text.append(line).append('\n');
		}
		// A blank line ends the header, so item("news", "a", "Hi", "title: A") writes "title:
		// A\n\nHi\n", and a call with no header lines writes a file that starts with a blank line.
		text.append('\n').append(body).append('\n');
		Files.write(new File(dir, name + ".txt").toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
	}

	public void image(String category, String name) throws Exception {
		File dir = new File(folder.getRoot(), category);
		dir.mkdirs();
		// Writes a black 40 by 30 RGB PNG under the given name, which must include its extension
		// because none is added.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", new File(dir, name));
	}
}
