/*
 * Static helpers over the local file system and the app's asset bundle: they copy an asset into a
 * directory, extract a zip archive while sending its db entries to AppPaths.DB_DIR, delete files
 * and trees, check a file's MD5 hex digest and read text files. The methods are independent and
 * share no state. Most failures are logged through LogUtils and then reported as a ResultCode,
 * false, an empty string or a partial list, not thrown.
 */
package com.talnerix.mp1.logic.file;

import com.talnerix.mp1.application.Mp1Application;
import com.talnerix.mp1.common.AppPaths;
import com.talnerix.mp1.common.ResultCode;
import com.talnerix.mp1.util.IoUtils;
import com.talnerix.mp1.util.LogUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public final class FileUtils {

	public static boolean fileExists(String filePath) {
		File file = new File(filePath);
		return file.exists();

	}

	/**
	 * toPath and fileName are joined with no separator, so toPath must end with one, and likewise
	 * path. mkdir creates only the last directory level, so toPath's parent must already exist.
	 * FileOutputStream truncates, so an existing target is overwritten.
	 */
	public static ResultCode copyAssetFile(String path, String toPath, String fileName) {
		FileOutputStream fos = null;
		InputStream is = null;
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		int copyLength = 0;
		try {

			File dir = new File(toPath);
			if (!dir.exists())
				dir.mkdir();

			File file = new File(toPath + fileName);
			if (!file.exists())
				file.createNewFile();
			is = Mp1Application.getInstance().getAssets().open(path + fileName);
			bis = new BufferedInputStream(is);
			fos = new FileOutputStream(toPath + fileName);
			bos = new BufferedOutputStream(fos);

			byte[] buffer = new byte[1024];
			int count = 0;
			while ((count = bis.read(buffer)) != -1) {
				// copyLength is used only in the debug log.
				copyLength += count;
				bos.write(buffer, 0, count);
			}
			bos.flush();
			LogUtils.debug("----copy fileName:[" + fileName + "],content length:" + copyLength);
		} catch (Exception e) {
			LogUtils.error("拷贝文件异常", e);
			return ResultCode.FILE_OPEN_ERROR;
		} finally {
			IoUtils.closeQuietly(bos);
			IoUtils.closeQuietly(fos);
			IoUtils.closeQuietly(bis);
			IoUtils.closeQuietly(is);
		}
		return ResultCode.SUCCESS;
	}

	/**
	 * zipPath must end with a separator because entry names are appended to it directly. Entries
	 * whose target already exists are left untouched, not overwritten. A ZipException or
	 * IOException returns false and keeps whatever was already extracted.
	 */
	public static boolean unzip(String zipPath, String zipName) {
		ZipFile zipFile = null;
		BufferedOutputStream bos = null;
		BufferedInputStream bis = null;
		InputStream is = null;
		FileOutputStream fos = null;

		try {
			File fileDir = new File(zipPath);
			if (!fileDir.exists()) {
				fileDir.mkdirs();
			}
			// Names are read one byte a char, for the GB2312 round trip below.
			zipFile = new ZipFile(zipPath + zipName, StandardCharsets.ISO_8859_1);
			Enumeration<? extends ZipEntry> emu = zipFile.entries();
			while (emu.hasMoreElements()) {
				ZipEntry entry = emu.nextElement();
				if (entry == null) {
					continue;
				}
				// The previous entry's streams are closed before this entry's are opened.
				IoUtils.closeQuietly(bos);
				IoUtils.closeQuietly(fos);
				IoUtils.closeQuietly(bis);
				IoUtils.closeQuietly(is);
				is = zipFile.getInputStream(entry);

				bis = new BufferedInputStream(is);
				String relativePath = entry.getName();
				String zipFilePath = zipPath + relativePath;
				// Encoding the path as ISO-8859-1 recovers the raw name bytes, and decoding them
				// as GB2312 gives the real name. zipPath goes through the same round trip, so only
				// its ASCII characters come through unchanged.
				File file = new File(new String(zipFilePath.getBytes("8859_1"), "GB2312"));
				// Canonical paths resolve "../" segments, so an entry such as "../x" that lands
				// outside zipPath is skipped.
				if (!isWithinDir(fileDir, file)) {
					LogUtils.debug("----skip zip entry:[" + relativePath + "]");
					continue;
				}
				if (entry.isDirectory() && !file.exists()) {
					// A missing "db/" directory entry is created as AppPaths.DB_DIR instead of
					// under zipPath.
					if (relativePath.equals("db/")) {
						file = new File(new String(AppPaths.DB_DIR.getBytes("8859_1"), "GB2312"));
					}
					file.mkdir();
					continue;
				}

				// getParent has no trailing separator. For zipPath "/a/" and entry "db/x.db" the
				// parent is "/a/db", so the file goes to AppPaths.DB_DIR + "x.db". Only direct
				// children are redirected: "db/sub/y" keeps its path.
				if (file.getParent().equals(zipPath + "db")) {
					String dbpath = AppPaths.DB_DIR + file.getName();
					file = new File(new String(dbpath.getBytes("8859_1"), "GB2312"));
				}

				if (!file.exists()) {
					// Archives may hold nested files without their directory entries.
					file.getParentFile().mkdirs();
					file.createNewFile();
					fos = new FileOutputStream(file);
					bos = new BufferedOutputStream(fos);
					int read = 0;
					byte[] buffer = new byte[1024];
					// read returns -1 at end of entry, which also ends this loop.
					while ((read = bis.read(buffer)) > 0) {
						bos.write(buffer, 0, read);
					}
					bos.flush();
				}
			}
		} catch (ZipException e) {
			LogUtils.error("解压异常", e);
			return false;
		} catch (IOException e) {
			LogUtils.error("解压异常", e);
			return false;
		} finally {
			IoUtils.closeQuietly(bos);
			IoUtils.closeQuietly(fos);
			IoUtils.closeQuietly(bis);
			IoUtils.closeQuietly(is);
			IoUtils.closeQuietly(zipFile);
		}
		return true;
	}

	/**
	 * Adding the separator stops a sibling such as "/data/appX" from matching "/data/app".
	 * Equality lets the directory itself count as inside.
	 */
	private static boolean isWithinDir(File dir, File file) throws IOException {
		String dirPath = dir.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
		return filePath.equals(dirPath) || filePath.startsWith(prefix);
	}

	public static boolean deleteFile(String filepath) {
		File f = new File(filepath);
		return f.delete();
	}

	/**
	 * Children are removed first, and the directory is deleted only if it is then empty, so one
	 * child that fails to delete leaves its parent in place without any report.
	 */
	public static void deleteByPath(String filepath) {
		File f = new File(filepath); // 定义文件路径
		if (f.exists()) {
			if (f.isDirectory()) {
				File delFile[] = f.listFiles();
				for (int j = 0; j < delFile.length; j++) {
					deleteByPath(delFile[j].getAbsolutePath()); // 递归删除子项
				}
			}
			if (f.isDirectory()) {
				if (f.listFiles().length == 0) {
					f.delete();
				}
			} else {
				f.delete();
			}

		}
	}

	/**
	 * A null from listFiles is treated like an empty directory, and a deletion is still attempted.
	 * Failed deletes are ignored.
	 */
	public static void deleteTree(File dir) {
		if (dir.isFile()) {
			dir.delete();
		} else if (dir.isDirectory()) {
			File file[] = dir.listFiles();
			if (file == null || file.length == 0) {
				dir.delete();
			} else {
				for (File f : file)
					deleteTree(f);
				dir.delete();
			}
		}
	}

	/**
	 * BigInteger drops leading zeros, so the hex form is padded to 32 characters. For example, a
	 * digest starting 0x0a yields 31 characters and gets one "0" prepended. The comparison is
	 * case-sensitive, and toString gives lowercase, so md5 must be lowercase.
	 */
	public static boolean checkMd5(String filePath, String md5) {
		File file = new File(filePath);
		if (!file.isFile()) {
			return false;
		}
		MessageDigest digest = null;
		FileInputStream in = null;
		byte buffer[] = new byte[1024];
		int len;
		try {
			digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			while ((len = in.read(buffer, 0, 1024)) != -1) {
				digest.update(buffer, 0, len);
			}
			in.close();
		} catch (Exception e) {
			IoUtils.closeQuietly(in);
			LogUtils.error("生成MD5码异常", e);
			return false;
		}
		BigInteger bigInt = new BigInteger(1, digest.digest());
		String resultMD5 = bigInt.toString(16);
		if (resultMD5.length() < 32) {
			int left = 32 - resultMD5.length();
			for (int i = 0; i < left; i++) {
				resultMD5 = "0" + resultMD5;
			}
		}
		if (resultMD5.equals(md5)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Lines are decoded with the platform default charset. On an error the lines read so far are
	 * returned, possibly none, never null.
	 */
	public static List<String> readLines(String fileName) {
		FileInputStream inputStream = null;
		InputStreamReader inputStreamReader = null;
		BufferedReader reader = null;
		List<String> llines = new ArrayList<String>();
		try {
			inputStream = new FileInputStream(fileName);
			inputStreamReader = new InputStreamReader(inputStream);
			reader = new BufferedReader(inputStreamReader);
			String tempString = null;
			while ((tempString = reader.readLine()) != null) {
				llines.add(tempString);
			}
		} catch (FileNotFoundException e) {
			LogUtils.error("逐行读取文件异常", e);
		} catch (IOException e) {
			LogUtils.error("逐行读取文件异常", e);
		} finally {
			try {
				if (inputStream != null)
					inputStream.close();
				if (inputStreamReader != null)
					inputStreamReader.close();
				if (reader != null)
					reader.close();
			} catch (IOException e) {
				LogUtils.error("逐行读取文件异常", e);
			}
		}
		return llines;
	}

	/**
	 * Lines are appended without their terminators, so a file "a\nb" gives "ab". A missing file or
	 * a read error gives "".
	 */
	public static String readFileToString(String fileName) {
		StringBuffer lbuffer = new StringBuffer();
		File file = new File(fileName);
		if (!file.exists())
			return "";
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(file));
			String strline = null;

			while ((strline = reader.readLine()) != null)
				lbuffer.append(strline);

			reader.close();
		} catch (IOException e) {
			IoUtils.closeQuietly(reader);
			LogUtils.error("读取文件为字符串异常", e);
			return "";
		}
		return lbuffer.toString();
	}
}
