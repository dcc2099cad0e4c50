package app.download2;

import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.WebView;

import app.utils.DateUtil;
import app.utils.FileUtils2;
import app.utils.Logger;

import app.webview.NoTraceMode;

import org.greenrobot.eventbus.EventBus;
import config.AppConfigHolder;
import app.events.WebArchiveSavedEvent;
import com.prisario.browser.util.AppSettings;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 离线网页存储管理类
 */
public class OfflinePageStore {

    private static volatile OfflinePageStore instance;

    private static final String externalStorageRoot = (Environment.getExternalStorageDirectory().getAbsolutePath());
    private static String browserDir = !AppSettings.getInstance().useAppStorage() ? externalStorageRoot + "/WebBrowser/" : FileUtils2.getAppStorageRoot() + "/WebBrowser/";
    private static String offlineDir = !AppSettings.getInstance().useAppStorage() ? externalStorageRoot + "/.SampleApps/OfflineWeb/" : FileUtils2.getAppStorageRoot() + "/.SampleApps/OfflineWeb/";
    private boolean offlineMode = AppConfigHolder.getInstance().getConfig().privateOfflinePages;

    private OfflinePageStore() {
        FileUtils2.createDirectory(offlineDir, false);
        FileUtils2.createDirectory(browserDir, false);
    }

    public static OfflinePageStore getInstance() {
        if (instance == null) {
            synchronized (OfflinePageStore.class) {
                if (instance == null) {
                    instance = new OfflinePageStore();
                }
            }
        }
        return instance;
    }

    public void clearArchives(boolean noTraceMode) {
        String dir = noTraceMode ? offlineDir : browserDir;
        File file = new File(dir);
        File[] archives = file.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.isFile() && pathname.getName().endsWith(".mht");
            }
        });
        if (archives != null) {
            for (File archive : archives) {
                if (!archive.delete()) {
                    Logger.log("DebugLog", "清空离线文件失败 file = " + archive);
                }
            }
        }
    }

    // 批量删除离线网页
    public void deleteFiles(List<File> files) {
        for (File file : files) {
            if (file.delete()) {
                Logger.log("DebugLog", "离线网页删除成功");
            }
        }
    }

    public List<File> listArchives(final String sort) {
        File dir = offlineMode && NoTraceMode.getInstance().isEnabled() ? new File(offlineDir) : new File(browserDir);
        File[] archives = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.isFile() && pathname.getName().endsWith(".mht");
            }
        });
        if (archives == null) {
            return new ArrayList<>(0);
        }

        List<File> files = new ArrayList<>(archives.length);
        Collections.addAll(files, archives);

        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                switch (sort) {
                    case "fileName":
                        return o1.getName().toLowerCase().compareTo(o2.getName().toLowerCase());
                    case "totalSize":
                        return Long.compare(o2.length(), o1.length());
                    case "date":
                        return Long.compare(o2.lastModified(), o1.lastModified());
                }
                return 0;
            }
        });

        return files;
    }

    public void saveArchive(WebView webView) {
        if (webView != null) {
            // 获取标题或URL内容作为归档名
            String title = null;
            if (webView.getTitle() != null) {
                title = webView.getTitle();
            } else {
                title = webView.getUrl();
            }

            if (title != null) {
                try {
                    // 如果尝试使用URI，提取权限部分
                    Uri uri = Uri.parse(title);
                    String authority = uri.getAuthority();
                    // 从Uri权限部分设置标题
                    if (!TextUtils.isEmpty(authority)) {
                        title = authority;
                    }
                } catch (Exception e) {
                    // ignore it
                }
            }

            if (title == null) {
                title = DateUtil.currentTimeText();
            }
            title = toFileName(title);

            String template = offlineMode && NoTraceMode.getInstance().isEnabled() ? offlineDir : browserDir;

            // 归档文件的完整路径
            String filePath = template + title + ".mht";
            try {
                File file = new File(template);
                if (!file.exists()) {
                    //如果该目录不存在则试着创建一个目录
                    boolean created = file.mkdirs();
                    if (!created) {
                        return;
                    }
                }
            } catch (Exception w) {
                return;
            }

            // 检查文件路径是否已经存在
            filePath = FileUtils2.getAvailablePath(filePath, null);
            // 以MHTML格式保存网页
            webView.saveWebArchive(filePath);
            // 通知网页保存成功
            EventBus.getDefault().post(new WebArchiveSavedEvent(title + ".mht", filePath));
        }
    }

    private static String toFileName(String title) {
        return title.replace('/', '_').replace('\\', '_').replace('\u0000', '_');
    }
}
