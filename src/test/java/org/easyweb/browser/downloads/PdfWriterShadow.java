/*
 * Replaces PdfDocument's native hooks so PDF export can run on the JVM. Document creation and page
 * start return a fixed non-zero handle. Each finished page increments a counter, and writeTo emits
 * a minimal ASCII PDF with that many empty page objects. The counter belongs to the shadow
 * instance, so it counts the pages finished on that one document.
 */
package org.easyweb.browser.downloads;

import android.graphics.pdf.PdfDocument;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Host stand-in for the platform's native PDF writer, which Robolectric lacks: it writes a PDF
 * with one empty page for each page the document finished.
 */
@Implements(PdfDocument.class)
public class PdfWriterShadow {
    private int pages;

    @Implementation
    protected long nativeCreateDocument() {
        // The handle's value is never read by the other hooks; it only needs to be non-zero.
        return 1;
    }

    @Implementation
    protected static long nativeStartPage(long doc, int w, int h, int l, int t, int r, int b) {
        return 1;
    }

    @Implementation
    protected void nativeFinishPage(long doc) {
        pages++;
    }

    @Implementation
    protected void nativeWriteTo(long doc, OutputStream out, byte[] chunk) throws IOException {
        StringBuilder kids = new StringBuilder();
        StringBuilder objects = new StringBuilder();
        // Objects 1 and 2 are the catalog and the page tree, so page objects are numbered from 3.
        // With two pages, kids becomes "3 0 R 4 0 R " and objects 3 and 4 are written.
        for (int i = 0; i < pages; i++) {
            kids.append(3 + i).append(" 0 R ");
            objects.append(3 + i).append(" 0 obj <</Type /Page /Parent 2 0 R>> endobj\n");
        }
        // SavePageJobTest checks this text only for the %PDF header and the "/Count n" value.
        out.write(("%PDF-1.4\n1 0 obj <</Type /Catalog /Pages 2 0 R>> endobj\n2 0 obj <</Type /Pages /Kids ["
                + kids + "] /Count " + pages + ">> endobj\n" + objects + "trailer <</Root 1 0 R>>\n%%EOF\n")
                .getBytes(StandardCharsets.US_ASCII));
    }

    @Implementation
    protected void nativeClose(long doc) {
    }
}
