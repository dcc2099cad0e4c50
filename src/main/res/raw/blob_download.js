window.__prisarioBlobs = window.__prisarioBlobs || {};
function startBlobDownload(url, sessionId) {
    fetch(url).then(function (response) {
        return response.blob();
    }).then(function (blob) {
        window.__prisarioBlobs[sessionId] = blob;
        window.JSWebViewInterface.show('PrisaRio_WebView_BlobReady',
            sessionId + '|||' + url + '|||' + (blob.type || 'application/octet-stream') + '|||' + blob.size + '|||');
    }).catch(function (e) {
        window.JSWebViewInterface.show('PrisaRio_WebView_BlobError', sessionId + '|||' + e);
    });
}
function readBlobChunk(sessionId, offset, length) {
    var blob = window.__prisarioBlobs[sessionId];
    if (!blob) {
        window.JSWebViewInterface.show('PrisaRio_WebView_BlobError', sessionId + '|||no data');
        return;
    }
    if (offset >= blob.size) {
        delete window.__prisarioBlobs[sessionId];
        window.JSWebViewInterface.show('PrisaRio_WebView_BlobChunk', sessionId + '|||EOF|||');
        return;
    }
    var reader = new FileReader();
    reader.onload = function () {
        var data = reader.result;
        window.JSWebViewInterface.show('PrisaRio_WebView_BlobChunk',
            sessionId + '|||' + offset + '|||' + data.substring(data.indexOf(',') + 1));
    };
    reader.onerror = function () {
        window.JSWebViewInterface.show('PrisaRio_WebView_BlobError', sessionId + '|||' + reader.error);
    };
    reader.readAsDataURL(blob.slice(offset, offset + length));
}
