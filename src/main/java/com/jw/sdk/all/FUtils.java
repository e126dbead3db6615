/*
 * Downloads agreement text files over HTTP into an "agreement" folder under the app's external
 * files directory, and keeps that folder in a static path for later readers. It also checks
 * whether a file exists and wipes the app's internal and external cache directories. downloadFile
 * does blocking network and disk I/O, so it must run off the main thread. getPath stays null until
 * a download has got a 200 response, because setPath is only reached on that branch.
 */
package com.jw.sdk.all;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class FUtils {

    public static final String TITLE_CHANNEL = "channel_list.txt";
    public static final String TITLE_USER = "user.txt";
    public static final String TITLE_PRIVACY = "privacy.txt";
    public static final String TITLE_CHILDREN = "children_privacy.txt";


    /**
     * The remote file name is the same TITLE_ constant used for local names; the "?v=1" query on
     * three of the URLs is not part of any saved file name.
     */
    public static final String URL_CHANNEL = "https://files.example/agreement/"+TITLE_CHANNEL;
    public static final String URL_CHILDREN = "https://files.example/agreement/"+TITLE_CHILDREN + "?v=1";
    public static final String URL_USER = "https://files.example/agreement/"+TITLE_USER + "?v=1";
    public static final String URL_PRIVACY = "https://files.example/agreement/"+TITLE_PRIVACY + "?v=1";


    /**
     * Shared by every caller of this class and holds the folder, not a file path; it is written
     * only after a successful 200 download.
     */
    private static String path_name = null;

    public static String getPath(){
        return path_name;
    }

    private static void setPath(String path){
        path_name = path;
    }


    public static void downloadFile(Activity activity, String fileUrl, String fileName) {
        HttpURLConnection urlConn = null;
        try {
            // Each line gets "\n" appended, and readLine strips the original endings, so the saved
            // text always ends with a newline and any "\r\n" becomes "\n".
            String content = "";
            URL url = new URL(fileUrl);
            urlConn = (HttpURLConnection) url.openConnection();
            urlConn.setRequestMethod("GET");
            urlConn.addRequestProperty("Connection", "close"); //不复用连接
            urlConn.setUseCaches(false);//禁用缓存
            urlConn.setDoInput(true);
            urlConn.connect();//连接
            // Only a 200 status writes anything; any other status leaves an existing local file
            // untouched and the path unset.
            if (urlConn.getResponseCode() == 200) {//响应正常
                //返回输入流，获取响应内容
                //下面的输入流是将获取到的内容包装成流对象。
                BufferedReader br = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
                String line;
                //输入流中的文件内容在一次次循环中，被reader对象一行行读取
                while ((line = br.readLine()) != null) {
                    content += line + "\n";
                }
                br.close();

                //下载文件存储路径
                String list_path = activity.getExternalFilesDir(null).getAbsolutePath();
                String file_name = list_path + "/agreement/"+fileName;
                File download_file_path = new File(file_name);
                //如果已存在同名文件，就删除之前的
                if (download_file_path.exists()) {
                    new File(file_name).delete();
                }
                String    path = list_path + "/agreement";
                setPath(path);
                // The folder must exist before createNewFile, which throws IOException when the
                // parent is missing; mkdirs returning false for an existing folder is ignored.
                new File(path).mkdirs();
                download_file_path.createNewFile();//新建文件

                // "rwd" makes each write reach storage synchronously; the file was just created
                // empty, so seeking to its length puts the write at offset 0.
                RandomAccessFile random_file = new RandomAccessFile(download_file_path, "rwd");//以rwd模式打开文件
                random_file.seek(download_file_path.length());//定位到文件末尾
                random_file.write(content.getBytes());
                random_file.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (urlConn != null) {
                urlConn.disconnect();
            }
        }
    }


    /**
     * Takes a full path; any exception, for example from a null name, ends in false.
     */
    public static boolean checkFile(String file_name) {
        try {
            return new File(file_name).exists();
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * 清除app缓存
     */
    public static void clearAllCache(Context context) {
        // Deletes the cache directories themselves, not just their contents; the external one is
        // touched only when external storage is mounted.
        deleteDir(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            deleteDir(context.getExternalCacheDir());
        }
    }

    /**
     * Depth-first delete that stops at the first child that fails, leaving later siblings and the
     * directory itself; a plain file skips the loop and is deleted directly, and null returns
     * false.
     */
    private static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; children != null && i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir != null && dir.delete();
    }
}
