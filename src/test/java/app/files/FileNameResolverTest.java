/*
 * Checks FileNameResolver's file naming: how a name is chosen from the Content-Disposition header,
 * the URL or a fallback, and how names are decoded, sanitized and shortened. Each test calls the
 * static methods directly with a literal MIME type, URL and header.
 */
package app.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The name a download is saved under (WebDownloadHandler asks FileNameResolver for it). */
@RunWith(RobolectricTestRunner.class)
public class FileNameResolverTest {

    @Test
    public void headerNameWinsAndFilenameStarWinsOverFilename() {
        // The header has both forms of the name. The percent-encoded UTF-8 filename* value must
        // win over the plain filename, and either header name wins over the report.pdf in the URL.
        String cd = "attachment; filename*=UTF-8''na%C3%AFve.txt; filename=\"plain.txt\"";
        assertEquals("naïve.txt",
                FileNameResolver.resolveFileNameWithHeader("", "text/plain", "https://h.example/x/report.pdf", cd));
    }

    @Test
    public void urlNameIsUsedWhenTheHeaderHasNone() {
        // The query string "?a=1" is dropped, leaving the last path segment as the name.
        assertEquals("report.pdf",
                FileNameResolver.resolveFileNameWithHeader("", "application/pdf", "https://h.example/x/report.pdf?a=1", null));
    }

    @Test
    public void namesAreDecodedOnceAndPlainHeaderNamesNotAtAll() {
        // "%25" decodes once to "%", so the name keeps "50%off".
        assertEquals("50%off.pdf",
                FileNameResolver.resolveFileNameWithHeader("", "application/pdf", "https://h.example/x/50%25off.pdf", null));
        // A quoted plain header name is not decoded, so "+" stays "+" and does not become a space.
        assertEquals("a+b.pdf", FileNameResolver.resolveFileNameWithHeader("", "application/pdf",
                "https://h.example/get", "attachment; filename=\"a+b.pdf\""));
    }

    @Test
    public void unknownNameGetsATimestampAndTheMimeExtension() {
        String name = FileNameResolver.resolveFileName("img", "video/mp4", "https://h.example/watch", null);
        // The URL gives no usable name, so the name is the prefix, an 8-digit and a 6-digit group,
        // a 3-digit group, and the extension mp4 taken from video/mp4.
        assertTrue(name, name.matches("img_\\d{8}_\\d{6}_\\d{3}\\.mp4"));
    }

    @Test
    public void fallbackIsSanitizedAndLongNamesKeepTheirExtension() {
        // The fallback "dir/..a:b.zip" loses its directory part and leading dots, and its colon
        // becomes an underscore.
        assertEquals("a_b.zip", FileNameResolver.resolveFileName("", null, "https://h.example/", "dir/..a:b.zip"));
        StringBuilder longName = new StringBuilder();
        for (int i = 0; i < 250; i++) longName.append('x');
        String cut = FileNameResolver.truncateName(longName + ".mp4");
        // 250 x's plus ".mp4" is 254 characters. It is cut to 200, namely 196 x's and ".mp4", so
        // the extension survives.
        assertEquals(200, cut.length());
        assertTrue(cut.endsWith("x.mp4"));
    }
}
