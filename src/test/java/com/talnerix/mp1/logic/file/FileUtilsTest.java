/*
 * Tests FileUtils on real files in a JUnit temporary folder, under Robolectric so Mp1Application
 * has set AppPaths.DB_DIR. Each test builds inputs with the write and zip helpers, calls
 * FileUtils, and reads results back as UTF-8. The unzip test also checks where entries land and
 * that no file stays open.
 */
package com.talnerix.mp1.logic.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talnerix.mp1.common.AppPaths;
import com.talnerix.mp1.common.ResultCode;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Runs in the app that Robolectric starts from AndroidManifest.xml (Mp1Application). */
@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

	/**
	 * A fresh folder per test, removed afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String dir;

	@Before
	public void setUp() {
		// Ends with a separator so helpers and tests can append plain file names.
		dir = tmp.getRoot().getPath() + File.separator;
	}

	private File write(String name, String text) throws IOException {
		File file = new File(dir + name);
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * Arguments alternate entry name and text; null text writes an empty entry, used for
	 * directories. The charset encodes only entry names.
	 */
	private void zip(String zipName, Charset charset, String... namesAndTexts) throws IOException {
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(dir + zipName), charset)) {
			for (int i = 0; i < namesAndTexts.length; i += 2) {
				out.putNextEntry(new ZipEntry(namesAndTexts[i]));
				if (namesAndTexts[i + 1] != null)
					out.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
				out.closeEntry();
			}
		}
	}

	@Test
	public void fileExists() throws IOException {
		assertTrue(FileUtils.fileExists(write("a.txt", "a").getPath()));
		assertFalse(FileUtils.fileExists(dir + "missing.txt"));
	}

	@Test
	public void copyAssetFile() throws IOException {
		// out/ does not exist yet, so the copy must create it.
		assertEquals(ResultCode.SUCCESS, FileUtils.copyAssetFile("data/", dir + "out/", "sample.txt"));
		assertEquals("Hello asset\nsecond line\n", read(new File(dir + "out/sample.txt")));
		assertEquals(ResultCode.FILE_OPEN_ERROR, FileUtils.copyAssetFile("data/", dir, "missing.txt"));
	}

	@Test
	public void unzip() throws IOException {
		String zipPath = dir + "unpacked/";
		new File(zipPath).mkdir();
		Files.write(new File(zipPath + "kept.txt").toPath(), "old".getBytes(StandardCharsets.UTF_8));
		// Includes a clash with kept.txt, a db/ entry, nested directories and a ../ name.
		zip("unpacked/t.zip", StandardCharsets.UTF_8, "top.txt", "top", "kept.txt", "new", "db/", null,
				"db/app.db", "database", "sub/", null, "sub/inner/", null, "sub/inner/deep.txt",
				"deep", "../escape.txt", "evil");

		assertTrue(FileUtils.unzip(zipPath, "t.zip"));
		// Neither the archive nor an unpacked file is left open; other threads' files don't count.
		String root = tmp.getRoot().getCanonicalPath();
		// /proc/self/fd lists this process's open descriptors; one resolving under the temp root
		// means a stream was left open.
		for (File fd : new File("/proc/self/fd").listFiles())
			assertFalse(fd.getCanonicalPath(), fd.getCanonicalPath().startsWith(root));
		assertEquals("top", read(new File(zipPath + "top.txt")));
		// An existing file is left as it was, not overwritten by the archive's copy.
		assertEquals("old", read(new File(zipPath + "kept.txt")));
		// Entries under db/ go to the app's databases directory instead of the target folder.
		assertEquals("database", read(new File(AppPaths.DB_DIR + "app.db")));
		assertFalse(new File(zipPath + "db/app.db").exists());
		assertEquals("deep", read(new File(zipPath + "sub/inner/deep.txt")));
		// The ../ entry must not be written outside the target folder.
		assertFalse(new File(dir + "escape.txt").exists());

		// No directory entries here, so unzip must create a/ and a/b/ itself.
		zip("nodirs.zip", StandardCharsets.UTF_8, "a/b/c.txt", "c");
		assertTrue(FileUtils.unzip(dir, "nodirs.zip"));
		assertEquals("c", read(new File(dir + "a/b/c.txt")));

		write("bad.zip", "not a zip");
		// Invalid archive data makes unzip return false.
		assertFalse(FileUtils.unzip(dir, "bad.zip"));
	}

	@Test
	public void unzipGb2312EntryName() throws IOException {
		// Entry name encoded in GB2312; unzip must decode it to the same characters.
		zip("cn.zip", Charset.forName("GB2312"), "数据.txt", "content");
		assertTrue(FileUtils.unzip(dir, "cn.zip"));
		assertEquals("content", read(new File(dir + "数据.txt")));
	}

	@Test
	public void deleteFileAndTrees() throws IOException {
		assertTrue(FileUtils.deleteFile(write("a.txt", "a").getPath()));
		// The file is already gone, so a second delete reports false.
		assertFalse(FileUtils.deleteFile(dir + "a.txt"));

		// Two identical trees with an empty subdirectory, one per delete method.
		for (String tree : Arrays.asList("byPath", "tree")) {
			new File(dir + tree + "/sub/empty").mkdirs();
			write(tree + "/f.txt", "f");
			write(tree + "/sub/g.txt", "g");
		}
		FileUtils.deleteByPath(dir + "byPath");
		assertFalse(new File(dir + "byPath").exists());
		FileUtils.deleteTree(new File(dir + "tree"));
		assertFalse(new File(dir + "tree").exists());
	}

	@Test
	public void checkMd5() throws IOException {
		String path = write("m.txt", "hello").getPath();
		assertTrue(FileUtils.checkMd5(path, "5d41402abc4b2a76b9719d911017c592"));
		assertFalse(FileUtils.checkMd5(path, "00000000000000000000000000000000"));
	}

	@Test
	public void readTextFile() throws IOException {
		String path = write("r.txt", "one\ntwo\n").getPath();
		assertEquals(Arrays.asList("one", "two"), FileUtils.readLines(path));
		assertEquals("onetwo", FileUtils.readFileToString(path));
		// A missing file gives an empty list, and below an empty string.
		assertEquals(Collections.emptyList(), FileUtils.readLines(dir + "missing.txt"));
		assertEquals("", FileUtils.readFileToString(dir + "missing.txt"));
	}
}
