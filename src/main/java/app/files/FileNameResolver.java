/*
 * Chooses a safe download file name from a Content-Disposition header, a page or blob URL, a
 * caller fallback and a MIME type. The two public resolvers try named sources in a fixed priority.
 * A candidate is accepted only after sanitizeFileName strips its path and reserved characters and
 * hasKnownExtension finds its last extension in knownExtensions. When no candidate passes,
 * resolveExtension picks an extension from the URL, Android's MimeTypeMap or MIME substring rules,
 * and buildTimestampedName joins it to the prefix and the current time. The URL, header and name
 * parsers catch their own exceptions and return null, so a malformed input only moves resolution
 * on to the next source.
 */
package app.files;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Stateless holder of static methods; the only shared state is the knownExtensions set, which is
 * built once and only read afterwards.
 */
public class FileNameResolver {
    /**
     * Lower-case extensions, without dots, that count as known. Every name acceptance and every
     * extension choice is checked against this set, and anything missing from it either rejects
     * the name or falls back to "bin". Entries repeated across groups collapse into one in the
     * HashSet. Lookups are case-sensitive, so callers lower-case before checking.
     */
    private static final Set<String> knownExtensions = new HashSet<>(Arrays.asList(
            "wav", "mp3", "ogg", "m4a", "flac", "aac", "wma", "mid", "midi",
            "amr", "aiff", "aif", "alac", "opus", "ac3", "dts", "ape",
            "au", "ra", "mka", "caf", "pcm", "mp2", "mpa", "vox", "tta", "wv",

            "mp4", "webm", "mov", "avi", "mkv", "flv", "3gp", "m4v", "ts",
            "m3u8", "wmv", "mpeg", "mpg", "mpe", "vob", "rm", "rmvb", "asf",
            "f4v", "m2ts", "divx", "xvid", "ogv", "mxf", "mts", "m2v", "swf",

            "png", "jpg", "jpeg", "gif", "webp", "bmp", "svg", "ico", "heic",
            "tiff", "tif", "raw", "cr2", "nef", "arw", "dng", "psd", "ai",
            "eps", "jfif", "jpe", "jxl", "avif", "exif", "ppm", "pgm", "pbm",
            "pnm", "hdr", "exr",

            "pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "xlsm", "xlsb",
            "docm", "pptm", "dot", "dotx", "dotm", "xlt", "xltx", "xltm",
            "pot", "potx", "pps", "ppsx", "ppsm", "pub",
            "txt", "csv", "rtf", "log", "md", "markdown", "text", "ini", "cfg",
            "conf", "yaml", "yml", "toml",
            "odt", "ods", "odp", "odg", "odf", "ott", "ots", "otp", "otg",
            "pages", "numbers", "key", "wps", "et", "dps",
            "epub", "mobi", "azw", "azw3", "fb2", "djvu", "tex", "latex", "bib",
            "chm", "lit", "lrf", "pdb",

            "zip", "rar", "7z", "tar", "gz", "bz2", "xz", "tgz", "tbz2", "txz",
            "lz", "lzma", "lzo", "z", "zst", "cab", "iso", "dmg",
            "deb", "rpm", "arj", "lha", "lzh", "ace", "zoo", "cpio", "ar",
            "war", "ear", "jar", "apk", "ipa", "xpi", "crx",

            "html", "htm", "css", "js", "json", "xml", "xhtml", "shtml",
            "asp", "aspx", "jsp", "php", "php3", "php4", "php5", "php7", "php8",
            "phtml", "ashx", "asmx", "axd", "cshtml", "vbhtml", "vue", "jsx",
            "tsx", "ts", "map", "webmanifest",
            "rss", "atom", "xslt", "xsl", "dtd",
            "sql", "sqlite", "sqlite3", "db", "dbf", "mdb", "accdb",
            "frm", "ibd", "myd", "myi", "ndb", "ldb",
            "ldif", "dat", "jsonl", "ndjson", "parquet", "avro", "orc", "duckdb",

            "bin", "apk", "exe", "dll", "so", "jar", "srt", "msi", "msix",
            "appx", "appxbundle", "bat", "cmd", "sh", "bash", "zsh", "fish",
            "ps1", "py", "pyc", "pyo", "pyd", "rb", "pl", "php",
            "jar", "war", "ear", "class", "dex", "elf", "ko", "sys", "drv",
            "ocx", "scr", "cpl", "com", "app", "apk", "aab", "ipa", "deb",
            "rpm", "snap", "flatpak", "appimage", "run", "desktop", "service", "timer",

            "c", "h", "cpp", "hpp", "cc", "hh", "cxx", "hxx", "c++", "h++",
            "s", "asm", "java", "kt", "kts", "scala", "groovy", "gradle",
            "swift", "m", "mm", "go", "rs", "dart", "lua", "r", "jl",
            "fs", "fsx", "fsi", "vb", "cs", "f90", "f95", "f03", "f08",
            "pas", "pp", "bas", "clj", "cljs", "cljc", "edn",
            "ex", "exs", "erl", "hrl", "hs", "lhs", "ml", "mli", "nim",
            "cr", "v", "zig", "odin",
            "sln", "csproj", "vbproj", "fsproj",

            "py", "pyw", "pyx", "pxd", "pxi", "rb", "rake", "gemspec",
            "php", "php3", "php4", "php5", "php7", "php8",
            "pl", "pm", "pod", "t", "ps1", "psm1", "psd1",
            "bat", "cmd", "vbs", "vbe", "js", "mjs", "cjs", "jsx", "ts", "tsx",
            "vue", "svelte", "sh", "bash", "zsh", "ksh", "csh", "tcsh", "fish",
            "awk", "sed", "tcl", "tk",
            "lisp", "lsp", "cl", "el", "scm", "ss", "rkt",
            "html", "htm", "xhtml", "xml", "xslt", "xsl", "svg",
            "md", "markdown", "rst", "adoc", "asciidoc", "tex", "latex",
            "man", "1", "2", "3", "4", "5", "6", "7", "8",
            "wiki", "textile", "org", "pod", "rdoc",
            "json", "yaml", "yml", "toml", "ini", "cfg", "conf", "config",
            "properties", "env", "lock", "editorconfig",
            "gitignore", "gitattributes", "dockerignore",
            "npmrc", "yarnrc", "babelrc", "eslintrc", "prettierrc",
            "stylelintrc", "browserslistrc", "editorconfig", "gitmodules", "htaccess", "htpasswd",

            "ttf", "otf", "woff", "woff2", "eot", "ttc", "otc", "pfa", "pfb",
            "afm", "pfm", "fon", "fnt", "bdf", "pcf", "dfont", "sfd", "ufo",
            "glyphs",

            "obj", "fbx", "stl", "dae", "3ds", "blend", "gltf", "glb", "ply",
            "3mf", "step", "stp", "iges", "igs", "x3d", "vrml", "wrl", "max",
            "ma", "mb", "c4d", "skp", "usd", "usda", "usdc", "usdz", "abc", "bvh",
            "amf", "dwg", "dxf", "dgn", "dwt", "dws", "sat", "sab", "ipt", "iam",
            "idw", "catpart", "catproduct", "catdrawing", "sldprt", "sldasm", "slddrw",
            "prt", "asm", "drw", "neu", "prt", "x_t", "x_b",

            "shp", "shx", "dbf", "prj", "sbn", "sbx", "geojson", "kml", "kmz",
            "gpx", "gml", "dem", "geotiff", "geotif", "img", "ecw", "jp2", "j2k",
            "sid", "tab", "mif", "mid", "gdb", "mdb", "sqlite", "gpkg",
            "osm", "pbf",

            "vmdk", "vhd", "vhdx", "vdi", "qcow", "qcow2", "ova", "ovf",
            "iso", "img", "raw", "dockerfile", "containerfile", "vagrantfile",
            "ami", "vbox", "vmx", "vmc", "vmsd", "vmem", "vmsn",
            "nvram", "vmtm",

            "bak", "backup", "old", "orig", "tmp", "temp", "sav", "save", "bup",
            "bkf", "wbcat", "vib", "vbm", "gho", "ghs", "tib", "sna",

            "log", "logs", "out", "err", "trace", "trc", "debug", "info", "warn",
            "error", "fatal", "access", "audit",

            "pem", "crt", "cer", "der", "p12", "pfx", "p7b", "p7c",
            "key", "pub", "gpg", "pgp", "asc", "jks", "keystore", "truststore",
            "csr", "crl", "ocsp", "sst",

            "eml", "msg", "mbx", "mbox", "pst", "ost", "dbx", "mht", "mhtml",
            "ics", "vcf", "vcard", "ical", "ifb", "p7s", "p7m",

            "epub", "mobi", "azw", "azw3", "kf8", "fb2", "lit", "lrf", "pdb",
            "pdf", "djvu", "djvu", "chm", "txt", "doc", "docx", "rtf", "html", "htm",
            "cbr", "cbz", "cb7", "cbt", "cba", "ibooks",

            "srt", "sub", "ass", "ssa", "vtt", "smi", "sami",
            "ttml", "dfxp", "stl", "usf", "mks", "psb", "ssf",

            "txt", "iso", "img", "dmg", "vhd", "vhdx", "vmdk", "vdi",
            "qcow", "qcow2", "raw", "bin", "cue", "nrg", "mdf", "mds",
            "ccd", "sub", "toast", "cdr", "dsk", "flp", "ima", "imz",

            "apk", "aab", "ipa", "appx", "appxbundle", "msix", "msixbundle",
            "xap", "bar", "cod", "jad", "jar", "sis", "sisx", "deb", "rpm",

            "tmp", "temp", "cache", "lock", "pid", "swp", "swo",
            "part", "partial", "crdownload", "download", "opdownload",
            "dsc", "manifest", "meta", "info",
            "readme", "license", "copying", "authors", "changelog", "news",
            "notice", "todo", "contributing", "codeowners",
            "dockerignore", "editorconfig", "eslintignore", "prettierignore",
            "npmignore", "gitkeep", "gitattributes",
            "symlink", "lnk", "url", "webloc", "desktop",
            "torrent", "magnet", "nfo", "diz", "sfv", "md5", "sha1", "sha256",
            "sha512", "asc", "sig", "checksum",
            "hash", "torrent", "metalink", "aria2",
            "part", "crdownload"
    ));

    private static String resolveExtension(String mime, String url) {
        String ext = extensionFromUrl(url);
        if (ext == null && mime != null) {
            ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mime.toLowerCase());
        }
        if (ext == null) {
            ext = extensionFromMime(mime);
        }
        return normalizeExtension(ext);
    }

    /**
     * Last-resort guess from MIME substrings. The checks run top to bottom and the first hit wins,
     * so an earlier, broader pattern shadows later ones. For "image/png" nothing above the png
     * test matches, and "png" is returned. Returns null when the type is empty or no pattern
     * matches.
     */
    private static String extensionFromMime(String mime) {
        if (TextUtils.isEmpty(mime)) return null;
        String m = mime.toLowerCase();

        if (m.contains("wav") || m.contains("wave")) return "wav";
        if (m.contains("mpeg") || m.contains("mp3")) return "mp3";
        if (m.contains("ogg")) return "ogg";
        if (m.contains("m4a")) return "m4a";
        if (m.contains("flac")) return "flac";
        if (m.contains("aac")) return "aac";

        if (m.contains("mp4")) return "mp4";
        if (m.contains("quicktime")) return "mov";
        if (m.contains("webm")) return "webm";
        if (m.contains("avi")) return "avi";
        if (m.contains("x-matroska") || m.contains("mkv")) return "mkv";
        if (m.contains("x-flv") || m.contains("flv")) return "flv";

        if (m.contains("png")) return "png";
        if (m.contains("jpeg") || m.contains("jpg")) return "jpg";
        if (m.contains("gif")) return "gif";
        if (m.contains("webp")) return "webp";
        if (m.contains("bmp")) return "bmp";
        if (m.contains("svg")) return "svg";

        if (m.contains("pdf")) return "pdf";
        if (m.contains("json")) return "json";
        if (m.contains("xml")) return "xml";
        if (m.contains("text/plain")) return "txt";
        if (m.contains("html")) return "html";
        if (m.contains("javascript")) return "js";
        if (m.contains("css")) return "css";

        if (m.contains("msword")) return "doc";
        if (m.contains("wordprocessingml")) return "docx";
        if (m.contains("ms-excel")) return "xls";
        if (m.contains("spreadsheetml")) return "xlsx";

        if (m.contains("zip")) return "zip";
        if (m.contains("rar")) return "rar";
        if (m.contains("7z") || m.contains("7-zip")) return "7z";
        if (m.contains("gzip") || m.contains("gz")) return "gz";
        if (m.contains("bzip") || m.contains("bz2")) return "bz2";

        return null;
    }

    /**
     * Gets a candidate name from the blob or plain-URL parser and accepts the text after its last
     * dot only if isExtension approves it. So "archive.tar.gz" yields "gz", and "page.aspx1"
     * yields null.
     */
    private static String extensionFromUrl(String url) {
        if (TextUtils.isEmpty(url)) return null;
        try {
            String fileName;
            // Blob URLs have no ordinary path, so they go to the fragment-aware parser.
            if (url.startsWith("blob:")) {
                fileName = fileNameFromBlobUrl(url);
            } else {
                fileName = fileNameFromUrl(url);
            }

            if (fileName != null && fileName.contains(".")) {
                String extension = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase();
                if (isExtension(extension)) return extension;
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    private static String fileNameFromBlobUrl(String url) {
        if (TextUtils.isEmpty(url)) return null;

        try {
            int hash = url.indexOf('#');
            if (hash != -1) {
                String path = url.substring(hash + 1);
                if (path.startsWith("/")) path = path.substring(1);

                if (path.contains(".")) {
                    String name = path.substring(path.lastIndexOf('/') + 1);
                    if (name.contains(".")) {
                        return name;
                    }
                }
            }

            String withoutBlob = url.substring(5);
            if (withoutBlob.contains(".")) {
                String name = withoutBlob.substring(withoutBlob.lastIndexOf('/') + 1);
                if (name.contains(".")) {
                    return name;
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Parses a Content-Disposition value by splitting on ';' and trimming each parameter. A
     * filename* value wins over filename wherever it appears. Its optional quotes are removed, the
     * text before '' is taken as the charset, and only a UTF-8 value is percent-decoded. For
     * attachment; filename="a.txt"; filename*=UTF-8''my%20report.pdf the result is "my
     * report.pdf". Values in other charsets keep their encoded text. The chosen name then goes
     * through sanitizeFileName.
     */
    private static String fileNameFromDisposition(String cd) {
        if (TextUtils.isEmpty(cd)) return null;
        try {
            String fileName = null;
            String fileNameStar = null;
            String[] parts = cd.split(";");
            for (String part : parts) {
                part = part.trim();
                if (part.startsWith("filename*=")) {
                    // Skips the ten characters of the filename*= prefix; the plain branch below
                    // likewise skips the nine of filename=.
                    fileNameStar = part.substring(10).trim();
                    if (fileNameStar.startsWith("\"") && fileNameStar.endsWith("\"")) {
                        fileNameStar = fileNameStar.substring(1, fileNameStar.length() - 1);
                    }

                    int charsetEnd = fileNameStar.indexOf("''");
                    if (charsetEnd != -1) {
                        String charset = fileNameStar.substring(0, charsetEnd);
                        fileNameStar = fileNameStar.substring(charsetEnd + 2);

                        if ("UTF-8".equalsIgnoreCase(charset) || "utf-8".equalsIgnoreCase(charset)) {
                            fileNameStar = java.net.URLDecoder.decode(fileNameStar, "UTF-8");
                        }
                    }
                } else if (part.startsWith("filename=")) {
                    fileName = part.substring(9).trim();
                    if (fileName.startsWith("\"") && fileName.endsWith("\"")) {
                        fileName = fileName.substring(1, fileName.length() - 1);
                    }
                }
            }

            String result = fileNameStar != null ? fileNameStar : fileName;
            if (!TextUtils.isEmpty(result)) {
                return sanitizeFileName(result);
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    private static String fileNameFromUrl(String url) {
        if (TextUtils.isEmpty(url)) return null;
        try {
            int queryIndex = url.indexOf('?');
            int fragmentIndex = url.indexOf('#');

            if (queryIndex != -1) {
                url = url.substring(0, queryIndex);
            }
            // A fragment after the query was already cut off with it
            if (fragmentIndex != -1 && fragmentIndex < url.length()) {
                url = url.substring(0, fragmentIndex);
            }

            try {
                // URI rejects some characters, such as raw spaces; the inner catch lets the plain
                // substring below handle those URLs.
                String path = new URI(url).getPath();
                if (path != null && !path.isEmpty()) {
                    String filename = path.substring(path.lastIndexOf('/') + 1);
                    if (filename.contains(".")) {
                        return java.net.URLDecoder.decode(filename, "UTF-8");
                    }
                }
            } catch (Exception ignored) {
            }

            // Fallback on the raw string: the text after the last slash, decoded once.
            String filename = url.substring(url.lastIndexOf('/') + 1);
            if (filename.contains(".")) {
                return java.net.URLDecoder.decode(filename, "UTF-8");
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Accepts a URL-derived name only after it is sanitized and passes the known-extension check.
     * Blob names are percent-decoded here because fileNameFromBlobUrl returns them raw, while
     * plain URL names arrive already decoded. Any failure, including a blob URL that yields no
     * name, ends in null.
     */
    private static String safeFileNameFromUrl(String url) {
        if (TextUtils.isEmpty(url)) return null;
        try {
            String name;
            if (url.startsWith("blob:")) {
                name = java.net.URLDecoder.decode(fileNameFromBlobUrl(url), "UTF-8");
            } else {
                name = fileNameFromUrl(url);
            }
            if (!TextUtils.isEmpty(name)) {
                name = sanitizeFileName(name);
                if (name != null && hasKnownExtension(name)) {
                    return name;
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Picks a name in priority order: the name in the URL, then the caller's fallback once
     * sanitized, then a timestamped name. Each named candidate must end in a known extension, so a
     * fallback such as "report" or "notes.xyz123" is skipped. With prefix "dl" and "pdf" found in
     * the MIME type or URL, the result becomes dl_yyyyMMdd_HHmmss_SSS.pdf.
     */
    public static String resolveFileName(String prefix, String mime, String url, String fallback) {
        String nameFromUrl = safeFileNameFromUrl(url);
        if (!TextUtils.isEmpty(nameFromUrl) && hasKnownExtension(nameFromUrl)) {
            return nameFromUrl;
        }

        if (!TextUtils.isEmpty(fallback)) {
            String safe = sanitizeFileName(fallback);
            if (safe != null && hasKnownExtension(safe)) {
                return safe;
            }
        }
        // ext is never null here, so the timestamped name always ends with an extension.
        String ext = resolveExtension(mime, url);
        return buildTimestampedName(prefix, ext);
    }

    /**
     * Uses the same priority scheme as resolveFileName, but the server's Content-Disposition name
     * comes first and there is no caller fallback. A header name without a known extension, such
     * as "download", is skipped rather than given an extension.
     */
    public static String resolveFileNameWithHeader(String prefix, String mime, String url, String contentDisposition) {
        String nameFromHeader = fileNameFromDisposition(contentDisposition);
        if (!TextUtils.isEmpty(nameFromHeader) && hasKnownExtension(nameFromHeader)) {
            return nameFromHeader;
        }

        String nameFromUrl = safeFileNameFromUrl(url);
        if (!TextUtils.isEmpty(nameFromUrl) && hasKnownExtension(nameFromUrl)) {
            return nameFromUrl;
        }

        String ext = resolveExtension(mime, url);
        return buildTimestampedName(prefix, ext);
    }

    /**
     * Joins prefix, timestamp and extension. A null prefix becomes "file_". A prefix ending in a
     * letter or digit gets "_" appended, so "img" gives img_yyyyMMdd_HHmmss_SSS.ext, while "img-"
     * and "" are used as they are. Locale.US keeps the digits ASCII. The timestamp has millisecond
     * resolution.
     */
    private static String buildTimestampedName(String prefix, String ext) {
        String safePrefix = prefix == null ? "file_" : prefix;
        String base = safePrefix;
        if (!safePrefix.isEmpty() && Character.isLetterOrDigit(safePrefix.charAt(safePrefix.length() - 1))) {
            base = safePrefix + "_";
        }
        String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        return base + timestamp + "." + ext;
    }

    /**
     * Checks only the lower-cased part after the last dot. A dot at index 0 or at the end fails
     * the check, so ".env" and "file." are false even though "env" is in the set, while
     * "archive.tar.gz" is true through "gz".
     */
    private static boolean hasKnownExtension(String filename) {
        if (TextUtils.isEmpty(filename) || !filename.contains(".")) return false;

        int dotIndex = filename.lastIndexOf('.');
        if (dotIndex <= 0 || dotIndex == filename.length() - 1) return false;

        String extension = filename.substring(dotIndex + 1).toLowerCase();
        return knownExtensions.contains(extension);
    }

    /**
     * Stricter than hasKnownExtension: the candidate must be 1 to 10 ASCII letters or digits, so
     * set entries such as "c++" or "x_t" never pass here.
     */
    private static boolean isExtension(String ext) {
        if (TextUtils.isEmpty(ext)) return false;
        if (!ext.matches("[a-zA-Z0-9]{1,10}")) return false;
        return knownExtensions.contains(ext.toLowerCase());
    }

    /**
     * Caps a name at 200 characters while keeping its extension, and returns names under 200
     * unchanged. For a 250-character name ending in ".pdf", the extension (dot included) leaves
     * room for 196 characters of base, so the result is exactly 200 long. A name without a dot is
     * simply cut to 200. If the last dot sits so early that the extension alone is 200 or more
     * characters, only the extension is returned, cut to 200.
     */
    public static String truncateName(String name) {
        if (TextUtils.isEmpty(name) || name.length() < 200) return name;
        String ext = "";
        String base = name;
        if (name.contains(".")) {
            ext = name.substring(name.lastIndexOf('.'));
            base = name.substring(0, name.lastIndexOf('.'));
        }

        int maxBaseLength = 200 - ext.length();
        if (maxBaseLength <= 0) {
            return ext.length() > 200 ? ext.substring(0, 200) : ext;
        }

        return base.substring(0, Math.min(maxBaseLength, base.length())) + ext;
    }

    /**
     * The order matters. First the last path segment is kept, then reserved characters are
     * replaced. The name is not decoded here: URL, blob and filename* names arrive decoded once.
     */
    private static String sanitizeFileName(String name) {
        if (TextUtils.isEmpty(name)) return null;
        try {
            // Backslashes become slashes so that both separator styles lose everything up to the
            // last separator; ..\evil/a.txt becomes "a.txt".
            name = name.replace('\\', '/');
            if (name.contains("/")) {
                name = name.substring(name.lastIndexOf('/') + 1);
            }

            // Replaces the listed reserved characters and the ASCII control characters 0x00-0x1f
            // and 0x7f with '_', so "a:b?.txt" becomes "a_b_.txt".
            name = name.replaceAll("[\\\\/:*?\"<>|\\x00-\\x1f\\x7f]", "_");
            name = name.trim();

            // trim removes only whitespace, so these loops also strip leading and trailing dots.
            // "..hidden.txt." becomes "hidden.txt", and a name made only of dots ends up empty.
            while (name.startsWith(".") || name.startsWith(" ")) {
                name = name.substring(1);
            }
            while (name.endsWith(".") || name.endsWith(" ")) {
                name = name.substring(0, name.length() - 1);
            }

            // Truncation runs last so that the cap applies to the cleaned name. An empty result is
            // reported as null, and callers move on to their next source.
            name = truncateName(name);
            return TextUtils.isEmpty(name) ? null : name;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Lower-cases the extension, drops every character outside a-z and 0-9, and maps empty,
     * over-long or unknown results to "bin". "C++" becomes "c", and null becomes "bin", so the
     * return value is never null.
     */
    private static String normalizeExtension(String ext) {
        if (TextUtils.isEmpty(ext)) return "bin";
        String lower = ext.toLowerCase();
        lower = lower.replaceAll("[^a-z0-9]", "");
        if (lower.isEmpty() || lower.length() > 10) return "bin";
        return knownExtensions.contains(lower) ? lower : "bin";
    }
}
