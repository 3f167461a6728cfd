/*
 * Reads, writes, checks and deletes UTF-8 text files in the app's private files area, reporting
 * failures as false or null instead of throwing. Existence checks build the path by hand from the
 * data directory, package name and files folder. Writing, reading and deleting go through
 * Context's file methods, which take the bare file name.
 */
package jp.co.belnovan.android.watashimove2.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

public class FileUtil {

  /**
   * ファイルを削除する.<br>
   *
   * @param context コンテキスト
   * @param filename ファイル名
   */
  public static boolean deleteFile(Context context, String filename) {
    Logger.logDetail("ContentValues", "FileUtil#deleteFile", "START");
    boolean isSuccess = true;
    // When no file is found at this path, nothing is deleted and true is returned, so a missing
    // file counts as success.
    String dataPath = Environment.getDataDirectory() + "/data/" + context.getPackageName() + "/files/" + filename;
    File file = new File(dataPath);
    if (file.exists()) {
      isSuccess = context.deleteFile(filename);
      if (isSuccess) {
        Logger.logInfo("ContentValues", "FileUtil#deleteFile" + filename);
      }
    }
    Logger.logDetail("ContentValues", "FileUtil#deleteFile", "END");
    return isSuccess;
  }

  /**
   * ファイルの存在チェック.<br>
   *
   * @param context コンテキスト
   * @param filename ファイル名
   */
  public static boolean existFile(Context context, String filename) {
    Logger.logDetail("ContentValues", "FileUtil#existFile", "START");
    boolean isExist;
    String dataPath = Environment.getDataDirectory() + "/data/" + context.getPackageName() + "/files/" + filename;

    File file = new File(dataPath);
    isExist = file.exists();

    Logger.logDetail("ContentValues", "FileUtil#existFile", "END");
    return isExist;
  }

  /**
   * ファイルを作成<br>
   *
   * @param context コンテキスト
   * @param content 文字列ファイル
   * @param filename ファイル名
   */
  public static boolean writeFile(Context context, String content, String filename) {
    Logger.logDetail("ContentValues", "FileUtil#makeFile", "START");
    try {
      StringBuilder strBuilder = new StringBuilder();
      strBuilder.append(content);
      // MODE_PRIVATE replaces any existing content rather than appending to it.
      FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
      PrintWriter pw = new PrintWriter(new OutputStreamWriter(fos, "UTF-8"));
      pw.append(strBuilder);
      // Closing flushes the writer's buffer into the file. PrintWriter reports write errors
      // through a flag rather than exceptions, so the catch covers opening the file and setting up
      // the encoding.
      pw.close();
    } catch (IOException e) {
      Logger.logErrorDetail("ContentValues", e.getMessage(), e);
      Logger.logDetail("ContentValues", "FileUtil#makeFile", "END");
      return false;
    }
    Logger.logInfo("ContentValues", "FileUtil#makeFile" + filename);
    Logger.logDetail("ContentValues", "FileUtil#makeFile", "END");
    return true;
  }

  /**
   * ファイルを読み込む<br>
   *
   * @param context コンテキスト
   * @param filename ファイル名
   * @return String
   */
  public static String readFile(Context context, String filename) {
    Logger.logDetail("ContentValues", "FileUtil#readFile", "START");
    String jsonStr = null;
    try {
      FileInputStream fis = context.openFileInput(filename);
      BufferedReader br = new BufferedReader(new InputStreamReader(fis, "UTF-8"));
      StringBuilder sbRead = new StringBuilder();
      String line;
      while ((line = br.readLine()) != null) {
        // readLine drops line breaks, so lines are joined with nothing between them: lines a and b
        // read back as ab.
        sbRead.append(line);
      }
      // An empty file yields null. A missing file also yields null, because it fails to open with
      // FileNotFoundException and goes to the catch.
      if (!TextUtils.isEmpty(sbRead.toString())) {
        jsonStr = sbRead.toString();
      }
    } catch (IOException e) {
      Logger.logErrorDetail("ContentValues", e.getMessage(), e);
      Logger.logDetail("ContentValues", "FileUtil#readFile", "END");
      return jsonStr;
    }
    Logger.logInfo("ContentValues", "FileUtil#readFile" + filename);
    Logger.logDetail("ContentValues", "FileUtil#readFile", "END");
    return jsonStr;
  }
}
