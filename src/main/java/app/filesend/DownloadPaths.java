/*
 * Builds a resumable file-download URL from the logged-in user's uid, a file MD5 and a byte
 * offset, and resolves the local download directory under the external cache directory; each
 * method returns null when the session or that directory is missing.
 */
package app.filesend;

import android.content.Context;

import com.selsatec.chat.MyApplication;
import com.selvanor.chat.http.logic.dto.UserEntity;

import app.config.FileLimits;

import java.io.File;

import app.intent.CommonUtil;

public abstract class DownloadPaths {

    public    static String buildDownloadUrl(Context ctx, String fileMd5, long skipLength) {
        UserEntity session = MyApplication.from(ctx).getAppComponent().getLocalUserInfo();
        if (session == null) {
            return null;
        }

        String uid = session.getUser_uid();
        // Values are concatenated as given, with no URL encoding.
        return FileLimits.FILE_DOWNLOAD_URL+"?user_uid="+uid+"&file_md5="+fileMd5+"&skip_length="+skipLength;
    }

    public    static String getStorageDir() {
        File f = CommonUtil.getExternalCacheDirectory();

        String path = null;
        // A cache directory that does not exist yields null.
        if (f != null && f.exists()) {
            path = f.getAbsolutePath() + FileLimits.DOWNLOAD_DIR_SUFFIX;
        }
        return path;
    }

    public    static String getStorageDirWithSlash() {
        String p = getStorageDir();
        // Passing null through avoids returning the string "null/".
        if (p == null) {
            return null;
        }

        return p+"/";
    }

}
